/*
 * Adds a url and a name to SettingsItem. They are copied and serialized after the inherited state,
 * so the base fields come before both strings in the stream.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Url/name pair serialized after the SettingsItem fields.
 */
public final class PairRecord2 extends SettingsItem {
    public String url;
    public String name;
    
    public final Element copy() {
        final PairRecord2 copy = new PairRecord2();
        copy.url = this.url;
        copy.name = this.name;
        // The inherited fields are copied through assignFrom after the two strings are set.
        copy.assignFrom((SettingsItem)this);
        return copy;
    }
    
    /**
     * Url then name; read must keep this order.
     */
    public final void writeTo(final DataOutputStream out) throws IOException {
        super.writeTo(out);
        CssParser.writeString(out, this.url);
        CssParser.writeString(out, this.name);
    }
    
    public final void read(final DataInputStream in) throws IOException {
        // super.read must run first because the superclass wrote its fields ahead of url and name.
        super.read(in);
        this.url = CssParser.readString(in);
        this.name = CssParser.readString(in);
    }
}
