/*
 * Extends Element with two strings and a flag, which are copied and streamed after the base state.
 * In writeTo and read the superclass goes first, so a stream holds the Element fields, then title,
 * text7 and enabled.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class NameRecord extends Element {
    public String title;
    public String text7;
    private boolean enabled;
    
    public final Element copy() {
        final NameRecord copy = new NameRecord();
        copy.title = this.title;
        copy.text7 = this.text7;
        copy.enabled = this.enabled;
        // The base state is copied last, after the three own fields are set.
        copy.copyFrom(this);
        return copy;
    }
    
    /**
     * Order of title, text7, enabled must match read.
     */
    public final void writeTo(final DataOutputStream out) throws IOException {
        super.writeTo(out);
        CssParser.writeString(out, this.title);
        CssParser.writeString(out, this.text7);
        out.writeBoolean(this.enabled);
    }
    
    public final void read(final DataInputStream in) throws IOException {
        super.read(in);
        this.title = CssParser.readString(in);
        this.text7 = CssParser.readString(in);
        this.enabled = in.readBoolean();
    }
}
