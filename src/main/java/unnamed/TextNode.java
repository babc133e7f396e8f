/*
 * An element with name, text, class, value and style strings plus a locked flag, which can lock
 * the kind 409 and -409 SegmentedItems beneath it. writeTo and read use one order: base element
 * data first, then the five strings with text as a String, then the flag. A field added to one
 * must be added to the other at the same place. Hit testing defers entirely to the children.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class TextNode extends Element {

	public String name = null;
	public char[] text5 = null;
	public String className = null;
	public String value = null;
	public String styleName = null;
	private boolean locked = false;

	public TextNode() {
	}

	public final void lock(boolean mode) {
		this.locked = true;
		this.lockNode(this);
	}

	/**
	 * Locks every SegmentedItem of kind 409 or -409 in this subtree, including the node itself,
	 * at any depth.
	 */
	private void lockNode(Element node) {
		if (node == null) {
			return;
		}
		if ((node.getKind() == 409) || (node.getKind() == -409)) {
			if (node instanceof SegmentedItem) {
				SegmentedItem seg = (SegmentedItem) node;
				seg.locked = true;
			}
		}
		Element child = node.firstChild;
		while (child != null) {
			this.lockNode(child);
			child = child.nextSibling;
		}
	}

	public final Element copy() {
		TextNode t = new TextNode();
        t.name = this.name;
        t.styleName = this.styleName;
        t.className = this.className;
        // The char array is shared with the copy, not duplicated.
        t.text5 = this.text5;
        t.locked = this.locked;
        t.value = this.value;
		t.copyFrom(this);
		return t;
	}

	public final void writeTo(DataOutputStream dos) throws IOException {
		super.writeTo(dos);
		StreamUtil.writeString(dos, this.name);
		StreamUtil.writeString(dos, this.text5 == null ? null : new String(this.text5));
		StreamUtil.writeString(dos, this.className);
		StreamUtil.writeString(dos, this.value);
		StreamUtil.writeString(dos, this.styleName);
		dos.writeBoolean(this.locked);
	}

	public final void read(DataInputStream dis) throws IOException {
		super.read(dis);
		this.name = StreamUtil.readString(dis);
		String t = StreamUtil.readString(dis);
		// A null string read back leaves text5 null; otherwise it is converted back to chars.
		this.text5 = t == null ? null : t.toCharArray();
		this.className = StreamUtil.readString(dis);
		this.value = StreamUtil.readString(dis);
		this.styleName = StreamUtil.readString(dis);
		this.locked = dis.readBoolean();
	}

	public final boolean hitTest(int x, int y) {
		// The node's own area is never tested: the result is true as soon as one direct child's
		// hitTest is, and false when there are no children.
		Element node = this.firstChild;
		while (node != null) {
			if (node.hitTest(x, y)) {
				return true;
			}
			node = node.nextSibling;
		}
		return false;
	}
}
