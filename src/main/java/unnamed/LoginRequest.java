/*
 * A JceStruct with nine fields, each written and read under a fixed tag from 0 to 8 in field
 * order; writeTo and readFrom must keep the same tag per field so a written struct reads back
 * intact. equals compares field by field, ints through ValueCompare.intEquals.
 */
package unnamed;

public final class LoginRequest extends JceStruct 
{

    public UserBase header;
    public byte userKey[];
    public byte nonce[];
    public int clientType;
    public int version;
    public String account;
    public int platform;
    public byte signature[];
    public int flags;
    
    public LoginRequest() 
    {
        header = new UserBase();
        userKey = new byte[1];
        nonce = new byte[1];
        clientType = 0;
        version = 0;
        account = "";
        platform = 0;
        signature = new byte[1];
        flags = 0;
    }

    public final String getStructName() 
    {
        return "MTT.LoginReq";
    }

    public final boolean equals(Object obj) 
    {
        LoginRequest o = (LoginRequest)obj;
        return 
            header.equals(o.header) &&
            userKey.equals(o.userKey) &&
            nonce.equals(o.nonce) &&
            ValueCompare.intEquals(clientType, o.clientType) &&
            ValueCompare.intEquals(version, o.version) &&
            account.equals(o.account) &&
            ValueCompare.intEquals(platform, o.platform) &&
            signature.equals(o.signature) &&
            ValueCompare.intEquals(flags, o.flags);
    }

    /**
     * Any exception is printed and swallowed, so a caller cannot tell a partial write from a full
     * one.
     */
    public final void writeTo(DataWriter oos) 
    {
        try {
        oos.write(header, 0);
        oos.write(userKey, 1);
        oos.write(nonce, 2);
        oos.write(clientType, 3);
        oos.write(version, 4);
        oos.write(account, 5);
        oos.write(platform, 6);
        oos.write(signature, 7);
        oos.write(flags, 8);            
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each field is reset to its default right before the reader fills it; tags 5, 7 and 8 are
     * read with the flag false, the rest with true. If a read throws, the exception is printed,
     * that field keeps its default and the fields after it keep their old values.
     */
    public final void readFrom(DataReader ois) 
    {
        try {
        header = new UserBase();
        header = (UserBase)ois.read(header, 0, true);
        userKey = new byte[1];
        userKey[0] = 0;
        userKey = ois.readBytes(1, true);
        nonce = new byte[1];
        nonce[0] = 0;
        nonce = ois.readBytes(2, true);
        clientType = 0;
        clientType = ois.read(clientType, 3, true);
        version = 0;
        version = ois.read(version, 4, true);
        account = "";
        account = ois.read(account, 5, false);
        platform = 0;
        platform = ois.read(platform, 6, true);
        signature = new byte[1];
        signature[0] = 0;
        signature = ois.readBytes(7, false);
        flags = 0;
        flags = ois.read(flags, 8, false);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }    
}
