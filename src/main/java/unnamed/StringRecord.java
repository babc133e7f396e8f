/*
 * An Element subtype adding one string, text8, which is copied and serialized through CssParser
 * after the base Element data.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class StringRecord extends Element
{
    public String text8 = null;

    public final Element copy()
    {
        // text8 is shared with the copy, and the base fields come through copyFrom.
        Element record = new StringRecord();
        ( (StringRecord) record ).text8 = this.text8;
        record.copyFrom(this);
        return record;
    }

    public final void writeTo(DataOutputStream out) throws IOException
    {
        // Base data goes first, then text8; read expects the same order.
        super.writeTo(out);
        CssParser.writeString(out, this.text8);
    }

    public final void read(DataInputStream in) throws IOException
    {
        super.read(in);
        this.text8 = CssParser.readString(in);
    }
}
