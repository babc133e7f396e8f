/*
 * Mutable settings holder whose public fields are read and written directly; the constructor
 * assigns a default to every field.
 */
package unnamed;

public final class BrowserSettings {
	public boolean cookiesEnabled;
	
	public boolean showUnderline;
	
	public int fontSize;
	
	public boolean showImages;
	
	public boolean preload;
	
	public int lineSpacing;
	
	public int maxFileSize;
	
	public boolean autoUpdate;
	
	public short bufferSize;
	
	public boolean confirmDelete;
	
	public boolean keepHistory;
	
	/**
	 * Every boolean starts true except autoUpdate, so a fresh instance has that option off until
	 * something sets it.
	 */
	public BrowserSettings() {
		cookiesEnabled = true;
		showUnderline = true;
		fontSize = 8;
		showImages = true;
		preload = true;
		lineSpacing = 2;
		maxFileSize = 70000;
		autoUpdate = false;
		bufferSize = 4;
		confirmDelete = true;
		keepHistory = true;
	}	
}
