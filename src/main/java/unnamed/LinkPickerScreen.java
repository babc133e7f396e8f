/*
 * Scans a text for tokens and lists the hits in two parallel vectors, with a scrollable selection
 * and an action menu over them. The static open builds a fresh screen, tokenizes the text and
 * shows it. Key and pointer events move selected and scrollOffset, and menu choices return through
 * onChanged, which acts on the selected entry. While ListPanel2 is visible, events and painting go
 * to the owner's list panel instead.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Screen that picks numbers, http URLs and email-like tokens out of a text and lists them for
 * copying, calling, texting or opening.
 */
public final class LinkPickerScreen extends Screen implements IntCallback
{
	/**
	 * A token is a run of characters from '!' to '~' that starts with a letter, digit or
	 * underscore; spaces, control and non-ASCII characters end it. Within a token each run of 5 to
	 * 19 digits becomes a NUMBER entry, and the token may also become a URL or EMAIL entry. Texts
	 * under five characters give no entries. Example: in "tel:12345678 x" the space closes the
	 * token "tel:12345678", its digit run from buffer index 4 is added as "12345678", and the
	 * token matches neither pattern.
	 */
	public static void open(MainScreen owner, String s, int id) {
		LinkPickerScreen lps = new LinkPickerScreen(owner, id);
		lps.scrollOffset = 0;
		lps.selected = 0;
		s = s == null ? "" : s;
		if(!s.equals(lps.text)) {
			lps.text = s;
			char chars[] = lps.text.toCharArray();
			// items and kinds stay the same length because each add below goes to both; selected
			// indexes both.
			lps.items.removeAllElements();
			lps.kinds.removeAllElements();
			if (chars != null && chars.length >= 5) {
				StringBuffer stringtbuffer = new StringBuffer();
				// Buffer index where the open digit run began, or -1 when none is open.
				int digitStart = -1;
				for (int pos = 0; pos < chars.length; pos++) {
					char ch;
					if ((ch = chars[pos]) < '!' || ch > '~') {
						if (stringtbuffer.length() > 0) {
							String str = stringtbuffer.toString();
							while (!isWordChar(str.charAt(0))) {
								str = str.substring(1);
							}
							if (digitStart != -1) {
                                int digitCount;
								// At a token's end the run reaches the buffer end, so its length
								// is length - digitStart.
								if ((digitCount = stringtbuffer.length() - digitStart) >= 5 && digitCount < 20) {
                                    char digits[] = new char[digitCount];
                                    stringtbuffer.getChars(digitStart, stringtbuffer
                                                           .length(), digits, 0);
                                    lps.items
											.addElement(new String(digits));
                                    lps.kinds
											.addElement("NUMBER");
								}
                                digitStart = -1;
							}
							if (str.startsWith("http://")) {
								lps.items.addElement(str);
								lps.kinds.addElement("URL");
							} else {
								if (str.indexOf('@') >= 0) {
									int at = str.indexOf('@');
									if (str.length() > at + 1
											&& str.charAt(at + 1) != '@' && str.lastIndexOf('.') != -1
											&& str.lastIndexOf('.') != str.length() - 1
											&& str.lastIndexOf('.') > at) {
										lps.items.addElement(str);
										lps.kinds
												.addElement("EMAIL");
									}
								}
							}
							stringtbuffer = new StringBuffer();
						}
						continue;
					}
					// a token starts only with a word character
					if (stringtbuffer.length() == 0 && !isWordChar(ch))
						continue;
					stringtbuffer.append(ch);
					// A non-digit closes an open run; it is already appended, so the run length is
					// length - digitStart - 1. Example: buffer "a123456b" with digitStart 1 gives
					// 8 - 1 - 1 = 6 and the entry "123456".
					if (ch < '0' || ch > '9') {
						if (digitStart != -1) {
                            int digitCount;
							if ((digitCount = stringtbuffer.length() - digitStart - 1) >= 5 && digitCount < 20) {
                                char digits[] = new char[digitCount];
                                stringtbuffer.getChars(digitStart, stringtbuffer
                                                       .length() - 1, digits, 0);
                                lps.items
										.addElement(new String(digits));
                                lps.kinds
										.addElement("NUMBER");
							}
                            digitStart = -1;
						}
					} else if (digitStart == -1)
						digitStart = stringtbuffer.length() - 1;
				}

				// A text that ends inside a token gets that token finished here by the same rules.
				if (stringtbuffer.length() > 0) {
					String str1;
					for (str1 = stringtbuffer.toString(); !isWordChar(str1
							.charAt(0)); str1 = str1.substring(1))
						;
                    int digitCount;
					if (digitStart != -1 && (digitCount = stringtbuffer.length() - digitStart) >= 5 && digitCount < 20
                            ) {
                        char digits[] = new char[digitCount];
                        stringtbuffer.getChars(digitStart, stringtbuffer.length(), digits, 0);
                        lps.items.addElement(new String(digits));
                        lps.kinds.addElement("NUMBER");
					}
					if (str1.startsWith("http://")) {
						lps.items.addElement(str1);
						lps.kinds.addElement("URL");
					} else {
						if (str1.indexOf('@') >= 0) {
							int at = str1.indexOf('@');
							if (str1.length() > at + 1 && str1.charAt(at + 1) != '@' && str1.lastIndexOf('.') != -1
									&& str1.lastIndexOf('.') != str1.length() - 1
									&& str1.lastIndexOf('.') > at) {
								lps.items.addElement(str1);
								lps.kinds.addElement("EMAIL");
							}
						}
					}
				}
			}
		}
		lps.app.setScreen(lps, true);
	}

