/*
 * Carries a page's text fields, one int and an optional list of child strings, with a copy that
 * duplicates them and a stream format of the base Element data followed by these fields. writeTo
 * and read walk the fields in the same order, so a change to one must be made in the other.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class PageInfo extends Element {
	public String title = null;
	public String sizeText = "0";
	public String url = null;
	public int flags2 = 0;
	public String thumbnailUrl = null;
	public String iconPath = null;
	public String scale = "0";
	public String extra = null;
	public String tag = "";
	public Vector children = null;

	// Copies every field; 'children' is copied into a new Vector so the copy
	// doesn't share the original's list.
	public final Element copy() {
		PageInfo v = new PageInfo();
		v.title = this.title;
		v.sizeText = this.sizeText;
		v.url = this.url;
		v.flags2 = this.flags2;
		v.thumbnailUrl = this.thumbnailUrl;
		v.iconPath = this.iconPath;
		v.scale = this.scale;
		v.extra = this.extra;
		v.tag = this.tag;
		if (this.children == null)
			v.children = null;
		else {
			// Only the Vector is new; its elements are the same objects as in the original.
			Vector nc = new Vector(this.children.size());
			for (int i = 0; i < this.children.size(); i++)
				nc.addElement(this.children.elementAt(i));
			v.children = nc;
		}
		v.copyFrom(this);
		return v;
	}

	public final void writeTo(DataOutputStream os) throws IOException {
		super.writeTo(os);
		CssParser.writeString(os, title);
		CssParser.writeString(os, sizeText);
		CssParser.writeString(os, url);
		os.writeInt(flags2);
		CssParser.writeString(os, thumbnailUrl);
		CssParser.writeString(os, iconPath);
		CssParser.writeString(os, scale);
		CssParser.writeString(os, extra);
		CssParser.writeString(os, tag);
		// A null list and an empty one are both written as count 0, and every element is cast to
		// String, so the list must hold only Strings.
		if (children == null)
			os.writeInt(0);
		else {
			int len = children.size();
			os.writeInt(len);
			for (int i = 0; i < len; i++) {
				CssParser.writeString(os, (String) children.elementAt(i));
			}
		}
	}

	public final void read(DataInputStream is) throws IOException {
		super.read(is);
		this.title = CssParser.readString(is);
		this.sizeText = CssParser.readString(is);
		this.url = CssParser.readString(is);
		this.flags2 = is.readInt();
		this.thumbnailUrl = CssParser.readString(is);
		this.iconPath = CssParser.readString(is);
		this.scale = CssParser.readString(is);
		this.extra = CssParser.readString(is);
		this.tag = CssParser.readString(is);
		int len = is.readInt();
		// With a count of 0 or less, children is left as it was, which is null on a new PageInfo,
		// so an empty list written and read back comes out null.
		if (len > 0) {
			this.children = new Vector(len);
			for (int i = 0; i < len; i++) {
				children.addElement(CssParser.readString(is));
			}
		}
	}
}
