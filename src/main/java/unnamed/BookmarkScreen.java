/*
 * Keeps a list of bookmarks as name/URL string pairs, shows it either as a scrollable list or as a
 * two-field entry form, and stores it through RecordStoreManager. The constructor loads the stored
 * records, and layout shows the screen and computes the row and field geometry that paint and the
 * pointer code both rely on. Keys and pointer events go through handleEvent to the open menu, the
 * dialog or onKeyAction, and menu items call back into onChanged with an action id. Field edits go
 * through TextBox editors that report back through commandAction, and saveEntry checks the form
 * and either stores it or opens a confirm dialog whose answer arrives in onStart or onUpdate. The
 * shared state is the entry Vector, selectedIndex, scrollIndex, viewMode and a dirty flag, and
 * pending changes are written when the screen is left.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * onChanged receives the action ids given to MenuItem2. onStart, onFinish and onUpdate receive the
 * answers from the listPanel dialogs, and commandAction receives the commands of the text box
 * editors.
 */
public final class BookmarkScreen extends Screen implements IntCallback, Callback, CommandListener {
	static {
		// width of the ellipsis; the result is not kept
		Fonts.body.stringWidth("..");
	}

	/**
	 * Both ids come from ListPanel2.nextId, so they are distinct. The dialog callbacks compare
	 * them with listPanel.getSelectedIndex() to tell which dialog answered.
	 */
	private final static int deleteDialogId = ListPanel2.nextId();
	private final static int overwriteDialogId = ListPanel2.nextId();

	/**
	 * Each element is a String[2] holding {name, url}. The initial capacity matches the cap of 50
	 * that startNewEntry and saveEntry check before adding.
	 */
	private Vector entries = new Vector(50);
	private Font font = Fonts.body;
	/**
	 * Used in paintList to centre a line of text vertically inside a row.
	 */
	private int lineHeight = font.getHeight();
	private MainScreen controller;
	/**
	 * Height of one list row in pixels. visibleRows, the pointer hit tests and the popup position
	 * are all derived from it.
	 */
	private int rowHeight = 24;
	/**
	 * Half of the list height left over after whole rows, so the rows are centred between the
	 * header and the softkey bar.
	 */
	private int topOffset = 0;
	private int padding = 4;
	private int listHeight = 0;
	/**
	 * visibleRows is how many rows fit, scrollIndex is the entry shown in the top row, and
	 * selectedIndex is an absolute entry index, not a row number.
	 */
	private int visibleRows, scrollIndex, selectedIndex;
	
	/**
	 * Y of the last pointer position used for dragging, or -1 when no press has landed on an
	 * entry.
	 */
	private int pressY = -1;
	/**
	 * Set once the pointer moves a full row, so that the release after a drag does not open the
	 * selected bookmark.
	 */
	private boolean dragged = false;

	/**
	 * Tap targets for the two form fields. layout sets them to the same rectangles that paintEntry
	 * draws.
	 */
	private Rect nameArea = new Rect();
	private Rect urlArea = new Rect();

	/**
	 * mainMenu opens from the left softkey, itemMenu is its move submenu, and popupMenu is the
	 * move menu opened from a number key.
	 */
	private ListMenu mainMenu;
	private ListMenu itemMenu;
	private ListMenu popupMenu;
	
	/**
	 * 0 shows the list and 1 shows the entry form. It picks the painter, the key handling and the
	 * pointer handling.
	 */
	private int viewMode = 0;

	/**
	 * Form buffer for the entry being added or edited. It is filled before the form is shown and
	 * read by saveEntry and the overwrite path.
	 */
	private String nameText = "", urlText = "";
	/**
	 * 0 is the name field and 1 is the URL field.
	 */
	private int focusedField;
	/**
	 * -1 while adding a new entry. Otherwise it holds the index of the entry being edited, which
	 * the overwrite path removes after merging.
	 */
	private int editIndex;
	
	/**
	 * Index of an existing entry with the same name, kept from saveEntry so that onStart can
	 * overwrite it after confirmation.
	 */
	private int foundIndex;
	private TextBox textBox = null;
	
	/**
	 * The two OK commands are separate objects, so commandAction can tell which field the text box
	 * was editing.
	 */
	private Command nameOkCommand = new Command(UiStrings.getString(0), Command.OK, 0);
	private Command urlOkCommand = new Command(UiStrings.getString(0), Command.OK, 0);
	private Command clearCommand = new Command(UiStrings.getString(18), Command.OK, 2);
	private Command backCommand = new Command(UiStrings.getString(1), Command.BACK, 0);
	
	/**
	 * Marks changes to entries that are not stored yet. They are written when the screen is left
	 * or a bookmark is visited.
	 */
	private boolean dirty = false;
	
	/**
	 * Passed back to layout on each re-layout and to BrowserController.recordUrl when a bookmark
	 * is visited.
	 */
	private int displayMode;
	
	/**
	 * Creates a bookmark screen.
	 * @param target the application
	 */
	public BookmarkScreen(MainScreen target) {
		super(target.host);
		finish(true);
		
		this.displayMode = 1;
		this.controller = target;

		mainMenu = new ListMenu(super.app);
		itemMenu = new ListMenu(super.app, 1);
		popupMenu = new ListMenu(super.app);
		
		// The boolean result is ignored. An empty store leaves the list empty, and on a read error
		// the entries decoded before the failure stay in the list.
		loadBookmarks();
	}
	