	private static boolean isWordChar(char c) {
		if (c >= '0' && c <= '9')
			return true;
		if (c >= 'A' && c <= 'Z')
			return true;
		if (c >= 'a' && c <= 'z')
			return true;
		return c == '_';
	}

	/**
	 * rowHeight is set before onLayout, which divides by it to get visibleRows; targetId is later
	 * passed to the owner's browser for a NUMBER entry.
	 */
	private LinkPickerScreen(MainScreen app, int i) {
		super(app.host);
		font = Fonts.defaultFont;
		lineHeight = font.getHeight();
		rowHeight = lineHeight + 4;
		scrollOffset = 0;
		selected = 0;
		targetId = 0;
		dragStartY = -1;
		dragged = false;
		owner = app;
		items = new Vector();
		kinds = new Vector();
		targetId = i;
		menu = new ListMenu(this.app);
		this.finish(true);
        onLayout();
	}

    /**
     * Splits bounds into a bottom bar bounds2 and a list area under a header row, five pixels
     * narrower so the scroll bar fits at its right edge. Example: height 300, barHeight 30,
     * WidgetPainter.rowHeight 20 and rowHeight 18 give a list 248 high and 13 visible rows.
     */
    public final void onLayout()
    {
        bounds2 = new Rect(bounds.x, (bounds.y + bounds.height) - WidgetPainter.barHeight, bounds.width, WidgetPainter.barHeight);
        listBounds = new Rect(bounds.x, bounds.y + WidgetPainter.rowHeight, bounds.width - 5, (bounds.height - WidgetPainter.barHeight - WidgetPainter.rowHeight) - 2);
        visibleRows = listBounds.height / rowHeight;
    }

    public final void handleEvent(MessageEvent event) {
		if (ListPanel2.isVisible()) {
			owner.listPanel.handleKey(event);
		} else {
			// Events the base screen consumes, and every event while the menu is open, stop here.
			if (super.handlePointerEvent(event))
				return;
			if (menu.isOpen()) {
				menu.handleEvent(event);
				return;
			}
			switch (event.getEType()) {
			case 257:
				onKeyAction(event.wParam);
				return;

			case 260:
				// lParam is compared as a y coordinate; a press outside the visible rows or past
				// the last entry leaves the selection unchanged, otherwise its y becomes the drag
				// origin.
				if (event.lParam > listBounds.y) {
					int selectedRow;
					if ((selectedRow = (event.lParam - listBounds.y) / rowHeight) < visibleRows
							&& scrollOffset + selectedRow < items.size()) {
						selected = scrollOffset + selectedRow;
						dragStartY = event.lParam;
					}
				}
				return;

			case 261:
				// Scrolling waits until the pointer is a full row from the origin, moves by whole
				// rows, then re-anchors the origin. Example: rowHeight 18, origin 200, now 160
				// gives 40 / 18 = 2 rows further down, clamped to 0 .. size - visibleRows. dragged
				// is set even when the list is too short to scroll.
				if (Math.abs(event.lParam - dragStartY) >= rowHeight) {
					dragged = true;
					if (items.size() > visibleRows) {
						int scrollDelta;
						scrollOffset += (scrollDelta = (dragStartY - event.lParam) / rowHeight);
						if (scrollOffset + visibleRows > items.size())
							scrollOffset = items.size() - visibleRows;
						if (scrollOffset < 0)
							scrollOffset = 0;
						dragStartY = event.lParam;
					}
				}
				return;

			case 262:
				// The menu opens only for a release without a drag on the selected row; drag state
				// is then cleared for the next press.
				if (!dragged) {
					if ((event.lParam - listBounds.y) / rowHeight == selected
							- scrollOffset) {
						showItemMenu();
					}
				}
				dragStartY = -1;
				dragged = false;
				return;

			default:
				break;
			}
		}
	}

