package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The li node (kind 282); span holds its value attribute, -1 when that is not a number.
 */
public final class SpanElement extends Element {
	public int span = 0;

	public final Element copy() {
		SpanElement copy = new SpanElement();
		copy.span = this.span;
		copy.copyFrom(this);
		return copy;
	}

	public final void writeTo(DataOutputStream out) throws IOException {
		super.writeTo(out);
		// Order must match read: base fields, then span as a 4-byte int.
		out.writeInt(this.span);
	}

	public final void read(DataInputStream in) throws IOException {
		super.read(in);
		this.span = in.readInt();
	}
}
