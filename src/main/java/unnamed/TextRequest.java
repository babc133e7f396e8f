/*
 * Element subclass with one text string that copy shares by reference; the string is written after
 * the base Element fields and read back in the same order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class TextRequest extends Element {
    
    private String text = null;

    public final Element copy() {
        TextRequest textRequest = new TextRequest();
        textRequest.text = this.text;
        textRequest.copyFrom(this);
        return textRequest;
    }

    public final void writeTo(DataOutputStream stream) throws IOException {
        super.writeTo(stream);
        CssParser.writeString(stream, this.text);
    }

    public final void read(DataInputStream stream) throws IOException {
        super.read(stream);
        this.text = CssParser.readString(stream);
    }
}
