/*
 * Extends SettingsItem with one boolean. writeTo and read handle the inherited fields first and
 * the boolean last, so both must keep that order to read back what was written; copy duplicates
 * both parts.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class BooleanRecord extends SettingsItem
{

    public final Element copy()
    {
        BooleanRecord copy = new BooleanRecord();
        copy.value = value;
        copy.assignFrom(this);
        return copy;
    }

    public final void writeTo(DataOutputStream dataoutputstream)
        throws IOException
    {
        super.writeTo(dataoutputstream);
        dataoutputstream.writeBoolean(value);
    }

    public final void read(DataInputStream datainputstream)
        throws IOException
    {
        super.read(datainputstream);
        value = datainputstream.readBoolean();
    }

    private boolean value;
}
