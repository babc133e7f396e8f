/*
 * Adds the title attribute, text3, on top of the Element fields. copy, writeTo and read all handle
 * the base fields first and text3 last, so the stored order matches on read.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Node of kind 158; text3 holds its title attribute.
 */
public final class TextElement extends Element {
	public String text3 = null;

	public final Element copy() {
		TextElement copy = new TextElement();
		copy.text3 = this.text3;
		copy.copyFrom(this);
		return copy;
	}

	public final void writeTo(DataOutputStream out) throws IOException {
		super.writeTo(out);
		// A null title round-trips as null, because StreamUtil writes a presence flag first.
		StreamUtil.writeString(out, this.text3);
	}

	public final void read(DataInputStream in) throws IOException {
		super.read(in);
		this.text3 = StreamUtil.readString(in);
	}
}
