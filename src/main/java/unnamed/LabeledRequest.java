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

    public AttributeMap attributes;

    /**
     * Returns the same label field that setTagName sets and read fills.
     */
    public final String getKindName() {
        return label;
    }

    public final void setTagName(String name) {
        this.label = name;
    }

    public final Element copy() {
        LabeledRequest labeledRequest = new LabeledRequest();
        labeledRequest.label = this.label;
        // The copy shares this attributes object, so edits to it show in both.
        labeledRequest.attributes = this.attributes;
        labeledRequest.copyFrom(this);
        return labeledRequest;
    }

    public final void writeTo(DataOutputStream stream) throws IOException {
        super.writeTo(stream);
        CssParser.writeString(stream, this.label);
        if (this.attributes != null) {
            stream.writeBoolean(true);
            this.attributes.write(stream);
        } else {
            stream.writeBoolean(false);
        }
    }

    public final void read(DataInputStream stream) throws IOException {
        super.read(stream);
        this.label = CssParser.readString(stream);
        // A false flag leaves any existing attributes in place.
        if (stream.readBoolean()) {
            this.attributes = new AttributeMap();
            this.attributes.read(stream);
        }
    }
}
