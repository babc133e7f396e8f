package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Element with a label and an optional payload; read must consume fields in the same order writeTo
 * writes them.
 */
public final class LabeledRequest extends Element {

    private String label;

    public AttributeMap payload;

    /**
     * Returns the same label field that setLabel sets and read fills.
     */
    public final String getKindName() {
        return label;
    }

    public final void setLabel(String name) {
        this.label = name;
    }

    public final Element copy() {
        LabeledRequest labeledRequest = new LabeledRequest();
        labeledRequest.label = this.label;
        // The copy shares this payload object, so edits to its attributes show in both.
        labeledRequest.payload = this.payload;
        labeledRequest.copyFrom(this);
        return labeledRequest;
    }

    public final void writeTo(DataOutputStream stream) throws IOException {
        super.writeTo(stream);
        CssParser.writeString(stream, this.label);
        if (this.payload != null) {
            stream.writeBoolean(true);
            this.payload.write(stream);
        } else {
            stream.writeBoolean(false);
        }
    }

    public final void read(DataInputStream stream) throws IOException {
        super.read(stream);
        this.label = CssParser.readString(stream);
        // A false flag leaves any existing payload in place.
        if (stream.readBoolean()) {
            this.payload = new AttributeMap();
            this.payload.read(stream);
        }
    }
}