	/**
	 * Shows the screen and lays out the list and the entry fields.
	 * @param mode the display mode
	 */
	public final void layout(int mode) {
		this.displayMode = mode;
		super.app.setScreen(this, true);
		
		// Example: a 320 px screen with a 30 px bar and a 30 px header gives a listHeight of 260.
		// That is 260/24 = 10 visible rows, and topOffset = (260 - 240)/2 = 10.
		this.listHeight = super.bounds.height - WidgetPainter.barHeight - WidgetPainter.rowHeight;
		this.visibleRows = listHeight / rowHeight;
		this.topOffset =  (listHeight - visibleRows * rowHeight) / 2;
		// Every layout call resets selection and scroll to the top.
		scrollIndex = 0;
		selectedIndex = 0;
		
		int fontHeight = Fonts.title.getHeight() + 2;
		
		// Matches paintEntry: the name field sits below the header, the offset, one label line of
		// height fontHeight and a 4 px gap. The x and width match too.
		this.nameArea.set(this.padding + 2, WidgetPainter.rowHeight + this.topOffset + fontHeight + 4 , super.bounds.width - (this.padding << 1) - 10, fontHeight);
		this.urlArea.set(nameArea);
		// The URL field is one field, an 8 px gap, one label and a 4 px gap further down, so
		// 2*fontHeight + 12. This mirrors the y steps in paintEntry.
		urlArea.y += fontHeight + fontHeight + 12;
	}

	/**
	 * Linear, case-sensitive exact match on the stored name. It returns the first matching index,
	 * or -1 if none matches.
	 */
	private int indexOfName(String name) {
		for(int i = 0; i < this.entries.size(); i++) {
			final String[] item = (String[]) this.entries.elementAt(i);
			final String itemName = item[0];
			if (itemName.equals(name)) {
				return i;
			}
		}
		
		return -1;
	}

	public final void startNewEntry(String name, String url) {
		if (name == null) {
			name = "";
		}
		
		if (url == null) { 
			url = "";
		}
		
		// The text is stored before the cap check, so a full list keeps these values in the form
		// buffer but only shows the message.
		this.nameText = name;
		this.urlText = url;
		
		if (this.entries.size() >= 50) {
			this.controller.sendRequest(UiStrings.getString(77), 1);
			return;
		}

		this.viewMode = 1;
		this.focusedField = 0;
		this.layout(this.displayMode);
		
		// editIndex -1 marks add mode for saveEntry and for the form title in paintEntry.
		this.editIndex = -1;
	}

	private synchronized void saveEntry(int index, String name, String url) {
		if (name != null) {
			name = name.trim();
		}

		// A name that is empty after trimming is rejected with a message joined from two UI
		// strings, and the form stays open.
		if (name == null || name.length() <= 0) {
			StringBuffer buf = new StringBuffer(16);
			buf.append(UiStrings.getString(83)).append(UiStrings.getString(73));

			this.controller.sendRequest(buf.toString(), 1);
			
			return;
		}
		
		if (url != null) {
			url = url.trim();
		}
		
		// Check URL
		if (url != null && url.startsWith("http://http://")) { //$NON-NLS-1$
			url = url.substring(7);
		}

		if (!UrlEncoder.isValidUrl(url)) {
			StringBuffer buf = new StringBuffer(16);
			buf.append(UiStrings.getString(84)).append(UiStrings.getString(73));

			this.controller.sendRequest(buf.toString(), 1);
			
			return;
		}

		// Repeats the cap check for adds only. Edits replace in place and do not grow the list.
		if (index == -1 && entries.size() >= 50) {
			this.controller.sendRequest(UiStrings.getString(77), 1);
			viewMode = 0;
			super.app.restorePrevious();
			return;
		}

		foundIndex = indexOfName(name);
		
		// A name clash counts only when it is with a different entry, so saving an edit that keeps
		// its own name is not a conflict. On a clash the confirm dialog opens and the form stays,
		// and onStart finishes the save if the user confirms.
		if ((index == -1 && foundIndex != -1) || (index != -1 && foundIndex != -1 && foundIndex != index)) {
			this.controller.listPanel.show(UiStrings.getString(78), UiStrings.getString(0), UiStrings.getString(2), 2, overwriteDialogId, this, true);
			return;
		}

		// A fresh array is stored, so edits never change a String[] that another holder of the
		// Vector already has.
		String[] item = new String[2];
		item[0] = name;
		item[1] = url;

		if (index == -1) {
			this.entries.addElement(item);
		} else {
			this.entries.setElementAt(item, index);
		}
		
		dirty = true;
		viewMode = 0;
		super.app.restorePrevious();
		
		// Writes at once only if restorePrevious has moved away from this screen. Otherwise dirty
		// stays set and the write happens on exit or on a visit.
		if (!super.app.getScreen().equals(this) && dirty) {
			saveBookmarks();
			dirty = false;
		}
	}

	/**
	 * Every entry becomes one record of two writeUTF strings, name then url, with null written as
	 * "". The whole list is saved as one list under type 2, which loadBookmarks reads back in the
	 * same order.
	 */
	private synchronized void saveBookmarks() {
		final int bookmarkSize = entries.size();
		
		try {
			final Vector bookmarkRecords = new Vector();

			for (int i = 0; i < bookmarkSize; i++) {
				final ByteArrayOutputStream bos = new ByteArrayOutputStream();
				final DataOutputStream dos = new DataOutputStream(bos);

				final String[] item = (String[]) this.entries.elementAt(i);
				
				if (item[0] == null)  {
					dos.writeUTF("");
				} else {
					dos.writeUTF(item[0]);
				}
				
				if (item[1] == null) {
					dos.writeUTF("");
				} else {
					dos.writeUTF(item[1]);
				}
				
				bos.flush();
				dos.close(); 
				bos.close();
				
				bookmarkRecords.addElement(bos.toByteArray());
			}

			short res = RecordStoreManager.getInstance().saveDataList((byte) 2, bookmarkRecords);
			// 0 means stored. 3 shows one message and any other nonzero code shows another, and in
			// both cases the list in memory is kept.
			if(res != 0) {
				if (res == 3) {
					this.controller.sendRequest(UiStrings.getString(186), 1);
				} else {
					this.controller.sendRequest(UiStrings.getString(187), 1);
				}
			}
		} catch (Exception e) {
            // Exceptions only reach the log when logging is enabled. Callers clear dirty
            // afterwards regardless of the outcome.
            if (Log.isEnabled()){
				Log.getInstance((byte) 0).logException("BookMark", "saveBookMark", "saveBookMark fail.", e);
				e.printStackTrace();
			}
		}
	}

