/*
 * Keeps three strings on an Element node and carries them through copy, writeTo and read, with the
 * Element's own part handled first in each.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The param node (kind 505): first is its type, second its value, third its valuetype.
 */
public final class TripleRecord extends Element {
	public String first = null;
	public String second = null;
	public String third = null;

	public final Element copy() {
		TripleRecord copy = new TripleRecord();
		copy.first = this.first;
		copy.second = this.second;
		copy.third = this.third;
		// Only the three strings are set by hand; the inherited Element part comes over through
		// copyFrom.
		copy.copyFrom(this);
		return copy;
	}

	public final void writeTo(DataOutputStream out) throws IOException {
		super.writeTo(out);
		StreamUtil.writeString(out, this.first);
		StreamUtil.writeString(out, this.second);
		StreamUtil.writeString(out, this.third);
	}

	public final void read(DataInputStream in) throws IOException {
		// The read order must match writeTo exactly (superclass part, then first, second, third),
		// or every later string in the stream is misread.
		super.read(in);
		this.first = StreamUtil.readString(in);
		this.second = StreamUtil.readString(in);
		this.third = StreamUtil.readString(in);
	}
}
