package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class NamedElement extends Element {

    public String name;
    public AttributeMap payload;

    /** @return a copy of this element. */
    public final Element copy() {

		NamedElement cd =
			new NamedElement();

		cd.name =name;
		// The payload reference is assigned, not duplicated, so both elements share one
		// AttributeMap.
		cd.payload = payload;

		cd.copyFrom(this);

		return cd;
    }

    /**
     * Writes this element, its name and its payload, if one exists.
     *
     * @param stream the non-null stream to receive the output.
     */
    public final void writeTo(DataOutputStream stream)
		throws IOException {

		super.writeTo(stream);
		CssParser.writeString(stream, name);

        // The flag lets read() tell a missing payload from a present one. Fields must stay in the
        // order read() expects.
        if (payload != null) {
            stream.writeBoolean(true);
            payload.write(stream);
        } else {
            stream.writeBoolean(false);
        }
    }

    /**
     * Reads this element, its name and its payload, if one was written.
     *
     * @param stream the opened input stream.
     * @throws IOException if the stream cannot be read.
     */
    public final void read(DataInputStream stream)
		throws IOException {

		super.read(stream);

        name = CssParser.readString(stream);

        boolean isStyleAttr = stream.readBoolean();

        // With a false flag, payload keeps whatever it held before.
        if (isStyleAttr) {
            payload = new AttributeMap();
            payload.read(stream);
        }
    }

}