	private synchronized boolean loadBookmarks() {
		// Reset list
		this.entries.removeAllElements();

		Vector dataList = RecordStoreManager.getInstance().loadDataList((byte) 2);

		if(dataList.size() > 0) {
			try {
				for (int i = 0; i < dataList.size(); i++) {
					byte[] data = (byte[]) dataList.elementAt(i);
					
					final ByteArrayInputStream bis = new ByteArrayInputStream(data);
					final DataInputStream dis = new DataInputStream(bis);

					final String[] item = new String[2];
					// Each record is read as exactly two UTF strings, the same layout
					// saveBookmarks writes.
					item[0] = dis.readUTF();
					item[1] = dis.readUTF();
					this.entries.addElement(item);

					dis.close();
					bis.close();
				}
			} catch (Exception e) {
				// Returns false both for an empty store and on a decode failure, and true only
				// after every record was read.
				return false;
			}
		} else {
			return false;
		}

		return true;
	}
	
	/**
	 * Rebuilds the four move items 76 to 79. An item gets state 2 when its move cannot apply at
	 * the current position (the first entry for up or top, the last for down or bottom), when
	 * nothing is selected, or when there are fewer than two entries. Otherwise it gets 0.
	 */
	private void updatePopupMenu() {
		this.popupMenu.clearItems();

		// Check if there are any items
		int itemCount = this.entries.size();
		if(itemCount >1) {
			// Check if we can move
			if (this.selectedIndex == -1 || this.selectedIndex == 0) {
				this.popupMenu.addItem(new MenuItem2(UiStrings.getString(176), 76, this, 2));
			} else {
				this.popupMenu.addItem(new MenuItem2(UiStrings.getString(176), 76, this, 0));
			}
			
			// Check if we can move
			if (this.selectedIndex == -1 || this.selectedIndex == itemCount - 1) {
				this.popupMenu.addItem(new MenuItem2(UiStrings.getString(177), 77, this, 2));
			} else {				
				this.popupMenu.addItem(new MenuItem2(UiStrings.getString(177), 77, this, 0));
			}

			// Check if we can move
			if (this.selectedIndex == -1 || this.selectedIndex == 0) {
				this.popupMenu.addItem(new MenuItem2(UiStrings.getString(178), 78, this, 2));
			} else {				
				this.popupMenu.addItem(new MenuItem2(UiStrings.getString(178), 78, this, 0));
			}

			// Check if we can move
			if (this.selectedIndex == -1 || this.selectedIndex == itemCount - 1) {
				this.popupMenu.addItem(new MenuItem2(UiStrings.getString(179), 79, this, 2));
			} else {				
				this.popupMenu.addItem(new MenuItem2(UiStrings.getString(179), 79, this, 0));
			}
		}else{
			this.popupMenu.addItem(new MenuItem2(UiStrings.getString(176), 76, this, 2));
			this.popupMenu.addItem(new MenuItem2(UiStrings.getString(177), 77, this, 2));
			this.popupMenu.addItem(new MenuItem2(UiStrings.getString(178), 78, this, 2));
			this.popupMenu.addItem(new MenuItem2(UiStrings.getString(179), 79, this, 2));
		}
		
		int x = super.app.getWidth() - popupMenu.getWidth() - 20;
		// Places the menu just below the selected row and 20 px in from the right. If it would run
		// into the softkey bar, it flips above the row instead.
		int y = WidgetPainter.rowHeight + topOffset + (selectedIndex - scrollIndex + 1) * rowHeight;
		
		if (popupMenu.getItemCount() > 0) {
			if (y + popupMenu.getHeight() > super.app.getHeight() - WidgetPainter.barHeight) {
				y = y - popupMenu.getHeight() - rowHeight;
			}
	
			popupMenu.setPosition(x, y);
			popupMenu.setOpen(true);
		}
	}
	
// paint ////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Paints the bookmark screen.
	 */
	protected final void paint(Graphics g) {
		// While a dialog is up, only the dialog and its header are drawn, and the list or form
		// underneath is not painted.
		if (ListPanel2.isVisible()) {
			this.controller.listPanel.paint(super.bounds.y + this.bounds.height - WidgetPainter.barHeight, g);
			
			WidgetPainter.drawHeader(super.bounds, this.controller.listPanel.getTitle(), this.controller.listPanel.getSubtitle(), g);
			return;
		}
		
		switch (this.viewMode) {
		case 0:
			BookmarkScreen.paintList(g, this);
			break;
			
		case 1:
			BookmarkScreen.paintEntry(g, this);
			break;
		}

		// Drawn last, so the popup overlays whichever view was painted.
		if (this.popupMenu.isOpen()) {
			this.popupMenu.paint(g);
		}
	}

