/*
 * Element with two public strings. copy sets both strings and then the inherited state via
 * copyFrom; writeTo writes the inherited part, then label, then detail, and read consumes them in
 * that same order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class NamedStringPair extends Element {
    public String label;
    public String detail;

    public final Element copy() {
        NamedStringPair copy = new NamedStringPair();
        copy.label = label;
        copy.detail = detail;
        copy.copyFrom(this);
        return copy;
    }

    public final void writeTo(DataOutputStream stream) throws IOException {
        super.writeTo(stream);
        CssParser.writeString(stream, label);
        CssParser.writeString(stream, detail);
    }

    public final void read(DataInputStream stream) throws IOException {
        super.read(stream);
        label = CssParser.readString(stream);
        detail = CssParser.readString(stream);
    }
}
