/*
 * A JceStruct pairing an icon name with its raw bytes, tagged 0 and 1 for DataWriter and
 * DataReader. equals returns false for anything that is not an IconInfo, and otherwise compares
 * the name and then the bytes.
 */
package unnamed;

import com.TextUtils;

public final class IconInfo extends JceStruct
{
    private String iconName = "";
    private byte[] iconData = new byte[1];

    public final String getStructName()
    {
        return "MTT.Icon";
    }

    public final boolean equals(Object other)
    {
        if (!(other instanceof IconInfo))
        {
            return false;
        }
        IconInfo other2 = (IconInfo) other;

        if (this.iconName.equals(other2.iconName))
        {
            // The byte arrays are compared by content, so separately read icons with the same
            // bytes are equal.
            if (TextUtils.arrayEquals(this.iconData, other2.iconData))
            {
                return true;
            }
        }

        return false;
    }

    public final void writeTo(DataWriter writer)
    {
        try
        {
            // The name goes out as tag 0 and the bytes as tag 1, the same tags readFrom reads;
            // errors are printed and swallowed.
            writer.write(this.iconName, 0);
            writer.write(this.iconData, 1);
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
            this.iconName = "";
            this.iconName = reader.read(this.iconName, 0, true);
            // iconData is first reset to a one-byte zero array, which stays in place if readBytes
            // throws; on success the array returned for tag 1 replaces it.
            this.iconData = new byte[1];
            this.iconData[0] = 0;
            this.iconData = reader.readBytes(1, true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