    private void showItemMenu()
    {
        if(kinds.size() == 0)
        {
            return;
        }
        menu.clearItems();
        String s = (String)kinds.elementAt(selected);
        // Tag 18 is offered for every entry, 42 and 43 for NUMBER, 44 for URL; onChanged
        // dispatches on these tags.
        menu.addItem(new MenuItem2(UiStrings.getString(9), 18, this, 0));
        if (s.equals("NUMBER"))
        {
            // A 19-digit run such as 9999999999999999999 exceeds Long.MAX_VALUE, so its parse
            // fails and tag 43 is left out.
            menu.addItem(new MenuItem2(UiStrings.getString(93), 42, this, 0));
            try
            {
                // Call is offered only for a number that parses; a failed parse is ignored.
                Long.parseLong((String)items.elementAt(selected));
                menu.addItem(new MenuItem2(UiStrings.getString(94), 43, this, 0));
            }
            catch(Exception e)
            {
            }
        } else
        {
            if(s.equals("URL"))
            {
                menu.addItem(new MenuItem2(UiStrings.getString(95), 44, this, 0));
            }
        }
        // The menu's bottom edge rests on top of the bottom bar.
        menu.setPosition(bounds.x, bounds2.y - menu.getHeight());
        menu.setOpen(true);
    }

