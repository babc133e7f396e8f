/*
 * A JceStruct of three ints and a token string, tagged 0 to 3 in field order. writeTo prints and
 * swallows errors, but readFrom rethrows them as a RuntimeException, so a failed decode reaches
 * the caller.
 */
package unnamed;

public final class VerifyResponse extends JceStruct
{
    public int code = 0;
    public int seq = 0;
    public String token = "";
    public int flags = 0;

    public final String getStructName()
    {
        return "MTT.VerifyRsp";
    }

    public final boolean equals(Object other)
    {
        // Compares field by field; the argument is cast without a check, so it must be a non-null
        // VerifyResponse.
        VerifyResponse other2 = (VerifyResponse) other;

        if (ValueCompare.intEquals(this.code, other2.code) && ValueCompare.intEquals(this.seq, other2.seq) && this.token.equals(other2.token) && ValueCompare.intEquals(this.flags, other2.flags))
        {
            return true;
        }

        return false;
    }

    public final void writeTo(DataWriter writer)
    {
        try
        {
            writer.write(this.code, 0);
            writer.write(this.seq, 1);
            writer.write(this.token, 2);
            writer.write(this.flags, 3);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public final void readFrom(DataReader reader)
    {
        try
        {
            // Each field is reset before its required read. On failure the exception text is
            // rethrown, and the fields already read keep their new values.
            this.code = 0;
            this.code = reader.read(this.code, 0, true);
            this.seq = 0;
            this.seq = reader.read(this.seq, 1, true);
            this.token = "";
            this.token = reader.read(this.token, 2, true);
            this.flags = 0;
            this.flags = reader.read(this.flags, 3, true);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e.toString());
        }
    }
}
