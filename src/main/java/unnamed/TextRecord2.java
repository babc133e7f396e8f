/*
 * Element subtype carrying ten optional strings, with copying and stream serialization. copy
 * builds a new instance, transfers the ten strings and then the base state through copyFrom.
 * writeTo and read handle the base fields first and then the ten strings in one fixed order, so
 * the two methods must stay in step.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class TextRecord2 extends Element {
	public String title;
	
	public String url;
	
	public String host;
	
	public String path;
	
	public String email;
	
	public String category;
	
	public String group;
	
	public String owner;
	
	public String label;
	
	public String remark;
		
	/**
	 * These explicit nulls match Java's default field values, so a new record starts with every
	 * string unset.
	 */
	public TextRecord2() {
		title = null;
		url = null;
		host = null;
		path = null;
		email = null;
		category = null;
		group = null;
		owner = null;
		label = null;
		remark = null;
	}

	public final Element copy() {
		final TextRecord2 r = new TextRecord2();
		r.title = title;
		r.url = url;
		r.host = host;
		r.path = path;
		r.email = email;
		r.category = category;
		r.group = group;
		r.owner = owner;
		r.label = label;
		r.remark = remark;
		// The string references are shared with the source, which is harmless because Strings are
		// immutable.
		r.copyFrom(this);
		return r;
	}
	
	public final void writeTo(final DataOutputStream s) throws IOException {
		super.writeTo(s);
		StreamUtil.writeString(s, title);
		StreamUtil.writeString(s, url);
		StreamUtil.writeString(s, host);
		StreamUtil.writeString(s, path);
		StreamUtil.writeString(s, email);
		StreamUtil.writeString(s, category);
		StreamUtil.writeString(s, group);
		StreamUtil.writeString(s, owner);
		StreamUtil.writeString(s, label);
		StreamUtil.writeString(s, remark);
	}
	
	/**
	 * Reads in exactly the order writeTo wrote; a new field must sit at the same position in both
	 * methods, or data written with the old layout will be read misaligned.
	 */
	public final void read(final DataInputStream s) throws IOException {
		super.read(s);
		title = StreamUtil.readString(s);
		url = StreamUtil.readString(s);
		host = StreamUtil.readString(s);
		path = StreamUtil.readString(s);
		email = StreamUtil.readString(s);
		category = StreamUtil.readString(s);
		group = StreamUtil.readString(s);
		owner = StreamUtil.readString(s);
		label = StreamUtil.readString(s);
		remark = StreamUtil.readString(s);
	}
}
