/*
 * An element carrying two extra strings. copy, writeTo and read each handle these strings
 * alongside the base element state.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PairItem extends Element {

    /** First label text */
    public String firstText;

    /** Second label text */
    public String secondText;

    public PairItem() {
        this.firstText = null;
        this.secondText = null;
    }

    /**
     * copyFrom is called after the two strings are set and takes the rest of the state from this.
     */
    public final Element copy() {
        PairItem clone = new PairItem();
        clone.firstText = this.firstText;
        clone.secondText = this.secondText;
        clone.copyFrom(this);
        return clone;
    }

    public final void writeTo(DataOutputStream out) throws IOException {
        super.writeTo(out);
        CssParser.writeString(out, this.firstText);
        CssParser.writeString(out, this.secondText);
    }

    /**
     * The superclass data must be read before the two strings, in the order writeTo wrote them.
     */
    public final void read(DataInputStream in) throws IOException {
        super.read(in);
        this.firstText = CssParser.readString(in);
        this.secondText = CssParser.readString(in);
    }
}
