/*
 * Holds a keyword string and a Vector of items and moves them through DataReader and DataWriter
 * under tags 0 and 1, reading in the same order as writing. Any exception in either direction is
 * printed and swallowed, leaving the fields as far as they got.
 */
package unnamed;

import java.util.Vector;

public final class ListRequest extends JceStruct {
    public String keyword;
    public Vector items;

    public ListRequest() {
        this.keyword = "";
        this.items = new Vector();
    }

    public final String getStructName() { return "MTT.ETPV"; }

    public final boolean equals(Object obj) {
        ListRequest o = (ListRequest) obj;
        return this.keyword.equals(o.keyword) && this.items.equals(o.items);
    }

    public final void readFrom(DataReader paramDataReader) {
        try {
            keyword = "";
            keyword = paramDataReader.readString(keyword, 0, true);
            items = new Vector();
            // readVector is handed a vector holding one fresh UrlPageView, and items is then
            // replaced by whatever vector it returns.
            UrlPageView entry = new UrlPageView();
            items.addElement(entry);
            items = (Vector) paramDataReader.readVector(items, 1, true);
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
    }

    public final void writeTo(DataWriter paramDataWriter) {
        try {
            paramDataWriter.writeString(keyword, 0);
            paramDataWriter.writeVector(items, 1);
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
    }
}
