/*
 * Mutable record of public fields with no behaviour of its own; the constructor presets version to
 * 1, allocates a 16-byte iv array and an empty entries vector, leaving every String and payload
 * null.
 */
package unnamed;

import java.util.Vector;

public final class BookmarkRecord extends ShortState {
	public String title;
	
	public String url;
	
	public byte type;
	
	public String author;
			
	public byte flags;
	
	public String description;
		
	public Vector entries;
	
	public byte version;
	
	public byte[] payload;
	
	public byte[] iv;
	
	public BookmarkRecord() {
		iv = new byte[16];
		version = 1;
		entries = new Vector();
	}
}
