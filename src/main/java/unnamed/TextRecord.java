/*
 * Element subtype that adds one string, text2, to the fields that copy, writeTo and read handle.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class TextRecord extends Element {
    public String text2;

    public final Element copy() {
        TextRecord root1 = new TextRecord();
        root1.text2 = this.text2;
        root1.copyFrom(this);
        return root1;
    }

    /**
     * Writes the base fields first and then text2; read consumes them in the same order, so the
     * two methods must change together.
     */
    public final void writeTo(DataOutputStream out) throws IOException {
        super.writeTo(out);
        CssParser.writeString(out, this.text2);
    }

    public final void read(DataInputStream in) throws IOException {
        super.read(in);
        this.text2 = CssParser.readString(in);
    }
}