	private static final void paintList(Graphics g, BookmarkScreen screen) {
		g.setColor(ThemePalette.palette[0]);
		g.fillRect(0, 0, screen.bounds.width, screen.bounds.height);

		WidgetPainter.drawLabel(UiStrings.getString(41), 0, 0, screen.bounds.width, WidgetPainter.alignCenter, g);

		g.setFont(Fonts.body);
		// Paint items
		
		int size = screen.entries.size();
		
		for (int i = 0; i < size; i++) {
			// Only entries from scrollIndex through scrollIndex + visibleRows - 1 are drawn, and
			// vi is their row within the window.
			if (i < screen.scrollIndex || (i - screen.scrollIndex) >= screen.visibleRows) {
				continue;
			}

			int vi = i - screen.scrollIndex;
			
			String[] item = (String[]) screen.entries.elementAt(i);
			String name = item[0];
			String url = item[1];
			
			// An entry with no name shows its URL instead. If both are empty its row is left
			// blank, but the row positions of the entries after it do not shift.
			if (name == null || name.length() == 0) {
				name = url;
				if (name == null || name.length() == 0) {
					continue;
				}
			}

			//draw icon
			{
	    		int iconSize = 0;
	    		Image iconImage = null;
	    		
		    	iconImage = ImageCache.getImage("/miniIcon.png");
		    	
		    	if ( iconImage != null ){
		    		iconSize = iconImage.getHeight();
		    	}
		    	
				int x = screen.padding + 2;
				// The text width leaves room for the icon plus a 4 px gap beside it. iconSize
				// stays 0 if the image is not found.
				int w = screen.bounds.width - (screen.padding << 1) - 10 - iconSize - 4;
				int h = screen.rowHeight;
				int y = WidgetPainter.rowHeight + screen.topOffset + vi * screen.rowHeight;
				int iy = y + (h - screen.lineHeight) / 2 + 1;
				int ix = x + iconSize + 4 + 2;

				CommonUtil.drawImageAligned(iconImage, x, y + (h - iconSize)/2, 0, 0, iconSize, iconSize, Graphics.LEFT | Graphics.TOP, g);
				
				// The selection bar starts at the icon's right edge, and the clip keeps the
				// ellipsized text inside the row.
				if (screen.selectedIndex == i) {
					int temp = x + iconSize + 4;
					WidgetPainter.fillSelection(temp, y, w + 4, h, g);
					
					g.setClip(temp, y, w, h);
					g.setColor(ThemePalette.palette[2]);			
				} else {
					g.setClip(ix, y, w, h);
					g.setColor(ThemePalette.palette[1]);
				}
				
				if(name == null || name.length() == 0) {
						name = url;
				}
				
				name = WidgetPainter.ellipsize(name, screen.font, w);
			
				Fonts.drawString(name, ix, iy, Graphics.LEFT | Graphics.TOP, g);

				// Resets the clip so the softkeys, the menu and the scroll track below are not cut
				// off.
				g.setClip(0, 0, screen.bounds.width, screen.bounds.height);
			}
		}

		if (size == 0) {
			g.setColor(ThemePalette.palette[1]);
			Fonts.drawString(UiStrings.getString(168), screen.bounds.x + screen.padding, screen.bounds.y + WidgetPainter.rowHeight + screen.topOffset, Graphics.LEFT | Graphics.TOP, g);
		}

		// Draw Softkeys
		String softkeyLeft = UiStrings.getString(21);
		String softkeyRight = UiStrings.getString(1);
		
		// Either open menu swaps the softkey labels. The main menu is also drawn here, anchored
		// just above the softkey bar.
		if (screen.mainMenu.isOpen()) {
			softkeyLeft = UiStrings.getString(4);
			softkeyRight = UiStrings.getString(2);

			screen.mainMenu.paintAt(0, screen.bounds.height - WidgetPainter.barHeight - screen.mainMenu.getHeight(), g);
		}

		if (screen.popupMenu.isOpen()) {
			softkeyLeft = UiStrings.getString(4);
			softkeyRight = UiStrings.getString(2);
		}
			
		WidgetPainter.drawHeader(screen.bounds, softkeyLeft, softkeyRight,  g);

		WidgetPainter.drawScrollTrack(screen.selectedIndex, size, screen.visibleRows, screen.bounds.width - 5,
			WidgetPainter.rowHeight, screen.listHeight, g);
	}

	private static void paintEntry(Graphics g, BookmarkScreen screen) {
		g.setColor(ThemePalette.palette[0]);
		g.fillRect(0, 0, screen.bounds.width, screen.bounds.height);

		// The title shows whether the form is adding (editIndex < 0) or editing an existing entry.
		if(screen.viewMode == 1 && screen.editIndex < 0) {
			WidgetPainter.drawLabel(UiStrings.getString(36), 0, 0, screen.bounds.width, WidgetPainter.alignCenter, g);
		} 
		else if (screen.viewMode == 1 && screen.editIndex>=0) {
			WidgetPainter.drawLabel(UiStrings.getString(85), 0, 0, screen.bounds.width, WidgetPainter.alignCenter, g);
		}
		
		g.setFont(Fonts.body);

		// This geometry must stay in step with nameArea and urlArea in layout, or taps will miss
		// the fields that are drawn.
		final int fontHeight = Fonts.title.getHeight();
		int x = screen.padding + 2;
		int y = WidgetPainter.rowHeight + screen.topOffset;
		int h = fontHeight + 2;
		g.setColor(ThemePalette.palette[1]);
		Fonts.drawString(UiStrings.getString(83), x, y, Graphics.LEFT | Graphics.TOP, g);
		y += h + 4;

		int w = screen.bounds.width - (screen.padding << 1) - 10;
		WidgetPainter.drawTextField(screen.nameText, Fonts.body, x, y, w, h, screen.nameText.length(), false, false, true, false, null, g);

		if (screen.focusedField == 0) {
			WidgetPainter.drawFocusFrame(x, y, w, h, g);
		}
		
		y += h + 8;
		g.setColor(ThemePalette.palette[1]);
		Fonts.drawString(UiStrings.getString(84), x, y, Graphics.LEFT | Graphics.TOP, g);

		y += h + 4;
		
		WidgetPainter.drawTextField(screen.urlText, Fonts.body, x, y, w, h, screen.urlText.length(), false, false, true, false, null, g);

		if (screen.focusedField == 1) {
			WidgetPainter.drawFocusFrame(x, y, w, h, g);
		}

		String leftVal = UiStrings.getString(86);
		String rightVal = UiStrings.getString(1);
		
		WidgetPainter.drawHeader(screen.bounds, leftVal, rightVal,  g);
	}

	/**
	 * Returns the currently selected URL.
	 * @return the URL of the selected bookmark
	 */
	private String selectedUrl() {
		// Precondition: selectedIndex must be a valid index. Vector.elementAt throws on an empty
		// list or on -1, so each caller first checks that the list is not empty.
		final String[] item = (String[]) this.entries.elementAt(this.selectedIndex);
		final String v = item[1];

		return v;
	}
	