    public final void onChanged(int tag)
    {
        String s = (String)items.elementAt(selected);
        switch(tag)
        {
        case 18:
            TextInputGuard.setText(s);
            break;

        case 44:
            String url = (String)items.elementAt(selected);
            menu.setOpen(false);
            app.restorePrevious();
            owner.browser.loadUrlQuiet(url, false);
            break;

        // After leaving this screen, the number goes to the owner's browser with targetId;
        // exceptions are printed and swallowed.
        case 42:
            try
            {
                menu.setOpen(false);
                app.restorePrevious();
                if(s != null)
                {
                    owner.browser.onDetail(targetId, s, "");
                }
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
            break;

        case 43:
            try
            {
                owner.dialNumber(s);
            }
            catch(Exception exception)
            {
            }
            break;
        }
    }

    public final void onKeyAction(int i)
    {
        int gameAction;
        gameAction = app.getGameAction(i);
        if(app.matchesLeft(i))
        {
            showItemMenu();
            return;
        }
        if(app.matchesRight(i) || app.matchesBack(i))
        {
            menu.setOpen(false);
            app.restorePrevious();
            return;
        }
        // Action 6 steps down and scrolls one row when the selection passes the last visible row:
        // with 5 rows, offset 0 and selection 4 to 5, 0 + 5 - 1 = 4 < 5, so the offset becomes 1.
        if(gameAction == 6)
        {
            if(selected < items.size() - 1)
            {
                selected++;
                if(scrollOffset + visibleRows - 1 < selected)
                {
                    scrollOffset++;
                }
            }
            return;
        }
        // Action 1 steps up and pulls the offset back to the selection when it leaves the top;
        // action 8 opens the menu.
        if(gameAction == 1)
        {
            if(selected > 0)
            {
                selected--;
                if(scrollOffset > selected)
                {
                    scrollOffset = selected;
                    return;
                }
            }
        } else
        if(gameAction == 8)
        {
            showItemMenu();
            return;
        }
    }

    protected final void paint(Graphics g)
    {
		int i;
		if (ListPanel2.isVisible())
		{
			owner.listPanel.paint(bounds.y + bounds.height - WidgetPainter.barHeight, g);
	        WidgetPainter.drawHeader(bounds, owner.listPanel.getTitle(), owner.listPanel.getSubtitle(), g);
		} else {
			g.setFont(font);
	        // The background, list and overlay are repainted only when the menu is closed or
	        // ListMenu reports a change; while an unchanged menu stays open, only the menu and
	        // header are drawn.
	        if(!menu.isOpen() || ListMenu.isChanged())
	        {
	            g.setColor(ThemePalette.palette[0]);
	            g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
	            WidgetPainter.drawLabel(UiStrings.getString(91), bounds.x, bounds.y, bounds.width, 0, g);
	            if(items.size() == 0)
	            {
	                g.setColor(ThemePalette.palette[1]);
	                Fonts.drawString(UiStrings.getString(92), listBounds.x + 4, listBounds.y, 20, g);
	            } else
	            {
	                g.setFont(font);
	                i = 0;
	                while(i < visibleRows && i + scrollOffset < items.size()) 
	                {
	                    if(selected == i + scrollOffset)
	                    {
	                        WidgetPainter.fillSelection(listBounds.x + 2, listBounds.y + rowHeight * i, listBounds.width - 4, rowHeight - 1, g);
	                        g.setColor(ThemePalette.palette[2]);
	                    } else
	                    {
	                        g.setColor(ThemePalette.palette[1]);
	                    }
	                    String s = (String)items.elementAt(i + scrollOffset);
	                    // The clip is narrowed to the list's inner width, keeping the current
	                    // vertical clip, so long entries are cut at the list edge; the old clip is
	                    // restored after each row.
	                    Rect rect = CommonUtil.captureClip(g);
	                    g.setClip(listBounds.x + 4, rect.y, listBounds.width - 8, rect.height);
	                    Fonts.drawString(s, listBounds.x + 4, listBounds.y + rowHeight * i + 1, 20, g);
	                    CommonUtil.restoreClip(rect, g);
	                    i++;
	                }
	            }
	            // Shown only when entries outnumber visible rows; it tracks the selection, not the
	            // offset.
	            if(items.size() > visibleRows)
	            {
	                WidgetPainter.drawScrollBar(selected, items.size(), listBounds.x + listBounds.width, listBounds.y, listBounds.height, g);
	            }
	            // With the flag cleared, the next paint with the menu still open skips the full
	            // repaint.
	            ListMenu.clearChanged();
	            if(menu.isOpen())
	            {
	                GfxUtil.drawDimOverlay(g, 0, 0, bounds.width, bounds.height - WidgetPainter.barHeight);
	            }
	        }
	        if(menu.isOpen())
	        {
	            menu.paint(g);
	            WidgetPainter.drawHeader(bounds, UiStrings.getString(4), UiStrings.getString(2), g);
	            return;
	        }
	        if(kinds.size() == 0)
	        {
	            WidgetPainter.drawHeader(bounds, "", UiStrings.getString(1), g);
	            return;
	        } else
	        {
	            WidgetPainter.drawHeader(bounds, UiStrings.getString(21), UiStrings.getString(1), g);
	            return;
	        }
		}

    }

	private ListMenu menu;
	private Font font;
	private int lineHeight;
	private int rowHeight;
	private int visibleRows;
	/**
	 * Index of the entry in the top visible row.
	 */
	private int scrollOffset;
	private int selected;
	/**
	 * Entry texts in the order found; kinds holds the NUMBER, URL or EMAIL label at the same
	 * index.
	 */
	private Vector items;
	private Vector kinds;
	private String text;
	private MainScreen owner;
	private Rect bounds2;
	private Rect listBounds;
	private int targetId;
	/**
	 * y of the press that set the selection, moved along during a drag; -1 after release.
	 */
	private int dragStartY;
	/**
	 * True once a move covers a full row, so the following release opens no menu.
	 */
	private boolean dragged;

}
