/*
 * An Element subtype carrying a name and an alias string, which are copied and serialized after
 * the base Element data.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PairRecord3 extends Element
{
    public String name = null;

    public String alias = null;

    public final Element copy()
    {
        // The copy shares the two strings, which are immutable, and takes the base fields through
        // copyFrom.
        Element record = new PairRecord3();
        ( (PairRecord3) record ).name = this.name;
        ( (PairRecord3) record ).alias = this.alias;
        record.copyFrom(this);
        return record;
    }

    public final void writeTo(DataOutputStream out) throws IOException
    {
        // Base data goes first, then name and alias through CssParser; read consumes them in this
        // same order, so the two methods must change together.
        super.writeTo(out);
        CssParser.writeString(out, this.name);
        CssParser.writeString(out, this.alias);
    }

    public final void read(DataInputStream in) throws IOException
    {
        super.read(in);
        this.name = CssParser.readString(in);
        this.alias = CssParser.readString(in);
    }
}
