/*
 * JCE structure named MTT.SearchReq holding a page number and a page size under tags 0 and 1.
 */
package unnamed;

public final class SearchRequest2 extends JceStruct {
	
	public int iPageNum = 1;
	
	public int iPageSize = -1;

	/**
	 * Casts obj directly and compares both ints.
	 */
	public final boolean equals(Object obj) {
        SearchRequest2 other = (SearchRequest2)obj;
        return ValueCompare.intEquals(iPageNum, other.iPageNum) && ValueCompare.intEquals(iPageSize, other.iPageSize);
	}
	
	public final void writeTo(DataWriter writer) {
        try {
            writer.writeInt(iPageNum, 0);
            writer.writeInt(iPageSize, 1);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
	}
	
	/**
	 * The fields start at 1 and -1, but each is zeroed before reading and errors are swallowed, so
	 * a failed read can leave 0 in place of those defaults.
	 */
	public final void readFrom(DataReader reader) {
        try {
            iPageNum = 0;
            iPageNum = reader.readInt(iPageNum, 0, true);
            iPageSize = 0;
            iPageSize = reader.readInt(iPageSize, 1, true);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
	}

	public final String getStructName() {
        return "MTT.SearchReq";
	}
	
}