	/**
	 * Event dispatcher.
	 * @param id the command id
	 */
	public final void onChanged(int id) {
		switch(id)
		{
		// Visit selected bookmark
		case 34:
			if (this.entries.size() > 0) {
				// Returns to the previous screen before loading, then writes any pending changes.
				super.app.restorePrevious();
				this.controller.browser.loadUrlQuiet(selectedUrl(), false);
				
				if (dirty) {
					saveBookmarks();
					dirty = false;
				}

				if (PortalConfig.enabled && this.controller.browser.isReady()) {
					// Reads the selected URL a second time. The selection has not changed in
					// between, so it is the same URL that was loaded.
					BrowserController.recordUrl(this.displayMode, 2, selectedUrl());
				}	
			}
			break;

		// Start a new bookmark
		case 35:
			// Starts the form prefilled with the scheme, and saveEntry strips the prefix again if
			// it ends up doubled.
			this.startNewEntry("", "http://");
			break;

		// Exit bookmark screen
		case 36:
			super.app.restorePrevious();
			if (dirty) {
				saveBookmarks();
				dirty = false;
			}
			break;

		// Edit selected bookmark
		case 37: {
			// Fills the form from the selected entry and remembers its index, so saveEntry
			// replaces it in place instead of adding.
			final String[] item = (String[]) this.entries.elementAt(this.selectedIndex);
			final String itemName = item[0];
			final String itemUrl = item[1];
			
			String name = itemName;
			String url = itemUrl;

			if (name != null) {
				this.nameText = name;
			}

			if (url != null) {
				this.urlText = url;
			}

			this.viewMode = 1;
			this.focusedField = 0;
			this.editIndex = this.selectedIndex;

			this.layout(this.displayMode);
			}
			break;

		// Delete selected bookmark
		case 38:
			if (this.selectedIndex >= 0 && this.entries.size() > 0) {
				// Only asks for confirmation here. The entry is removed in onStart when the delete
				// dialog answers.
				this.controller.listPanel.show(UiStrings.getString(74), UiStrings.getString(0), UiStrings.getString(2), 2, deleteDialogId, this, true);
			}
			break;
			
		// Move up
		case 76:
			if (this.entries.size() > 0 && this.selectedIndex > 0) {
				//bubble up
				final Object swap = this.entries.elementAt(this.selectedIndex - 1);
				this.entries.setElementAt(this.entries.elementAt(this.selectedIndex), this.selectedIndex - 1);
				this.entries.setElementAt(swap, this.selectedIndex);
				
				this.selectedIndex--;
				
				if (this.selectedIndex < this.scrollIndex) {
					this.scrollIndex = this.selectedIndex;
				}
				
				saveBookmarks();
				dirty = false;
			}
			break;
			
		// Move down
		case 77:
			if (this.entries.size() > 0 && this.selectedIndex < this.entries.size() - 1) {
				final Object swap = this.entries.elementAt(this.selectedIndex + 1);
				this.entries.setElementAt(this.entries.elementAt(this.selectedIndex), this.selectedIndex + 1);
				this.entries.setElementAt(swap, this.selectedIndex);
				
				this.selectedIndex++;
				
				// Scrolls by one row when the moved entry would drop below the last visible row.
				if (this.selectedIndex >= this.scrollIndex + this.visibleRows) {
					this.scrollIndex++;
				}
				
				saveBookmarks();
				dirty = false;
			}
			break;

		// Move to the top
		case 78:
			if (this.entries.size() > 0 && this.selectedIndex > 0) {
				final Object swap = this.entries.elementAt(this.selectedIndex);
				// Removes and reinserts at index 0, so every entry that was above it moves down by
				// one.
				this.entries.removeElementAt(this.selectedIndex);
				this.entries.insertElementAt(swap, 0);
				
				this.selectedIndex = 0;
				this.scrollIndex = 0;
				
				saveBookmarks();
				dirty = false;
			}
			break;

		// Move to the bottom
		case 79:
			if (this.entries.size() > 0 && this.selectedIndex < this.entries.size() - 1) {
				final Object swap = this.entries.elementAt(this.selectedIndex);
				this.entries.removeElementAt(this.selectedIndex);
				this.entries.addElement(swap);

				int idx = this.entries.size();
				
				if (idx > 0) {
					this.selectedIndex = idx - 1;
					// Brings the last entry into view in the bottom row. Example: 15 entries with
					// 10 visible rows give selectedIndex 14 and scrollIndex 5.
					if (idx <= this.visibleRows) {
						this.scrollIndex = 0;
					} else {
						this.scrollIndex = this.selectedIndex + 1 - this.visibleRows; 
					}
				}
				
				saveBookmarks();
				dirty = false;
			}
			break;

		// Advanced submenu
		case 80:
			// Rebuilds the move submenu with the same state rules as updatePopupMenu, then
			// attaches it under item 80 of the main menu.
			this.itemMenu.clearItems();
			
			switch(id) {
			// Show menu to move a bookmark 
			case 80:
				// Check if there are any items
				int itemCount = this.entries.size();
				if (itemCount > 1) {
					// Check if we can move
					if (this.selectedIndex == -1 || this.selectedIndex == 0) {
						this.itemMenu.addItem(new MenuItem2(UiStrings.getString(176), 76, this, 2));
					} else {
						this.itemMenu.addItem(new MenuItem2(UiStrings.getString(176), 76, this, 0));
					}
					
					// Check if we can move
					if (this.selectedIndex == -1 || this.selectedIndex == itemCount - 1) {
						this.itemMenu.addItem(new MenuItem2(UiStrings.getString(177), 77, this, 2));
					} else {				
						this.itemMenu.addItem(new MenuItem2(UiStrings.getString(177), 77, this, 0));
					}
	
					// Check if we can move
					if (this.selectedIndex == -1 || this.selectedIndex == 0) {
						this.itemMenu.addItem(new MenuItem2(UiStrings.getString(178), 78, this, 2));
					} else {				
						this.itemMenu.addItem(new MenuItem2(UiStrings.getString(178), 78, this, 0));
					}
	
					// Check if we can move
					if (this.selectedIndex == -1 || this.selectedIndex == itemCount - 1) {
						this.itemMenu.addItem(new MenuItem2(UiStrings.getString(179), 79, this, 2));
					} else {				
						this.itemMenu.addItem(new MenuItem2(UiStrings.getString(179), 79, this, 0));
					}
				}else{
					this.itemMenu.addItem(new MenuItem2(UiStrings.getString(176), 76, this, 2));
					this.itemMenu.addItem(new MenuItem2(UiStrings.getString(177), 77, this, 2));
					this.itemMenu.addItem(new MenuItem2(UiStrings.getString(178), 78, this, 2));
					this.itemMenu.addItem(new MenuItem2(UiStrings.getString(179), 79, this, 2));
				}
				break;
			}
			
			mainMenu.attachSubmenu(this.itemMenu, id);
			break;
		}
	}
	
