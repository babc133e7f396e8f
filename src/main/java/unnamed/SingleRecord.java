package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SingleRecord extends Element
{

    /**
     * Copies type, then the inherited state via copyFrom.
     */
    public final Element copy()
    {
        SingleRecord de = new SingleRecord();
        de.type = type;
        de.copyFrom(this);
        return de;
    }

    /**
     * Superclass fields come first and type last; read relies on that order.
     */
    public final void writeTo(DataOutputStream dos)
        throws IOException
    {
        super.writeTo(dos);
        CssParser.writeString(dos, type);
    }

    public final void read(DataInputStream dis)
        throws IOException
    {
        super.read(dis);
        type = CssParser.readString(dis);
    }

    public String type;
}
