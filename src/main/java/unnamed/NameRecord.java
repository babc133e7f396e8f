package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Named value with an enabled flag; fields serialize after the Element fields.
 */
public final class NameRecord extends Element {
    public String name;
    public String value;
    private boolean enabled;
    
    public final Element copy() {
        final NameRecord copy = new NameRecord();
        copy.name = this.name;
        copy.value = this.value;
        copy.enabled = this.enabled;
        copy.copyFrom(this);
        return copy;
    }
    
    /**
     * Order of name, value, enabled must match read.
     */
    public final void writeTo(final DataOutputStream out) throws IOException {
        super.writeTo(out);
        CssParser.writeString(out, this.name);
        CssParser.writeString(out, this.value);
        out.writeBoolean(this.enabled);
    }
    
    public final void read(final DataInputStream in) throws IOException {
        super.read(in);
        this.name = CssParser.readString(in);
        this.value = CssParser.readString(in);
        this.enabled = in.readBoolean();
    }
}