	private synchronized void removeSelected() {
		// After removing the last entry, the selection moves up to the new last one, or to -1 if
		// the list is now empty. The change is saved at once.
		this.entries.removeElementAt(this.selectedIndex);
		if (this.selectedIndex > this.entries.size() - 1) {
			this.selectedIndex = this.entries.size() - 1;
		}	
		
		saveBookmarks();
	}
	
// input ////////////////////////////////////////////////////////////////////////////////
	/**
	 * Event handler.
	 * @param evt the incoming event
	 */
	public final void handleEvent(MessageEvent evt) {
		// Handlers are tried in a fixed order: dialog, base pointer handling, move submenu, main
		// menu, popup, and then this screen. The first one that takes the event ends the handling.
		if (ListPanel2.isVisible()) {
			this.controller.listPanel.handleKey(evt);
			return;
		}
		
		if (super.handlePointerEvent(evt)) {
			return;
		}
			
		// Bookmark advanced menu
		if (this.itemMenu.isOpen()) {
			if (this.itemMenu.handleEvent(evt)) {
				return;
			} else {
				// An event the submenu does not take closes it and falls through to the main menu.
				this.itemMenu.setOpen(false);
			}
		}
		
		if (this.mainMenu.isOpen()) {
			this.mainMenu.handleEvent(evt);
			return;
		}

		if (this.popupMenu.isOpen()) {
			this.popupMenu.handleEvent(evt);
			return;
		}
		
		switch (evt.getEType()) {
		// key pressed
		case 257:
		{
			this.onKeyAction(evt.wParam);
			break;
		}
		
		// pointer pressed, dragged, released
		case 260:
		case 261:
		case 262: {
			int y;
			
			if (260 == evt.getEType()) {
				// Presses inside the header band are ignored.
				if (evt.lParam > (WidgetPainter.rowHeight + this.topOffset)) {
					switch(this.viewMode) {
					case 0:
						// Turns the pointer y into a visible row. Example: a 30 px header,
						// topOffset 10 and y = 100 give (100 - 40)/24 = 2, so the entry at
						// scrollIndex + 2 is selected.
						y = (evt.lParam - WidgetPainter.rowHeight - this.topOffset) / this.rowHeight;
						if (y < this.visibleRows) { 
							int idx = this.scrollIndex + y;
							if (idx < this.entries.size()) {
								this.selectedIndex = idx;
								this.pressY = evt.lParam;
								break;
							}
						}
						break;
						
					case 1:					
						if (1 == this.viewMode) {
							if (this.nameArea.contains(evt.wParam, evt.lParam)) {
								this.focusedField = 0;

								this.showNameEditor();
								break;
							}
							
							if (this.urlArea.contains(evt.wParam, evt.lParam)) {
								this.focusedField = 1;

								this.showUrlEditor();
								break;
							}
						}
						break;
					}
				}
			} else if (261 == evt.getEType()) {
				// Dragging starts once the pointer has moved at least one full row. Moving up
				// scrolls forward by the number of whole rows moved, and the result is clamped so
				// that the window stays within the list.
				if (this.viewMode == 0 && Math.abs(evt.lParam - this.pressY) >= this.rowHeight) {

					this.dragged = true;
					
					if (this.entries.size() > this.visibleRows) {
						y = (this.pressY - evt.lParam) / this.rowHeight;
	
						this.scrollIndex += y;
	
						if (this.scrollIndex + this.visibleRows > this.entries.size()) {
							this.scrollIndex = this.entries.size() - this.visibleRows;
						}
						
						if (this.scrollIndex < 0) {
							this.scrollIndex = 0;
						}
	
						// The new reference point is the current y, so the next drag step is
						// measured from here.
						this.pressY = evt.lParam;
					}
				}
			} else if (262 == evt.getEType()) {
				if (this.viewMode == 0) {
					if (!this.dragged) {
						// A release without a drag on the same row as the selection opens that
						// bookmark. A tap therefore selects on press and visits on release.
						y = (evt.lParam - WidgetPainter.rowHeight - this.topOffset) / this.rowHeight;
						if (y == this.selectedIndex - this.scrollIndex) {
							this.onChanged(34);
						}				
					}
	
					this.pressY = -1;
					this.dragged = false;
				}
			}
			break;
		}
		}
	}

