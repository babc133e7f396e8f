/*
 * Holds descriptive strings and flags for one item and persists them through TextUtils. readFrom
 * and writeTo use the same order: title, subtitle, author, active, hidden, email, locked, tag;
 * version, mode and enabled are not stored. A size estimate is recomputed after construction and
 * after each read.
 */
package unnamed;

import com.TextUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class Metadata implements Persistable
{
    public Metadata()
    {
        version = 1;
        mode = 1;
        enabled = false;
        active = true;
        tag = null;
        hidden = false;
        title = null;
        subtitle = null;
        author = null;
        locked = false;
        recomputeSize();
    }

    /**
     * Every field but version, mode and enabled ends up taken from the arguments; the defaults set
     * first are all overwritten.
     */
    public Metadata(String title, String subtitle, String author, String tag, boolean active, boolean hidden, String email, 
            boolean locked)
    {
        version = 1;
        mode = 1;
        enabled = false;
        this.active = true;
        this.tag = null;
        this.hidden = false;
        this.title = null;
        this.subtitle = null;
        this.author = null;
        this.locked = false;
        this.title = title;
        this.subtitle = subtitle;
        this.author = author;
        this.active = active;
        this.hidden = hidden;
        this.email = email;
        this.locked = locked;
        this.tag = tag;
        recomputeSize();
    }

	public final boolean isActive()
    {
        return active;
    }

    public final boolean isHidden()
    {
        return hidden;
    }

	/**
	 * Counts two bytes per character of title, subtitle and author, skipping nulls, plus a fixed
	 * 7; email and tag do not count. Example: a 4-character title, null subtitle and 3-character
	 * author give 8 + 0 + 6 + 7 = 21.
	 */
	private void recomputeSize()
    {
        size = 0;
        if(title != null)
        {
            size += title.length() << 1;
        }
        if(subtitle != null)
        {
            size += subtitle.length() << 1;
        }
        if(author != null)
        {
            size += author.length() << 1;
        }
        size += 7;
    }

    public final String getTag() {
		return tag;
	}

	public final String getTitle()
    {
        return title;
    }

	public final String getAuthor() {
		return author;
	}

	/**
	 * @return size in bytes
	 */
	public final int sizeInBytes()
    {
        // Changes to the public fields do not update this; only construction and readFrom do.
        return size;
    }

    /**
     * Overwrites every persisted field from the stream before recomputing size; the stream must
     * have been written in writeTo's order.
     */
    public final void readFrom(DataInputStream dataInputStream) {
        title = TextUtils.readString(dataInputStream);
        subtitle = TextUtils.readString(dataInputStream);
        author = TextUtils.readString(dataInputStream);
        active = TextUtils.readBoolean(dataInputStream);
        hidden = TextUtils.readBoolean(dataInputStream);
        email = TextUtils.readString(dataInputStream);
        locked = TextUtils.readBoolean(dataInputStream);
        tag = TextUtils.readString(dataInputStream);
    
        recomputeSize();
    }
    
    public final void writeTo(DataOutputStream dataOutputStream) {
    	TextUtils.writeString(dataOutputStream, title);
    	TextUtils.writeString(dataOutputStream, subtitle);
    	TextUtils.writeString(dataOutputStream, author);
    	TextUtils.writeBoolean(dataOutputStream, active);
    	TextUtils.writeBoolean(dataOutputStream, hidden);
    	TextUtils.writeString(dataOutputStream, email);
    	TextUtils.writeBoolean(dataOutputStream, locked);
    	TextUtils.writeString(dataOutputStream, tag);
    }

    private String title;
    private String subtitle;
    private String author;
    private boolean active;
    private boolean hidden;
    public int version;
    public int mode;
    public boolean enabled;
    public String email;
    public boolean locked;
    private String tag;
    private int size;
}
