/*
 * A settings entry holding a name and a value string. writeTo stores the inherited fields first
 * and then name and value, and read takes them back in that same order. copy duplicates both
 * strings plus the inherited state.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PairRecord extends SettingsItem
{

    public PairRecord()
    {
        name = "";
    }

    public final Element copy()
    {
        PairRecord de = new PairRecord();
        de.name = name;
        de.value = value;
        de.assignFrom(this);
        return de;
    }

    public final void writeTo(DataOutputStream dos)
        throws IOException
    {
        super.writeTo(dos);
        CssParser.writeString(dos, name);
        CssParser.writeString(dos, value);
    }

    public final void read(DataInputStream dis)
        throws IOException
    {
        super.read(dis);
        name = CssParser.readString(dis);
        value = CssParser.readString(dis);
    }

    public String name;
    public String value;
}
