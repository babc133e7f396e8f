/*
 * Holds one style's background settings, which can be reset, compared and stored. read and writeTo
 * use one fixed layout: an int, a nullable string, three bytes and a short. The constructor calls
 * reset, so a new record starts in the same state as a cleared one.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The CSS background of one style: colour, url() image, repeat and position. fontSize holds the
 * specificity that last set the colour.
 */
public final class StyleRecord implements Reader {
	public static final byte ALIGN_DEFAULT = 0;
	public static final byte ALIGN_CENTER = 1;
	public static final byte ALIGN_MIDDLE = 2;

	// repeat modes
	public static final byte STYLE_PLAIN = 0;      // no-repeat
	public static final byte STYLE_BOLD = 1;       // repeat
	public static final byte STYLE_ITALIC = 2;     // repeat-x
	public static final byte STYLE_UNDERLINED = 4; // repeat-y

	public int colorValue;
	public String fontName;
	public byte fontStyle;
	public byte alignX;
	public byte alignY;
	public short fontSize;

	public StyleRecord() {
		reset();
	}

	/**
	 * colorValue starts at -1, not 0, so any real colour set later compares as different in
	 * sameAs.
	 */
	public final void reset() {
		this.colorValue = -1;
		this.fontName = null;
		this.fontStyle = STYLE_PLAIN;
		this.alignX = ALIGN_DEFAULT;
		this.alignY = ALIGN_DEFAULT;
		this.fontSize = 0;
	}

	/**
	 * A null other gives false. Two records whose fontName are both null count as equal.
	 */
	public final boolean sameAs(StyleRecord other) {
		return other != null && this.colorValue == other.colorValue && this.fontStyle == other.fontStyle
				&& this.alignX == other.alignX && this.alignY == other.alignY && this.fontSize == other.fontSize
				&& (this.fontName == null ? other.fontName == null : this.fontName.equals(other.fontName));
	}

	/**
	 * Order must match writeTo.
	 */
	public final void read(DataInputStream in) throws IOException {
		// read sets every field, so a reused record needs no reset first. Any change to the field
		// order here must also be made in writeTo.
		this.colorValue = in.readInt();
		this.fontName = StreamUtil.readString(in);
		this.fontStyle = in.readByte();
		this.alignX = in.readByte();
		this.alignY = in.readByte();
		this.fontSize = in.readShort();
	}

	public final void writeTo(DataOutputStream out) throws IOException {
		out.writeInt(this.colorValue);
		StreamUtil.writeString(out, this.fontName);
		out.writeByte(this.fontStyle);
		out.writeByte(this.alignX);
		out.writeByte(this.alignY);
		out.writeShort(this.fontSize);
	}
}
