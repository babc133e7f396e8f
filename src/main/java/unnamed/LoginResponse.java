/*
 * Holds a login reply as a tagged struct. writeTo emits eight fields under tags 0 to 7, and
 * readFrom reads them back under the same tags, so the two methods must change together. The
 * constructor leaves every field non-null, and readFrom resets each field again before reading it,
 * so the reader always gets a value to pass in. Write errors are only printed, while read errors
 * reach the caller as a RuntimeException.
 */
package unnamed;

import java.util.Vector;

public final class LoginResponse extends JceStruct {
    public byte[] token;
    public byte[] secret;
    /**
     * result is private but is still serialized under tag 2 and compared in equals.
     */
    private int result;
    public Vector serverList;
    public Vector roomList;
    public NetAddress playerInfo;
    public VerifyRsp extraInfo;
    public int status;
    
    public LoginResponse() {
        this.token = new byte[1];
        this.secret = new byte[1];
        this.result = 0;
        this.serverList = new Vector();
        this.roomList = new Vector();
        this.playerInfo = new NetAddress();
        this.extraInfo = new VerifyRsp();
        this.status = 0;
    }
    
    public final String getStructName() {
        return "MTT.LoginRsp";
    }
    
    /**
     * The cast assumes o is a LoginResponse; any other type throws ClassCastException instead of
     * returning false.
     */
    public final boolean equals(final Object o) {
        final LoginResponse loginResponse = (LoginResponse)o;
        return this.token.equals(loginResponse.token) && this.secret.equals(loginResponse.secret) && ValueCompare.intEquals(this.result, loginResponse.result) && this.serverList.equals(loginResponse.serverList) && this.roomList.equals(loginResponse.roomList) && this.playerInfo.equals(loginResponse.playerInfo) && this.extraInfo.equals(loginResponse.extraInfo) && ValueCompare.intEquals(this.status, loginResponse.status);
    }
    
    public final void writeTo(final DataWriter dataWriter) {
        try {
            // The tag numbers here must match those in readFrom. Writing stops at the first field
            // that fails, so the output can hold only the earlier fields.
            dataWriter.write(this.token, 0);
            dataWriter.write(this.secret, 1);
            dataWriter.write(this.result, 2);
            dataWriter.write(this.serverList, 3);
            dataWriter.write(this.roomList, 4);
            dataWriter.write(this.playerInfo, 5);
            dataWriter.write(this.extraInfo, 6);
            dataWriter.write(this.status, 7);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public final void readFrom(final DataReader dataReader) {
        try {
            // Each field is reset, then its value goes to the reader with its tag and a flag. The
            // flag is true for tags 0 to 5 and false for tags 6 and 7.
            this.token = new byte[1];
            this.token[0] = 0;
            this.token = dataReader.readBytes(0, true);
            this.secret = new byte[1];
            this.secret[0] = 0;
            this.secret = dataReader.readBytes(1, true);
            this.result = 0;
            this.result = dataReader.readInt(this.result, 2, true);
            this.serverList = new Vector();
            // The vector passed in holds one empty string, and whatever readObject returns
            // replaces it.
            this.serverList.addElement("");
            this.serverList = (Vector)dataReader.readObject(this.serverList, 3, true);
            this.roomList = new Vector();
            this.roomList.addElement("");
            this.roomList = (Vector)dataReader.readObject(this.roomList, 4, true);
            this.playerInfo = new NetAddress();
            this.playerInfo = (NetAddress)dataReader.readObject(this.playerInfo, 5, true);
            this.extraInfo = new VerifyRsp();
            this.extraInfo = (VerifyRsp)dataReader.readObject(this.extraInfo, 6, false);
            this.status = 0;
            this.status = dataReader.readInt(this.status, 7, false);
        }
        catch (Exception ex) {
            // Only the exception text survives; its type and stack trace are dropped.
            throw new RuntimeException(ex.toString());
        }
    }
}