	/**
	 * Processes key events.
	 * @param code the key pressed
	 */
	protected final void onKeyAction(int code) {
		int key = 0;
		
		key = super.app.getGameAction(code);
			
		switch (this.viewMode) {
		case 0:
			// In the list, the left softkey builds and opens the main menu, right or back leaves
			// the screen, and clear asks to delete. Processing then continues to the number keys
			// and game actions below.
			if(super.app.matchesLeft(code)) {
				BookmarkScreen.setupMainMenu(this);
				mainMenu.setOpen(true);
			} else if(super.app.matchesRight(code) || super.app.matchesBack(code)) {
				this.onChanged(36);
			} else if(super.app.matchesClear(code)) {
				this.onChanged(38);	
			}
			break;
	
		case 1:
			if (super.app.matchesLeft(code)) {
				// In the form, the left softkey saves and the right softkey leaves without saving.
				// With only two fields, both UP and DOWN just toggle the focus.
				this.saveEntry(this.editIndex, this.nameText, this.urlText);
				return;
			} else if (super.app.matchesRight(code)) {
				super.app.restorePrevious();
				this.viewMode = 0;
				return;
			}
			
			switch(key) {
			case Canvas.UP:
				this.focusedField = (this.focusedField + 1) % 2;
				break;
				
			case Canvas.DOWN:
				this.focusedField = (this.focusedField + 1) % 2;
				break;
				
			case Canvas.FIRE:
				if(focusedField == 0) {
					this.showNameEditor();
				} else if(focusedField == 1) { 
					this.showUrlEditor();
				}
				break;
			}
			// Returning here keeps the list navigation below from running while the form is shown.
			return;
		}
		
		// The settings' isMusicOn flag selects between two number-key layouts for home, end,
		// paging and the popup. The game-action switch after both branches still runs for the same
		// key code.
		if (this.controller.settings.isMusicOn()) {
			if (code == Canvas.KEY_NUM3) {//home
				this.scrollIndex = 0;
				this.selectedIndex = 0;
			} else if (code == Canvas.KEY_NUM6) {//end
				int idx = this.entries.size();
				if (idx > 0) {
					this.selectedIndex = idx - 1;
	
					if (idx <= this.visibleRows) {
						this.scrollIndex = 0;
					} else {
						this.scrollIndex = this.selectedIndex + 1 - this.visibleRows; 
					}
				}
	
			} else if (code == Canvas.KEY_NUM1) {//pgUp key
				// Page up moves the selection up by one screenful and clamps it at 0. The window
				// only scrolls if the selection has moved above it.
				this.selectedIndex -= this.visibleRows;
				if (this.selectedIndex < 0) {
					this.selectedIndex = 0;
				}
				if (this.scrollIndex > this.selectedIndex) {
					this.scrollIndex = this.selectedIndex;
				}
			} else if (code == Canvas.KEY_NUM4) {// pgDn Key
				int idx = this.entries.size();
				if (idx > 0) {
					// Example: 25 entries, 10 visible rows, scrollIndex 0 and selection 3 give
					// selection 13 and scrollIndex min(10, 15) = 10.
					this.selectedIndex += this.visibleRows;
					if (this.selectedIndex > idx - 1) {
						this.selectedIndex = idx - 1;
					}

					if (idx <= this.visibleRows) {
						this.scrollIndex = 0;
					} else {
						this.scrollIndex = Math.min(this.scrollIndex + this.visibleRows, idx - this.visibleRows); 
					}
				}
			} else if ((code == Canvas.KEY_NUM5  || 3553 == code) && !this.popupMenu.isOpen()) {
				this.updatePopupMenu();
			}
		} else {
			if (code == Canvas.KEY_NUM2) {// one up
				if (this.selectedIndex > 0 ) {
					this.selectedIndex--;
					if (this.selectedIndex < this.scrollIndex) {
						this.scrollIndex--;
					}
				}
			} else if (code == Canvas.KEY_NUM4) {// pgUp key
				this.selectedIndex -= this.visibleRows;
				if (this.selectedIndex < 0) {
					this.selectedIndex = 0;
				}
				if (this.scrollIndex > this.selectedIndex) {
					this.scrollIndex = this.selectedIndex;
				}
			} else if (code == Canvas.KEY_NUM6) {// pgDn key
				int idx = this.entries.size();
				if (idx > 0) {
					this.selectedIndex += this.visibleRows;
					if (this.selectedIndex > idx - 1) {
						this.selectedIndex = idx - 1;
					}
					
					if (idx <= this.visibleRows) {
						this.scrollIndex = 0;
					} else {
						this.scrollIndex = Math.min(this.scrollIndex + this.visibleRows, idx - this.visibleRows); 
					}
				}
			} else if (code == Canvas.KEY_NUM1) {
				if (!this.popupMenu.isOpen()) {
					this.updatePopupMenu();
				}
			} else if (code == Canvas.KEY_NUM5) {//Visit selected bookmark 
				 this.onChanged(34);
			}
		}
	
		// Check key actions
		switch (key) {
		case Canvas.UP:
			// UP on the first entry wraps to the last one and scrolls it into the bottom row.
			if (this.selectedIndex > 0) {
				this.selectedIndex--;
				if (this.selectedIndex < this.scrollIndex) {
					this.scrollIndex--;
				}
			} else {
				int idx = this.entries.size();
				if (idx > 0) {
					this.selectedIndex = idx - 1;

					if (idx <= this.visibleRows) {
						this.scrollIndex = 0;
					} else {
						this.scrollIndex = this.selectedIndex + 1 - this.visibleRows; 
					}
				}
			}
			break;
			
		case Canvas.DOWN:
			int idx = this.entries.size();
			
			// DOWN on the last entry wraps to the first one and resets the scroll.
			if (this.selectedIndex < idx - 1) {
				this.selectedIndex++;
				if (this.selectedIndex > this.scrollIndex + this.visibleRows - 1) {
					this.scrollIndex++;
				}
			} else {
				this.selectedIndex = 0;
				this.scrollIndex = 0;
			}
			break;
		
		case Canvas.FIRE:
			this.onChanged(34);
			break;
		}
	}


//local menu handler ////////////////////////////////////////////////////////////////

