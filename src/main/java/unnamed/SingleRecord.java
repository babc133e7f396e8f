package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SingleRecord extends Element
{

    /**
     * Copies value, then the inherited state via copyFrom.
     */
    public final Element copy()
    {
        SingleRecord de = new SingleRecord();
        de.value = value;
        de.copyFrom(this);
        return de;
    }

    /**
     * Superclass fields come first and value last; read relies on that order.
     */
    public final void writeTo(DataOutputStream dos)
        throws IOException
    {
        super.writeTo(dos);
        CssParser.writeString(dos, value);
    }

    public final void read(DataInputStream dis)
        throws IOException
    {
        super.read(dis);
        value = CssParser.readString(dis);
    }

    public String value;
}
