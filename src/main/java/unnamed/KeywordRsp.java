/*
 * Jce struct for a keyword response: a Vector of keywords at tag 0 and an int status at tag 1,
 * written by writeTo and read back by readFrom with the same tags.
 */
package unnamed;

import java.util.Vector;

public final class KeywordRsp extends JceStruct {
    public Vector _keywords = new Vector();
    public int _status = 0;

    public final String getStructName() {
        return "MTT.KeywordRsp";
    }

    /**
     * Keywords compare by Vector.equals, element by element in order, and status by
     * ValueCompare.intEquals.
     */
    public final boolean equals(Object paramObject) {
        KeywordRsp localKeywordRsp = (KeywordRsp)paramObject;
        return (this._keywords.equals(localKeywordRsp._keywords)) && (ValueCompare.intEquals(this._status, localKeywordRsp._status));
    }

    /**
     * Write errors are printed and not rethrown.
     */
    public final void writeTo(DataWriter paramJceOutputStream) {
        try {
            paramJceOutputStream.write(this._keywords, 0);
            paramJceOutputStream.write(this._status, 1);
        }
        catch (Exception localException)
        {
            localException.printStackTrace();
        }
    }

    public final void readFrom(DataReader paramJceInputStream) {
        try {
            this._keywords = new Vector();
            // The one empty-string element gives read a template value for tag 0, and the Vector
            // that read returns replaces it; both tags are required.
            this._keywords.addElement("");
            this._keywords = ((Vector)paramJceInputStream.read(this._keywords, 0, true));

            this._status = 0;
            this._status = paramJceInputStream.read(this._status, 1, true);
        }
        catch (Exception localException)
        {
            // Read errors come out as a RuntimeException that carries only the message text.
            throw new RuntimeException(localException.toString());
        }
    }
}
