/*
 * Runs a paged file picker on its own screen. open sets the mode, listener and access flag, then
 * starts a thread whose run lists the folder in the shared static currentPath and shows the
 * screen. Key and pointer events move cursor and topIndex over the entries vector. Activating a
 * row either descends through enterDirectory, which reloads entries and puts the old path back if
 * listing fails, or ends the session by handing the chosen name to the listener or to a
 * FileCreateTask thread. clearEntries closes each finished session, and paint draws the title, the
 * visible rows with icons, a scrolling selected name, a scroll track and the soft-key bar.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FileBrowser extends Screen implements IntCallback, Runnable {
	// mode: -1 未设置, 0 选择文件, 1 保存文件, 2 多选文件, 3 选择资源

	private static String currentPath = ""; // store current path info
	private MainScreen host;
	private Callback2 listener; // call back object for communication with activate object
	/**
	 * Names listed in the current folder, with ".." first when not at the root; folder names end
	 * in "/". Indexed by cursor, topIndex and selected.
	 */
	private Vector entries; // 目录下的项
	/**
	 * Extensions to show, matched by lookup against the lower-cased text from the last dot onward,
	 * so entries must be lower case and include the dot; when empty, every file is listed.
	 */
	private Vector filters; // 过滤器文件名列表
	private Font font = Fonts.defaultFont;
	private int fontHeight = font.getHeight();
	/**
	 * Row pitch is the font height plus 4 pixels; hit testing, scrolling and drawing all divide or
	 * multiply by it.
	 */
	private int rowHeight = font.getHeight() + 4;
	private int topIndex = 0; // 在屏幕最上方的项
	private int cursor; // current cursor position
	private int visibleRows = 0; // number of visible rows

	private int mode = -1;
	private String title;
	/**
	 * One flag per entry, reallocated by loadEntries to entries.size(), so marks are lost on every
	 * folder change; only mode 2 toggles it.
	 */
	private boolean[] selected;
	private boolean loading = false;

	private Rect listArea; // 项区域
	private int scrollBarY;
	private int pageSize; // size of a page
	/**
	 * Number of leading characters dropped from a selected name too wide to fit; paint advances it
	 * every second frame and resets it once the rest fits.
	 */
	private int textScrollOffset = 0;
	/**
	 * -1 when no press is active; otherwise the y of the press or of the last applied drag step.
	 */
	private int dragStartY = -1;
	/**
	 * Set once a drag has moved a whole row, so the release that follows does not also activate a
	 * row.
	 */
	private boolean dragging = false;
	private int operation = Connector.READ_WRITE;
	private String pendingPath = "";
	/**
	 * While open, this menu receives all events and keys instead of the list.
	 */
	private ListMenu menu;

	public FileBrowser(MainScreen host) {
		super(host.host);
		this.host = host;
		entries = new Vector();
		filters = new Vector();

		// 列表区域
		listArea = new Rect(bounds.x, bounds.y + WidgetPainter.rowHeight + 4, bounds.width - 5 - 1, bounds.height - WidgetPainter.rowHeight
				- WidgetPainter.barHeight - 8);
		// Integer division drops partial rows. pageSize below is taken from scrollBarY, which is 8
		// pixels taller than the list area, so it can be one more than visibleRows: list height
		// 312, scrollBarY 320, rowHeight 20 gives visibleRows 15 and pageSize 16.
		visibleRows = listArea.height / rowHeight;

		scrollBarY = bounds.height - WidgetPainter.barHeight - WidgetPainter.rowHeight;
		pageSize = scrollBarY / rowHeight;

		menu = new ListMenu(host.host);

		finish(true);
	}

	/**
	 * Starts a resource-picking session with read access; the listing is built on a new thread
	 * that shows this screen when done, so the caller returns before entries are filled.
	 */
	public final void open(Callback2 listener, String title) {
		mode = 3;
		this.listener = listener;
		this.title = title;
		operation = Connector.READ;
		loading = false;
		new Thread(this).start();
	}

	/**
	 * Ends a session by emptying both lists and letting app restore the screen shown before; each
	 * path that finishes a pick calls it after reporting the result.
	 */
	private void clearEntries() {
		entries.removeAllElements();
		filters.removeAllElements();
		app.restorePrevious();
	}

	/**
	 * The file name, folder and access mode go to a FileCreateTask on its own thread, so the event
	 * handler returns at once.
	 */
	private void startTransfer(String path, String folder, int type) {
		Thread task = new Thread(new FileCreateTask(this, path, folder, type));
		task.start();
	}

	/**
	 * Names ending in "/" and ".." open as folders; a file goes to a transfer in mode 1, to the
	 * listener in mode 3, or has its mark toggled in mode 2. Mode 0 does nothing with a file here;
	 * the left soft key finishes it. cursor must index an existing entry.
	 */
	private void activateCurrent() {
		String path = (String) entries.elementAt(cursor);
		if (path.endsWith("/") || path.equals("..")) {
			enterDirectory(path, true);
		} else {
			if (mode == 1) { // 保存文件
				startTransfer(path, currentPath, operation);
				clearEntries();
			} else if (mode == 3) { // 选择资源
				listener.onResult(path, currentPath, 3);
				clearEntries();
			} else if (mode == 2) { // 多选文件
				if (path.endsWith("/") || path.equals("..")) {
					enterDirectory(path, true);
				} else {
					selected[cursor] = !selected[cursor];
				}
			}
		}
	}

	/**
	 * handlePointerEvent may consume the event first, then an open menu takes it; otherwise key
	 * events go to onKeyAction and touch events drive selection and drag scrolling.
	 */
	public final void handleEvent(MessageEvent event) {
		if (handlePointerEvent(event))
			return;
		if (menu.isOpen()) {
			menu.handleEvent(event);
			return;
		}
		switch (event.getEType()) {
		case 257: // 按键
			onKeyAction(event.wParam);
			break;
		case 260: // 按下
		case 261: // 拖动
		case 262: // 抬起
			MessageEvent e = event;
			FileBrowser tp = this;
			if (260 == e.getEType()) {
				int mi;
				// A press selects the row under it only if it is below the list top, within one
				// page and on an existing entry: listArea.y 24, rowHeight 20 and y 70 give row 2,
				// so cursor becomes topIndex + 2.
				if (e.lParam > tp.listArea.y && (mi = (e.lParam - tp.listArea.y) / tp.rowHeight) < tp.pageSize && tp.topIndex + mi < tp.entries.size()) {
					tp.cursor = tp.topIndex + mi;
					tp.dragStartY = e.lParam;
				}
			} else if (261 == e.getEType()) {
				// A drag counts only after moving a whole row from dragStartY, and scrolls only
				// when the list is longer than a page.
				if (Math.abs(e.lParam - tp.dragStartY) >= tp.rowHeight) {
					tp.dragging = true;
					if (tp.entries.size() > tp.pageSize) {
						// Moving up scrolls down: from 200 to 150 with rowHeight 20 gives step 2.
						// topIndex is then clamped to 0..size-pageSize, and dragStartY moves so
						// the next step is measured from here.
						int step = (tp.dragStartY - e.lParam) / tp.rowHeight;
						tp.topIndex += step;
						if (tp.topIndex + tp.pageSize > tp.entries.size()) {
							tp.topIndex = tp.entries.size() - tp.pageSize;
						}
						if (tp.topIndex < 0) {
							tp.topIndex = 0;
						}
						tp.dragStartY = e.lParam;
					}
				}
			} else if (262 == e.getEType()) {
				// A tap with no drag activates only when released on the cursor's visible row, so
				// sliding off a row cancels it.
				if (!tp.dragging) {
					if ((e.lParam - tp.listArea.y) / tp.rowHeight == tp.cursor - tp.topIndex) {
						tp.activateCurrent();
					}
				}
				tp.dragStartY = -1;
				tp.dragging = false;
			}
			break;
		}
	}

	/**
	 * An open menu takes keys first. Number keys are tested before game actions, so a key mapped
	 * both ways acts as its number.
	 */
	public final void onKeyAction(int keycode) {
		if (menu.isOpen()) {
			menu.handleKey(keycode);
			return;
		}
		if (app.matchesLeft(keycode)) {
			FileBrowser tp = this;
			String path = (String) tp.entries.elementAt(tp.cursor);
			// Mode 0 confirms only inside a folder, and transfers pendingPath with read-write
			// access whatever row the cursor is on.
			if (tp.mode == 0 && !currentPath.equals("")) {
				tp.startTransfer(tp.pendingPath, currentPath, Connector.READ_WRITE);
				tp.clearEntries();
			} else if (tp.mode == 1 || tp.mode == 3) {
				if (path.endsWith("/") || path.equals("..")) {
					tp.enterDirectory(path, true);
				} else {
					if (tp.mode == 3) {
						tp.listener.onResult(path, currentPath, 3);
						tp.clearEntries();
					} else if (!isImageFile(path)) {
						tp.startTransfer(path, currentPath, tp.operation);
						tp.clearEntries();
					}
				}
			} else if (tp.mode == 2) {
				// Each marked entry is opened on this thread; READ access goes through
				// FileUtil.openExisting, and any other mode goes through FileUtil.openOrCreate.
				String entry;
				for (int i = 0; i < tp.entries.size(); i++) {
					if (tp.selected[i]) {
						entry = (String) tp.entries.elementAt(i);
						if (tp.operation == Connector.READ) {
							FileUtil.openExisting(entry, currentPath, tp.operation);
						} else {
							FileUtil.openOrCreate(entry, currentPath, tp.operation);
						}
					}
				}
				tp.clearEntries();
			}
		} else if (app.matchesRight(keycode)) {
			clearEntries();
			listener.onFinish();
		} else if (app.matchesClear(keycode)) {
			enterDirectory("..", true);
		} else if (keycode == Canvas.KEY_NUM3) {
			topIndex = 0;
			cursor = 0;
		} else if (keycode == Canvas.KEY_NUM6) {
			// Jumping to the last entry with 25 entries and pageSize 10 puts cursor at 24 and
			// topIndex at 15, so the last page is full.
			int n = entries.size();
			if (n > 0) {
				cursor = n - 1;
				if (n <= pageSize) {
					topIndex = 0;
				} else {
					topIndex = cursor + 1 - pageSize;
				}
			}
		} else if (keycode == Canvas.KEY_NUM1) {
			// Page up is clamped at 0 and scrolls only if the cursor has moved above the window.
			cursor -= pageSize;
			if (cursor < 0) {
				cursor = 0;
			}
			if (topIndex > cursor) {
				topIndex = cursor;
			}
		} else if (keycode == Canvas.KEY_NUM4) {
			int n = entries.size();
			if (n > 0) {
				// Page down with 25 entries, pageSize 10 and cursor 20 gives cursor 24 and
				// topIndex min(24, 15) = 15.
				cursor += pageSize;
				if (cursor > n - 1) {
					cursor = n - 1;
				}

				if (n <= pageSize) {
					topIndex = 0;
				} else {
					topIndex = Math.min(cursor, n - pageSize);
				}
			}
		} else {
			switch (app.getGameAction(keycode)) {
			case Canvas.UP:
				// UP wraps from the first row to the last, placing it at the bottom of a full page
				// as NUM6 does.
				if (cursor > 0) {
					cursor--;
					if (cursor < topIndex) {
						topIndex--;
					}
				} else {
					// fix max
					int n = entries.size();
					if (n > 0) {
						cursor = n - 1;

						if (n <= pageSize) {
							topIndex = 0;
						} else {
							topIndex = cursor + 1 - pageSize;
						}
					}
				}
				break;
			case Canvas.LEFT:
			case Canvas.RIGHT:
				break;
			case Canvas.DOWN:
				// DOWN scrolls one row when the cursor passes the last visible row, using
				// visibleRows rather than pageSize, and wraps to the top after the last entry.
				int n = entries.size();
				if (cursor < n - 1) {
					cursor++;
					if (cursor > topIndex + visibleRows - 1) {
						topIndex++;
					}
				} else {
					cursor = 0;
					topIndex = 0;
				}
				break;
			case Canvas.FIRE:
				activateCurrent();
				break;
			}
		}
	}

	protected final void paint(Graphics g) {
		g.setColor(ThemePalette.palette[0]);
		g.fillRect(0, 0, bounds.width, bounds.height); // 背景

		// The title and list are skipped only while the menu is open and ListMenu reports no
		// change; the menu and soft-key bar are drawn over them.
		if (ListMenu.isChanged() || !menu.isOpen()) {
			// 顶部标题
			WidgetPainter.drawLabel(title, 0, 0, bounds.width, WidgetPainter.alignCenter, g);

			if (entries.size() != 0) { // 列表
				// The caller's clip is saved so it can be restored after the narrower list clip,
				// which keeps long names off the scroll track.
				int et = g.getClipY();
				int ep = g.getClipX();
				int ew = g.getClipWidth();
				int eh = g.getClipHeight();
				FileBrowser tp = this;
				// 打印文件名/目录名
				g.setClip(tp.listArea.x, tp.bounds.y, tp.listArea.width - 3, tp.bounds.height);
				g.setFont(tp.font);
				// The scrolling name advances one character every second host frame, not on every
				// paint.
				if (tp.host.host.getFrame() % 2 == 0) {
					tp.textScrollOffset++;
				}
				// Draws at most visibleRows rows from topIndex. Each row's y is listArea.y plus (i
				// - topIndex) * rowHeight, and the 16-pixel icon is centred in the row.
				for (int i = tp.topIndex; i < tp.entries.size() && i <= tp.topIndex + tp.visibleRows - 1; i++) {
					if (i == tp.cursor) {
						WidgetPainter.fillSelection(tp.listArea.x, tp.listArea.y + (i - tp.topIndex) * tp.rowHeight + 1,
								tp.listArea.width - 1, tp.rowHeight, g);
						g.setColor(ThemePalette.palette[2]);
					} else {
						g.setColor(ThemePalette.palette[1]);
					}
					String entry = (String) tp.entries.elementAt(i);
					// Icon index 5 is used for folders and "..", 3 for image names and 2 for other
					// files.
					if (entry.endsWith("/") || entry.equals("..")) {
						drawIcon(5, tp.listArea.x + 3, tp.listArea.y + (i - tp.topIndex) * tp.rowHeight + (tp.rowHeight - 16) / 2, Graphics.TOP
								| Graphics.LEFT, g);
					} else {
						if (isImageFile(entry)) {
							drawIcon(3, tp.listArea.x + 3, tp.listArea.y + (i - tp.topIndex) * tp.rowHeight + (tp.rowHeight - 16) / 2,
									Graphics.TOP | Graphics.LEFT, g);
						} else {
							drawIcon(2, tp.listArea.x + 3, tp.listArea.y + (i - tp.topIndex) * tp.rowHeight + (tp.rowHeight - 16) / 2,
									Graphics.TOP | Graphics.LEFT, g);
						}
					}

					if (entry.equals("..")) {
						// The suffix is for display only; entries still holds "..".
						entry = "..\u4e0a\u7ea7\u76ee\u5f55";
					}
					if (i == tp.cursor) {
						// Only the selected row scrolls, and only when its full width reaches the
						// clip width.
						if (tp.font.stringWidth(entry) >= tp.listArea.width - 3) {
							// 选中项过长时滚动显示
							if (tp.textScrollOffset > entry.length()) {
								tp.textScrollOffset = 0;
							}
							String entry2print = entry.substring(tp.textScrollOffset, entry.length());
							Fonts.drawString(entry2print, tp.listArea.x + 3 + 16
									+ 3, tp.listArea.y + (i - tp.topIndex) * tp.rowHeight
									+ (tp.rowHeight - tp.fontHeight) / 2, Graphics.TOP | Graphics.LEFT, g);
							// Once the remaining text fits beside the icon, the offset returns to
							// 0 and the next frame shows the name from its start; continue skips
							// the plain draw below.
							if (tp.font.stringWidth(entry2print) < tp.listArea.width - 6 - 16) {
								tp.textScrollOffset = 0;
							}
							continue;
						}
					} else {
						boolean cylic = tp.selected[i];
						g.setColor(ThemePalette.palette[1]);
					}
					Fonts.drawString(entry, tp.listArea.x + 3 + 16 + 3, tp.listArea.y + (i - tp.topIndex) * tp.rowHeight
							+ (tp.rowHeight - tp.fontHeight) / 2, Graphics.TOP | Graphics.LEFT, g);
				}
				g.setClip(ep, et, ew, eh);
				// The track position comes from cursor, not topIndex, measured against pageSize.
				WidgetPainter.drawScrollTrack(tp.cursor, tp.entries.size(), tp.pageSize, tp.bounds.width - 5, WidgetPainter.rowHeight,
						tp.scrollBarY, g); // 绘制滚动条
			}
			if (menu.isOpen()) {
				GfxUtil.drawDimOverlay(g, 0, 0, bounds.width, bounds.height - WidgetPainter.barHeight);
			}
		}
		if (menu.isOpen()) {
			menu.paint(g);
		}

		String softLabelLeft, softLabelRight;
		softLabelLeft = UiStrings.getString(4);
		softLabelRight = UiStrings.getString(1);
		WidgetPainter.drawHeader(bounds, softLabelLeft, softLabelRight, g);
	}

	// 初始化文件列表
	private boolean loadEntries() {
		// If listFiles returns null, this returns false and leaves entries and selected as they
		// were. Otherwise it rebuilds entries under the vector's lock, adding ".." except at the
		// root, and sizes selected to match.
		Enumeration e;
		String entry;
		boolean result = false;
		if ((e = FileUtil.listFiles(currentPath, true)) != null) {
			result = true;
			synchronized (entries) {
				entries.removeAllElements();
				if (!currentPath.equals("")) {
					entries.addElement(".."); // parent directory
				}
				while (e.hasMoreElements()) {
					entry = (String) e.nextElement();
					// 如果在过滤列表中或是以/结尾或默认过滤器为空，则需要显示
					if (entry.indexOf('/') == entry.length() - 1 || filters.isEmpty() || lookup(entry, filters)) {
						entries.addElement(entry);
					}
				}
			}
			// initialize selected array
			selected = new boolean[entries.size()];
		}
		return result;
	}

	/**
	 * Takes the text from the last dot, lower-cased, and looks for an exact match in pool:
	 * "Photo.PNG" gives ".png". Names without a dot never match.
	 */
	private static boolean lookup(String key, Vector pool) {
		boolean result = false;
		int pos = key.lastIndexOf('.');
		String type = "";
		if (pos >= 0) {
			type = key.toLowerCase().substring(pos);
		} else {
			return result;
		}
		if (pool.indexOf(type) >= 0) {
			result = true;
		}
		return result;
	}

	/**
	 * A name that is neither a folder nor ".." returns false with nothing changed. For a folder,
	 * the cursor and scroll position are reset and the list reloaded; if listing fails,
	 * currentPath is restored and false returned.
	 */
	private boolean enterDirectory(String entry, boolean force) {
		boolean result = false;
		if (!entry.endsWith("/") && !entry.equals("..")) {
			return result;
		}
		result = true;
		String backup = currentPath;
		if (entry.equals("..")) {
			if (currentPath.length() > 0) {
				// Searching from length-2 skips the trailing slash, so "a/b/" becomes "a/" and
				// "a/" becomes the root "".
				int lastSlash = currentPath.lastIndexOf('/', currentPath.length() - 2);
				if (lastSlash != -1) {
					currentPath = currentPath.substring(0, lastSlash + 1);
				} else {
					currentPath = "";
				}
			}
		} else {
			currentPath += entry;
		}
		topIndex = 0;
		cursor = 0;
		if (loadEntries()) {
			if (entries.size() > 1) {
				// The cursor starts on row 1, which is the first item after ".." inside a folder
				// and the second listed name at the root.
				cursor = 1;
			}
		} else {
			currentPath = backup;
			result = false;
		}
		return result;
	}

	private static boolean isImageFile(String filename) {
		filename = filename.toLowerCase();
		return (filename.endsWith(".jpg") || filename.endsWith(".gif") || filename.endsWith(".bmp"));
	}

	/**
	 * Takes a 16-by-16 cell at x offset index*16 from the cached strip image, so index 3 starts at
	 * 48.
	 */
	private static void drawIcon(int index, int x, int y, int anchor, Graphics g) {
		Image image;
		final int size = 16;
		image = ImageCache.getImage("/filetype.png");
		CommonUtil.drawImageAligned(image, x, y, index * size, 0, size, size, Graphics.TOP | Graphics.LEFT, g);
	}

	public final void onChanged(int which) {
	}

	// 加载文件列表，然后显示本界面
	public final void run() {
		// If the remembered folder cannot be listed, this falls back to the root, then shows the
		// screen with the cursor on the first row.
		if (!loadEntries()) {
			currentPath = "";
			loadEntries();
		}
		topIndex = 0;
		cursor = 0;
		app.setScreen(this, true);
	}

	static boolean isLoading(FileBrowser browser) {
		return false;
	}

	static int getMode(FileBrowser browser) {
		return browser.mode;
	}
}
