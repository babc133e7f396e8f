package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class MetaElement extends Element {

    public String first = null;

    public String second = null;

    /**
     * The copy shares the same first and second strings.
     */
    public final Element copy() {
        MetaElement metaElement = new MetaElement();
        metaElement.first = this.first;
        metaElement.second = this.second;
        metaElement.copyFrom(this);
        return metaElement;
    }

    /**
     * Order is base fields, first, second; read must consume them in this order.
     */
    public final void writeTo(DataOutputStream stream) throws IOException {
        super.writeTo(stream);
        CssParser.writeString(stream, this.first);
        CssParser.writeString(stream, this.second);
    }

    public final void read(DataInputStream stream) throws IOException {
        super.read(stream);
        this.first = CssParser.readString(stream);
        this.second = CssParser.readString(stream);
    }
}
