/*
 * A four-field JceStruct named by getStructName and serialized through DataWriter and DataReader
 * under tags 0 to 3, in field order. writeTo and readFrom use the same tag for each field, so they
 * must change together.
 */
package unnamed;

public final class FkInfo extends JceStruct
{
    private int fkId = 0;
    private int fkVersion = 0;
    private String fkName = "";
    private int fkFlags = 0;

    public final String getStructName()
    {
        return "MTT.FKINFO";
    }

    public final boolean equals(Object other)
    {
        // Compares all four fields by value; the argument is cast without a type check, so it must
        // be a non-null FkInfo.
        FkInfo other2 = (FkInfo) other;

        if (ValueCompare.intEquals(this.fkId, other2.fkId) && ValueCompare.intEquals(this.fkVersion, other2.fkVersion) && this.fkName.equals(other2.fkName) && ValueCompare.intEquals(this.fkFlags, other2.fkFlags))
        {
            return true;
        }

        return false;
    }

    public final void writeTo(DataWriter writer)
    {
        try
        {
            // Any exception is printed and swallowed, so a failure can leave the writer holding
            // only the fields written before it.
            writer.write(this.fkId, 0);
            writer.write(this.fkVersion, 1);
            writer.write(this.fkName, 2);
            writer.write(this.fkFlags, 3);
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
            // Each field is reset to its default just before its required read; if a read throws,
            // that field keeps the default and the later fields keep their previous values.
            this.fkId = 0;
            this.fkId = reader.read(this.fkId, 0, true);
            this.fkVersion = 0;
            this.fkVersion = reader.read(this.fkVersion, 1, true);
            this.fkName = "";
            this.fkName = reader.read(this.fkName, 2, true);
            this.fkFlags = 0;
            this.fkFlags = reader.read(this.fkFlags, 3, true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
