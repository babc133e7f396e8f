/*
 * A JceStruct holding a byte status and two strings, written and read under tags 0 to 2 in field
 * order.
 */
package unnamed;

public final class PageBrowserResponse extends JceStruct
{
    public byte status = 0;
    public String pageUrl = "";
    public String pageBody = "";

    public final String getStructName()
    {
        return "MTT.PageBrowserRsp";
    }

    public final boolean equals(Object other)
    {
        // Compares field by field; the argument is cast without a check, so it must be a non-null
        // PageBrowserResponse.
        PageBrowserResponse other2 = (PageBrowserResponse) other;

        if (ValueCompare.byteEquals(this.status, other2.status) && this.pageUrl.equals(other2.pageUrl) && this.pageBody.equals(other2.pageBody))
        {
            return true;
        }

        return false;
    }

    public final void writeTo(DataWriter writer)
    {
        try
        {
            // Exceptions are printed and swallowed, here and in readFrom, so callers get no sign
            // of a failure.
            writer.write(this.status, 0);
            writer.write(this.pageUrl, 1);
            writer.write(this.pageBody, 2);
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
            // Each field is reset to its default just before its required read, so a failure
            // leaves the failing field at its default.
            this.status = 0;
            this.status = reader.read(this.status, 0, true);
            this.pageUrl = "";
            this.pageUrl = reader.read(this.pageUrl, 1, true);
            this.pageBody = "";
            this.pageBody = reader.read(this.pageBody, 2, true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
