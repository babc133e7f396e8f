/*
 * An element with two extra strings, which are cloned with it and serialized after the superclass
 * data.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class LabelItem extends Element {
	public String firstText = null;
	public String secondText = null;

	public final Element copy() {
		LabelItem lbl = new LabelItem();
		lbl.firstText = this.firstText;
		lbl.secondText = this.secondText;
		lbl.copyFrom(this);
		return lbl;
	}

	public final void writeTo(DataOutputStream out) throws IOException {
		super.writeTo(out);
		CssParser.writeString(out, this.firstText);
		CssParser.writeString(out, this.secondText);
	}

	/**
	 * Reads firstText, then secondText, the same order writeTo writes them.
	 */
	public final void read(DataInputStream in) throws IOException {
		super.read(in);
		this.firstText = CssParser.readString(in);
		this.secondText = CssParser.readString(in);
	}
}