	private static final void setupMainMenu(BookmarkScreen screen) {
		screen.mainMenu.clearItems();
				
		switch(screen.viewMode) {
		case 0:
			int idx = screen.entries.size();
			// With a valid selection, the visit, new, edit and delete items get state 0. The move
			// submenu gets state 1 only when there are at least two entries. With no entries or no
			// selection, only the new item gets state 0.
			if(idx > 0 && screen.selectedIndex >= 0) {
				screen.mainMenu.addItem(new MenuItem2(UiStrings.getString(79), 34, screen, 0));
				screen.mainMenu.addItem(new MenuItem2(UiStrings.getString(81), 35, screen, 0));
				
				screen.mainMenu.addItem(new MenuItem2(UiStrings.getString(82), 37, screen, 0));
				screen.mainMenu.addItem(new MenuItem2(UiStrings.getString(80), 38, screen, 0)); 
			
				if (idx>1){
					screen.mainMenu.addItem(new MenuItem2(UiStrings.getString(180), 80, screen, 1));
				} else{
					screen.mainMenu.addItem(new MenuItem2(UiStrings.getString(180), 80, screen, 2));
				}
			} else {
				screen.mainMenu.addItem(new MenuItem2(UiStrings.getString(79), 34, screen, 2));
				screen.mainMenu.addItem(new MenuItem2(UiStrings.getString(81), 35, screen, 0));
				
				screen.mainMenu.addItem(new MenuItem2(UiStrings.getString(82), 37, screen, 2));
				screen.mainMenu.addItem(new MenuItem2(UiStrings.getString(80), 38, screen, 2));

				screen.mainMenu.addItem(new MenuItem2(UiStrings.getString(180), 80, screen, 2));

			}
			break;
			
		case 1:
			break;
		}
	}

	
	public final void onFinish(Object param) {
		// Both callbacks share one handler, so a dialog is handled the same way whichever of the
		// two is called.
		this.onStart(param);
	}

	public final void onStart(Object param) {
		// The dialog id decides the action. An id that belongs to neither dialog returns without
		// resetting the panel.
		if (this.controller.listPanel.getSelectedIndex() == deleteDialogId) {
			this.removeSelected();
		} else if (this.controller.listPanel.getSelectedIndex() == overwriteDialogId) {
			String[] item = new String[2];
			// Stores the form's nameText and urlText as they are held in the form buffer.
			item[0] = this.nameText;
			item[1] = this.urlText;
			
			// Falls back to the selected entry when no matching name was recorded.
			if (this.foundIndex == -1) {
				this.foundIndex = this.selectedIndex;
			}
			
			this.entries.setElementAt(item, this.foundIndex);
			
			if (this.editIndex >= 0) {
				// The edited entry's content now lives at foundIndex, so its old slot is removed.
				// Example: editing entry 2 to take the name of entry 5 replaces entry 5 and
				// removes entry 2, so the merged entry ends up at index 4.
				this.entries.removeElementAt(this.editIndex);
			}
			
			dirty = true;
			viewMode = 0;
			super.app.restorePrevious();

			if (!super.app.getScreen().equals(this) && dirty) {
				saveBookmarks();
				dirty = false;
			}
		} else {
			return;
		}
		
		// Clears the dialog state only after one of this screen's own dialogs was handled.
		this.controller.listPanel.reset();
	}

	public final void onUpdate(Object param) {
		// The cancel answer for either of this screen's dialogs only resets the panel, so the list
		// and the form stay unchanged.
		if (this.controller.listPanel.getSelectedIndex() == deleteDialogId) {
			this.controller.listPanel.reset();
		} else if (this.controller.listPanel.getSelectedIndex() == overwriteDialogId) {
			this.controller.listPanel.reset();
		} else {
			return;
		}
	}

	private void showNameEditor() {
		if (this.nameText == null) {
			this.nameText = "";
		}
		
		// A MIDP TextBox throws IllegalArgumentException when its initial text is longer than its
		// maximum size, so the text is cut to the 40 characters allowed.
		if (this.nameText.length() > 40) {
			this.nameText = this.nameText.substring(0, 40);
		}

		this.textBox = new TextBox(UiStrings.getString(83), this.nameText, 40, TextField.ANY);
		
		this.textBox.addCommand(this.nameOkCommand);
		
		// The clear command is offered only while TextInputGuard reports that it is active.
		if (TextInputGuard.isActive()) {
			this.textBox.addCommand(this.clearCommand);
		}
		
		this.textBox.addCommand(this.backCommand);
		this.textBox.setCommandListener(this);
			
		// The result comes back through commandAction when the user picks OK, back or clear.
		super.app.showScreen(this.textBox, false);
	}

	private void showUrlEditor() {
		// Same cut as for the name, here to the 512-character limit of the URL box.
		if (this.urlText.length() > 512) {
			this.urlText = this.urlText.substring(0, 512);
		}

		this.textBox = new TextBox(UiStrings.getString(84), this.urlText, 512, TextField.URL);
		this.textBox.addCommand(this.urlOkCommand);
		this.textBox.addCommand(this.backCommand);
		
		this.textBox.setCommandListener(this);

		super.app.showScreen(this.textBox, false);		
	}

	public final void commandAction(Command cmd, Displayable d) {
		if (cmd.equals(this.nameOkCommand)) {
			// OK copies the edited text into the matching field and returns to the form, where
			// paintEntry shows it.
			this.nameText = this.textBox.getString();
			super.app.setScreen(this, false);
		} else if (cmd.equals(this.urlOkCommand)) {
			this.urlText = this.textBox.getString();
			super.app.setScreen(this, false);
		} else if (cmd.equals(this.backCommand)) {
			// The back command returns to the form and keeps the form text unchanged.
			super.app.setScreen(this, false);
		} else if (cmd.equals(this.clearCommand)) {
			// If clearing fails, an error alert is shown and the text box stays open.
			if (TextInputGuard.applyToTextBox(this.textBox) == -1) {
				super.app.showAlert(new Alert(UiStrings.getString(60), UiStrings.getString(61), null, AlertType.ERROR));
			}
		}
	}

	public final Vector getEntries() {
		// Returns the live Vector itself, so changes made through it go straight into the
		// displayed list and are not written to the store by themselves.
		return this.entries;
	}
}
