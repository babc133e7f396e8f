/*
 * Holds a record's display and state fields on top of Element and supports copying and binary
 * serialisation. assignFrom copies every field, sharing strings and images by reference, then
 * copies the Element part; copy builds a fresh record through it. writeTo and read must keep the
 * same field order, base class first, since the stream carries no field names.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class GameRecord extends Element {
	public String title;
	public String summary;
	public Image icon;
	public Image banner;
	public int width;
	public int height;
	public int depth;
	public boolean enabled = false;
	public String source = null;
	public String target = null;
	private int mode = 0;
	private int level = 0;
	private boolean locked = false;
	private int count = 0;
	public boolean visible = false;

	public final void assignFrom(GameRecord other) {
		this.source = other.source;
		this.title = other.title;
		this.enabled = other.enabled;
		this.width = other.width;
		this.icon = other.icon;
		this.locked = other.locked;
		this.level = other.level;
		this.mode = other.mode;
		this.banner = other.banner;
		this.depth = other.depth;
		this.summary = other.summary;
		this.count = other.count;
		this.target = other.target;
		this.height = other.height;
		this.visible = other.visible;
		super.copyFrom(other);
	}

	public Element copy() {
		GameRecord another = new GameRecord();
		another.assignFrom(this);
		return another;
	}

	/**
	 * icon and banner are not part of the stream; read leaves them as they were, so a freshly
	 * created record read from a stream keeps both null.
	 */
	public void writeTo(DataOutputStream dos) throws IOException {
		super.writeTo(dos);
		CssParser.writeString(dos, title);
		CssParser.writeString(dos, summary);
		dos.writeInt(width);
		dos.writeInt(height);
		dos.writeInt(depth);
		dos.writeBoolean(enabled);
		CssParser.writeString(dos, source);
		CssParser.writeString(dos, target);
		dos.writeInt(mode);
		dos.writeInt(level);
		dos.writeBoolean(locked);
		dos.writeInt(count);
		dos.writeBoolean(visible);
	}

	/**
	 * Fields are read in exactly writeTo's order; a change to one must be mirrored in the other,
	 * or every later field decodes from the wrong bytes.
	 */
	public void read(DataInputStream dis) throws IOException {
		super.read(dis);
		title = CssParser.readString(dis);
		summary = CssParser.readString(dis);
		width = dis.readInt();
		height = dis.readInt();
		depth = dis.readInt();
		enabled = dis.readBoolean();
		source = CssParser.readString(dis);
		target = CssParser.readString(dis);
		mode = dis.readInt();
		level = dis.readInt();
		locked = dis.readBoolean();
		count = dis.readInt();
		visible = dis.readBoolean();
	}

}
