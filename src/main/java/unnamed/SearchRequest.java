/*
 * Holds a count, a byte sort order, a query string and an offset, and reads and writes them under
 * tags 0 to 3 in that order; exceptions in either direction are printed and swallowed.
 */
package unnamed;

public final class SearchRequest extends JceStruct {
    public int count;
    public byte sortOrder;
    public String query;

    private int offset;

    public SearchRequest() {
        this.count = 3;
        this.sortOrder = (byte) 24;
        this.query = "";
        this.offset = 0;
    }

    public final String getStructName() { return "MTT.PageBrowserReq"; }

    public final boolean equals(Object obj) {
        SearchRequest o = (SearchRequest) obj;
        return ValueCompare.intEquals(this.count, o.count) 
                && ValueCompare.byteEquals(this.sortOrder, o.sortOrder) 
                && this.query.equals(o.query) 
                && ValueCompare.intEquals(this.offset, o.offset);
    }

    public final void readFrom(DataReader paramDataReader) {
        try {
            // count is reset to 0, not the constructor's 3, so if this read throws it is left at
            // 0.
            count = 0;
            count = paramDataReader.readInt(count, 0, true);              
            sortOrder = 0;
            sortOrder = paramDataReader.readByte(sortOrder, 1, true);
            query = "";
            query = paramDataReader.readString(query, 2, true);        
            offset = 0;
            // offset is the only field read with false as the last argument; although private, it
            // takes part in equals, readFrom and writeTo like the public fields.
            offset = paramDataReader.readInt(offset, 3, false);        
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
    }

    public final void writeTo(DataWriter paramDataWriter) {
        try {
            paramDataWriter.writeInt(count, 0);
            paramDataWriter.writeByte(sortOrder, 1);
            paramDataWriter.writeString(query, 2);           
            paramDataWriter.writeInt(offset, 3); 
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
    }
}
