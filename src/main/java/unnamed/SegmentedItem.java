package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A run of text (kind -409), and the base of the widget items that carry a label.
 */
public class SegmentedItem extends Element {
	public char[] chars = null;
	// one int[] {start, length, x, width} per laid-out line
	public Vector rects = null;
	// colour set by the style, 0 for none
	public int mode = 0;
	public boolean selectable = false;
	public boolean visited = false;
	public boolean locked = false;
	public boolean pressed = false;

	/**
	 * Shares chars and rects with o, then copies the Element fields.
	 */
	protected final void copyFieldsFrom(SegmentedItem o) {
		// chars and rects are shared, not cloned, so changing either array in place shows in both
		// items.
		this.chars = o.chars;
		this.rects = o.rects;
		this.mode = o.mode;
		this.selectable = o.selectable;
		this.visited = o.visited;
		this.locked = o.locked;
		this.pressed = o.pressed;
		copyFrom(o);
	}

	public Element copy() {
		SegmentedItem item = new SegmentedItem();
		item.copyFieldsFrom(this);
		return item;
	}

	/**
	 * Order must match read: base fields, chars, mode, selectable, visited, locked. rects and
	 * pressed are not stored.
	 */
	public void writeTo(DataOutputStream out) throws IOException {
		super.writeTo(out);
		// A null chars is written as absent and read back as null.
		StreamUtil.writeString(out, this.chars == null ? null : new String(this.chars));
		out.writeInt(this.mode);
		out.writeBoolean(this.selectable);
		out.writeBoolean(this.visited);
		out.writeBoolean(this.locked);
	}

	/**
	 * rects and pressed are not read, so they keep whatever value they had.
	 */
	public void read(DataInputStream in) throws IOException {
		super.read(in);
		String s = StreamUtil.readString(in);
		this.chars = s == null ? null : s.toCharArray();
		this.mode = in.readInt();
		this.selectable = in.readBoolean();
		this.visited = in.readBoolean();
		this.locked = in.readBoolean();
	}
}
