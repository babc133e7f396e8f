/*
 * Tagged struct with a status byte, two vectors and a total under tags 0 to 3; writeTo prints and
 * swallows errors, while readFrom turns them into a RuntimeException.
 */
package unnamed;

import java.util.Vector;

public final class SearchResponse extends JceStruct {

	public byte status;
	public Vector items;
	private Vector extraItems;
	public int total;

	public SearchResponse() {
		status = (byte)0;
		items = new Vector();
		extraItems = new Vector();
		total = 0;
	}

	public final String getStructName() {
		return "MTT.SearchRsp";
	}

	public final boolean equals(Object ob) {
		SearchResponse other = (SearchResponse)ob;
		return (ValueCompare.byteEquals(status, other.status) && items.equals(other.items) && extraItems.equals(other.extraItems) && ValueCompare.intEquals(total, other.total));
	}

	public final void writeTo(DataWriter writer) {
		try
		{
			writer.write(status, 0);
			writer.write(items, 1);
			writer.write(extraItems, 2);
			writer.write(total, 3);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void readFrom(DataReader reader) {
		try
		{
			status = (byte)0;
			status = reader.read(status, 0, true);
			items = new Vector();
			// Each vector is seeded with one sample element before the reader is called, then
			// replaced by the vector the reader returns; all four tags are read as required.
			SearchInfo searchInfo = new SearchInfo();
			items.addElement(searchInfo);
			items = (Vector)reader.read(items, 1, true);
			extraItems = new Vector();
			IconInfo iconInfo = new IconInfo();
			extraItems.addElement(iconInfo);
			extraItems = (Vector)reader.read(extraItems, 2, true);
			total = 0;
			total = reader.read(total, 3, true);
		}
		catch(Exception ex)
		{
			throw new RuntimeException(ex.toString());
		}
	}
}
