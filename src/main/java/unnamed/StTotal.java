/*
 * Tagged struct holding a name and seven counters under tags 0 to 7, with writeTo and readFrom
 * both printing and swallowing any error.
 */
package unnamed;

public final class StTotal extends JceStruct {

	public String name;
	public int firstCount;
	public int secondCount;
	public int thirdCount;
	public int fourthCount;
	public int fifthCount;
	public int sixthCount;
	public int seventhCount;

	public StTotal() {
		name = "";
		firstCount = 0;
		secondCount = 0;
		thirdCount = 0;
		fourthCount = 0;
		fifthCount = 0;
		sixthCount = 0;
		seventhCount = 0;
	}

	public final String getStructName() {
		return "MTT.STTotal";
	}

	public final boolean equals(Object ob) {
		StTotal other = (StTotal)ob;
		return (name.equals(other.name) && ValueCompare.intEquals(firstCount, other.firstCount) && ValueCompare.intEquals(secondCount, other.secondCount) && ValueCompare.intEquals(thirdCount, other.thirdCount) && ValueCompare.intEquals(fourthCount, other.fourthCount) && ValueCompare.intEquals(fifthCount, other.fifthCount) && ValueCompare.intEquals(sixthCount, other.sixthCount) && ValueCompare.intEquals(seventhCount, other.seventhCount));
	}

	public final void writeTo(DataWriter writer) {
		try
		{
			writer.write(name, 0);
			writer.write(firstCount, 1);
			writer.write(secondCount, 2);
			writer.write(thirdCount, 3);
			writer.write(fourthCount, 4);
			writer.write(fifthCount, 5);
			writer.write(sixthCount, 6);
			writer.write(seventhCount, 7);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void readFrom(DataReader reader) {
		try
		{
			// Each field is reset just before its own read, so if one read throws, that field is
			// left empty or zero and every later field keeps its previous value, e.g. a failure at
			// tag 3 leaves thirdCount 0 and fourthCount unchanged.
			name = "";
			name = reader.read(name, 0, true);
			firstCount = 0;
			firstCount = reader.read(firstCount, 1, true);
			secondCount = 0;
			secondCount = reader.read(secondCount, 2, true);
			thirdCount = 0;
			thirdCount = reader.read(thirdCount, 3, true);
			fourthCount = 0;
			fourthCount = reader.read(fourthCount, 4, true);
			fifthCount = 0;
			fifthCount = reader.read(fifthCount, 5, true);
			sixthCount = 0;
			sixthCount = reader.read(sixthCount, 6, true);
			seventhCount = 0;
			// Only tag 7 is read as optional; the zero set just before is what is passed in as its
			// current value.
			seventhCount = reader.read(seventhCount, 7, false);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
