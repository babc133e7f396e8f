/*
 * Adds the hr node's text4 on top of the Element fields. copy, writeTo and read all handle the
 * base fields first and text4 last, so stored trees read back in the same order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The hr node (kind 207); text4 holds its color attribute.
 */
public final class StringElement extends Element {
	public String text4 = null;

	public final Element copy() {
		StringElement copy = new StringElement();
		copy.text4 = this.text4;
		copy.copyFrom(this);
		return copy;
	}

	public final void writeTo(DataOutputStream out) throws IOException {
		super.writeTo(out);
		// A null text4 reads back as null, because StreamUtil writes a presence flag before the
		// text.
		StreamUtil.writeString(out, this.text4);
	}

	public final void read(DataInputStream in) throws IOException {
		super.read(in);
		this.text4 = StreamUtil.readString(in);
	}
}
