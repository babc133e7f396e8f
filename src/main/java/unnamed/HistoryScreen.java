/*
 * Keeps a most-recent-first list of visited pages as title/URL pairs and draws it as a scrollable,
 * selectable list. addEntry puts new pages at the front, caps the list at 50 entries and saves at
 * once. Deletions from the menu only set a dirty flag, and the save waits until the screen is
 * hidden. Key, pointer and menu input all move selectedIndex and scrollTop, and end up in
 * onChanged, which carries out an action code. While the shared list panel is up, it takes over
 * painting and input.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HistoryScreen extends Screen implements IntCallback, Callback{

	/**
	 * Each element is a String[2] holding the title at index 0 and the URL at index 1. Index 0 is
	 * the newest entry.
	 */
	private Vector entries = new Vector();
	private Font font = Fonts.defaultFont;
	private int fontHeight;
	private int rowHeight;
	/**
	 * Vertical slack left over after fitting whole rows, split so the rows are centred inside the
	 * list area.
	 */
	private int topMargin;
	private int listHeight;
	private int visibleRows;
	/**
	 * Index of the entry shown in the first visible row. Kept between 0 and size - visibleRows
	 * when the list is longer than one page.
	 */
	private int scrollTop;
	private int selectedIndex;
	private int padding;
	/**
	 * Id from ListPanel2 for this screen's clear-history dialog, given out once in the static
	 * block. The callbacks compare against it to see that the dialog is theirs.
	 */
	private static final int menuId;
	/**
	 * Pointer y of the last press or drag step. It is -1 while no press is being tracked.
	 */
	private int dragY;
	private boolean dragged;
	private ListMenu menu;
	private MainScreen mainScreen;
	/**
	 * Set by deletions that have not been saved yet. onVisible(false) writes them out.
	 */
	private boolean dirty;
	/**
	 * Kept from enter() and passed to BrowserController.recordUrl when an entry is opened.
	 */
	private int sourceId;

	public HistoryScreen(MainScreen mainScreen) {
		super(mainScreen.host);
		this.fontHeight = this.font.getHeight();
		this.rowHeight = 24;
		this.topMargin = 0;
		this.listHeight = 0;
		this.padding = 4;
		this.dragY = -1;
		this.dragged = false;
		this.dirty = false;
		this.mainScreen = mainScreen;
		this.finish(true);
		// Fills entries from the record store before the screen is ever shown.
		this.load();
		this.menu = new ListMenu(mainScreen.host);
	}

	public final void onVisible(boolean visible) {
		if(!visible && this.dirty) {
			this.save();
			this.dirty = false;
		}

	}

	public final void enter(int sourceId) {
		this.app.setScreen(this, true);
		// Example: with a height of 320, barHeight 30 and a header row of 30, listHeight is 260,
		// visibleRows is 260/24 = 10 and topMargin is (260 - 240)/2 = 10.
		this.listHeight = this.bounds.height - WidgetPainter.barHeight - WidgetPainter.rowHeight;
		this.visibleRows = this.listHeight / this.rowHeight;
		this.topMargin = (this.listHeight - this.rowHeight * this.visibleRows) / 2;
		this.scrollTop = 0;
		this.selectedIndex = 0;
		this.sourceId = sourceId;
	}

	// 添加历史记录：网址已存在则忽略；与首条标题相同但网址不同则替换首条；否则插入首位并保存（最多 50 条）。
	public final synchronized void addEntry(String title, String url) {
		if(url == null || url.length() == 0)
			return;
		if(title == null)
			title = "";
		// One fixed home URL is never recorded.
		if(url.equals("tencent://homepage/"))
			return;
		String [] entry = new String[2];
		entry[0] = title;
		entry[1] = url;
		int size = this.entries.size();
		// A URL already present anywhere in the list is ignored, wherever it sits, so its older
		// position is kept.
		for(int i = 0; i < size; ++i) {
			String [] existing;
			if((existing = (String [])this.entries.elementAt(i)) != null && existing[1].equals(entry[1])) {
				return;
			}
		}

		if(size > 0) {
			String [] first;
			if((first = (String [])this.entries.elementAt(0)) != null && first[0].equals(entry[0]) && first[1].equals(entry[1]))
				return;

			// A page whose title matches the newest entry replaces that entry in place and returns
			// before the save below.
			if(first != null && first[0].equals(entry[0]) && !first[1].equals(entry[1])) {
				this.entries.setElementAt(entry, 0);
				return;
			}
		}

		// Trims down to 49 entries so that the insert below leaves exactly 50. Example: with size
		// 52, indices 51, 50 and 49 are removed, leaving 49, and the insert makes 50.
		if(size >= 50) {
			for(int i = size - 1; i >= 49; --i) {
				this.entries.removeElementAt(i);
			}
		}
		this.entries.insertElementAt(entry, 0);

		this.save();
	}
	
	private void save() {

		int size = this.entries.size();
		try {
			Vector values = new Vector();
			// Each entry becomes its own byte record of two writeUTF strings, title first. load
			// reads them back in the same order. A null is written as "".
			for(int i = 0; i < size; i++) {
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(output);

				String [] entry = (String [])this.entries.elementAt(i);
				if(entry[0] == null)
					dos.writeUTF("");
				else
					dos.writeUTF(entry[0]);

				if(entry[1] == null)
					dos.writeUTF("");
				else
					dos.writeUTF(entry[1]);

				output.flush();
				dos.close();
				output.close();
				values.addElement(output.toByteArray());
			}
			// Replaces the whole stored list under record type 1. Any exception is printed and the
			// data in memory stays as it is.
			RecordStoreManager.getInstance().saveDataList((byte)1, values);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private boolean load() {
		Vector values = RecordStoreManager.getInstance().loadDataList((byte)1);
		if(values.size() > 0) {
			try {
				// A bad record stops the loop and returns false. Entries added before the failure
				// stay in the list.
				for(int i = 0; i < values.size(); i++) {
					byte [] bytes = (byte [])values.elementAt(i);
					ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
					DataInputStream dais = new DataInputStream(bais);

					String [] entry = new String[2];
					entry[0] = dais.readUTF();
					entry[1] = dais.readUTF();
					this.entries.addElement(entry);
					dais.close();
					bais.close();

				}
				return true;
			} catch (Exception e) {
				return false;				
			}
		
		}
		return false;
	}
	
	protected final void paint(Graphics graphics) {
		
		// The confirmation dialog covers the whole screen, so the history rows are not drawn
		// beneath it.
		if(ListPanel2.isVisible()) {
			this.mainScreen.listPanel.paint(this.bounds.y + this.bounds.height - WidgetPainter.barHeight, graphics);
			WidgetPainter.drawHeader(this.bounds, this.mainScreen.listPanel.getTitle(), this.mainScreen.listPanel.getSubtitle(), graphics);
			return;
		}
		
		graphics.setColor(ThemePalette.palette[0]);
		graphics.fillRect(0, 0, this.bounds.width, this.bounds.height);
		WidgetPainter.drawLabel(UiStrings.getString(89), 0, 0, this.bounds.width, WidgetPainter.alignCenter, graphics);
		
		// 遍历历史记录记录，计算可见行并在主内容区域绘制文本
    	graphics.setFont(Fonts.defaultFont);
		final int listCount;
		if((listCount = this.entries.size()) > 0) {
			for (int i = 0; i < listCount; i++) {
				
				// Only rows from scrollTop to scrollTop + visibleRows - 1 are drawn. rowIndex is
				// the position on screen inside that window.
				if (i < this.scrollTop) {
					continue;
				}
				if (i - this.scrollTop >= this.visibleRows) {
					break;
				}
				
				final int rowIndex = i - this.scrollTop;
				String [] entryArray = (String [])this.entries.elementAt(i);
				String title = entryArray[0];
				String url = entryArray[1];
				// An entry with no title shows its URL instead, and is skipped if that is empty
				// too.
				if(title == null || title.length() == 0) {
					title = url;
					if(url == null || title.length() == 0)
						continue;
				}
				
				final Image miniIcon;
				int iconW = 0;
				int iconH = 0;
				if((miniIcon = ImageCache.getImage("/miniIcon.png")) != null) {
					iconW = iconH = miniIcon.getHeight();
				}
				
				int xPos = this.padding + 2;
				int drawableWidth = this.bounds.width - (this.padding << 1) - 10 - iconW - 4;
				int rowH = this.rowHeight;
				int yPos = WidgetPainter.rowHeight + this.topMargin + rowIndex* this.rowHeight;
				
				//文本 Y 坐标
				int textY = yPos + (rowH - this.fontHeight) / 2 + 1;
				// 计算文本起始 X
				int textX = xPos + iconW + 4 + 2;
				CommonUtil.drawImageAligned(miniIcon, xPos, yPos + (rowH - iconH) / 2, 0, 0, iconW, iconH, 20, graphics);

				String text = null;
				if(this.selectedIndex == i) {
					final int fillX = xPos + iconW + 4;
					// The selected row's highlight starts just right of the icon and is clipped to
					// the text width. Other rows clip from the text start.
					WidgetPainter.fillSelection(fillX, yPos, drawableWidth + 4,rowH, graphics);
					graphics.setClip(fillX, yPos, drawableWidth, rowH);
					graphics.setColor(ThemePalette.palette[2]);
				} else {
					graphics.setClip(textX, yPos, drawableWidth, rowH);
					graphics.setColor(ThemePalette.palette[1]);
				}

				text = title;
				if(title == null || title.length() == 0) {
					text = url;
				}

				text = WidgetPainter.ellipsize(text, this.font, drawableWidth);
				Fonts.drawString(text, textX, textY, 20, graphics);
				// Resets the clip after each row so the next row, the header and the menu are not
				// cut off.
				graphics.setClip(0, 0, this.bounds.width, this.bounds.height);
			}
		} else {
			graphics.setColor(ThemePalette.palette[1]);
			String noHistoryText = UiStrings.getString(90);
			Fonts.drawString(noHistoryText, this.padding, WidgetPainter.rowHeight + this.topMargin, 20, graphics);
		}
		
		String leftLabel = "";
		if(this.entries.size() > 0) {
			leftLabel = UiStrings.getString(21);
		}
		String rightLabel;
		rightLabel = UiStrings.getString(1);
		// While the menu is open, the soft-key labels change and the menu is drawn just above the
		// bottom bar.
		if(this.menu.isOpen()) {
			leftLabel = UiStrings.getString(4);
			rightLabel = UiStrings.getString(2);
			this.menu.paintAt(0, this.bounds.height - WidgetPainter.barHeight - this.menu.getHeight(), graphics);
		}
		WidgetPainter.drawHeader(this.bounds, leftLabel, rightLabel, graphics);
		// The scroll track is placed from the selection, not from scrollTop.
		WidgetPainter.drawScrollTrack(this.selectedIndex, listCount, this.visibleRows, this.bounds.width - 5, WidgetPainter.rowHeight, this.listHeight, graphics);
	}

	public final void onChanged(int action) {
		    String url;
			switch(action) {
			// Opens the selected URL after going back to the previous screen. The visit is
			// recorded only when PortalConfig is enabled and the browser is ready.
			case 39:
				url = "";
				if(entries != null && entries.size() != 0)
					url = getOne((String [])entries.elementAt(selectedIndex));
				if(url != null && url.length() > 0) {
					this.app.restorePrevious();
					mainScreen.browser.loadUrlQuiet(url, false);
					if(PortalConfig.enabled && mainScreen.browser.isReady())
						BrowserController.recordUrl(sourceId, 3, url);
					}
				break;
			case 40:
				// Asks for confirmation before clearing. The answer comes back through onStart,
				// onFinish or onUpdate, with menuId as the selected index.
				mainScreen.listPanel.show(UiStrings.getString(88), UiStrings.getString(0), UiStrings.getString(2), 2, menuId, this, true);
				break;
			case 41:
				this.app.restorePrevious();
				break;
			case 51:
				if(this.entries.size() > 0) {
					// Pulls the selection back to the new last entry. Once the list is empty this
					// makes it -1. The save waits for dirty.
					this.entries.removeElementAt(this.selectedIndex);
					if(this.selectedIndex >= this.entries.size()) {
						this.selectedIndex = this.entries.size() - 1;
					}
					this.dirty = true;
				}
				break;
			case 52:
				if(this.entries.size() > 0) {
						String[] entry = (String[])this.entries.elementAt(this.selectedIndex);
						if(entry != null && entry.length == 2) {
							this.mainScreen.bookmarks.startNewEntry(entry[0], entry[1]);
						}
				}
				break;
			default:
				break;
			}
	}

	/**
	 * Input goes first to the list panel, then to pointer handling, then to the open menu, and
	 * only then to this list.
	 */
	public final void handleEvent(MessageEvent event) {

    	if(ListPanel2.isVisible()){
    		mainScreen.listPanel.handleKey(event);
    		return;
    	}
    	
		if(this.handlePointerEvent(event)) return;
    	// 菜单打开时优先交给浮动菜单处理
    	if(this.menu.isOpen()) {
    		menu.handleEvent(event);
    		return;
    	}
        
        switch(event.getEType()) {
        // Type 257 is a key press. Types 260, 261 and 262 are pointer press, drag and release,
        // with lParam as the y position.
        case 257:
        	onKeyAction(event.wParam);
            break;
        case 260:
        case 261:
        case 262:
			 int itemHeight = WidgetPainter.rowHeight;
			 int listY = topMargin;

			if(260 == event.getEType()) {
				  // 计算按下时对应的行索引
					if(event.lParam > itemHeight + listY) {
						// Example: with a header row of 30 and a topMargin of 10, a press at y =
						// 93 gives (93 - 30 - 10)/24 = 2, so the third visible row is selected.
						final int index = (event.lParam - itemHeight - listY) / rowHeight;
						if(index < visibleRows) {
							if(this.scrollTop + index < this.entries.size()) {
								selectedIndex = this.scrollTop + index;
								dragY = event.lParam;
					     	}
						}
					}	
			} else if(261 == event.getEType()) {
				// Scrolling only starts after the pointer has moved at least one row height.
				// Moving up (smaller y) scrolls toward older entries.
				if(Math.abs(event.lParam - this.dragY) >= this.rowHeight) {
					this.dragged = true;
					if(this.entries.size() > this.visibleRows) {
						// Scrolls by whole rows only. dragY moves to the current y, so any
						// leftover movement under one row counts toward the next step.
						final int rows = (this.dragY - event.lParam) / this.rowHeight;
						this.scrollTop += rows;
						if(this.scrollTop + this.visibleRows > this.entries.size()) {
							this.scrollTop = this.entries.size() - this.visibleRows;
						}
						if(this.scrollTop < 0) {
							this.scrollTop = 0;
						}
						this.dragY = event.lParam;
					}
				}

					
				
			} else if(262 == event.getEType()) {
				// A release that is not a drag opens the entry only if it lands on the selected
				// row, that is, the same row that was pressed.
				if(!dragged){
					final int index = (event.lParam - itemHeight - listY) / rowHeight;
				  	if(index  == selectedIndex  - scrollTop) 
				  		onChanged(39);
				}

				dragY = -1;
				dragged = false;
			}
        	break;
        }
		
	}

    protected final void onKeyAction(final int keyCode) {  	 
    	// 先根据键码获取游戏已知键，及可选键
		final int gameKey = this.app.getGameAction(keyCode);

    	// The menu opens even when the list is empty, and then it has no items. Left, right and
    	// clear do not return, so the game-action switch below still runs for those keys.
    	if(this.app.matchesLeft(keyCode)) {//打开菜单
    		 
			menu.clearItems();
			final int listCount;
		     // 如果列表为空则不添加项目
			if(( listCount = entries.size()) > 0){
			   menu.addItem(new MenuItem2(UiStrings.getString(35), 39, this, 0));
			   menu.addItem(new MenuItem2(UiStrings.getString(103), 52, this, 0));
			   menu.addItem(new MenuItem2(UiStrings.getString(80), 51, this, 0));
			   menu.addItem(new MenuItem2(UiStrings.getString(87), 40, this, 0));
			   menu.addItem(new MenuItem2(UiStrings.getString(1), 41, this, 0));
		    }

			menu.setOpen(true);
		} else if(this.app.matchesRight(keyCode) || this.app.matchesBack(keyCode)) {   // close history screen
			this.app.restorePrevious();
		} else if(this.app.matchesClear(keyCode)) {//删除当前
			this.onChanged(51);
		}
		
		//九宫假8键时 
    	if (this.mainScreen.settings.isMusicOn()) {

    		//3 至顶
			if(keyCode == 51) {
				this.selectedIndex = 0;
				this.scrollTop = 0;
				return;
			}
			
			//6 至底
			if(keyCode == 54) {
				int h;
				if((h = this.entries.size()) > 0) {
					this.selectedIndex = h - 1;
					if(h <= this.visibleRows) {
						this.scrollTop = 0;
						return;
					}
					// Scrolls so that the last entry sits on the bottom visible row.
					this.scrollTop = this.selectedIndex + 1 - this.visibleRows;
				}
				return;
			}
			
			//1 上翻页
			if(keyCode == 49) {
				this.selectedIndex -= this.visibleRows;
				if(this.selectedIndex < 0) {
					this.selectedIndex = 0;
				}
				if(scrollTop > this.selectedIndex) {
					scrollTop = this.selectedIndex;
				}
			  return;	
			}
			 
			//4 下翻页
			if(keyCode == 52) {
					 int h;
					 if((h = this.entries.size()) > 0) {
						 // Example: with 25 entries, 10 visible rows, scrollTop 0 and selection 3,
						 // this gives selection 13 and scrollTop min(10, 15) = 10.
						 this.selectedIndex += this.visibleRows;
						 if(this.selectedIndex > h-1) {
							 this.selectedIndex = h - 1;
						 }
						if(h <= this.visibleRows) {
							this.scrollTop = 0;			
						} else 
							this.scrollTop = Math.min(this.scrollTop + this.visibleRows, h - this.visibleRows);
					}
					return; 
			} 
    			
       } else{
           	    //2 向上
       			if(keyCode == 50) {
       				if(this.selectedIndex > 0) {
						this.selectedIndex--;
						if(this.selectedIndex < this.scrollTop) {
							this.scrollTop--;
						}
					}
       				return;
       			} 
       			
     			//6 下翻页
       			if(keyCode == 54) {
       				int h;
       				if((h = this.entries.size()) > 0) {
						 this.selectedIndex += this.visibleRows;
						 if(this.selectedIndex > h-1) {
							 this.selectedIndex = h - 1;
						 }
						if(h <= this.visibleRows) {
							this.scrollTop = 0;			
						} else 
							this.scrollTop = Math.min(this.scrollTop + this.visibleRows, h - this.visibleRows);

				    }
       				return;
       			} 
       			
       			//4 上翻页
       			if(keyCode == 52) {
    				this.selectedIndex -= this.visibleRows;
    				if(this.selectedIndex < 0) {
    					this.selectedIndex = 0;
    				}
    				if(scrollTop > this.selectedIndex) {
    						scrollTop = this.selectedIndex;
    				}
    				return;

    			}
       			
       			//5	打开当前
       			if(keyCode == 53 || 3553 == keyCode) {	
       				this.onChanged(39);
       				return;
       			}
       			
       }
		switch(gameKey) {
        case Canvas.UP:				
			// Up from the first entry wraps to the last one and scrolls so it is on the bottom
			// row.
			if(this.selectedIndex > 0) {
				this.selectedIndex--;
				if(selectedIndex < this.scrollTop) {
					this.scrollTop--;
				}
			} else {
				int size;
				if((size = this.entries.size()) >0) {
					selectedIndex = size -1;
					if(size <= visibleRows) {
						scrollTop = 0;
					} else
					scrollTop = selectedIndex + 1 - visibleRows;
				}
			}
        	break;
        case Canvas.DOWN:
			final int size;
			// Down from the last entry wraps to the first one and resets the scroll.
			if(this.selectedIndex < (size = this.entries.size()) - 1) {
				this.selectedIndex++;
				if(selectedIndex > this.scrollTop + this.visibleRows - 1) {
					this.scrollTop++;
				}	
			} else {
				this.selectedIndex = 0;
				this.scrollTop = 0;
			}
        	break;
        case Canvas.FIRE:			
            onChanged(39);
            break;
        default:
        	break;
        }
    }
	
	// 读取条目中的 URL，条目无效时返回空串。
	private String getOne(String[] entry) {
		if(entry != null && entry.length == 2)
			return entry[1];
		return "";
	}
	// 清空并更新历史
	private void clearAll() {
		// Only marks the list dirty. The save happens when the screen is hidden, unlike
		// clearHistory, which saves at once.
		this.entries.removeAllElements();
		this.dirty = true;
	}

	public final void onFinish(Object arg) {
		if(this.mainScreen.listPanel.getSelectedIndex() == menuId) {
			mainScreen.listPanel.reset();
			this.clearAll();
		}
	}

	/**
	 * Either dialog callback that carries this screen's menuId clears the history. onUpdate only
	 * dismisses the dialog.
	 */
	public final void onStart(Object arg) {
	 	if(this.mainScreen.listPanel.getSelectedIndex() == menuId) {
			mainScreen.listPanel.reset();
			this.clearAll();
	 	} 

	}

	public final void onUpdate(Object arg) {
		if(this.mainScreen.listPanel.getSelectedIndex() == menuId) {
			mainScreen.listPanel.reset();
		}

	 }

	static {
		Fonts.defaultFont.stringWidth("..");
		menuId = ListPanel2.nextId();
	}
	
	
	/**
	 * Returns the live vector itself, so callers see later changes and can change the list without
	 * setting dirty.
	 */
	public final Vector getEntries() {
		return this.entries;
	}


	public final void clearHistory() {
		this.entries.removeAllElements();
		this.save();
	}
	
}
