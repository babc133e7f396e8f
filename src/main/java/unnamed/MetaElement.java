package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class MetaElement extends Element {

    public String content = null;

    public String httpEquiv = null;

    /**
     * The copy shares the same content and httpEquiv strings.
     */
    public final Element copy() {
        MetaElement metaElement = new MetaElement();
        metaElement.content = this.content;
        metaElement.httpEquiv = this.httpEquiv;
        metaElement.copyFrom(this);
        return metaElement;
    }

    /**
     * Order is base fields, content, httpEquiv; read must consume them in this order.
     */
    public final void writeTo(DataOutputStream stream) throws IOException {
        super.writeTo(stream);
        CssParser.writeString(stream, this.content);
        CssParser.writeString(stream, this.httpEquiv);
    }

    public final void read(DataInputStream stream) throws IOException {
        super.read(stream);
        this.content = CssParser.readString(stream);
        this.httpEquiv = CssParser.readString(stream);
    }
}
