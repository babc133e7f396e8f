package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Key/value pair serialized after the SettingsItem fields.
 */
public final class PairRecord2 extends SettingsItem {
    public String key;
    public String value;
    
    public final Element copy() {
        final PairRecord2 copy = new PairRecord2();
        copy.key = this.key;
        copy.value = this.value;
        copy.assignFrom((SettingsItem)this);
        return copy;
    }
    
    /**
     * Key then value; read must keep this order.
     */
    public final void writeTo(final DataOutputStream out) throws IOException {
        super.writeTo(out);
        CssParser.writeString(out, this.key);
        CssParser.writeString(out, this.value);
    }
    
    public final void read(final DataInputStream in) throws IOException {
        super.read(in);
        this.key = CssParser.readString(in);
        this.value = CssParser.readString(in);
    }
}
