/*
 * JCE-serialized structure named MTT.UpdateRsp holding an integer code and version, url and md5
 * strings under tags 0 to 3. writeTo and readFrom use the same tag numbers, and equals compares
 * all four fields.
 */
package unnamed;

public final class NetAddress extends JceStruct {

	public int code = 0;

    public String version = "";

    public String url = "";

    private String md5 = "";
    
	/**
	 * Casts obj directly, so it expects another NetAddress; the private md5 also takes part in the
	 * comparison.
	 */
	public final boolean equals(Object obj) {
        NetAddress other = (NetAddress)obj;
        return ValueCompare.intEquals(code, other.code) && version.equals(other.version) && url.equals(other.url) && md5.equals(other.md5);
	}
	
	/**
	 * Write failures are printed and swallowed, so the caller sees no exception.
	 */
	public final void writeTo(DataWriter writer) {
        try {
            writer.writeInt(code, 0);
            writer.writeString(version, 1);
            writer.writeString(url, 2);
            writer.writeString(md5, 3);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
	}
	
	/**
	 * Tags 0 to 2 are read as required, and md5 at tag 3 as optional with an empty default. Any
	 * failure is rethrown unchecked carrying only the original exception's text.
	 */
	public final void readFrom(DataReader reader) {
        try {
            code = 0;
            code = reader.readInt(code, 0, true);
            version = "";
            version = reader.readString(version, 1, true);
            url = "";
            url = reader.readString(url, 2, true);
            md5 = "";
            md5 = reader.readString(md5, 3, false);
        } catch (Exception exception) {
            throw new RuntimeException(exception.toString());
        }
	}

	public final String getStructName() {
        return "MTT.UpdateRsp";
	}
	
}
