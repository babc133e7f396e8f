package unnamed;

import java.util.Vector;

import com.TextUtils;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
* 定义了TBrowser的字体 颜色 布局资源 文件加载为移动终端适合的布局内存数据结构
*
*/
public final class BrowserGraphics {

	/**
	 * Set from content.isLoadable() at the start of every layoutWithRequest. When true, layout and
	 * paint ignore node styles and use a fresh createPageStyle() built from fontSize, and
	 * setFontSize takes effect; when false, each node's own StyleRule is used and setFontSize does
	 * nothing.
	 */
	private boolean useDefaultFont = true;
	
	/**
	 * 文字之间的行间距
	 */
	public static short lineSpacing = 4;
	
	/**
	 * 控件画图区域矩形
	 */
	final BoundsRecord bounds = new BoundsRecord();
	
	/**
	 * Height of the drawable area in pixels, derived in setBounds as bounds.bottom - bounds.top.
	 * The scroll methods use it as the screen height, and paintOptionList uses it as the limit for
	 * the popup.
	 */
	private short viewportHeight = 0;
	/**
	 * Width of the drawable area, derived in setBounds after the scrollbar gap has been taken off.
	 * setScrollbarVisible does not update it, so it keeps the width from the last setBounds call.
	 */
	private short viewportWidth = 0;
	/**
	 * Holds content.ready across a layout pass: it is read before layoutNode runs and written back
	 * afterwards. Nothing in this class changes it in between.
	 */
	private boolean needsRelayout = false;
	/**
	 * When false, focus rectangles, highlight fills and focus frames are skipped in paintElement
	 * and its helpers, even for the marked element.
	 */
	private boolean focusVisible = false;
	
	/**
	 * Size argument passed to Font.getFont for the page font and for createPageStyle; the initial
	 * 8 equals Font.SIZE_SMALL in MIDP.
	 */
	private int fontSize = 8;
	/**
	 * Static, so every instance shares one page font; setFontSize and layoutWithRequest replace
	 * it, and getDefaultFont exposes it.
	 */
	private static Font defaultFont = Font.getDefaultFont();
	/**
	 * Vertical step for every line-based scroll and for the collapsible title bars. It starts as
	 * the bare font height and becomes font height plus lineSpacing once setFontSize,
	 * layoutWithRequest or setLineHeight runs.
	 */
	private short lineHeight = ( short ) defaultFont.getHeight();
	
	private boolean imagesEnabled = true;
	/**
	 * While true, 5 pixels are kept free at the right edge of bounds for a scrollbar; setBounds
	 * and setScrollbarVisible apply or remove that gap.
	 */
	private boolean scrollbarVisible = true;
	/**
	 * Placeholder picture for images that failed; loaded on first use by getNoFile.
	 */
	private Image noFileImage = null;
	
	private BrowserView view = null;
	
	/**
	 * Zero-length array used only as a monitor, so that selectElement and selectHit update the
	 * selected node and its index together.
	 */
	private int[] syncLock = new int[0];
	
	/**
	 * Leaf elements placed on the current layout line. rememberLine may shift them down to the
	 * line's bottom and then empties the list.
	 */
	private Vector floatingElements = new Vector();
	/**
	 * Top and bottom y of the layout line being filled; rememberLine compares their span with the
	 * font height to decide whether to bottom-align the floating elements.
	 */
	private int lineTop = 0;
	private int lineBottom = 0;
	
	private Log log = Log.getInstance( ( byte ) 0 );
	
	/**
	 * How far the last findNextElement/findPrevElement moved past elements inside a collapsed
	 * block, starting from 1. The scroll methods add it to a running offset from
	 * content.currentIndex, so they must read it right after each find call and before the next
	 * one.
	 */
	private int nextStep = 1;
	private int prevStep = 1;
	
	/**
	 * Cursor into the char array of the text node being laid out. layoutTextNode resets both
	 * values, and each wrapText call moves textOffset forward and lowers textRemaining by the
	 * characters it placed.
	 */
	private int textOffset = 0;
	private int textRemaining = 0;
	
	/**
	 * Number of nodes collectHits has entered since buildHitList last reset it.
	 */
	private int visitCount = 0;
	/**
	 * Position in the full node table where collectHits last found a node. It survives between
	 * calls, so the next lookup starts there before falling back to a search of the whole table.
	 */
	private int lastFoundIndex = 0;
	
	/**
	 * True only while paintBlock paints the children of an expanded block; text runs then skip
	 * their style background, so the block's gradient shows through.
	 */
	private boolean inBlockLayout = false;
	
	/**
	 * The view is kept for refresh, image loading, configuration and message posting. setBounds
	 * runs here, so negative geometry makes the constructor throw.
	 */
	public BrowserGraphics( BrowserView view, short x, short y, short width, short height ) {
		this.view = view;
		setBounds( x, y, width, height );
	}
	
	/**
	 * 设置画图区域矩形
	 *
	 */
	public final void setBounds( short x, short y, short width, short height ) {
		// Negative position or size is rejected before any field changes, so a failed call leaves
		// the old bounds in place.
		if ( x < 0 ||  y < 0 || height < 0 || width < 0 ) {
			throw new IllegalArgumentException();
		} else {
			// Insets the area by one pixel on each side. Example: x 0, y 0, width 240, height 320
			// gives left 1, top 1, right 239, bottom 319; with the scrollbar, right becomes 234,
			// so the viewport is 233 wide and 318 high.
			bounds.left = ( short ) ( x + 1 );
			bounds.top =  ( short ) ( y + 1 );
			bounds.right = ( short ) ( bounds.left + width - 1 - 1 );
			bounds.bottom = ( short ) ( bounds.top + height- 1 -1 );
			if ( this.scrollbarVisible ) {
				bounds.right -= 5;
			}
			// Viewport sizes are taken after the scrollbar gap, so they describe only the area
			// that text may use.
			viewportHeight = ( short ) ( bounds.bottom - bounds.top );
			viewportWidth = ( short ) ( bounds.right - bounds.left );
		}
	}
	
	/**
	 * 设置是否显示图片，返回设置是否有变化
	 *
	 */
	public final boolean setImagesEnabled( boolean imagesEnabled ) {
		// XOR is true only when the new value differs from the old one, so callers can skip a
		// relayout when nothing changed.
		boolean isChanged = this.imagesEnabled ^ imagesEnabled;
		this.imagesEnabled = imagesEnabled;
		return isChanged;
	}
	
	/**
	 * Runs after layoutElement has placed a leaf and records it for line alignment. A valid box
	 * that starts left of the pen's x (frame.right) has wrapped, so the current line is closed
	 * with that box before the leaf is added, and the leaf starts the new line. A leaf with no
	 * valid box closes the line at result.endY.
	 */
	private void layoutChild(Element childElement, BoundsRecord frame, ByteBuffer result) {
		BoundsRecord box = childElement.getLayout();
		
		if (box.isValid()) {
			if( box.left < frame.right ) {
				rememberLine(box);
			}
			floatingElements.addElement(childElement);
		} else {
			rememberLine(new BoundsRecord(0, result.endY, 0, 0));
		}
	}
	
	public final boolean getImagesEnabled() {
		return imagesEnabled;
	}
	
	public final void setFontSize( int fontSize ) {
		// Only honoured while the page font is in use; with page styles, font size comes from CSS
		// and this call leaves every field unchanged. The face and style of the current font are
		// kept, and lineHeight follows the new height.
		if ( useDefaultFont ) {
			this.fontSize = fontSize;
			defaultFont = Font.getFont( defaultFont.getFace(), defaultFont.getStyle(), fontSize );
			lineHeight = ( short ) ( defaultFont.getHeight() + lineSpacing );
		}
	}
	
	public final int getFontSize() {
		return fontSize;
	}
	
	public final void setScrollbarVisible( boolean scrollbarVisible ) {
		// Adds or removes the 5-pixel gap only on a real change, so repeated calls with the same
		// value do not move bounds.right again.
		if ( scrollbarVisible && !this.scrollbarVisible ) {
			bounds.right -= 5;
		}
		if ( !scrollbarVisible && this.scrollbarVisible ) {
			bounds.right += 5;
		}
		this.scrollbarVisible = scrollbarVisible;
	}
	
	/**
	 * 设置按钮或者类似图片的控件的焦点是否可见
	 *
	 */
	public final boolean setFocusVisible( boolean focusVisible ) {
		// Returns the previous value so a caller can restore it after a temporary change.
		boolean old = this.focusVisible;
		this.focusVisible = focusVisible;
		return old;
	}
	
	/**
	 * 按钮或者类似图片的控件的焦点是否可见
	 *
	 */
	public final boolean getFocusVisible() {
		return focusVisible;
	}
	
	public final boolean getScrollbarVisible() {
		return scrollbarVisible;
	}
	
	public final int getViewportHeight() {
		return viewportHeight;
	}
	
	/**
	 * 计算页面布局，并恢复表单展开状态、选中元素和滚动位置
	 *
	 */
	public final void layoutWithRequest( XHTMLDocument content, HttpRequest request ) {
		// With no document or no root, layout and selection are skipped, but the memory clean-up
		// at the end still runs for a busy document.
		if ( content != null && content.getRootNode() != null ) {
			
			// Cleared because layoutNode appends every focusable node again in document order;
			// indexes kept from an earlier pass would no longer match.
			content.nodeList.removeAllElements(); 
			
			long costTime = 0L;
			if (Log.isEnabled()) {
				costTime = System.currentTimeMillis();
			}
			
			try {
				Element root = content.getRootNode();
				// isLoadable decides between the page font (true) and per-node CSS styles (false)
				// for the whole pass; paintElement reads the same flag later, so paint uses the
				// fonts that layout measured.
				useDefaultFont = content.isLoadable();
				if ( useDefaultFont ) {
					StyleRule style = StyleRule.withDisplay( fontSize );
					// metrics.version is passed as the font face, metrics.flags as the style and
					// metrics.seed as the size.
					defaultFont = Font.getFont( style.metrics.version, style.metrics.flags, style.metrics.seed );
					lineHeight = ( short ) ( defaultFont.getHeight() + lineSpacing );
				} else {
					StyleRule style = StyleRule.defaultStyle();
					// With page styles, only lineHeight is recomputed from the default style;
					// defaultFont keeps its previous value.
					lineHeight = ( short ) ( Font.getFont( style.metrics.version, style.metrics.flags, style.metrics.seed ).getHeight() + lineSpacing );
				}
				needsRelayout = content.ready;
				// Left-over floating elements from an earlier page must not be shifted by this
				// page's first line.
				floatingElements.removeAllElements();
				// Layout starts at the top-left with an empty frame; the left margin is 5 and the
				// right limit is the viewport width.
				layoutNode( content, new BoundsRecord( 0, 0, 0, 0 ), 5, viewportWidth, root );
				// Closes the last line so its floating elements get bottom-aligned.
				rememberLine( new BoundsRecord( 0, 0, 0, 0 ) );
				content.flushPending();
				BoundsRecord box = root.getLayout();
				// The root's height becomes content.mode, which the scroll methods treat as the
				// page height; the lowest allowed zoom is viewportHeight - content.mode.
				content.mode = box.bottom - box.top;
				content.ready = needsRelayout;
			} catch ( Exception e ) {
				e.printStackTrace();
			}
			
			if ( Log.isEnabled() ) {
				long elapsed = System.currentTimeMillis() - costTime;
				log.debug( "TBrowserGraphics", "modify",
						new StringBuffer( "countRect. costTime =" ).append( elapsed ).append( ", url=" ).append( content.url ).toString() );
			}
			
			// A cached request restores the user's earlier state: expanded form blocks, the
			// selected element and the scroll position.
			if ( request != null ) {
				// 按缓存的状态恢复表单块的展开状态
				if ( request.headers != null && request.headers.size() == content.forms.size() 
						&& content.currentIndex < 0 ) {
					// Runs only when the cache holds one Integer per form and nothing is selected
					// yet; a non-zero entry makes that block visible.
					for ( int i = 0; i < content.forms.size(); i++ ) {
						BlockElement formBlock = ( BlockElement ) content.forms.elementAt( i );
						formBlock.visible = ( ( Integer ) request.headers.elementAt( i ) ).intValue() != 0;
					}
				}
				
				// An existing selection wins over the cached one.
				if ( content.currentIndex < 0 ) {
					// request.retryCount is read as a cached index into nodeList. In range, that
					// element is selected. Out of range, for example 12 with 10 nodes, ready is
					// still set, which stops the default pick below.
					if ( request.retryCount >= 0 ) {
						if ( request.retryCount < content.nodeList.size() ) {
							content.ready = true;
							selectElement( content, ( Element ) content.nodeList.elementAt( request.retryCount ), request.retryCount );
						} else {
							content.ready = true;
						}
					}
					
					// Horizontal and vertical scroll offsets are taken from the cached writer's
					// end point.
					content.scrollX = request.writer.endX;
					content.zoom = request.writer.endY;
				}
			}
			
			// 如果未定义选中的内容，则选中第一个可选的非图片元素
			if ( !content.ready ) {
				// Picks the first enabled node that is not of kind 503 or -503, the image kinds
				// painted by the GameRecord branch.
				for ( int i = 0; i < content.nodeList.size(); i++ ) {
					Element item =  ( Element ) content.nodeList.elementAt( i );
					if ( item.getKind() != -503 && item.getKind() != 503 && item.isEnabled() ) {
						content.ready = true;
						selectElement( content, item, i );
						break;
					}
				}
			}
			
			// The document counts as busy only when loading, scripts enabled and frozen are all
			// true.
			content.setBusy( content.loading && content.scriptsEnabled && content.frozen );
			
			view.refresh();
			
			// While the document is still loading, message 58 is posted for this view's window.
			if ( content.loading ) {
				view.dispatcher.post( view.windowId, 58 );
			}
		}
		
		// Busy documents drop unused memory even when there was no root to lay out.
		if ( content != null && content.isBusy() ) {
			content.clearUnusedMemory();
		}
	}
	
	public final void clampScroll( XHTMLDocument content ) {
		// Adjusts content.zoom so the selected node is fully on screen; it does nothing until a
		// selection exists. A collapsible block (kind 132) is measured by its title bar only.
		if ( !content.ready || content.currentNode == null ) return;
		BoundsRecord box = content.currentNode.getLayout();
		if ( content.currentNode.getKind() == 132 ) {
			box = ( ( BlockElement ) content.currentNode ).left;
		}
		
		// Screen y is layout y + zoom. Example: zoom -100, viewport 300, box 500 to 520: the top
		// is not above 100, but the bottom is past 400, so zoom becomes -(520 - 300) = -220 and
		// the box sits on the last screen rows.
		if ( box.top < -content.zoom ) {
			content.zoom = -box.top;
		} else {
			if ( box.bottom > -content.zoom + viewportHeight ) {
				content.zoom = ( -( box.bottom - viewportHeight ) );
			}
		}
	}
	
	/**
	 * 根据布局绘制网页
	 *
	 */
	final void paintPage( XHTMLDocument content, Graphics g ) {
		// Paints nothing until the root has a layout box.
		if ( content != null && content.getRootNode() != null && content.getRootNode().getLayout() != null ) {
			// Dirty pages get palette entry 94 as background, except in theme mode 1.
			int bgcolor = ThemePalette.palette[78];
			if (content.dirty && ThemePalette.mode != 1) {
				bgcolor = ThemePalette.palette[94];
			}
			
			// The registry hands out paint regions one at a time; the whole tree is walked for
			// each region, and paintElement skips the nodes that do not intersect the region.
			AppController.getRegistry().beginPaint(bgcolor);
			// Document y range on screen; in this non-regional pass paintElement tests against
			// registry regions instead, so these values are only passed down.
			int clip0 = -content.zoom;
			int clip1 = clip0 + viewportHeight;
			while ( AppController.getRegistry().hasNextRegion() ) {

				Graphics rg = AppController.getRegistry().getRegionGraphics(); //获取画笔
				rg.setFont( defaultFont ); //设置字体
				rg.setColor( ThemePalette.palette[80] ); //设置颜色

				// A failure in one region is printed, and the remaining regions still get painted.
				try {
					paintElement( content, rg, content.getRootNode(), clip0, clip1, false );
				} catch ( Exception e ) {
					e.printStackTrace();
				}

				AppController.getRegistry().nextRegion();
			}
			
			AppController.getRegistry().endPaint( g );
		}
	}
	
	/**
	 * Paints a hit-list tree built by buildHitList. page.count takes the place of zoom, and each
	 * region gets a temporary XHTMLDocument that wraps page.element.
	 */
	final void paintSelection( Graphics g, ViewState page ) {
		int bgcolor = ThemePalette.palette[78];
		if (page.loaded && ThemePalette.mode != 1) {
			bgcolor = ThemePalette.palette[94];
		}
		AppController.getRegistry().beginPaint(bgcolor);
		int clip0 = -page.count;
		int clip1 = clip0 + viewportHeight;
		while ( AppController.getRegistry().hasNextRegion() ) {
			Graphics rg = AppController.getRegistry().getRegionGraphics();
			rg.setFont( defaultFont );
			rg.setColor( ThemePalette.palette[80] );
			XHTMLDocument content = new XHTMLDocument( page.count );
			content.setRootNode( page.element );
			paintElement( content, rg, page.element, clip0, clip1, false );
			AppController.getRegistry().nextRegion();
		}
		AppController.getRegistry().endPaint( g );
	}
	
	final void paintOptionList(XHTMLDocument content, Graphics g, int count) {
		// Draws the opened popup of a select list; any other current node kind returns at once.
		if ( content.currentNode.getKind() != -111 && 
				content.currentNode.getKind() != 111 ) return;
		
		// Translating by zoom + bounds.top - 1 lets the popup use layout y directly.
		int top = content.zoom + bounds.top -1;
		g.translate( 0, top );
		
		ElementNode list = ( ElementNode ) content.currentNode;
		Font oldFont = g.getFont();
		
		Font font;
		// Without a style the popup keeps the current face and style at the page size; with one it
		// uses the system face and the style's metrics.
		if (list.style == null) {
			font = Font.getFont( g.getFont().getFace(), g.getFont().getStyle(), this.fontSize );
		} else {
			font = Font.getFont(  0, list.style.metrics.flags, list.style.metrics.seed );
		}
		g.setFont( font );
		
		int count2 = list.getChildCount();
		int itemHeight = font.getHeight() + lineSpacing;
		// Popup height is one itemHeight per option plus 4 pixels of border.
		int height = itemHeight * count2 + 4;
		BoundsRecord rect = list.getLayout();
		// Free space below the control on screen. If the control's top is further from the
		// viewport top than that, the popup opens upward and uses that space instead.
		int space = this.viewportHeight - ( rect.bottom + content.zoom );
		
		// 下方空间不足时向上展开
		boolean showBelow = true;
		if ( rect.top + content.zoom > space ) {
			space = rect.top + content.zoom;
			showBelow = false;
		}
		
		// Drops options one at a time until the popup fits. Example: itemHeight 18, 8 options, 100
		// px of space: 148, 130 and 112 are too tall, 94 fits at 5 rows. If nothing fits, nothing
		// is drawn.
		while ( height > space ) {
			if ( count2 <= 0 ) return;
			count2--;
			height = itemHeight * count2 + 4;
		}
		
		// At most 5 rows are shown; the rest are reached by scrolling with topIndex.
		if (count2 > 5) { count2 = 5;}
		// Row height and visible row count are stored on the list node for later reads.
		list.zIndex = itemHeight;
		list.level = count2;
		
		// Disabled lists get the plain option box; enabled ones get the checkbox list.
		if ( !list.enabled ) {
			paintOptionBox( content, g, list, showBelow, count2 );
		} else {
			paintCheckList( content, g, list, showBelow, count2 );
		}
		g.setFont( oldFont );
		g.translate( 0, -top );
	}

	private void paintOptionBox( XHTMLDocument proc, Graphics g, ElementNode list, boolean showBelow, int count2 ) {
		// Lays the popup rectangle under the control, or above it, and draws one text row per
		// option starting at list.topIndex; the focused row gets the selection fill.
		if ( g == null || list == null ) {
			throw new NullPointerException();
		}
		
		BoundsRecord frame = new BoundsRecord();
		// Layout x becomes screen x through the horizontal scroll and the left inset.
		frame.left = ( short ) ( list.getLayout().left + ( proc.scrollX + bounds.left ) );
		frame.right = ( short ) ( list.getLayout().right + ( proc.scrollX + bounds.left ) );
		
		short itemHeight = ( short ) ( g.getFont().getHeight() + lineSpacing );
		
		if ( showBelow ) {
			// The popup overlaps the control's bottom edge by 4 pixels when it opens downward.
			frame.top = ( short ) ( list.getLayout().bottom - 4 );
			frame.bottom = ( short ) ( frame.top + itemHeight * count2 + 4 );
		} else {
			frame.bottom = ( short ) list.getLayout().top;
			frame.top =  ( short ) ( frame.bottom - itemHeight * count2 - 4 );
		}
		
		paintFrame( frame.left, frame.top, 
				frame.right - frame.left, frame.bottom - frame.top, g );
			
		// The drawn popup rectangle is stored on the list node.
		list.styles = frame;
		
		int i0 = list.topIndex;
		// i1 is the number of rows that have options. Any empty row height plus the 4-pixel border
		// is split evenly above and below, so the offset is 2 when every row is used.
		int i1 = Math.min( list.getChildCount(), count2 );
		
		// 获取绘制的y坐标开始之间的偏移位置
		int offset = ( frame.bottom - frame.top - i1 * itemHeight ) / 2;
		
		for ( int i = i0; i < i0 + count2 && i <= list.getChildCount() - 1; i++ ) {
			char[] text = new char[0];
			Element item = list.getChild( i );
			
			// Only options whose first child is a text run (kind -409) are drawn.
			if ( item != null && item.getKind() != -409 && item.getChildCount() > 0 ) {
				// Text options use the chars of their first text run. The width leaves room for
				// the scrollbar: 5 + 2 + 4 pixels less.
				if ( item.getChild( 0 ) != null && item.getChild( 0 ).getKind() == -409 ) {
					char[] chars = ( ( SegmentedItem ) item.getChild( 0 ) ).chars;
					if ( chars != null && chars.length > 0 ) {
						BoundsRecord rt = new BoundsRecord();
						rt.left = frame.left;
						rt.right = frame.right;
						rt.top = ( short ) ( frame.top + itemHeight * ( i - i0 ) + offset );
						rt.bottom = ( short ) ( rt.top + itemHeight );
						paintTextLine( chars, list.focusIndex == i, 
								rt.left + 2, rt.top, 
								rt.right - rt.left - 5 - 2 - 4, rt.bottom - rt.top, g );
					}
				} else if ( item.getKind() == 343 ) {
					// 选项组标题
					LabelItem label = ( LabelItem ) item;
					// A missing group label leaves text empty, so the row stays blank.
					try {
						text = label.firstText.toCharArray();
					} catch ( Exception e ) {}
					
					// Focus on a leading group label moves to the first real option.
					if ( list.focusIndex == 0 && i == 0 ) {
						list.focusIndex++;
					}
					
					if ( text != null && text.length > 0 ) {
						BoundsRecord rt = new BoundsRecord();
						rt.left = frame.left;
						rt.right = frame.right;
						rt.top = ( short ) ( frame.top + itemHeight * ( i - i0 ) + offset );
						rt.bottom = ( short ) ( rt.top + itemHeight );
						Font designFont = g.getFont();
						// Group labels are drawn in italic with the same size, then the font is
						// restored.
						g.setFont( Font.getFont( Font.FACE_SYSTEM, Font.STYLE_ITALIC, designFont.getSize()) );
						paintTextLine( text,  false, 
								rt.left + 2, rt.top, 
								rt.right - rt.left - 5 - 2 - 4, rt.bottom - rt.top, g );
						g.setFont( designFont );
					}
				}
			}
		}
		
		// A scrollbar is drawn only when some options fall outside the visible rows.
		if ( count2 < list.getChildCount() ) {
			WidgetPainter.drawScrollBar( list.focusIndex, list.getChildCount(), frame.right - 5 - 2, frame.top + 1, frame.bottom - frame.top - 2, g );
		}
	}
	
	private void paintCheckList( XHTMLDocument proc, Graphics g, ElementNode list, boolean showBelow, int count2 ) {
		// Same placement as paintOptionBox, but each option of kind -356 is drawn as a check icon
		// followed by its text; options of other kinds get no row drawn.
		if ( g==null || list==null ) {
			throw new NullPointerException();
		}
		
		BoundsRecord frame = new BoundsRecord();
		frame.left = ( short ) ( list.getLayout().left + ( proc.scrollX + bounds.left ) );
		frame.right = ( short ) ( list.getLayout().right + ( proc.scrollX + bounds.left ) );
		
		short itemHeight = ( short ) ( g.getFont().getHeight() + lineSpacing );
		
		if ( showBelow ) {
			frame.top = ( short ) list.getLayout().bottom - 4;
			frame.bottom = ( short ) ( frame.top + itemHeight * count2 + 4 );
		} else {
			frame.bottom = ( short ) list.getLayout().top;
			frame.top = ( short ) ( frame.bottom - itemHeight * count2 - 4 );
		}
		
		// The frame is drawn one pixel further right than in paintOptionBox.
		paintFrame( frame.left + 1, frame.top, 
				frame.right - frame.left, frame.bottom - frame.top, g );
		list.styles = frame;
		
		int i0 = list.topIndex;
		
		g.setColor( ThemePalette.palette[82] );
		
		for ( int i = i0; i < i0 + count2 && i <= list.getChildCount()-1; i++ ) {
			char[] text = new char[0];
			Element item = list.getChild(i);
			
			if ( item.getKind() == -356 ) {
				if ( item != null && item.getChildCount() > 0 && item.getChild(0) != null && item.getChild(0).getKind() == -409 ) {
					text = (( SegmentedItem ) item.getChild( 0 ) ).chars;
				}
				
				if ( text != null && text.length > 0 ) {
					BoundsRecord rt = new BoundsRecord();
					rt.left = frame.left;
					rt.right = frame.right;
					rt.top =  ( short ) ( frame.top + itemHeight * ( i - i0 ) );
					rt.bottom = ( short ) ( rt.top + itemHeight );
					
					// An option item is read as a SettingsRecord, and its selected flag is the
					// checked state.
					boolean checked = ( ( SettingsRecord ) item ).selected;
					// The checked state comes from the option's selected flag, and focus from
					// focusIndex.
					boolean focused = ( list.focusIndex ==  i );
					
					// Icon at x; text and selection start 20 pixels further right, past the
					// 16-pixel icon and a gap.
					int x = rt.left + 1 + 2;
					int y = rt.top + lineSpacing / 2;
					int width = rt.right - rt.left - 5 - 2;
					int height = rt.bottom - rt.top - lineSpacing;
					
					int saved = g.getColor();
					WidgetPainter.drawCheckIcon( focused, checked, x, y + 4, g );
					if ( focused ) {
						WidgetPainter.fillSelection( x + 16 + 4, y + lineSpacing / 2, width - 16 - 6, height, g );
						g.setColor( ThemePalette.palette[2] );
					} else {
						g.setColor( ThemePalette.palette[1] );
					}
					Fonts.drawChars( text, 0, text.length, x + 16 + 2 + 2, y + 2, Graphics.TOP | Graphics.LEFT, g );
					g.setColor( saved );
				}
			}
		}
		
		if ( count2 < list.getChildCount() ) {
			WidgetPainter.drawScrollBar(  list.focusIndex, list.getChildCount(), frame.right - 5, frame.top + 1, frame.bottom - frame.top - 1, g );
		}
	}
	
	final void selectElement( XHTMLDocument content, Element element, int ndx ) {
		// Null or negative input is ignored. The old node is unmarked outside the lock, then the
		// new node and index are stored together, and the node is marked only if enabled. ndx is
		// not checked against nodeList.
		if ( element==null || ndx<0 || content==null ) return;
		if ( content.currentNode != null ) {
			content.currentNode.setMarked( false );
		}
		
		synchronized ( syncLock ) {
			content.currentNode = element;
			content.currentIndex = ndx;
			if ( content.currentNode.isEnabled() ) {
				content.currentNode.setMarked( true );
			}
		}
	}
	
	private void selectHit( ViewState web, ItemRef item ) {
		// Hit-list version of selectElement. lastIndex takes the item's index in the full node
		// table, and selectedIndex its position in web.items, found with indexOf.
		if ( item==null || web==null ) return;
		if ( web.pending != null ) {
			web.pending.setMarked( false );
		}
		
		synchronized ( syncLock ) {
			web.pending = item.item;
			web.lastIndex = item.index;
			web.selectedIndex = web.items.indexOf( item );
			if ( web.pending.isEnabled() ) {
				web.pending.setMarked( true );
			}
		}
	}
	
	private void selectFirst( XHTMLDocument content ) {
		// isVisibleElement is true for a disabled node, so the loop walks forward past disabled
		// nodes. If all are disabled, it stops on the last one and selects it anyway.
		int i = -1;
		Element node;
		if ( content == null ) return;
		if ( content.nodeList == null ) return;
		if ( content.nodeList.size() == 0 ) return;
		
		do {
			node =  ( Element ) content.nodeList.elementAt( ++i );
		} while ( isVisibleElement( node ) && i < content.nodeList.size() - 1 ); //如果找不到可选节点，则选择页面最后一个元素
		selectElement( content, node, i );
	}
	
	private void selectLast( XHTMLDocument content ) {
		// Mirror of selectFirst: walks back from the end past disabled nodes; if all are disabled,
		// index 0 is selected.
		int i;
		Element node = null;
		if ( content == null ) return;
		if ( content.nodeList == null ) return;
		if ( content.nodeList.size() == 0 ) return;
		i = content.nodeList.size();
		do {
			node = ( Element ) content.nodeList.elementAt( --i );
		} while ( isVisibleElement( node ) && i > 0 );
		selectElement( content, node, i );
	}
	
	private ItemRef selectedHit( ViewState web ) {
		// Returns the next enabled hit after the current one, or null when nothing is pending or
		// none follows.
		ItemRef selected = null;
		if ( web == null ) return null;
		
		if ( web.pending != null ) {
			selected = findNextHit( web, web.selectedIndex );
		}
		
		return selected;
	}
	
	private Element selectedElementOf( XHTMLDocument content ) {
		// Returns the next selectable element after content.currentIndex and leaves nextStep set
		// for the caller; null when nothing is selected.
		Element element = null;
		if ( content == null ) return null;
		
		if ( content.currentNode != null ) {
			element = findNextElement( content, content.currentIndex );
		}
		
		return element;
	}
	
	private ItemRef findHit( Vector list, int x, int y ) {
		// The list may hold ItemRef entries or bare Elements; a bare Element found at position i
		// is returned wrapped as a new ItemRef with index i. Disabled elements and those inside a
		// collapsed block are skipped, and the first hit in list order wins.
		if ( list == null || list.size() <= 0 ) return null;
			
		for ( int i = 0; i < list.size(); i++ ) {
			Object entry = list.elementAt( i );
			Element item = ( entry instanceof ItemRef ) ? ( ( ItemRef ) entry ).item : ( Element ) entry;
			if ( item != null && !isVisibleElement( item ) ) {
				BlockElement block = findBlockAncestor( item );
				if ( ( block == null || block.visible ) && item.hitTest( x, y ) ) {
					return ( entry instanceof ItemRef ) ? ( ItemRef ) entry : new ItemRef( item, i );
				}
			}
		}
		
		return null;
	}
	
	private ItemRef findNextHit( ViewState web, int startIndex ) {
		// Hit lists have no collapsed-block skipping, so nextStep stays 1. The loop moves forward
		// until it finds an enabled item, or returns null at the end.
		nextStep = 1;
		if ( web == null || web.items == null || web.items.size() == 0 ) return null;
		
		ItemRef item;
		
		do {
			if ( startIndex >= web.items.size() - 1 ) {
				item = null;
			} else {
				item =  ( ItemRef ) web.items.elementAt( ++startIndex );
			}
		} while ( item != null && isVisibleElement( item.item ) );
		
		return item;
	}
	
	private Element findNextElement( XHTMLDocument content, int startIndex ) {
		// Looks at startIndex + 1. If that node sits inside a collapsed block, it scans forward to
		// the first node with no block ancestor at all. Example: current 1, nodes 2 and 3 in a
		// collapsed block, node 4 outside it: nextStep ends at 3 and node 4 is returned. If the
		// scan runs off the end, the result is null. Disabled results make the outer loop try
		// again from startIndex + 1.
		nextStep = 1;
		if ( content == null ) return null;
		if ( content.nodeList == null ) return null;
		if ( content.nodeList.size() == 0 ) return null;
		
		while ( true ) {
			Element node;
			if ( startIndex >= content.nodeList.size() - 1 ) {
				node = null;
			} else {
				node = ( Element ) content.nodeList.elementAt( startIndex + 1 );
				BlockElement block = findBlockAncestor( node );
				if ( block != null && !block.visible ) {
					// 跳过折叠块中的元素
					nextStep++;
					while ( ( startIndex + nextStep <= content.nodeList.size() - 1 ) 
							&& findBlockAncestor( node =  ( Element ) content.nodeList.elementAt( startIndex + nextStep ) ) != null ) {
						nextStep++;
					}
					
					if ( startIndex + nextStep == content.nodeList.size() ) {
						node = null;
					}
				}
			}
			
			if ( !isVisibleElement( node ) ) {
				return node;
			}
			startIndex++;
		}
	}
	
	private Element previousSelectable( XHTMLDocument content ) {
		Element element = null;
		if ( content == null ) return null;
		if ( content.currentNode != null ) {
			element = findPrevElement( content, content.currentIndex );
		}
		
		return element;
	}
	
	private ItemRef previousHit( ViewState web ) {
		ItemRef selected = null;
		if ( web == null ) return null;
		if ( web.pending != null ) {
			selected = findPrevHit( web, web.selectedIndex );
		}
		 
		return selected;
	}
	
	private Element findPrevElement( XHTMLDocument content, int startIndex ) {
		// Mirror of findNextElement going backwards; prevStep counts the slots skipped inside a
		// collapsed block, and running past index 0 gives null.
		prevStep = 1;
		if ( content == null ) return null;
		if ( content.nodeList == null ) return null;
		if ( content.nodeList.size() == 0 ) return null;
		
		while ( true ) {
			Element node;
			if ( startIndex <= 0 ) {
				node = null;
			} else {
				node = ( Element ) content.nodeList.elementAt( startIndex - 1 );
				BlockElement block = findBlockAncestor( node );
				if ( block != null && !block.visible ) {
					// 跳过折叠块中的元素
					prevStep++;
					while ( ( startIndex - prevStep  >= 0 ) 
							&& findBlockAncestor( node =  ( Element ) content.nodeList.elementAt( startIndex - prevStep ) ) != null ) {
						prevStep++;
					}
					
					if ( startIndex - prevStep == -1 ) {
						node = null;
					}
				}
			}
			
			if ( !isVisibleElement( node ) ) {
				return node;
			}
			startIndex--;
		}
	}
	
	private ItemRef findPrevHit( ViewState web, int startIndex ) {
		// Steps backwards to the nearest enabled item; null when it reaches the start.
		ItemRef item;
		prevStep = 1;
		if ( web == null || web.items == null || web.items.size() == 0 ) return null;
		do {
			if ( startIndex <= 0 ) {
				item = null;
			} else {
				item =  ( ItemRef ) web.items.elementAt( --startIndex );
			}
		} while ( item != null && isVisibleElement( item.item ) );
		return item;
	}
	
	/**
	 * 焦点向下移动，必要时向下滚动
	 *
	 */
	final boolean scrollPageDown( XHTMLDocument content ) {
		// Moves focus to the element on the next line that is horizontally closest to the current
		// one, and scrolls when needed. Returns false only when there is nothing to select and no
		// room left to scroll.
		if ( content == null ) return false;
		
		// Kept so the scrolled distance can be reported to the registry.
		int oldZoom = content.zoom;
		Element selected = selectedElementOf( content );
		// i is the offset from currentIndex of the candidate just found; each further find adds
		// the new nextStep to it.
		int i = nextStep;
		
		if ( selected == null ) {
			if ( content.zoom > viewportHeight - content.mode ) {
				content.zoom -= lineHeight;
				
				if ( content.zoom < viewportHeight - content.mode ) {
					content.zoom = viewportHeight - content.mode;
					// A page shorter than the screen makes the lower limit positive, so the result
					// is clamped to 0.
					if ( content.zoom > 0 ) {
						content.zoom = 0;
					}
				}
				
				AppController.getRegistry().scroll( Math.abs( content.zoom - oldZoom ) );
				
				return true;
			}
			
			return false;
		}
		
		BoundsRecord selectedPos = content.currentNode.getLayout();
		if ( content.currentNode.getKind() == 132 ) {
			selectedPos = ( ( BlockElement ) content.currentNode ).left;
		}
		
		BoundsRecord rt = selected.getLayout();
		if ( selected.getKind() == 132 ) {
			rt = ( ( BlockElement ) selected ).left;
		}
		
		// When the current node is enabled, elements whose top is above the current box's bottom
		// are on the same line and are passed over.
		if ( content.currentNode.isEnabled() ) {
			// 跳过与当前元素在同一行的元素
			while ( rt.top < ( selectedPos.bottom - 1 ) ) {
				selected = findNextElement( content, content.currentIndex + i );
				i += nextStep;
				
				if ( selected == null ) {
					if ( content.zoom > viewportHeight - content.mode ) {
						content.zoom -= lineHeight;
						
						if ( content.zoom < viewportHeight - content.mode ) {
							content.zoom = viewportHeight - content.mode;
							if ( content.zoom > 0 ) {
								content.zoom = 0;
							}
						}
						
						AppController.getRegistry().scroll( Math.abs( content.zoom - oldZoom ) );
						
						return true;
					}
					
					return false;
				}
				rt = selected.getLayout();
				if ( selected.getKind() == 132 ) {
					rt = ( ( BlockElement ) selected ).left;
				}
			}
		}
		
		// Next line's top is on screen: choose among its elements; otherwise scroll two lines and
		// keep focus.
		if ( ( rt.top + content.zoom ) <= viewportHeight ) {
			int selectedBottom = rt.bottom;
			// Elements whose bottom is less than one line (at most lineHeight) below the first
			// candidate's bottom are treated as the same row.
			int offset = rt.bottom - rt.top;
			
			if ( offset > lineHeight ) {
				offset = lineHeight;
			}
			
			int currentLeft = selectedPos.left;
			int difference = rt.left - currentLeft;
			if ( difference < 0 ) {
				difference = -difference;
			}
			
			// 在下一行中寻找水平位置最接近的元素
			Element candidate;
			int k;
			// Walks along the row while the horizontal distance to the current element's left edge
			// shrinks. Example: current left 10, row elements at 0, 12 and 50: distance 10, then
			// 2, then 40 stops the walk, so the element at 12 is chosen; k holds its offset.
			do {
				candidate = selected;
				selected = findNextElement( content, content.currentIndex + i );
				k = i;
				i += nextStep;
				
				if ( selected == null ) {
					break;
				}
				
				rt = selected.getLayout();
				if ( selected.getKind() == 132 ) {
					rt = ( ( BlockElement ) selected ).left;
				}
				
				int newDifference = rt.left - currentLeft;
				if ( newDifference < 0 ) {
					newDifference = -newDifference;
				}
				
				if ( difference <= newDifference ) {
					break;
				}
				difference = newDifference;
			} while ( rt.bottom - selectedBottom < offset );

			// The chosen element's index is currentIndex + k, from the offsets gathered while
			// walking.
			selectElement( content, candidate, content.currentIndex + k );
			
			// rt is the box last examined. If it reaches the viewport bottom, scroll down one
			// line; otherwise scroll only if the old focus was within a line of the bottom.
			if ( rt != null && rt.bottom + content.zoom >= viewportHeight ) {
				content.zoom -= lineHeight;
				
				if ( content.zoom < viewportHeight - content.mode ) {
					content.zoom = viewportHeight - content.mode;
				}
			} else {
				if ( selectedPos.bottom + content.zoom >= viewportHeight - lineHeight ) {
					content.zoom -= lineHeight;
					
					if ( content.zoom < viewportHeight - content.mode ) {
						content.zoom = viewportHeight - content.mode;
					}
				}
			}
		} else {
			// Next line is below the screen: scroll two lines without moving focus.
			content.zoom -= ( lineHeight << 1 );
			
			if ( content.zoom < viewportHeight - content.mode ) {
				content.zoom = viewportHeight - content.mode;
			}
		}
		
		// The final clamp to 0 covers pages shorter than the viewport.
		if ( content.zoom > 0 )
			content.zoom = 0;
		
		if ( content.zoom != oldZoom ) {
			AppController.getRegistry().scroll( Math.abs( content.zoom - oldZoom ) );
		}
		return true;
	}
	
	final boolean scrollHitPageDown( ViewState web ) {
		// Hit-list version of scrollPageDown with web.count as the scroll offset. It only changes
		// the selection and never scrolls. It returns false when no hit lies below, and true
		// otherwise, even when the next row is off screen and focus stays.
		if ( web == null ) return false;
		
		ItemRef selected = selectedHit( web );
		int i = 1;
		
		if ( selected == null ) return false;
		
		BoundsRecord selectedPos = web.pending.getLayout();
		if ( web.pending.getKind() == 132 ) {
			selectedPos = ( ( BlockElement ) web.pending ).left;
		}
		
		BoundsRecord rt = selected.item.getLayout();
		if ( selected.item.getKind() == 132 ) {
			rt = ( ( BlockElement ) selected.item ).left;
		}
		
		while ( rt.top < ( selectedPos.bottom - 1 ) ) {
			selected = findNextHit( web, web.selectedIndex + i );
			i += nextStep;
			
			if ( selected == null ) {
				return false;
			}
			rt = selected.item.getLayout();
			if ( selected.item.getKind() == 132 ) {
				rt = ( ( BlockElement ) selected.item ).left;
			}
		}
		
		if ( ( rt.top + web.count ) <= viewportHeight ) {
			int selectedBottom = rt.bottom;
			int offset = rt.bottom - rt.top;
			
			if ( offset > lineHeight ) {
				offset = lineHeight;
			}
			
			int currentLeft = selectedPos.left;
			int difference = rt.left - currentLeft;
			if ( difference < 0 ) {
				difference = -difference;
			}
			
			ItemRef candidate;
			BoundsRecord next;
			do {
				candidate = selected;
				selected = findNextHit( web, web.selectedIndex + i );
				i += nextStep;
				
				if ( selected == null ) {
					break;
				}
				
				next = selected.item.getLayout();
				if ( selected.item.getKind() == 132 ) {
					next = ( ( BlockElement ) selected.item ).left;
				}
				
				int newDifference = next.left - currentLeft;
				if ( newDifference < 0) {
					newDifference = -newDifference;
				}
				
				if ( difference <= newDifference ) {
					break;
				}
				difference = newDifference;
			} while ( next.bottom - selectedBottom < offset );
			
			selectHit( web, candidate );
			return true;
		}
		
		return true;
	}
	
	final boolean scrollPageDownStep( XHTMLDocument content ) {
		// Moves focus to the next selectable element if its top is at least one line above the
		// viewport bottom; otherwise scrolls one line. Without a next element it may scroll but
		// still returns false.
		if ( content == null ) return false;
		
		int oldZoom = content.zoom;
		Element selected = selectedElementOf( content );
		int i = nextStep;
		
		if ( selected == null ) {
			if ( content.zoom > viewportHeight - content.mode ) {
				content.zoom -= lineHeight;

				if ( content.zoom < viewportHeight - content.mode ) {
					content.zoom = viewportHeight - content.mode;
					
					if ( content.zoom > 0 ) {
						content.zoom = 0;
					}
				}
				
				AppController.getRegistry().scroll( Math.abs( content.zoom - oldZoom ) );
			}
			
			return false;
		}
		
		BoundsRecord box = selected.getLayout();
		if ( box.top + content.zoom <= viewportHeight - lineHeight ) {
			selectElement( content, selected, content.currentIndex + i );
		} else {	
			content.zoom -= lineHeight;

			if ( content.zoom < viewportHeight - content.mode ) {
				content.zoom = viewportHeight - content.mode;
			}
		}
		
		if ( content.zoom > 0 ) {
			content.zoom = 0;
		}
		
		if ( content.zoom != oldZoom ) {
			AppController.getRegistry().scroll( Math.abs( content.zoom - oldZoom ) );
		}
		
		return true;
	}
	
	final boolean scrollHitPageUp( ViewState web ) {
		// Selects the next enabled hit when its top is at least one line above the bottom of the
		// viewport (using web.count); returns false only when there is no next hit.
		if ( web == null ) return false;
		
		ItemRef selected = selectedHit( web );
		if ( selected == null ) return false;
		
		BoundsRecord rt = selected.item.getLayout();
		
		if ( rt.top + web.count <= viewportHeight - lineHeight ) {
			selectHit( web, selected );
		}
		
		return true;
	}
	
	final boolean scrollPageUpStep( XHTMLDocument content ) {
		// Upward mirror of scrollPageDown: same-line elements are skipped, the horizontally
		// closest element on the previous row is chosen, and the registry gets negative distances.
		if ( content == null ) return false;
		int oldZoom = content.zoom;
		
		Element selected = previousSelectable( content );
		int i = prevStep;
		
		if ( selected == null ) {
			// No earlier selectable element: scroll up a line if not already at the top, capping
			// zoom at 0.
			if ( content.zoom < 0 ) {			
				content.zoom += lineHeight;
				
				if ( content.zoom > 0 ) {
					content.zoom = 0;
				}
				
				AppController.getRegistry().scroll( -Math.abs( content.zoom - oldZoom ) );
				
				return true;
			}
			
			return false;
		}
		
		BoundsRecord selectedRec = content.currentNode.getLayout();
		if ( content.currentNode.getKind() == 132 ) {
			selectedRec = ( ( BlockElement ) content.currentNode ).left;
		}
		
		BoundsRecord rt = selected.getLayout();
		if ( selected.getKind() == 132 ) {
			rt = ( ( BlockElement ) selected ).left;
		}
		
		// Elements whose bottom is below the current box's top + 1 share the current line and are
		// passed over.
		while ( rt.bottom > ( selectedRec.top + 1 ) ) {
			selected = findPrevElement( content, content.currentIndex - i );
			i += prevStep;
			
			if ( selected == null ) {
				if ( content.zoom < 0 ) {
					content.zoom += lineHeight;
					
					if ( content.zoom > 0 ) {
						content.zoom = 0;
					}
					
					AppController.getRegistry().scroll( -Math.abs( content.zoom - oldZoom ) );
					
					return true;
				}
				
				return false;
			}
			
			rt = selected.getLayout();
			if ( selected.getKind() == 132 ) {
				rt = ( ( BlockElement ) selected ).left;
			}
		}
		
		// The previous row is entirely above the screen, so scroll up two lines and keep focus.
		if ( rt.bottom + content.zoom <= 0 ) {			
			content.zoom += lineHeight << 1;
						
			if ( content.zoom > 0 ) {
				content.zoom = 0;
			}
		} else {
			int selectedBottom = rt.bottom;
			// Row tolerance is the row height capped at lineHeight, measured upward from the first
			// candidate's bottom.
			int offset = rt.bottom - rt.top;
			
			if ( offset > lineHeight) {
				offset = lineHeight;
			}
			
			int currentLeft = selectedRec.left;
			int difference = rt.left - currentLeft;
			if ( difference < 0 ) {
				difference = -difference;
			}
			
			// 在上一行中寻找水平位置最接近的元素
			Element candidate;
			int k;
			// Same closest-left walk as scrollPageDown, going backwards; k ends as the offset
			// subtracted from currentIndex.
			do {
				candidate = selected;
				selected = findPrevElement( content, content.currentIndex - i );
				k = i;
				i += prevStep;
				
				if ( selected == null ) {
					break;
				}
				
				rt = selected.getLayout();
				if ( selected.getKind() == 132 ) {
					rt = ( ( BlockElement ) selected ).left;
				}

				int newDifference = rt.left - currentLeft;
				if ( newDifference < 0 ) {
					newDifference = -newDifference;
				}
				
				if ( difference <= newDifference ) {
					break;
				}
				difference = newDifference;
			} while ( selectedBottom - rt.bottom < offset );
			
			selectElement( content, candidate, content.currentIndex - k );
			
			// Scrolls up one line when the last examined box starts above the screen; otherwise
			// only when the old focus was within a line of the top.
			if ( rt != null && rt.top + content.zoom < 0 && content.zoom < 0 ) {
				content.zoom += lineHeight;
				
				if ( content.zoom > 0) {
					content.zoom  = 0;
				}
			} else {
				if ( selectedRec.top + content.zoom < lineHeight && content.zoom < 0 ) {
					content.zoom += lineHeight;					
					if ( content.zoom > 0 ) {
						content.zoom = 0;
					}
				}
			}
		}
		
		if ( content.zoom != oldZoom ) {
			AppController.getRegistry().scroll( -Math.abs( content.zoom - oldZoom ) );
		}
		return true;
	}
	
	final boolean scrollHitUp( ViewState web ) {
		// Hit-list version of scrollPageUpStep. It only changes the selection, and returns false
		// when no hit lies above.
		if ( web == null ) return false;
		
		ItemRef selected = previousHit( web );
		int i = prevStep;
		
		if ( selected == null ) return false;
		
		BoundsRecord selectedRec = web.pending.getLayout();
		if ( web.pending.getKind() == 132 ) {
			selectedRec = ( ( BlockElement ) web.pending ).left;
		}
		
		BoundsRecord rt = selected.item.getLayout();
		if ( selected.item.getKind() == 132 ) {
			rt = ( ( BlockElement ) selected.item ).left;
		}
		
		while ( rt.bottom > ( selectedRec.top + 1 ) ) {
			selected = findPrevHit( web, web.selectedIndex - i );
			i += prevStep;
			
			if ( selected == null ) {
				return false;
			}
			
			rt = selected.item.getLayout();
			if ( selected.item.getKind() == 132 ) {
				rt = ( ( BlockElement ) selected.item ).left;
			}
		}
		
		if ( rt.bottom + web.count > 0 ) {
			int selectedBottom = rt.bottom;
			int offset = rt.bottom - rt.top;
			
			if ( offset > lineHeight ) {
				offset = lineHeight;
			}
			
			int currentLeft = selectedRec.left;
			int difference = rt.left - currentLeft;
			if ( difference < 0) {
				difference = -difference;
			}
			
			ItemRef candidate;
			BoundsRecord next;
			do {
				candidate = selected;
				selected = findPrevHit( web, web.selectedIndex - i );
				i += prevStep;
				
				if ( selected == null ) {
					break;
				}
				
				next = selected.item.getLayout();
				if ( selected.item.getKind() == 132 ) {
					next = ( ( BlockElement ) selected.item ).left;
				}
				
				int newDifference = next.left - currentLeft;
				if ( newDifference < 0 ) {
					newDifference = -newDifference;
				}
				
				if ( difference <= newDifference ) {
					break;
				}
				difference = newDifference;
			} while ( selectedBottom - next.bottom < offset );
			
			selectHit( web, candidate );
			return true;
		}
		
		return true;
	}
	
	final boolean scrollPageUpSmall( XHTMLDocument content ) {
		// Upward mirror of scrollPageDownStep: the previous element is selected only if part of it
		// is on screen; each branch scrolls at most one line.
		if ( content == null ) return false;
		
		int oldZoom = content.zoom;
		Element selected = previousSelectable( content );
		int i = prevStep;
		
		if ( selected == null ) {
			if ( content.zoom < 0 ) {
				content.zoom += lineHeight;
				
				if ( content.zoom > 0 ) {
					content.zoom = 0;
				}
				
				AppController.getRegistry().scroll( -Math.abs( content.zoom - oldZoom ) );
			}
			
			return false;
		}
		
		BoundsRecord current = content.currentNode.getLayout();
		BoundsRecord rt = selected.getLayout();
		
		// bottom + zoom > 0 means some of the previous element is still visible below the top
		// edge.
		if ( rt.bottom + content.zoom > 0 ) {
			selectElement( content, selected, content.currentIndex - i );
			
			if ( rt != null && rt.top + content.zoom < 0 && content.zoom < 0 ) {
				content.zoom += lineHeight;
				
				if ( content.zoom > 0 ) {
					content.zoom = 0;
				}
			} else {
				if ( current.top + content.zoom < lineHeight && content.zoom < 0 ) {
					content.zoom += lineHeight;

					if ( content.zoom > 0 ) {
						content.zoom = 0;
					}
				}
			}
		} else if ( content.zoom < 0 ) {
			content.zoom += lineHeight;

			if ( content.zoom > 0 ) {
				content.zoom = 0;
			}
		}
		
		if ( content.zoom != oldZoom ) {
			AppController.getRegistry().scroll( -Math.abs(content.zoom - oldZoom) );
		}
		
		return true;
	}

	final boolean scrollHitDown( ViewState web ) {
		// Selects the previous enabled hit when some of it is still visible below the top edge;
		// false when there is none.
		if ( web == null ) return false;
		
		ItemRef selected = previousHit( web );
		
		if ( selected == null ) return false;
		
		BoundsRecord rt = selected.item.getLayout();
		
		if ( rt.bottom + web.count > 0 ) {
			selectHit( web, selected );
		}
		
		return true;
	}
	
	final boolean scrollToElement( XHTMLDocument content, int startIndex ) {
		// Bounds checks come first; an index outside nodeList returns false without scrolling.
		if ( content == null ) return false;
		if ( startIndex < 0 ) return false;
		if ( content.nodeList == null ) return false;
		if ( content.nodeList.size() == 0 ) return false;
		if ( startIndex >= content.nodeList.size() ) return false;
		
		Element item =  ( Element ) content.nodeList.elementAt( startIndex );
		int y = item.getLayout().top;		
		int oldZoom = content.zoom;
		
		// Shows the element at the top if enough page remains below it, otherwise aligns the page
		// bottom to the screen bottom. Example: mode 1000, viewport 300: y 200 gives zoom -200; y
		// 800 gives -700.
		if ( content.mode > y + viewportHeight ) {
			content.zoom = -y;
		} else {
			content.zoom = viewportHeight - content.mode;
		}
		
		if ( content.zoom > 0 ) {
			content.zoom = 0;
		}
		
		if ( content.zoom != oldZoom ) {
			// oldZoom - zoom is positive when moving down the page, matching the sign the other
			// methods pass.
			AppController.getRegistry().scroll( oldZoom - content.zoom );
		}
		
		selectElement( content, item, startIndex );
		
		return true;
	}
	
	final boolean scrollPageTop( XHTMLDocument content ) {
		// Pages down by one screen less one line of overlap, and moves focus to the first
		// selectable element below the new top edge. When the page is already at its bottom, or
		// fits on screen, the last element is selected instead.
		if ( content == null ) return false;
		
		if ( content.zoom != viewportHeight - content.mode && viewportHeight < content.mode ) {
			int pageTop = content.zoom - viewportHeight + lineHeight;
			
			if ( pageTop < viewportHeight - content.mode ) {
				pageTop = viewportHeight - content.mode;
			}
		
			Element element = selectedElementOf( content );
			int i = nextStep;

			// Walks forward while elements are still above the new top edge; i accumulates each
			// nextStep so currentIndex + i stays the found element's index.
			while ( element != null && element.getLayout().top <= -pageTop ) {
				element = findNextElement( content, content.currentIndex + i );
				i += nextStep;
			}
			
			if ( element != null ) {		
				selectElement( content, element, content.currentIndex + i );
			}
			
			int oldZoom = content.zoom;
			content.zoom = ( short ) pageTop;
			
			if ( content.zoom < viewportHeight - content.mode ) {
				content.zoom = viewportHeight - content.mode;
				
				if ( content.zoom > 0 ) {
					content.zoom = 0;
				}
			}
			
			if ( content.zoom != oldZoom ) {
				// The registry is reset instead of scrolled, so the whole screen is repainted.
				AppController.getRegistry().reset();
			}
			
			return true;
		} else {
			selectLast( content );
			return true;
		}
	}

	final boolean scrollPageBottom( XHTMLDocument content ) {
		// Pages up by one screen less a line. At the top it selects the first element instead.
		if ( content == null ) return false;
		
		if ( content.zoom == 0 ) {
			selectFirst( content );
		} else {
			int pageBottom = content.zoom + viewportHeight - lineHeight;
			
			if ( pageBottom > 0 ) {
				pageBottom = 0;
			}
		
			Element element = previousSelectable( content );
			int i = prevStep;
			
			Element selected = element;
			int k = i;
			
			// Walks back while elements are below the new top edge; selected and k track the last
			// one visited. If the walk runs past the first element, focus is left unchanged.
			while ( element != null && element.getLayout().top > -pageBottom ) {
				k = i;
				selected = element;
				
				element = findPrevElement( content, content.currentIndex - i );
				i += prevStep;
			}
			
			if ( element != null ) {
				selectElement( content, selected, content.currentIndex - k );
			}
			
			int oldZoom = content.zoom;
			content.zoom = ( short ) pageBottom;
			
			if ( content.zoom > 0 ) {
				content.zoom = 0;
			}
		
			if ( content.zoom != oldZoom ) {
				AppController.getRegistry().scroll( -Math.abs( content.zoom - oldZoom ) );
			}
		}
		
		return true;
	}
	
	final boolean resetScroll( XHTMLDocument doc ) {
		// Selects the first enabled element, then jumps to the top; returns true only when the
		// scroll position changed.
		if ( doc == null ) return false;
		
		selectFirst( doc );
		
		if ( doc.zoom != 0 ) {
			int oldZoom = doc.zoom;
			doc.zoom = 0;
			if ( doc.zoom != oldZoom ) {
				AppController.getRegistry().scroll( -Math.abs( doc.zoom - oldZoom ) );
			}
			return true;
		} else {
			return false;
		}
	}

	final boolean scrollToEnd( XHTMLDocument content ) {
		// Selects the last element, then aligns the page bottom with the screen bottom; returns
		// false when already there or when the page is shorter than the screen.
		if ( content == null ) return false;
		selectLast( content );
		
		if ( content.zoom != viewportHeight - content.mode && viewportHeight <= content.mode ) {
		    content.zoom = ( short ) ( viewportHeight - content.mode );
			
			if ( content.zoom > 0 ) {
				content.zoom = 0;
			}
			
			AppController.getRegistry().reset();
			
			return true;
		} else {
			return false;
		}
	}
	
	static boolean selectNextOption( XHTMLDocument content ) {
		// content.currentNode is cast to ElementNode, so it must be an open select list. Focus
		// moves one option down. A focus at the end, or at -1, is set to the last option.
		if ( content == null ) {
			return false;
		} else {
			ElementNode list =  ( ElementNode ) content.currentNode;
			if ( list.focusIndex < list.getChildCount() - 1 && list.focusIndex >= 0 ) {
				list.focusIndex++;
			} else {
				list.focusIndex = list.getChildCount()  - 1;
			}
			
			// 跳过选项组标题
			if ( list.getChild( list.focusIndex ).getKind() == 343 ) {
				// One group label (kind 343) is stepped over; two labels in a row are not.
				if ( list.focusIndex < list.getChildCount() - 1 && list.focusIndex >= 0 ) {
					list.focusIndex++;
				} else {
					list.focusIndex = list.getChildCount()  - 1;
				}
			}

			// Visible window of at most 5 rows. A negative scrollTop centres the focus: count 10,
			// focus 7 gives top 5. Otherwise the window moves only as far as needed: scrollTop 2,
			// focus 7 gives top 3, so rows 3 to 7 show. The result is stored back in scrollTop.
			int c = list.getChildCount() > 5 ? 5 : list.getChildCount();
			if ( list.scrollTop < 0 ) {
				list.topIndex = list.focusIndex - c / 2;
				if ( list.topIndex < 0 ) {
					list.topIndex = 0;
				} else if ( list.topIndex + c > list.getChildCount() ) {
					list.topIndex = list.getChildCount() - c;
				}
			} else if ( list.scrollTop > list.focusIndex ) {
				list.topIndex = list.focusIndex;
			} else if ( list.scrollTop <= list.focusIndex - c ) {
				list.topIndex = list.focusIndex - c + 1;
			} else {
				list.topIndex = list.scrollTop;
			}
				
			list.scrollTop = list.topIndex;
			
			return true;
		}
	}
	
	static boolean selectPreviousOption( XHTMLDocument content ) {
		// Mirror of selectNextOption: focus moves up one, and anything out of range is set to 0;
		// the window is updated the same way.
		if ( content != null ) {		
			ElementNode list =  ( ElementNode ) content.currentNode;
			if ( list.focusIndex <= list.getChildCount() - 1 && list.focusIndex > 0 ) {
				list.focusIndex--;
			} else {
				list.focusIndex = 0;
			}
			
			// 跳过选项组标题
			if ( list.getChild( list.focusIndex ).getKind() == 343 ) {
				if ( list.focusIndex <= list.getChildCount() - 1 && list.focusIndex > 0 ) {
					list.focusIndex--;
				} else {
					list.focusIndex = 0;
				}
			}
			
			int c = list.getChildCount() > 5 ? 5 : list.getChildCount();
			if ( list.scrollTop < 0 ) {
				list.topIndex = list.focusIndex - c / 2;
				if ( list.topIndex < 0 ) {
					list.topIndex = 0;
				} else if ( list.topIndex + c > list.getChildCount() ) {
					list.topIndex = list.getChildCount() - c;
				}
			} else if ( list.scrollTop > list.focusIndex ) {
				list.topIndex = list.focusIndex;
			} else if ( list.scrollTop <= list.focusIndex - c ) {
				list.topIndex = list.focusIndex - c + 1;
			} else {
				list.topIndex = list.scrollTop;
			}
			list.scrollTop = list.topIndex;		
			
			return true;
		} else {
			return false;
		}
	}

	private static BoundsRecord unionBounds( BoundsRecord currentUnion, BoundsRecord target ) {
		// Grows currentUnion in place to cover target and returns it. A null target instead
		// returns a fresh record built from (65535, 65535, 0, 0), the same start value
		// layoutNode's default branch uses, and leaves currentUnion alone.
		if ( target == null ) {
			return new BoundsRecord( 65535, 65535, 0, 0 );
		}
		
		currentUnion.left = ( currentUnion.left > target.left ) ? target.left : currentUnion.left;
		currentUnion.top = ( currentUnion.top > target.top ) ? target.top : currentUnion.top;
		currentUnion.right = ( currentUnion.right < target.right ) ? target.right : currentUnion.right;
		currentUnion.bottom = ( currentUnion.bottom < target.bottom ) ? target.bottom : currentUnion.bottom;
		
		return currentUnion;
	}

	private static int screenY( XHTMLDocument content, int clientBottom, boolean translated ) {
		// translated means the Graphics has already been shifted by zoom (paintPageTop,
		// paintSelectedHit), so layout y is used as is; otherwise the registry maps it to its
		// buffer and zoom is added.
		if ( translated ) {
			return clientBottom;
		} else {
			return AppController.getRegistry().toBufferY( clientBottom ) + content.zoom;
		}
	}

	public final boolean selectAtPoint( MessageEvent e, ViewState page ) {
		// wParam and lParam are the touch x and y; y is moved into document space by subtracting
		// page.count.
		boolean taken = false;
		
		ItemRef hit = findHit( page.items, e.wParam, e.lParam - page.count );
		
		if ( hit != null ) {
			taken = true;
			selectHit( page, hit );
		}
		
		return taken;
	}
	
	public final boolean selectAtPoint( MessageEvent e, XHTMLDocument content ) {
		// Same as the ViewState version, but searches the full nodeList; the index stored with the
		// hit is the position in nodeList.
		boolean result = false;
		
		ItemRef hit = findHit( content.nodeList, e.wParam, e.lParam - content.zoom );
		
		if ( hit != null ) {
			result = true;
			selectElement( content, hit.item, hit.index );
		}
		
		return result;
	}

	private void paintElement( XHTMLDocument content, Graphics g, Element node, int clip0, int clip1, boolean regionalEdits ) {
		// Paints one node and, unless a branch turns it off, its subtree in sibling order.
		// regionalEdits is true when painting the focused element over the page; only then are
		// focus highlights drawn and visibility tested against the clip range.
		if ( node == null ) return;
		
		BoundsRecord r = node.getLayout();
		if ( r == null ) return;
		
		StyleRule style;
		// Style is chosen exactly as in layoutNode, so paint uses the same fonts that layout
		// measured.
		if ( !useDefaultFont ) {
			if ( ( style =  node.style ) == null ) {
				style = createDefaultStyle();
			}
		} else {
			style = createPageStyle();
		}
		
		// visibility 1 hides the node and its whole subtree.
		if ( style.visibility == 1 ) return;
		
		boolean paintChildren = true;
		boolean visible;
		
		if ( regionalEdits ) {
			// Regional mode tests the layout box against the clip range and the horizontally
			// scrolled window; otherwise the registry tests the current region in screen y, and a
			// zero-width box is treated as full viewport width.
			visible = ( r.top < clip1 && r.bottom > clip0 && r.left < ( -content.scrollX + viewportWidth ) && r.right > -content.scrollX );
		} else {
			int length = ( r.right - r.left );
			visible = AppController.getRegistry().intersects( r.left, r.top + content.zoom, length == 0 ? ( int ) viewportWidth : length, r.bottom - r.top );
		}
		
		if ( visible ) {
			int brush = g.getColor();
			
			int bgColor = -1;
			if ( style.background != null ) {
				bgColor = style.background.colorValue;
			}	

			// Background is filled only for kinds outside this list, and never in theme mode 1 or
			// on dirty pages.
			if ( bgColor != -1 && ThemePalette.mode != 1 && node.getKind() != 132 && node.getKind() != -665 && node.getKind() != 246 && node.getKind() != -246 
					&& node.getKind() != -591 && node.getKind() != -411 && node.getKind() != 196 && node.getKind() != 17 && node.getKind() != -409 
					&& node.getKind() != 725 && !content.dirty ) {
				g.setColor( bgColor );
				g.fillRect( r.left + ( content.scrollX + bounds.left ), screenY( content, r.top, regionalEdits ), r.right - r.left, r.bottom - r.top );
			}
			
			// Restores the brush so the background colour does not leak into the node's own
			// drawing.
			g.setColor( brush );
			
			switch ( node.getKind() ) {
				case -665:
					paintFormElement( content, g, ( ItemRecord ) node, style, regionalEdits );
					break;
				case -503:
				case 503: {
					// Image node. It may start loading, rescales when the decoded size differs
					// from the layout size, and draws the picture, a placeholder, or a short
					// title.
					GameRecord hi = ( GameRecord ) node;
					if ( hi != null ) {
						if ( style.color != -1 ) {
							g.setColor( style.color );
						} else {
							g.setColor( ThemePalette.palette[80] );
						}
						
						Font oldFont = g.getFont();
						Font defFont = g.getFont();
						g.setFont( Font.getFont( oldFont.getFace(), style.metrics.flags, style.metrics.seed ) );
						
						BoundsRecord rt = hi.getLayout();
						if ( rt == null ) {
							g.setFont( defFont );
							break;
						}
						
						BoundsRecord imageBounds = new BoundsRecord();
						imageBounds.left = rt.left;
						imageBounds.right = rt.right;
						imageBounds.top = screenY( content, rt.top, regionalEdits );
						imageBounds.bottom = screenY( content, rt.bottom, regionalEdits );
						
						// A load is started only while the document is busy, only when there is no
						// picture, and only when the node is not already marked enabled.
						if ( hi.icon == null && !hi.enabled && content.isBusy() ) {
							view.loadImage( hi, content );
						}
						
						// 图片尺寸与布局尺寸不一致时重新缩放
						boolean scaled = hi.icon != null && hi.width != 0 && hi.height != 0
								&& ( hi.icon.getWidth() != hi.width || hi.icon.getHeight() != hi.height );
						
						// A scaled copy goes into banner and is preferred over icon when drawing.
						if ( scaled ) {
							hi.banner = TextUtils.scaleImage( hi.icon, hi.width, hi.height );
						}
						
						Image image;
						if ( hi.banner != null ) {
							image = hi.banner;
						} else {
							image = hi.icon;
						}
						
						Element parent = hi.getParent();
						// The image also counts as focused when its parent is a marked element of
						// kind -246, 246, -591 or -411.
						boolean focused = hi.isMarked() || 
								( parent != null && ( parent.getKind() == -246 || parent.getKind() == -591 
										|| parent.getKind() == -411 || parent.getKind() == 246 ) && parent.isMarked() );
						
						// Two nested rectangles in palette colours 81 and 83 mark the focused
						// image, drawn only in regional mode.
						if ( focused && focusVisible && regionalEdits ) {
							int color = g.getColor();

							g.setColor( ThemePalette.palette[81] );
							g.drawRect( imageBounds.left + ( content.scrollX + bounds.left ) - 2, imageBounds.top + lineSpacing/2-2,
									imageBounds.right - imageBounds.left + 3, imageBounds.bottom - imageBounds.top - lineSpacing + 3 );
							
							g.setColor( ThemePalette.palette[83] );
							g.drawRect( imageBounds.left + ( content.scrollX + bounds.left ) - 1, imageBounds.top + lineSpacing/2-1,
									imageBounds.right - imageBounds.left + 1, imageBounds.bottom - imageBounds.top - lineSpacing + 1 );
							
							g.setColor( color );
						}
						
						// Visible images are drawn at the box top because layout gave them no
						// lineSpacing; others are drawn half a spacing lower.
						if ( image != null &&  imagesEnabled  && hi.height != 0 && hi.width != 0 ) {
							try {
								if( hi.visible ) {
									g.drawImage( image, imageBounds.left + ( content.scrollX + bounds.left ), imageBounds.top, Graphics.TOP | Graphics.LEFT );
								} else {
									g.drawImage( image, imageBounds.left + ( content.scrollX + bounds.left ), imageBounds.top + lineSpacing/2, Graphics.TOP | Graphics.LEFT );
								}
							} catch ( OutOfMemoryError oome ) {
								hi.icon = null;
								hi.enabled = true;
								g.drawImage( getNoFile(), imageBounds.left + ( content.scrollX + bounds.left ) + 1, imageBounds.top + lineSpacing/2+1, Graphics.TOP | Graphics.LEFT );
								oome.printStackTrace();
							}
							
						} else if ( !imagesEnabled ) {
						    // Images switched off: an outline plus a title, shortened to 3
						    // characters and "..." when longer than 4. Example: a 7-letter title
						    // shows its first 3 letters and "...".
						    int brushColor = g.getColor();
						    g.setColor( ThemePalette.palette[161] );
						    g.drawRect( imageBounds.left + ( content.scrollX + bounds.left ), imageBounds.top+lineSpacing/2, imageBounds.right - imageBounds.left -1, imageBounds.bottom - imageBounds.top -lineSpacing-1 );
							
						    String title;
						    if ( hi.title != null && hi.title.length() > 0 ) {
						    	title = hi.title;
						    	if ( title.length() > 4 ) {
						    		title = title.substring(0,3) + "...";
						    	}
						    } else {
						    	title = "图片";
						    }
						    g.drawString( title, imageBounds.left +1 + ( content.scrollX + bounds.left ), imageBounds.top + 1 + lineSpacing/2, Graphics.TOP | Graphics.LEFT );
						    
						    g.setColor( brushColor );
						} else if ( hi.enabled ) {
							g.drawImage( getNoFile(), imageBounds.left + ( content.scrollX + bounds.left ) + 1, imageBounds.top + lineSpacing/2+1, Graphics.TOP | Graphics.LEFT );
						} else {
							// 显示加载中
							String uri = "/imgLoading.png";
							// Theme mode 1 uses the night version of the loading icon.
							if ( ThemePalette.getMode() == 1 ) {
								uri = "/night/n_imgLoading.png";
							}
							
							Image image2 = ImageCache.getImage( uri );
							// The loading icon is drawn only when the box is exactly its width +
							// 4, the width layout gives the loading box; otherwise the title text
							// is drawn.
							if ( image2 != null && ( imageBounds.right - imageBounds.left ) == ( image2.getWidth() + 4 ) ) {
								g.drawImage( image2, imageBounds.left +1 + ( content.scrollX + bounds.left ),  imageBounds.top + 1 + lineSpacing/2, Graphics.TOP | Graphics.LEFT );
							} else {
								String text;
								if ( hi.title != null && hi.title.length() > 0 ) {
									text = hi.title;
									if ( text.length() > 4 ) {
										text = text.substring(0,3) + "...";
									}
								} else {
									text = "图片";
								}
								g.drawString( text, imageBounds.left +1 + ( content.scrollX + bounds.left ),  imageBounds.top + 1 + lineSpacing/2, Graphics.TOP | Graphics.LEFT );
							}
						}
						
						g.setFont( defFont );
					}
					break;
				}
				case -409:
				case 196: {
					// Text run. Colours depend on focus, pressed, visited, style and theme; the
					// text is drawn either per wrapped line or as one run.
					SegmentedItem textNode = ( SegmentedItem ) node;
					if ( g == null || textNode == null ) {
						throw new NullPointerException();
					}
					// Runs whose parent is of kind 270 are not drawn here.
					if ( textNode.chars != null && textNode.getParent().getKind() != 270 ) {
						boolean themed = content.isLoadable();
						boolean focused = false;
						// Focus comes from any marked ancestor other than a collapsible block; a
						// kind-196 run uses its own mark instead.
						if ( focusVisible ) {
							for ( Element p = textNode.getParent(); p != null; p = p.getParent() ) {
								if ( p.isMarked() && p.getKind() != 132 ) {
									focused = true;
									break;
								}
							}
							if ( textNode.getKind() == 196 ) {
								focused = textNode.isMarked();
							}
						}
						
						int textColor = ThemePalette.palette[81];
						if ( !themed ) {
							textColor = ThemePalette.palette[204];
						}
						int highlight = -1;
						if ( textNode.selectable ) {
							// Pressed means this run is the document's last entry and that entry
							// is flagged pressed.
							boolean pressed = content.lastEntry != null && content.lastEntry == textNode && content.lastEntry.pressed;
							if ( focused && focusVisible && regionalEdits ) {
								if ( pressed ) {
									highlight = ThemePalette.palette[110];
									textColor = ThemePalette.palette[109];
								} else if ( themed ) {
									highlight = ThemePalette.palette[82];
									textColor = ThemePalette.palette[83];
								} else {
									highlight = ThemePalette.palette[201];
									textColor = ThemePalette.palette[200];
								}
							} else {
								if ( textNode.visited ) {
									if ( themed ) {
										textColor = ThemePalette.palette[84];
									} else {
										textColor = ThemePalette.palette[202];
									}
								} else if ( ThemePalette.mode != 1 && style.color != -1 && style.priority > 0 ) {
									textColor = style.color;
								} else if ( themed ) {
									textColor = ThemePalette.palette[81];
								}
								if ( pressed ) {
									if ( themed ) {
										textColor = ThemePalette.palette[108];
									} else {
										textColor = ThemePalette.palette[205];
									}
								}
							}
						} else if ( ThemePalette.mode != 1 && textNode.mode != 0 ) {
							textColor = textNode.mode;
						} else if ( ThemePalette.mode != 1 && style.color != -1 ) {
							textColor = style.color;
						} else if ( themed ) {
							textColor = ThemePalette.palette[80];
						} else {
							textColor = ThemePalette.palette[203];
						}
						
						// A style background applies only outside expanded blocks and not in theme
						// mode 1; dirty pages override it with palette entry 94.
						int background = -1;
						if ( !inBlockLayout && style.background != null && ThemePalette.mode != 1 ) {
							background = style.background.colorValue;
						}
						if ( content.dirty && ThemePalette.mode != 1 ) {
							background = ThemePalette.palette[94];
						}
						
						Font font = Font.getFont( 0, style.metrics.flags, style.metrics.seed );
						int fontHeight = font.getHeight();
						int lineStep = fontHeight + lineSpacing;
						// y is the screen top plus half a spacing; docY stays in document space
						// for the registry intersection test.
						int y = screenY( content, textNode.getLayout().top, regionalEdits ) + lineSpacing / 2;
						int docY = textNode.getLayout().top + content.zoom;
						int fillHeight = font.getHeight() + 3;
						g.setFont( font );
						
						// 多行文本按每行记录的位置绘制
						if ( textNode.rects != null && textNode.rects.size() != 0 ) {
							int size = textNode.rects.size();
							for ( int k = 0; k < size; k++ ) {
								// Each entry is {start, length, x, width} from wrapText, and each
								// line is one font height plus lineSpacing below the previous one.
								int[] line = ( int[] ) textNode.rects.elementAt( k );
								int start = line[0];
								int len = line[1];
								int x = line[2];
								int w = line[3];
								if ( regionalEdits || AppController.getRegistry().intersects( x, docY, w, lineStep ) ) {
									if ( background != -1 ) {
										g.setColor( background );
										g.fillRect( x, y - 1, w, fillHeight );
									}
									if ( highlight != -1 ) {
										g.setColor( highlight );
										g.fillRect( x, y - 1, w, fillHeight );
									}
									g.setColor( textColor );
									g.drawChars( textNode.chars, start, len, x, y, Graphics.TOP | Graphics.LEFT );
									// Underline needs a selectable run, the style's enabled metric
									// and the view's showUnderline setting.
									if ( textNode.selectable && style.metrics.enabled && view.core.config.showUnderline ) {
										g.drawLine( x, fontHeight + y, x + w, fontHeight + y );
									}
								}
								y += lineStep;
								docY += lineStep;
							}
							break;
						}
						
						// A single-line run is drawn from its layout box.
						int length = textNode.chars.length;
						int x = textNode.getLayout().left;
						int w = textNode.getLayout().right - x;
						if ( regionalEdits || AppController.getRegistry().intersects( x, docY, w, lineStep ) ) {
							if ( background != -1 ) {
								g.setColor( background );
								g.fillRect( x, y - 1, w, fillHeight );
							}
							if ( highlight != -1 ) {
								g.setColor( highlight );
								g.fillRect( x, y - 1, w, fillHeight );
							}
							g.setColor( textColor );
							g.drawChars( textNode.chars, 0, length, x, y, Graphics.TOP | Graphics.LEFT );
							if ( textNode.selectable && style.metrics.enabled && view.core.config.showUnderline ) {
								g.drawLine( x, fontHeight + y, x + w, fontHeight + y );
							}
						}
					}
					break;
				}
				// These kinds only change the style's font metrics; nothing is drawn for them, and
				// their children are painted next. With page styles off, style is the node's own
				// StyleRule, so the change stays on the node.
				case -266:
				case 261:
				case 266:
					//big
					style.metrics.setBonusA( ( short ) 100 );
					break;
				case -220:
				case 220:
					//small
					style.metrics.setSeedAndBonusC( 8, ( short )100 );
					break;
				case -111:
				case 111: {
					// Closed select list: only the box with its current title is drawn, and the
					// options are not painted as children; the open popup comes from
					// paintOptionList.
					ElementNode list = ( ElementNode ) node;
					
					if ( g == null || list == null )
						throw new NullPointerException();
					
					BoundsRecord box = new BoundsRecord();
					box.left = list.getLayout().left    + ( content.scrollX + bounds.left );
					box.right = list.getLayout().right  + ( content.scrollX + bounds.left );
					box.top = screenY( content, list.getLayout().top, regionalEdits );
					box.bottom = screenY( content, list.getLayout().bottom, regionalEdits );
				
					// index -1 means unset, so it is filled from depth (the default) on the first
					// paint.
					if ( list.index == -1 ) {
						// On the first paint, scrollTop is reset, so the next option move centres
						// its window.
						list.scrollTop = 0;
						list.index = list.depth;
					}
					
					char[] title = list.getText();
					if ( title != null && title.length > 0 ) {
						Font defaultFont1 = g.getFont();
						g.setFont( Font.getFont( 0, style.metrics.flags, style.metrics.seed ) );
						paintSelectBox( title, ( list.isMarked() && focusVisible && regionalEdits ),
								box.left + 1, box.top + 2, 
								( box.right - box.left - 2 ), ( box.bottom - box.top - 8 ), g );
						g.setFont( defaultFont1 );
					}
					paintChildren = false;
					break;
				}
				case 132:
					// paintBlock draws the title bar and decides by itself whether to paint the
					// children.
					paintBlock( content, g, ( BlockElement ) node, style, clip0, clip1, regionalEdits );
					paintChildren = false;
					break;
				case 138:
					//h6
					style.metrics.setBonusA( ( short ) 100 );
					style.metrics.setSeedAndBonusC( 16, ( short )100 );
					break;
				case 187:
					//h4
					style.metrics.setBonusA( ( short ) 100 );
					style.metrics.setSeedAndBonusC( 8, ( short )100 );
					break;
				case 192:
					//h5
					style.metrics.setBonusA( ( short ) 100 );
					style.metrics.setSeedAndBonusC( 8, ( short )100 );
					break;
				case 197:
					style.metrics.setBonusA( ( short ) 100 );
					style.metrics.setSeedAndBonusC( 0, ( short )100 );
					break;
				case 207: {
					// Horizontal rule: one line across the top of its box, clipped 2 pixels inside
					// the right edge. Its y is used untranslated, whatever the paint mode.
					Element line = ( StringElement ) node;
					if ( g == null || line == null ) {
						throw new NullPointerException();
					}
					BoundsRecord box = new BoundsRecord();

					box.left = line.getLayout().left + ( content.scrollX + this.bounds.left );
					box.right = line.getLayout().right + ( content.scrollX + this.bounds.left );
					box.top = screenY( content, line.getLayout().top, true );
					box.bottom = screenY( content, line.getLayout().bottom, true ); 
					if ( box.right >= this.bounds.right ) {
						box.right = this.bounds.right - 2;
					}

					g.setColor( style.color );

					int state = g.getStrokeStyle();
					g.drawLine( box.left, box.top, box.right, box.top );
					g.setStrokeStyle( state );
					break;
				}
				case 217:
					//h1
					style.metrics.setBonusA( ( short ) 100 );
					style.metrics.setSeedAndBonusC( 0, ( short )100 );
					break;
				case 222:
					//h2
					style.metrics.setBonusA( ( short ) 100 );
					style.metrics.setSeedAndBonusC( 16, ( short )100 );
					break;
				case 227: {
					// Address-input placeholder: a filled bar when marked, then the fixed label at
					// the layout top.
					Element input = ( IntPairRecord ) node;
					
					boolean marked = input.isMarked();
					
					// 地址输入框
					g.setFont( Font.getFont( Font.FACE_SYSTEM, style.metrics.flags, style.metrics.seed ) );
					g.setColor( style.color );
					if ( marked ) {
						g.setColor( ThemePalette.palette[82] );				
						g.fillRect( input.getLayout().left + ( content.scrollX + bounds.left ),    
								screenY( content, input.getLayout().top, true ), 
								input.getLayout().right - input.getLayout().left, 
								input.getLayout().bottom - input.getLayout().top - lineSpacing );
						
						g.setColor( ThemePalette.palette[83] );
					} else {
						g.setColor( ThemePalette.palette[81] );
					}
					
					char[] text = "请输入网址".toCharArray();
					g.drawChars( text, 0, text.length, input.getLayout().left + ( content.scrollX + bounds.left ),
							input.getLayout().top, Graphics.TOP | Graphics.LEFT );
					break;
				}
				case 237:
					//h3
					style.metrics.setBonusA( ( short ) 100 );
					style.metrics.setSeedAndBonusC( 16, ( short )100 );
					break;
				case 438: {
					// Text area: the lines pre-split by layoutElement into div.children are drawn
					// inside the box, clipped to the right edge like the rule.
					PageInfo div = (PageInfo) node;

					if (g == null || div == null)
						throw new NullPointerException();

					BoundsRecord box = new BoundsRecord();

					box.left = div.getLayout().left + (content.scrollX + this.bounds.left);
					box.right = div.getLayout().right + (content.scrollX + this.bounds.left);
					box.top = screenY(content, div.getLayout().top, regionalEdits);
					box.bottom = screenY(content, div.getLayout().bottom, regionalEdits);
					if (box.right >= this.bounds.right) {
						box.right = this.bounds.right - 2;
					}

					Font oldFont = g.getFont();
					g.setFont(Font.getFont(0, style.metrics.flags, style.metrics.seed));

					int x = box.left + 2;
					int y = box.top + lineSpacing / 2;
					int w = box.right - box.left - 4;
					int h = box.bottom - box.top - lineSpacing;
					boolean focused = div.isMarked() && regionalEdits && focusVisible;
					WidgetPainter.drawMultiLineText(div.children, g.getFont(), x, y, w, h, lineSpacing, focused, g);
					if (focused)
						WidgetPainter.drawFocusFrame(x, y, w, h, g);

					g.setFont(oldFont);
					break;
				}
				case 596:
					style.metrics.setBonusB( ( short ) 100 );
					break;
				default:
					break;
			}
			
			if ( paintChildren ) {
				// Children are painted in sibling order, so later siblings draw over earlier ones.
				for ( Element kid = node.firstChild; kid != null; kid = kid.nextSibling ) {
					paintElement( content, g, kid, clip0, clip1, regionalEdits );
				}
			}
		}
	}

	/**
	 * 收集可见区域内的元素，并按其在焦点列表中的位置排序
	 * 
	 */
	public final void buildHitList( XHTMLDocument content, ViewState page, Vector list ) {
		// Builds a ViewState hit list: copies of the nodes visible in the current viewport, each
		// paired with its index in list (the full node table), sorted by that index. Entries
		// without an index are left out, and the current selection is looked up in the result.
		System.currentTimeMillis();
		
		int clip0 = -content.zoom;
		int clip1 = clip0 + viewportHeight;

		int selectedIndex = -1;
		
		Vector itemTable = new Vector();
		// items receives one ItemRef per visible node in tree order; the first one holds the copy
		// of the root.
		Vector items = new Vector( 80, 10 );
		visitCount = 0;
		collectHits( content, items, content.getRootNode(), clip0, clip1, list, null);
		
		if ( items.size() == 0 ) {
			page.element = null;
			return;
		} else {
			page.element = ((ItemRef)items.elementAt(0)).item;
		}
		
		int ndx;
		
		for ( int i = 0; i < items.size(); i++ ) {
			ItemRef item =  ( ItemRef ) items.elementAt( i );
			
			// Inserts by index. Example: existing indexes [2, 5, 9] and a new 6: the scan back
			// passes 9 and stops at 5, so the list becomes [2, 5, 6, 9].
			if ( ( ndx = item.index ) == -1 ) continue;
			
			if ( itemTable.isEmpty() ) {
				itemTable.addElement( item );
			} else {
				ItemRef last =  ( ItemRef ) itemTable.lastElement();
				if ( last.index < ndx ) {
					itemTable.addElement( item );
				} else {
					// 按索引插入到合适位置
					int n = itemTable.size() - 1;
					ItemRef t =   ( ItemRef ) itemTable.elementAt( n );
					while( t.index > ndx && n >= 0 ) {
						if ( n > 0 )
							t =  ( ItemRef ) itemTable.elementAt( --n );
						else
							n--;
					}
					itemTable.insertElementAt( item, n + 1  );
				}
			}
		}
		
		for ( int i = 0; i < itemTable.size(); i++ ) {
			// selectedIndex becomes the position of the entry whose index equals
			// content.currentIndex; -1 means no pending selection.
			if ( ( ( ItemRef ) itemTable.elementAt( i ) ).index == content.currentIndex ) {
				selectedIndex = i;
			}
		}
		
		page.items = itemTable;
		page.selectedIndex = selectedIndex;

		if ( selectedIndex < 0 ) {
			page.pending = null;
			return;
		} else {
			page.pending = (( ItemRef ) itemTable.elementAt( selectedIndex ) ).item;
		}
	}

	private void collectHits(XHTMLDocument content, Vector items,
			Element node, int clip0, int clip1, Vector fullTable, Element parent ) {
		if ( node == null ) return;
		
		visitCount++;
		
		BoundsRecord r = node.getLayout();
		if ( r == null ) return;
		
		boolean visible = (r.top < clip1 && r.bottom > clip0 && r.left < ( -content.scrollX + viewportWidth ) && r.right > -content.scrollX );

		if ( visible ) {
			boolean found = false;
			// Only nodes that are valid or carry text or a key are looked up. The search starts
			// from the last hit because visits follow document order, like the table, and falls
			// back to a full search.
			if ( node != null && ( node.isValid() || node.text != null || node.key != null ) ) {
				int ndx;
				// 先从上次找到的位置向后查找
				if ( ( ndx = fullTable.indexOf( node, lastFoundIndex ) ) != -1 ) {
					lastFoundIndex = ndx;
					found = true;
				} else {
					if ( ( ndx = fullTable.indexOf( node ) ) != -1 ) {
						lastFoundIndex = ndx;
						found = true;
					}
				}
			}
			
			Element clone = node.copy();
			if ( parent != null ) {
				parent.addChild( clone );
			}
			items.addElement(new ItemRef( clone, found ? lastFoundIndex : -1));
			
			for (Element kid = node.firstChild; kid != null; kid = kid.nextSibling) {
				collectHits(content, items, kid, clip0, clip1, fullTable, clone);
			}
		}
	}

	private void paintBlock( XHTMLDocument content, Graphics g, BlockElement node, StyleRule style,
			int clip0, int clip1, boolean regionalEdits ) {
		g.setColor( style.color );
		
		BoundsRecord bB = node.left;
		String title = node.title;
		
		if ( bB != null ) {
			boolean marked = node.isMarked() && focusVisible && regionalEdits;
			boolean expanded = node.visible;
			int x = content.scrollX + bounds.left;
			int y = screenY( content, node.getLayout().top, regionalEdits );
			int width = viewportWidth;
			int height = bB.bottom - bB.top;
			
			// 可折叠块的标题栏
			int textColor = ThemePalette.palette[89];
			// Marked bars use the focus palette; expanded bars end their gradient in palette entry
			// 94.
			int topLine = ThemePalette.palette[198];
			int bottomLine = ThemePalette.palette[199];
			int from = ThemePalette.palette[214];
			int to = ThemePalette.palette[215];
			if ( marked ) {
				textColor = ThemePalette.palette[90];
				bottomLine = ThemePalette.palette[197];
				from = ThemePalette.palette[92];
				to = ThemePalette.palette[93];
			} else if ( expanded ) {
				to = ThemePalette.palette[94];
			}
			
			if ( !marked ) {
				g.setColor( topLine );
				g.drawLine( x, y, x + width - 1, y );
				GfxUtil.drawGradientRect( x, y + 1, width, height - 1, from, to, 1, false, g );
			} else {
				GfxUtil.drawGradientRect( x, y, width, height - 1, from, to, 1, false, g );
			}
			
			if ( !expanded || marked ) {
				g.setColor( bottomLine );
				g.drawLine( x, y + height - 1, x + width - 1, y + height - 1 );
			}
			
			// 展开/折叠箭头
			int arrowY = y + ( height - ( ( Integer ) SplashConfig.values[5] ).intValue() ) / 2;
			// Arrow size comes from the Integer in SplashConfig.values[5]. Expanded draws a
			// downward triangle moved 5 left and 3 down; collapsed draws a rightward one.
			int arrowX = x + width - 17;
			if ( marked ) {
				g.setColor( ThemePalette.palette[88] );
			} else {
				g.setColor( ThemePalette.palette[87] );
			}
			int half = ( ( Integer ) SplashConfig.values[5] ).intValue() / 2;
			if ( expanded ) {
				arrowX -= 5;
				arrowY += 3;
				g.fillTriangle( arrowX, arrowY, arrowX + ( half << 1 ), arrowY, arrowX + half, arrowY + half );
			} else {
				g.fillTriangle( arrowX, arrowY, arrowX + half, arrowY + half, arrowX, arrowY + ( half << 1 ) );
			}
			
			Font font = g.getFont();
			// The title is centred vertically in the bar using the current font height.
			int textTop = ( height - font.getHeight() ) / 2 + 1;
			g.setColor( textColor );
			Fonts.drawString( title, x + 2, y + textTop, Graphics.TOP | Graphics.LEFT, g );
		}
		
		if ( node.visible && !regionalEdits ) {
			// Set while children paint so their text runs skip style backgrounds.
			inBlockLayout = true;

			for ( Element kid = node.firstChild; kid != null; kid = kid.nextSibling ) {
				paintElement( content, g, kid, clip0, clip1, regionalEdits );
			}
			
			inBlockLayout = false;
		}
		
		// Closing line one pixel above the bottom of the full box, across the viewport width; it
		// is left out for a marked, focused, empty block in regional mode.
		if ( node.visible && ( !node.isMarked() || !focusVisible || !regionalEdits || node.firstChild != null ) ) {
			int x = content.scrollX + bounds.left;
			int y = screenY( content, node.getLayout().top, regionalEdits ) + node.right.bottom - node.right.top - 1;
			
			g.setColor( ThemePalette.palette[199] );
			g.drawLine( x, y, x + viewportWidth, y );
		}
	}

	private static void paintSelectBox( char[] chars, boolean focused, int left, int top, int width, int height, Graphics g ) {
		// Draws the closed select box: fill, border, optional focus frame, a 5-pixel down arrow
		// near the right, and the title. The title is shortened one character at a time until it
		// fits the width.
		int saved = g.getColor();
		
		g.setColor( ThemePalette.palette[49] );
		g.fillRect( left, top, width, height );
		GfxUtil.drawBorderedRect( left, top, width, height,
				ThemePalette.palette[50], ThemePalette.palette[49], g );
		
		if ( focused ) {
			WidgetPainter.drawFocusFrame( left, top, width, height, g );
		}
		
		// 下拉箭头
		g.setColor( ThemePalette.palette[1] );
		int ar = 5;
		
		int cx = left + width - 2 * ar - 5;
		int cy = top + 7;
		g.fillTriangle( cx, cy, cx + 2 * ar, cy, cx + ar, cy + ar );
		int count = chars.length;
		Font font = g.getFont();
		
		while ( font.charsWidth( chars, 0, count ) > width ) {
			count--;
		}
		
		g.setColor( ThemePalette.palette[1] );
		g.drawChars( chars, 0, count, left + 2, top, Graphics.TOP | Graphics.LEFT );
		g.setColor( saved );
	}
	
	private static void paintButton( boolean pressed, int x, int y, int w, int h, String value, Graphics g ) {
		// Button: the top and bottom halves get two-colour gradients, and two inset frames follow.
		// Pressed swaps the text and frame colours and adds a focus frame; the label is centred.
		int saved = g.getColor();
		
		int cx0 = h / 2;
		
		int c0 = ThemePalette.palette[37];
		int c1 = ThemePalette.palette[38];
		int c2 = ThemePalette.palette[39];
		int c3 = ThemePalette.palette[40];
		
		int text = ThemePalette.palette[41];
		int s1 = ThemePalette.palette[157];
		int s2 = ThemePalette.palette[159];
		
		if ( pressed ) {
			text = ThemePalette.palette[156];
			s1 = ThemePalette.palette[158];
			s2 = ThemePalette.palette[160];
		}
		
		GfxUtil.drawGradientRect( x + 1, y + 1, w - 2, cx0 - 1, c0, c1, 1, false, g );
		GfxUtil.drawGradientRect( x + 1, y + cx0, w - 2, h - cx0 - 2, c2, c3, 1, false, g );
		
		GfxUtil.drawFrame( x + 2, y + 2, w - 5, h - 5, s2, g );
		GfxUtil.drawFrame( x + 1, y + 1, w - 3, h - 3, s1, g );

		if ( pressed ) {
			WidgetPainter.drawFocusFrame( x, y, w, h, g );
		}
		
		g.setColor( text );
		Fonts.drawString( value, x + w / 2, y + ( h - g.getFont().getHeight() )/2, Graphics.TOP | Graphics.HCENTER, g );
		
		g.setColor( saved );
	}
	
	private void paintFormElement( XHTMLDocument content, Graphics g, ItemRecord node, StyleRule style, boolean regionalEdits ) {
		// Draws one form control from its layout box. Hidden inputs draw nothing. The description
		// is mapped through TagIds.lookup; ids 71, 160, 275, 321, 368, 495 and 515 draw their own
		// widget and return, 226 and 459 fall through to the icon button, and unknown ids leave
		// the labelled block and draw a text field.
		if ( g==null || node==null ) {
			throw new NullPointerException();
		}
		
		if ( node.description != null && node.description.equalsIgnoreCase( "hidden" ) ) {
			return;
		}
		
		g.setColor( style.color );
		
		Font f = Font.getFont( 0, style.metrics.flags, style.metrics.seed );
		g.setFont( f );
		
		BoundsRecord rt = new BoundsRecord();
		rt.left = node.getLayout().left     + ( content.scrollX + bounds.left );
		rt.right = node.getLayout().right   + ( content.scrollX + bounds.left );
		rt.top = screenY( content, node.getLayout().top, regionalEdits );
		// A box shorter than the font height + 4 gets a default-font-height + 4 box instead of its
		// layout bottom.
		if ( node.getLayout().bottom - node.getLayout().top < f.getHeight() + 4 ) {
		    rt.bottom = rt.top + Font.getDefaultFont().getHeight() + 4;
		} else {
			rt.bottom = screenY( content, node.getLayout().bottom, regionalEdits );
		}
		
		if ( rt.right >= bounds.right ) {
			rt.right = bounds.right - 2;
		}
        
		boolean focused = node.isMarked() && regionalEdits && focusVisible;
		textField: {
			if ( node.description != null ) {
				switch ( TagIds.lookup( node.description ) ) {
					case 71:
					case 321:
						paintButton( focused, rt.left + 4, rt.top + 2, rt.right - rt.left - 8, rt.bottom - rt.top - 4, node.label, g );
						return;
					case 160: //file
						// A file control with no label gets a fixed label that is also stored as
						// its prefix; reset gets "reset".
						if ( node.label == null ) {
							node.label = "浏览";
							node.prefix = "浏览";
						}
						paintButton( focused, rt.left + 2, rt.top + 2, rt.right - rt.left - 4, rt.bottom - rt.top - 4, node.label, g );
						return;
					case 226:
						break;
					case 275: //reset
						if ( node.label == null ) {
							node.label = "reset";
						}
						paintButton( focused, rt.left + 2, rt.top + 2, rt.right - rt.left - 4, rt.bottom - rt.top - 4, node.label, g );
						return;
					case 368:
						WidgetPainter.drawCheckbox( focused, node.readOnly, rt.left, rt.top + 2, g );
						return;
					case 459:
						// Id 459 draws a full-width gradient band with two closing lines, only
						// outside regional mode, then falls through to the icon button.
						if ( !regionalEdits ) {
							int top = ThemePalette.palette[193];
							int bottom = ThemePalette.palette[195];
							
							int c2 = ThemePalette.palette[216];
							int c3 = ThemePalette.palette[217];
							
							GfxUtil.drawGradientRect( 0, rt.top, viewportWidth + 2, rt.bottom - rt.top - 2, top, bottom, 1, false, g );
							g.setColor( c2 );
							g.drawLine( 0, rt.bottom - 2, viewportWidth + 2, rt.bottom - 2 );
							g.setColor( c3 );
							g.drawLine( 0, rt.bottom - 1, viewportWidth + 2, rt.bottom - 1 );
						}
						break;
					case 495: {
						// The focus frame here adds the scroll offset to rt, which already
						// includes it.
						if ( focused ) {
							int color = g.getColor();
							g.setColor( ThemePalette.palette[82] );
							g.drawRect( rt.left + ( content.scrollX + bounds.left ) - 2, rt.top + lineSpacing / 2 - 2, rt.right - rt.left + 3,
									rt.bottom - rt.top - lineSpacing + 3 );
							g.setColor( ThemePalette.palette[83] );
							g.drawRect( rt.left + ( content.scrollX + bounds.left ) - 1, rt.top + lineSpacing / 2 - 1, rt.right - rt.left + 1,
									rt.bottom - rt.top - lineSpacing + 1 );
							g.setColor( color );
						}
						Image image;
						if ( node.banner != null ) {
							image = node.banner;
						} else {
							image = node.icon;
						}
						if ( image == null ) {
							return;
						}
						g.drawImage( image, rt.left + ( content.scrollX + bounds.left ), rt.top + lineSpacing / 2, Graphics.TOP | Graphics.LEFT );
						return;
					}
					case 515: //radio
						WidgetPainter.drawOptionIcon( rt.left, rt.top + ( rt.bottom - rt.top - 16 ) / 2, node.readOnly, focused, g );
						return;
					default:
						break textField;
				}
				
				// 带图标的按钮
				String value;
				// The title is used when the label is blank. The box is inset before drawing, and
				// an icon path in extra is loaded once.
				if ( node.title != null && ( node.label == null || node.label.trim().length() == 0 ) ) {
					value = node.title;
				} else {
					value = node.label;
				}
				rt.top += 2;
				rt.right -= 4;
				rt.bottom -= 7;
				if ( node.icon == null && node.extra != null ) {
					node.icon = ImageCache.getImage( node.extra );
				}
				Image image = null;
				// The "mttsearch" and "mtturl" buttons use night icons in theme mode 1, and take
				// their text from SplashConfig.values[3] and [2] when those are set.
				if ( "mttsearch".equals( node.description ) ) {
					if ( ThemePalette.mode != 1 ) {
						image = node.icon;
					} else {
						image = ImageCache.getImage( "/night/n_browser_search.png" );
					}
					value = SplashConfig.values[3] == null ? value : ( String ) SplashConfig.values[3];
				} else if ( "mtturl".equals( node.description ) ) {
					if ( ThemePalette.mode != 1 ) {
						image = node.icon;
					} else {
						image = ImageCache.getImage( "/night/n_browser_url.png" );
					}
					value = SplashConfig.values[2] == null ? value : ( String ) SplashConfig.values[2];
				}
				
				int saved = g.getColor();
				WidgetPainter.drawButton( value, Fonts.font, rt.left + 2, rt.top + 2 + 2, rt.right - rt.left, rt.bottom - rt.top - 4 - 2,
						node.index, focused, true, true, false, focused, image, g );
				g.setColor( saved );
				return;
			}
		}
		
		// 文本输入框
		String value;
		// Shown text is the label, else the prefix, else empty; password fields show one asterisk
		// per character.
		if ( node.label == null ) {
			if ( node.prefix != null && node.prefix.length() > 0 ) {
				value = node.prefix;
			} else {
				value = "";
			}
		} else {
			value = node.label;
		}
		
		if ( value != null ) {
			if ( TextUtils.equalsIgnoreCase( node.description, "password" ) ) {
				int length = value.length();
				value = "";
				for ( int i = 0; i < length; i++ ) {
					value = value + "*";
				}
			}
			int x = rt.left + 2;
			int y = rt.top + lineSpacing;
			int width = rt.right - rt.left - 4;
			int height = rt.bottom - rt.top - lineSpacing;
			
			int ndx = node.index;
			boolean selected = node.isMarked() && regionalEdits && focusVisible;
			
			// The hidden flag is passed as the field's disabled state.
			boolean disabled = node.hidden;
			
			WidgetPainter.drawTextField( value, g.getFont(), x, y, width, height, ndx, selected, selected, false, disabled, null, g );
			
			if ( selected ) {
				WidgetPainter.drawFocusFrame( x, y, width, height, g );
			}
		}
	}

	private static void paintTextLine( char[] chars, boolean focused, int left, int top, int width, int height, Graphics g ) {//option中展开的一行
		// Fills the focused row with the selection colour, then draws the text vertically centred
		// in palette colour 2, or colour 1 when unfocused.
		int saved = g.getColor();
		int h1 = g.getFont().getHeight();
		
		if ( focused ) {
			WidgetPainter.fillSelection( left, top + ( height - h1 - 2 )/2, width, h1 + 2, g );
			g.setColor( ThemePalette.palette[2] );
		} else {
			g.setColor( ThemePalette.palette[1] );
		}
		Fonts.drawChars( chars, 0, chars.length, left + 1, top + ( height - h1 )/2, Graphics.TOP | Graphics.LEFT, g );
		
		g.setColor( saved );
	}
	
	private static void paintFrame( int x, int y, int width, int height, Graphics g ) {
		// Bordered rectangle plus three lines in palette entries 51 to 53 just under the top edge.
		GfxUtil.drawBorderedRect( x, y, width, height,
				ThemePalette.palette[50], ThemePalette.palette[49], g );
		
		g.setColor( ThemePalette.palette[51] );
		g.drawLine( x + 1, y + 1, x + width - 2, y + 1 );
		g.setColor( ThemePalette.palette[52] );
		g.drawLine( x + 1, y + 2, x + width - 2, y + 2 );
		g.setColor( ThemePalette.palette[53] );
		g.drawLine( x + 1, y + 3, x + width - 2, y + 3 );
	}
	
	private static boolean isVisibleElement(Element item) {
		// True only for a non-null element that is not enabled; callers use it to mean skip this
		// element.
		if ( item != null && !item.isEnabled() ) {
			return true;
		} else {
			return false;
		}
	}
	
	private Image getNoFile() {
		// Loaded on first use; a failed load returns null and is tried again on the next call.
		if ( noFileImage == null ) {
			try {
				noFileImage = Image.createImage( "/nofile.png" );
			} catch ( Exception e ) {
				return null;
			}
			
			return noFileImage;
		} else {
			return noFileImage;
		}
	}
	
	private static BlockElement findBlockAncestor(Element item) {
		// Nearest ancestor of kind 132, not counting the item itself; null when there is none.
		if ( item == null ) return null;
		Element current = item.getParent();
		while(current != null && current.getKind() != 132) {
			current = current.getParent();
		}
		
		if ( current != null ) {
			return ( BlockElement ) current;
		} else {
			return null;
		}
	}
	
	/**
	 * 从textOffset开始取一行文字，记录 {起点, 长度, x, 宽度} 到items，返回该行宽度
	 */
	private int wrapText( char[] chars, Font font, int lineSize, int left, int paperWidth, int top, Vector items ) {
		// Each pass tries lineSize characters from textOffset and shrinks by one until they fit
		// between left and paperWidth. A return of 0 means not even one character fits; the caller
		// then starts a new line.
		while ( true ) {
			int count = chars.length;
			
			if ( lineSize == 0 ) return 0;
			
			// Never asks for more characters than remain.
			if ( lineSize > textRemaining ) {
				lineSize = textRemaining;
			}
			
			int lineWidth = font.charsWidth( chars, textOffset, lineSize );
			
			if ( lineWidth <= ( paperWidth - left ) ) {
				// Everything left fits, so it becomes the last line and the text is finished.
				if ( lineSize == textRemaining ) {
					int r[] = { textOffset, lineSize, left, lineWidth };
					textOffset = count;
					items.addElement( r );
					textRemaining = 0;
					return lineWidth;
				}
				
				int end = textOffset + lineSize;
				int availableWidth = lineWidth;
				int i;

				// Extends greedily one character at a time; i stops at the first character that no
				// longer fits, or at the end.
				for ( i = end; i < count && ( availableWidth += font.charWidth( chars[i] ) ) <= ( paperWidth - left ); i++ ) {
				}

				// 不在英文单词中间断行
				int j = i;
				char ch;
				// Breaking inside printable ASCII moves the break back to just after the nearest
				// space or non-ASCII character. Example: "hello world" breaking at the "r" goes
				// back to the space and places "hello ". With no such character, the line breaks
				// mid-word.
				if ( i < count && ( ch = chars[ j ] ) > ' ' && ch < '\u007f' ) {
					for ( int k = j - 1; k > textOffset; k-- ) {
						if ( chars[ k ] <= ' ' || chars[ k ] >= '\u007f' || k < textOffset ) {
							j = k + 1;
							break;
						}
					}
				}
				
				int actualLen = j - textOffset;
				
				if ( actualLen > 0 ) {
					int width = font.charsWidth( chars, textOffset, actualLen );
					// Records {start, length, x, width} for paint and moves the cursor to the
					// break.
					int r[] = { textOffset, actualLen, left, width };
					textOffset = j;
					items.addElement( r );
					textRemaining -= actualLen;
					return width;
				}
				return 0;
			}
			
			lineSize--;
		}
	}
	
	private ByteBuffer layoutTextNode(SegmentedItem node, int clientLeft, int clientRight, Font font, BoundsRecord frame)
	{
		ByteBuffer result = new ByteBuffer();
		BoundsRecord box = new BoundsRecord();
		
		BoundsRecord lineFrame = new BoundsRecord(frame.left, frame.top, frame.right, frame.bottom);
		// Room left on the current line, never negative.
		int width = clientRight - lineFrame.right;
		int fontHeight = font.getHeight();
		
		if (width < 0) {
			width = 0;
		}
		try {
			// Unless locked, text starts on the bottom text line of a taller current line.
			// Example: bottom 60, font 14, spacing 4 gives top 42.
			if ( !node.locked && ( lineFrame.bottom > ( lineFrame.top + fontHeight + lineSpacing ) ) ) {
				lineFrame.top = lineFrame.bottom - fontHeight - lineSpacing;
			}
			
			char[] chars = node.chars;
			
			int count = chars.length;
			textOffset = 0;
			textRemaining = count;
			
			// Empty text gets a 2-pixel-wide box at the pen, and the pen stays on the line.
			if ( count == 0 ) {
				box.left = frame.right;
				box.right = frame.right + 2;
				box.top = frame.top;
				box.bottom = frame.bottom;
				result.endX = box.right;
				result.endY = frame.top;
				node.setLayout( box );
				return result;
			}
			
			// The width of a wide CJK glyph sets a safe starting count per line; wrapText then
			// extends it. Example: 100 pixels free at 12 per glyph gives 8.
			int charWidth = font.charWidth('国');
			int maxPerLine = width/charWidth;
			
			// Only an initial capacity estimate for the line vector.
			int maxLines = ((chars.length)*charWidth)/(clientRight-clientLeft) + 1;
			
			Vector v = new Vector( maxLines, 1 );
			
			if ( maxPerLine == 0 ) {
				maxPerLine = 1;
			}
			// The first piece starts at the pen's x and may be 0 when nothing fits.
			int lineCurrentWidth1 = wrapText( chars, font, maxPerLine, lineFrame.right, clientRight, result.endY, v);
			
			if ( lineCurrentWidth1 == 0 ) {
				// 当前行放不下，从下一行开始
				result.endX = clientLeft;
				box.left = clientLeft;
				box.right = clientLeft;
				result.endY = lineFrame.bottom;
				box.top = lineFrame.bottom;
				box.bottom = lineFrame.bottom;
			} else {
				if ( lineCurrentWidth1 <= 0 ) {
					throw new Exception( "the lineWidth invalide!" );
				}
				// When text remains, the pen's x is set again by the continuation loop; otherwise
				// it ends after the first piece.
				if ( textOffset < count ) {
					result.endX = box.left;
				} else {
					box.left = lineFrame.right;
					result.endX = box.left + lineCurrentWidth1;
				}
				
				// A line bottom of 0 means layout is at the very top, so the next line starts one
				// text line down.
				if ( lineFrame.bottom == 0 ) {
					result.endY = fontHeight + lineSpacing;
				} else {
					result.endY = lineFrame.top + fontHeight + lineSpacing;
				}
				
				box.top = lineFrame.top;
				box.right = lineFrame.right + lineCurrentWidth1;
				// state and mode hold the x where the text begins on its first line and where it
				// ends; mode is moved to the last line's end below.
				box.state = lineFrame.right;
				box.mode = box.right;
			}
			
			// 剩余文字从左边界开始逐行排版
			int lineCount = 0;
			while ( textOffset < count ) {
				// Each continuation line starts at clientLeft with the full client width.
				maxPerLine = ( clientRight - clientLeft )/charWidth;
				if ( maxPerLine == 0 ) {
					maxPerLine = 1;
				}
				lineCurrentWidth1 = wrapText( chars, font, maxPerLine, clientLeft, clientRight, result.endY, v );
				
				lineCount++;
				result.endX  = clientLeft + lineCurrentWidth1;
				result.endY += fontHeight + lineSpacing;
			}
			
			// Undoes the last advance so endY is the top of the last line, and the box bottom is
			// one line below it.
			result.endY -= fontHeight + lineSpacing;
			
			box.bottom = result.endY + fontHeight + lineSpacing;
			
			if ( lineCount > 0 ) {
				box.mode = result.endX;
			}

			// When the first line was empty, box.right was still clientLeft, so a single
			// continuation line sets the right edge from its own width.
			if ( lineCount == 1 && box.right == clientLeft ) {
				box.right = box.left + lineCurrentWidth1;
			}
			
			// One line clears rects, so paint uses the single-run path with the box.
			if ( v.size() == 1 ) {
				node.rects = null;
			} else {
				node.rects = v;
			}
			
			node.setLayout( box );
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	private static Font createFontForStyle() {
		// Page face with the size and style of the default CSS style.
		return Font.getFont( defaultFont.getFace(), StyleRule.defaultStyle().metrics.flags, StyleRule.defaultStyle().metrics.seed );
	}
	
	private void rememberLine( BoundsRecord r ) {
		if ( floatingElements.size() > 0 && lineBottom - lineTop > defaultFont.getHeight() ) {
			for (int i = 0, count = floatingElements.size(); i < count; i++ ) {
				Element node = ( Element ) floatingElements.elementAt( i );
				BoundsRecord box = node.getLayout();
				if ( box.isValid() && box.bottom < lineBottom ) {
					// 对齐到行底部
					box.top += ( lineBottom - box.bottom );
					box.bottom += ( lineBottom - box.bottom );
					node.propagateLayout( box );
				}
			}
		}
		
		lineTop = r.top;
		lineBottom = r.bottom;
		floatingElements.removeAllElements();
	}
	
	private ByteBuffer layoutElement( BoundsRecord frame, int clientLeft, int clientRight, Element node, StyleRule style ) {
		// Places one leaf by kind, sets its box with setLayout, and returns the pen: endX is the
		// next x, endY the top of the line the next element starts on. frame is the caller's copy,
		// so changing it here does not affect the parent.
		BoundsRecord box = new BoundsRecord();
		ByteBuffer result = new ByteBuffer();
		Font font = Font.getFont( 0, style.metrics.flags, style.metrics.seed );
		int fontHeight = font.getHeight();
		
		switch( node.getKind() ) {
			case -665: {
				// A 2-pixel gap before every form control.
				frame.right += 2;
				ItemRecord iNode = ( ItemRecord ) node;
				// Hidden inputs take no space.
				if ( iNode.description != null && iNode.description.equalsIgnoreCase( "hidden" ) ) {
					int right = frame.right;
					box.right = right;
					box.left = right;
					result.endX = right;
					result.endY = box.top = frame.top;
					box.bottom = frame.bottom;
					
					box.state = box.left;
					box.mode = box.right;
					
					node.setLayout( box );
					break;
				}
				if ( iNode.description != null && iNode.description.equalsIgnoreCase( "radio" ) ) {
					// Radio buttons take a 20-pixel square; with too little room they go to
					// clientLeft one text line lower.
					if ( frame.right + 16 + 4 < clientRight ) {
						result.endX = frame.right + 16 + 4;
						result.endY = frame.top;
						box.left = frame.right;
						box.right = box.left + 16 + 4;
						box.top = frame.top;
						box.bottom = frame.top + 16 + 4;
					} else {
						result.endX = clientLeft + 16 + 4;
						result.endY = frame.top + fontHeight + 4;
						box.left = clientLeft;
						box.right = box.left + 16 + 4;
						box.top = result.endY;
						box.bottom = result.endY + 4 + 16;
					}
					
					box.state = box.left;
					box.mode = box.right;
					
					node.setLayout( box );
					break;
				}
				if ( iNode.description != null && iNode.description.equalsIgnoreCase( "submit" ) ) {
					if (iNode.label == null ) {
						iNode.label = "submit";
					}
					char[] label = iNode.label.toCharArray();
					int l  = label.length;
					
					int labelWidth = font.charsWidth( label, 0, l );
					// Submit width is label + 12. When wrapped, it is placed at x 2 instead of
					// clientLeft.
					if ( frame.right + labelWidth + 12 >= clientRight ) {
						result.endX = labelWidth + 12;
						result.endY = frame.top + fontHeight + 4;
						box.left = 2;
						box.right = box.left + labelWidth + 12;
						box.top = frame.bottom;
						box.bottom = frame.bottom + fontHeight + 8;
					} else {
						result.endX = frame.right + labelWidth + 12;
						result.endY = frame.top;
						box.left = frame.right;
						box.right = box.left + labelWidth + 12;
						box.top = frame.top;
						box.bottom = frame.top + fontHeight + 8;
					}
					
					box.state = box.left;
					box.mode = box.right;
					
					node.setLayout( box );
					break;
				}
				if ( iNode.description != null && iNode.description.equalsIgnoreCase( "image" ) ) {
					if ( iNode.icon != null ) {
						int width = iNode.icon.getWidth();
						int height = iNode.icon.getHeight();
						// Scale factors are 8-bit fixed point, 256 meaning 1. Example: 400x100
						// image, 200 pixels free: pw = (200 << 8) / 400 = 128, so the image is
						// scaled to 200x50; if scaling fails, the original size is kept.
						int ph = ( height > viewportHeight ) ? ( ( viewportHeight << 8 ) / height ) : 256;
						int available = clientRight - clientLeft;
						int pw = ( width > available ) ? ( ( available << 8 ) / width ) : 256;
						
						int p = ( ph > pw ) ? pw : ph;
						
						if ( p < 256 ) {
							int scaledHeight = ( height * p ) >> 8;
							int scaledWidth = ( width * p ) >> 8;
							iNode.banner = TextUtils.scaleImage( iNode.icon, scaledWidth, scaledHeight );
							
							if ( iNode.banner != null ) {
								iNode.height = scaledHeight;
								iNode.width = scaledWidth;
							} else {
								iNode.height = height;
								iNode.width = width;
							}
						} else {
							iNode.height = height;
							iNode.width = width;
						}
						
						if ( frame.right + iNode.width > clientRight ) {
							box.left = clientLeft;
							box.top = frame.bottom;
						} else {
							box.left = frame.right;
							box.top = frame.top;
						}
						
						result.endX = box.right = box.left + iNode.width;
						box.bottom = box.top + iNode.height + 4;
						result.endY = box.top;
					} else if ( iNode.enabled ) {
						// enabled with no picture gets an 18x22 placeholder box; otherwise the box
						// is sized for the loading icon or a loading label.
						if ( frame.right + 18 >= clientRight ) {
							box.left = clientLeft;
							box.top = frame.bottom;
							box.right = clientRight;
							box.bottom = box.top + 22;
							result.endX = clientLeft;
							result.endY = box.bottom;
						} else {
							box.left = frame.right;
							result.endY = box.top = frame.top;
							result.endX = box.right = box.left + 18;
							box.bottom = box.top + 22 + 4;
						}
					} else {
						int labelWidth = font.stringWidth( "图片加载中…" );
						int imgHeight = fontHeight;
						
						String uri = "/imgLoading.png";
						if ( ThemePalette.getMode() == 1 ) {
							uri = "/night/n_imgLoading.png";
						}
						Image image = ImageCache.getImage( uri );
						
						if ( image != null ) {
							labelWidth = image.getWidth();
							imgHeight = image.getHeight();
						}
						
						if ( frame.right + labelWidth >= clientRight ) {
							box.left = clientLeft;
							box.top = frame.bottom;
							box.right = labelWidth + 4;
							box.bottom = box.top + imgHeight + 4 + 4;
							result.endX = clientLeft;
							result.endY = box.bottom;
						} else {
							box.left = frame.right;
							result.endY = box.top = frame.top;
							result.endX = box.right = box.left + labelWidth + 4;
							box.bottom = box.top + imgHeight + 4 + 4;
						}
					}
					
					// Controls are never shorter than the current line.
					if ( box.bottom < frame.bottom ) {
						box.bottom = frame.bottom;
					}
					
					node.setLayout( box );
					box.state = box.left;
					box.mode = box.right;
					result.endX += 2;
					break;
				}
				if ( iNode.description != null && iNode.description.equalsIgnoreCase ( "filesubmit" ) ) {
					if ( iNode.label == null ) {
						iNode.label = "浏览";
						iNode.prefix = "浏览";
					}
					char[] label = iNode.label.toCharArray();
					int l  = label.length;
					
					int labelWidth = font.charsWidth( label, 0, l );
					// File and reset buttons are label + 8 wide inline and label + 2 when wrapped
					// to x 2.
					if ( frame.right + labelWidth + 8 >= clientRight ) {
						result.endX = labelWidth + 2;
						result.endY = frame.top + fontHeight + 4;
						box.left = 2;
						box.right = box.left + labelWidth + 2;
						box.top = frame.bottom;
						box.bottom = frame.bottom + fontHeight + 8;
					} else {
						result.endX = frame.right + labelWidth + 8;
						result.endY = frame.top;
						box.left = frame.right;
						box.right = box.left + labelWidth + 8;
						box.top = frame.top;
						box.bottom = frame.top + fontHeight + 8;
					}
					
					box.state = box.left;
					box.mode = box.right;
					
					node.setLayout( box );
					break;
				}
				if ( iNode.description != null && iNode.description.equalsIgnoreCase( "reset" ) ) {
					if ( iNode.label == null ) {
						iNode.label = "reset";
					}
					char[] label = iNode.label.toCharArray();
					int l  = label.length;
					
					int labelWidth = font.charsWidth( label, 0, l );
					if ( frame.right + labelWidth + 8 >= clientRight ) {
						result.endX = labelWidth + 2;
						result.endY = frame.top + fontHeight + 4;
						box.left = 2;
						box.right = box.left + labelWidth + 2;
						box.top = frame.bottom;
						box.bottom = frame.bottom + fontHeight + 8;
					} else {
						result.endX = frame.right + labelWidth + 8;
						result.endY = frame.top;
						box.left = frame.right;
						box.right = box.left + labelWidth + 8;
						box.top = frame.top;
						box.bottom = frame.top + fontHeight + 8;
					}
					
					box.state = box.left;
					box.mode = box.right;
					
					node.setLayout( box );
					break;
				}
				if ( iNode.description != null && iNode.description.equalsIgnoreCase ( "checkbox" ) ) {
					// Checkboxes are 18 wide and 20 tall, placed inline when 20 pixels fit,
					// otherwise at clientLeft below the line.
					if ( frame.right + 16 + 4 < clientRight ) {
						box.left = frame.right;
						result.endX = box.right = box.left + 16 + 2;
						result.endY = box.top = frame.top;
						box.bottom = frame.top + 16 + 4;
						
						box.state = box.left;
						box.mode = box.right;
						
						node.setLayout( box );
						break;
					}
					box.left = clientLeft;
					result.endX = box.right = box.left + 16 + 2;
					result.endY = box.top = frame.bottom;
					box.bottom = result.endY + 16 + 4;
					
					box.state = box.left;
					box.mode = box.right;
					
					node.setLayout( box );
					break;
				}
				if ( iNode.description != null && ( iNode.description.equalsIgnoreCase( "mttsearch" ) || iNode.description.equalsIgnoreCase( "mtturl" ) ) ) {
					if ( iNode.icon == null && iNode.extra != null ) {
						iNode.icon = ImageCache.getImage( iNode.extra );
					}
					// 网址按钮占五分之三宽度，搜索按钮占五分之二
					int iWidth  = ( viewportWidth - 5 - 2 ) / 5;
					// Example: viewport 233 gives (233 - 7) / 5 = 45, so the url button is 135
					// wide and the search button 90.
					int w;
					if ( iNode.description.equalsIgnoreCase( "mtturl" ) ) {
						w = iWidth * 3;
					} else {
						w = iWidth + iWidth;
					}

					if ( frame.right + w > clientRight ) {
						box.left = clientLeft;
						box.top = frame.bottom;
					} else {
						box.left = frame.right;
						box.top = frame.top;
					}
					
					result.endX = box.right = box.left + w;
					box.bottom = box.top + defaultFont.getHeight() + 8 + 2 + 10;
					result.endY = frame.top;
							
					if ( box.bottom < frame.bottom ) {
						box.bottom = frame.bottom;
					}
					
					node.setLayout( box );
					box.state = box.left;
					box.mode = box.right;
					result.endX += 2;
					break;
				}
				
				// 文本输入框
				long size = iNode.timestamp <= 0L ? 8L : iNode.timestamp;
				// A field sized by timestamp characters (8 when unset) of the wide glyph, plus 4;
				// at least the prefix width and at most 80% of the client width. Example: 8 x 12 +
				// 4 = 100.
				int prefixWidth = 0;
				
				if ( iNode.prefix != null && iNode.prefix.length() > 0 ) {
					prefixWidth = font.charsWidth( iNode.prefix.toCharArray(), 0, iNode.prefix.length() );
				}
				
				int labelWidth = ( int ) ( size * font.charWidth('国') + 4L );

				if ( prefixWidth > labelWidth ) {
					labelWidth = prefixWidth;
				}
				
				if ( labelWidth > ( clientRight - clientLeft ) * 80 / 100 ) {
					labelWidth = ( clientRight - clientLeft ) * 80 / 100;
				}
				
				if ( frame.right + labelWidth > clientRight ) {
					box.left = clientLeft;
					box.top = frame.bottom;
				} else {
					box.left = frame.right;
					box.top = frame.top;
				}
				
				result.endX = box.right = box.left + labelWidth + 4;
				box.bottom = box.top + fontHeight + 8;
				result.endY = box.top;
				
				if ( box.bottom < frame.bottom ) {
					box.bottom = frame.bottom;
				}
				
				node.setLayout( box );
				box.state = box.left;
				box.mode = box.right;
				result.endX += 2;
				break;
			}
			case -506:
			case -67:
			case 67:
			case 187:
			case 192:
			case 197:
			case 217:
			case 222:
			case 237:
			case 282:
			case 506: {
				// 换行元素
				result.endX = clientLeft;
				// Line-breaking kinds move the pen to clientLeft at the line bottom and close the
				// line; their box covers the rest of the line, with state and mode set to -1.
				result.endY = frame.bottom;
				
				rememberLine( new BoundsRecord( 0, result.endY, 0, 0 ) );
				
				box.left = frame.right;
				box.right = clientRight;
				box.top = frame.top;
				box.bottom = frame.bottom;
				box.mode = -1;
				box.state = -1;
				
				node.setLayout( box );
				break;
			}
			case -503:
			case 503: {
				// Image kinds: the pen is kept at or right of clientLeft and 2 pixels are added
				// before the image.
				if ( frame.right < clientLeft ) {
					frame.right = clientLeft;
				}
				frame.right += 2;
				GameRecord hi = ( GameRecord ) node;
				
				if ( imagesEnabled ) {
					if ( hi.icon != null ) {
						int iconWidth = hi.icon.getWidth();
						int iconHeight = hi.icon.getHeight();
						int available = clientRight - clientLeft;
						int pw = ( iconWidth > available ) ? ( ( available << 8 ) / iconWidth ) : 256;

						// Only width is limited here, and only images without the visible flag are
						// scaled down; visible images keep their size and get no lineSpacing.
						int p = ( 256 > pw ) ? pw : 256;

						if ( p < 256 && !hi.visible ) {
							int scaledIconHeight = ( iconHeight * p ) >> 8;
							int scaledIconWidth = ( iconWidth * p ) >> 8;
							
							hi.banner = TextUtils.scaleImage( hi.icon, scaledIconWidth, scaledIconHeight );
							if( hi.banner != null ) {
								hi.height = scaledIconHeight;
								hi.width = scaledIconWidth;
							} else {
								hi.height = iconHeight;
								hi.width = iconWidth;
							}
						} else {
							hi.height = iconHeight;
							hi.width = iconWidth;
						}
						
						if( frame.right + hi.width > clientRight ) {
							box.left = clientLeft;
							box.top = frame.bottom;
						} else {
							box.left = frame.right;
							box.top = frame.top;
						}
						
						result.endX = box.right = box.left + hi.width;
						if ( hi.visible ) {
							box.bottom = box.top + hi.height;
						} else {
							box.bottom = box.top + hi.height + lineSpacing;
						}
						result.endY = box.top;
					} else if ( hi.enabled ) {
						if ( frame.right + 18 >= clientRight ) {
							box.left = clientLeft;
							box.top = frame.bottom;
							box.right = clientRight;
							box.bottom = box.top + 22;
							result.endX = clientLeft;
							result.endY = box.bottom;
						} else {
							box.left = frame.right;
							result.endY = box.top = frame.top;
							result.endX = box.right = box.left + 18;
							box.bottom = box.top + 22 + lineSpacing;
						}
					} else {
						int labelWidth = font.stringWidth( "图片加载中…" );
						String uri = "/imgLoading.png";
						if ( ThemePalette.getMode() == 1 ) {
							uri = "/night/n_imgLoading.png";
						}
						Image image = ImageCache.getImage( uri );
						if ( image != null ) {
							labelWidth = image.getWidth();
						}
						
						if ( frame.right + labelWidth >= clientRight ) {
							box.left = clientLeft;
							box.top = frame.bottom;
							box.right = labelWidth + 4;
							box.bottom = box.top + fontHeight + 4 + lineSpacing;
							result.endX = clientLeft;
							result.endY = box.bottom;
						} else {
							box.left = frame.right;
							result.endY = box.top = frame.top;
							result.endX = box.right = box.left + labelWidth + 4;
							box.bottom = box.top + fontHeight + 4 + lineSpacing;
						}
					}
				} else if ( hi.title != null && hi.title.length() != 0 ) {
					// 不显示图片时显示替代文字
					int labelWidth = font.stringWidth( hi.title );
					
					// With images off, the title takes the place of the picture. The overflow test
					// here uses frame.left instead of the pen's x.
					if ( frame.left + labelWidth >= clientRight ) {
						box.left = clientLeft;
						box.top = frame.bottom;
						box.right = labelWidth + 4;
						box.bottom = box.top + fontHeight + 4 + lineSpacing;
						result.endX = clientLeft;
						result.endY = box.bottom;
					} else {
						box.left = frame.right;
						result.endY = box.top = frame.top;
						result.endX = box.right = box.left + labelWidth + 4;
						box.bottom = box.top + fontHeight + lineSpacing + 4;
					}
				} else {
					int right = frame.right;
					box.right = right;
					box.left = right;
					result.endX = right;
					result.endY = box.top = frame.top;
					box.bottom = frame.bottom;
				}
				
				if ( box.bottom < frame.bottom ) {
					box.bottom = frame.bottom;
				}
				node.setLayout( box );
				
				box.state = box.left;
				box.mode = box.right;
				result.endX += 2;
				break;
			}
			case -409: {
				// Text under a parent of kind 270 or 215 is not wrapped; it takes the frame as its
				// box, and the pen does not move.
				if ( node.getParent().getKind() != 270 && node.getParent().getKind() != 215 ) {
					BoundsRecord frame1 = new BoundsRecord(frame.left, frame.top, frame.right, frame.bottom);
					if ( frame1.right < clientLeft ) {
						frame1.right = clientLeft;
					}
					result = layoutTextNode( ( SegmentedItem ) node, clientLeft, clientRight, font, frame1 );
					break;
				}
				node.setLayout( frame );
				result.endX = frame.right;
				result.endY = frame.top;
				break;
			}
			case -111:
			case 111:
				result = layoutOptionList( frame, clientLeft, clientRight, ( ElementNode ) node, style );
				break;
			case 127:
			case 435:
			case 713:
				// These kinds take a full-width, zero-height box at the line bottom and move the
				// pen to the next line.
				box.state = clientLeft;
				box.left = clientLeft;
				box.mode = clientRight;
				box.right = clientRight;
				box.bottom = box.top = frame.bottom;
				result.endX = box.left;
				result.endY = box.bottom;
				node.setLayout( box );
				break;
			case 196: {
				SegmentedItem item = ( SegmentedItem ) node;
				// Kind 196 runs are always made selectable, then laid out like -409 text unless
				// their parent is kind 270.
				item.selectable = true;
				if ( node.getParent().getKind() != 270 ) {
					result = layoutTextNode( ( SegmentedItem ) node, clientLeft, clientRight, font, frame );
					break;
				}
				node.setLayout( frame );
				result.endX = frame.right;
				result.endY = frame.top;
				break;
			}
			case 207: {
				// Rule: a full-width, zero-height box at the line bottom, and the pen moves to the
				// next line.
				result.endX = clientLeft;
				result.endY = frame.bottom;
				
				box.left = clientLeft;
				box.right = clientRight;
				box.bottom = box.top = frame.bottom;
				box.state = box.left;
				box.mode = box.right;
				
				node.setLayout( box );
				break;
			}
			case 227: {
				BoundsRecord r = new BoundsRecord(frame.left, frame.top, frame.right, frame.bottom);
				// Address input starts at x 0 on its own line, with its fixed label's width + 2
				// and lineHeight as height.
				if ( r.right != 0 ) {
					r.right = 0;
					r.top = r.bottom;
					r.bottom += defaultFont.getHeight();
				}
				
				char[] label = "请输入网址".toCharArray();
				int labelWidth = defaultFont.charsWidth( label, 0, label.length );
				BoundsRecord box1 = new BoundsRecord();
				box1.left = 0;
				box1.right = box1.left + labelWidth + 2;
				box1.top = r.top;
				box1.bottom = r.top + lineHeight;
				node.setLayout( box1 );
				
				box1.state = box1.left;
				box1.mode = box1.right;
				
				r.left = 0;
				r.right = 0;
				r.top = box1.bottom;
				r.bottom = box1.bottom + defaultFont.getHeight();
				result.endX = 0;
				result.endY = box1.bottom;
				break;
			}
			case 438: {
				// Text area: a box at clientLeft below the line, scale rows tall and sizeText
				// wide-glyph widths wide (full width when unset). Unparsable values give 1 row and
				// full width.
				frame.right += 2;
				PageInfo div = ( PageInfo ) node;
				box.left = clientLeft;
				box.top = frame.bottom;
				int rows;
				try {
					rows = Integer.parseInt( div.scale );
				} catch (Exception e) {
					rows = 1;
				}
				if ( rows <= 0 ) {
					rows = 1;
				}
				int sizeText;
				try {
					sizeText = Integer.parseInt(div.sizeText);
				} catch (Exception e) {
					sizeText = -1;
				}
				if (sizeText <= 0) {
					box.right = clientRight;
				} else {
					box.right = box.left + defaultFont.charWidth('国') * sizeText;
					if (box.right > clientRight) {
						box.right = clientRight;
					}
				}
				
				box.bottom = frame.bottom + rows * (fontHeight + lineSpacing);
				if ( box.bottom < frame.bottom ) {
					box.bottom = frame.bottom;
				}
				node.setLayout( box );
				
				// 按区域宽度把文字拆分成多行
				String usualString = div.extra;
				// Splits extra into lines with the system small font, 8 pixels narrower than the
				// box. Each line starts at maxPerLine characters, then grows or shrinks to fit,
				// and splitting stops when the next line would pass the box bottom. The lines go
				// to div.children for paint.
				Font smallFont = Font.getFont(0, 0, 8);
				BoundsRecord box2 = div.getLayout();
				int m = smallFont.charWidth('国');
				int textRemain = box2.right - box2.left;
				int maxPerLine = textRemain / m;
				if (maxPerLine == 0) {
					maxPerLine = 1;
				}
				Vector s = null;
				textRemain -= 8;
				if (usualString != null) {
					s = new Vector();
					char[] currentChars = usualString.toCharArray();
					int lineTop = box2.top;
					int start = 0;
					int count;
					
					if (currentChars.length > maxPerLine) {
						count = maxPerLine;
					} else {
					    count = currentChars.length;
					}
					int fontHeight1 = smallFont.getHeight();
					
					while (true) {
						int lineResult = smallFont.charsWidth(currentChars, start, count);
						if (lineResult < textRemain) {
							while ((start + count < currentChars.length) && (smallFont.charsWidth(currentChars, start, count + 1) <= textRemain)) {
								count++;
							}
						} else if (lineResult > textRemain) {
							while (lineResult > textRemain) {
								count--;
								lineResult = smallFont.charsWidth(currentChars, start, count);
							}
						}

						if (lineTop + fontHeight1 + lineSpacing > box2.bottom) {
							break;
						}
						s.addElement(new String(currentChars, start, count));
						lineTop = lineTop + fontHeight1 + lineSpacing;
						start += count;
						
						if (currentChars.length == start) {
							break;
						}
						
						if (currentChars.length > start + maxPerLine) {
							count = maxPerLine;
						} else {
							count = currentChars.length - start;
						}
					}
				}
				div.children = s;
				box.state = box.left;
				box.mode = box.right;
				
				result.endX += 2;
				// The pen moves to the start of the line below the text area.
				result.endX = clientLeft;
				result.endY = box.bottom;
				break;
			}
			default: {
				int right = frame.right;
				// Other leaves get a zero-width box at the pen, with state and mode -1, and the
				// pen does not move.
				box.right = right;
				box.left = right;
				result.endX = right;
				result.endY = box.top = frame.top;
				box.bottom = frame.bottom;
				box.mode = -1;
				box.state = -1;
				
				node.setLayout( box );
				break;
			}
		}
		
		return result;
	}
	
	private ByteBuffer layoutOptionList(BoundsRecord frame, int clientLeft, int clientRight, ElementNode node, StyleRule style) {
		// Sizes a select box from its longest option. It drops children that are neither options
		// (-356) nor groups (343), and gives empty options a 32-slot placeholder text run. Then it
		// sets the box, wrapped to clientLeft when the widest label does not fit on the line, and
		// picks the initial option.
		char[] label;
		int labelWidth;
		
		Font font = Font.getFont(0, style.metrics.flags, style.metrics.seed);
		
		ByteBuffer result = new ByteBuffer( 0, 0 );
		BoundsRecord box = new BoundsRecord();
		box.right = frame.right;
		box.bottom = frame.bottom;
		box.left = frame.left;
		box.top = frame.top;
		
		boolean wrapped = false;
		result.endY = box.bottom;
		
		// 按最长的选项文字计算下拉框宽度
		for( Element child = node.firstChild; child != null; child = child.nextSibling ) {
			// Each label's width is its text plus 8, one wide glyph and 5; one too wide for the
			// rest of the line sets wrapped, and one as wide as the viewport caps the width and
			// stops the scan.
			if ( child.getKind() != -356 && child.getKind() != 343 ) {
				node.removeChild( child );
			} else if ( child.getChildCount() <= 0 ) {
				SegmentedItem iNode = new SegmentedItem();
				iNode.setKind( (short)-409 );
				iNode.chars = new char[32];
				child.addChild( iNode ); 
			} else if ( child.getKind() == -356 ) {
				Element op_iNode = child.firstChild;
			    if ( op_iNode.getKind() == -409 ) {
					box.right = frame.right + 2;
					label = ( ( SegmentedItem ) op_iNode ).chars;
					
					labelWidth = font.charsWidth( label, 0, label.length ) + 8 + font.charWidth('国') + 5;
					
					if ( labelWidth > ( viewportWidth - box.right ) ) {
					    result.endY = box.bottom;

					    if ( labelWidth >= viewportWidth ) {
							result.endX = viewportWidth;
							wrapped = true;
							break;
					    }
					    if ( ( wrapped == true && labelWidth > result.endX ) || wrapped == false ) {
							result.endX = labelWidth;
					    }
					    wrapped = true;
					} else if ( wrapped == false && ( labelWidth > ( result.endX - box.right ) ) ) {
						result.endX = box.right + labelWidth;
						result.endY = box.top;
					} 
				}
			} else if ( child.getKind() == 343 ) {
				// 选项组
			    Element op_group = child.firstChild;
				// Group label width is measured like an option's; a missing label is measured as
				// "disabled".
				LabelItem tag = ((LabelItem) child);
				box.right = frame.right + 2;
				label = null;
				try {
					if (tag.firstText != null){
						label = tag.firstText.toCharArray();
					} else {
						label = "disabled".toCharArray();
					}
				} catch (Exception e){
				}
				
				labelWidth = font.charsWidth( label, 0, label.length ) + 8 + font.charWidth('国') + 5;
				
				if ( labelWidth > ( viewportWidth - box.right ) ) {
					result.endY = box.bottom;
					
					if ( labelWidth >= viewportWidth ) {
						result.endX = viewportWidth;
						wrapped = true;
						break;
					}
					if ( ( wrapped == true && labelWidth > result.endX ) || wrapped == false ) {
						result.endX = labelWidth;
					}
					wrapped = true;
				} else {
					if ( wrapped == true ) { 
						continue;
					}
					
					if ( labelWidth > ( result.endX - box.right ) ) {
						result.endX = box.right + labelWidth;
						result.endY = box.top;
					}
				}
				
				for ( Element op_item = op_group; op_item != null; op_item = op_item.nextSibling ) {
					Element op_iNode = op_item.firstChild;
					if ( op_iNode != null && op_iNode.getKind() == -409 ) {
						box.right = frame.right + 2;
						
						label = ( ( SegmentedItem ) op_iNode ).chars;
						
						labelWidth = font.charsWidth( label, 0, label.length ) + 8 + font.charWidth('国') + 5;
						
						if ( labelWidth > ( viewportWidth - box.right ) ) {
							result.endY = box.bottom;
							
							if ( labelWidth >= viewportWidth ) {
								result.endX = viewportWidth;
								wrapped = true;
								break;
							}
							if ( ( wrapped == true && labelWidth > result.endX ) || wrapped == false ) {
								result.endX = labelWidth;
							}
							wrapped = true;
						} else if ( wrapped == false && ( labelWidth > ( result.endX - box.right ) ) ) {
							result.endX = box.right + labelWidth;
							result.endY = box.top;
						}
					}
				}
		    }
		}

		// The final width adds one wide glyph + 2 for the arrow, is at least 6, and is kept 6
		// inside clientRight but always at least 1.
		if ( wrapped ) {
			box.left = clientLeft;
		} else {
			box.left = frame.right + 2;
		}
		box.top = result.endY;
		box.right = result.endX = result.endX + font.charWidth('国') + 2;
		box.bottom = box.top + font.getHeight() + 4 + lineSpacing;

		if ( box.bottom < frame.bottom ) {
			box.bottom = frame.bottom;
		}
		if ( box.right < box.left + 5 + 1 ) {
			box.right = box.left + 5 + 1;
		}
		if ( box.right >= clientRight ) {
			box.right = (short) (clientRight - 5 - 1);
			if ( box.right < box.left ) {
				box.right = box.left + 1;
			}
		}
		box.state = box.left;
		box.mode = box.right;
		
		node.setLayout( box );
		
		// 根据初始值确定选中项
		int count1 = node.getChildCount();
		// With no selection yet, the option whose value equals the select value is chosen. The last
		// match wins.
		if ( node.index < 0 && node.value != null && node.value.length() > 0 ) {
			// node.index below 0 means nothing is selected yet.
			for ( int i = 0; i < count1; i++ ) {
				Element item = node.getChild( i );
				if ( item.getKind() == -356 ) {
					if ( item.getChildCount() <= 0 ) {
						node.addChild( new SegmentedItem() );
					} else if ( item.getChild(0).getKind() == -409 && node.value.equals( ( ( SettingsRecord ) item ).value ) ) {
						node.index = i;
					}
				}	
			}
		}
		
		// The popup opens with focus on the selected option.
		node.focusIndex = node.index;
		return result;
	}
	
	/**
	 * 为页面的所有节点应用CSS样式
	 *
	 */
	public final void applyStyles( XHTMLDocument content ) {
		// Only used when page styles are in effect. shapes collects distinct StyleRule objects so
		// nodes with equal styles end up sharing one, and it is emptied afterwards.
		if ( content == null || content.isLoadable() ) return;
		
		Vector shapes = null;
		try {
			long time = 0L;
			if (Log.isEnabled()) {
				time = System.currentTimeMillis();
			}
			
			shapes = new Vector();
			buildStyles( content, content.getRootNode(), shapes );
			
			if ( Log.isEnabled() ) {
				long elapsed = System.currentTimeMillis() - time;
				log.debug( "TBrowserGraphics", "cssLayoutHandler",
						new StringBuffer( "CSS layout successed. costTime=" ).append( elapsed ).append( ", url=" ).append( content.url ).toString() );
			}
		} catch (Exception e) {
			if (Log.isEnabled()) {
				log.logException( "TBrowserGraphics", "cssLayoutHandler",
						new StringBuffer( "CSS layout fail.url=" ).append( content.url ).toString(), e );
			}
		} finally {
			if (shapes != null) {
				shapes.removeAllElements();
			}
		}
	}

	/**
	 * 加载CSS和正式的样式
	 */
	private void buildStyles(XHTMLDocument content, Element node, Vector shapes) {
		// Runs the document's style processors on the node, gives an unstyled node a fresh default
		// style, and merges in the parent's style. Heading kinds then get their size metrics
		// adjusted, and the method recurses.
		if ( content.rootBox != null )
			content.rootBox.process( node );
		if ( content.auxBox != null )
			content.auxBox.process( node );
		StyleRule style;
		if ((style = node.style) == null) {
			style = createDefaultStyle();
			node.style = style;
		}
		// The parent's style is merged in where it is more specific than the node's own.
		if ( node.parent != null && node.parent.style != null ) {
			style.mergeFrom( node.parent.style );
		}
			
		// Precedence makes this (has children and not 227 or 438) or is a block, so plain leaves
		// get no heading tweaks and no recursion.
		if (node.getChildCount() > 0 && node.getKind() != 227 && node.getKind() != 438 || node.getKind() == 132) {
			switch ( node.getKind() ) {
				case -266:
				case 261:
				case 266:
					style.metrics.setBonusA( ( short ) 100 );
					break;
				case -220:
				case 220:
					// small
					style.metrics.setSeedAndBonusC( 8, ( short )100 );
					break;
				case 138:
					style.metrics.setBonusA( ( short ) 100 );
					style.metrics.setSeedAndBonusC( 16, ( short )100 );
					break;
				case 187:
					// h4
					style.metrics.setBonusA( ( short ) 100 );
					style.metrics.setSeedAndBonusC( 8, ( short )100 );
					break;
				case 192:
					// h5
					style.metrics.setBonusA( ( short ) 100 );
					style.metrics.setSeedAndBonusC( 8, ( short )100 );
					break;
				case 197:
					style.metrics.setBonusA( ( short ) 100 );
					style.metrics.setSeedAndBonusC( 0, ( short )100 );
					break;
				case 217:
					// h1
					style.metrics.setBonusA( ( short ) 100 );
					style.metrics.setSeedAndBonusC( 0, ( short )100 );
					break;
				case 222:
					// h2
					style.metrics.setBonusA( ( short ) 100 );
					style.metrics.setSeedAndBonusC( 16, ( short )100 );
					break;
				case 237:
					// h3
					style.metrics.setBonusA( ( short ) 100 );
					style.metrics.setSeedAndBonusC( 16, ( short )100 );
					break;
				case 596:
					// the scale of font
					style.metrics.setBonusB( ( short ) 100 );
					break;
				default:
					break;
			}
			
			switch ( node.getKind() ) {
				case -111:
				case 111:
				case 132:
					// Select lists and blocks stop here, so their children keep the styles they
					// already had.
					return;
				default: {
					// Swaps the node's style for an equal one already in shapes, when one exists.
					Object[] result = Element.findOrAddRecord( shapes, node.style );
					if ( result != null ) node.style = ( StyleRule ) result[0];
					
					for ( Element child = node.firstChild; child != null; child = child.nextSibling ) {
						buildStyles( content, child, shapes );
					}
					break;
				}
			}
		}
	}
	
	private ByteBuffer layoutNode( XHTMLDocument proc,
			BoundsRecord frame, int clientLeft, int clientRight,
			Element node ) {
		StyleRule style;

		if ( !useDefaultFont ) {
			if ( ( style =  node.style ) == null ) {
				style = createDefaultStyle();
			}
		} else {
			style = createPageStyle();
		}

		// Hidden nodes get no box, and the pen is returned unchanged.
		if ( style.visibility == 1 ) {
			ByteBuffer fn = new ByteBuffer();
			fn.endX = frame.right;
			fn.endY = frame.top;
			
			return fn;
		}

		try {
			// 记录可获得焦点的元素
			if ( node != null && node.isValid() ) {
				// A valid node is enabled and listed unless its direct parent is a collapsed
				// block. Nodes with text or a key are listed only if already enabled.
				Element parent = node.getParent();
				if ( !( parent instanceof BlockElement ) || ((BlockElement) parent).visible ) {
					node.setEnabled( true );
					proc.nodeList.addElement( node );
				}
			} else if ( ( node.text != null || node.key != null ) && node.isEnabled() ) {
				proc.nodeList.addElement( node );
			}

			BoundsRecord frame1 = new BoundsRecord(frame.left, frame.top, frame.right, frame.bottom);
			ByteBuffer fn = null;
			
			// 叶子节点
			if ( ( node.getChildCount() <= 0 || node.getKind() == 227 || node.getKind() == 438 ) && node.getKind() != 132 ) {
				// A leaf at the start of a line opens a new line using its frame; otherwise the
				// line bottom grows to the last floating element's bottom.
				if ( frame1.right == clientLeft ) {
					rememberLine( frame1 );
				} else if ( floatingElements.size() > 0 ) {
					BoundsRecord line = ( ( Element ) floatingElements.lastElement() ).getLayout();
					lineBottom = lineBottom > line.bottom ? lineBottom : line.bottom;
				}
				
				// 没有样式时继承父节点的样式
				if ( node.style == null && node.parent != null && node.parent.style != null ) {
					// The style is inherited by reference, so later changes to it reach the parent
					// too.
					node.style = node.parent.style;
					style = node.style;
				}
				
				ByteBuffer leaf = layoutElement( frame1, clientLeft, clientRight, node, style );
				layoutChild( node, frame, leaf );
				return leaf;
			}
			
			if ( useDefaultFont ) {
				switch ( node.getKind() ) {
					case -266:
					case 261:
					case 266:
						style.metrics.setBonusA( ( short ) 100 );
						break;
					case -220:
					case 220:
						// small
						style.metrics.setSeedAndBonusC( 8, ( short )100 );
						break;
					case 138:
						style.metrics.setBonusA( ( short ) 100 );
						style.metrics.setSeedAndBonusC( 16, ( short )100 );
						break;
					case 187:
						// h4
						style.metrics.setBonusA( ( short ) 100 );
						style.metrics.setSeedAndBonusC( 8, ( short )100 );
						break;
					case 192:
						// h5
						style.metrics.setBonusA( ( short ) 100 );
						style.metrics.setSeedAndBonusC( 8, ( short )100 );
						break;
					case 197:
						style.metrics.setBonusA( ( short ) 100 );
						style.metrics.setSeedAndBonusC( 0, ( short )100 );
						break;
					case 217:
						// h1
						style.metrics.setBonusA( ( short ) 100 );
						style.metrics.setSeedAndBonusC( 0, ( short )100 );
						break;
					case 222:
						// h2
						style.metrics.setBonusA( ( short ) 100 );
						style.metrics.setSeedAndBonusC( 16, ( short )100 );
						break;
					case 237:
						// h3
						style.metrics.setBonusA( ( short ) 100 );
						style.metrics.setSeedAndBonusC( 16, ( short )100 );
						break;
					case 596:
						// the scale of font
						style.metrics.setBonusB( ( short ) 100 );
						break;
					default:
						break;
				}
			}
			
			// 特殊结构的字体处理
			switch ( node.getKind() ) {
				// Link-like containers mark their direct text runs selectable and give them a
				// colour; kinds ±246 do this only when text5 is set.
				case -591:
				case -411:
					applyFontToChildren( proc, createFontForStyle(), node, style );
					break;
				case -246:
				case 246: {
					Font f = createFontForStyle();
					if ( ( ( TextNode ) node ).text5 != null ) {
						applyFontToChildren( proc, f, node, style );
					}
					break;
				}
				default:
					break;
			}
			
			switch ( node.getKind() ) {
				case -111:
				case 111:
					fn = layoutOptionList( frame1, clientLeft, clientRight, ( ElementNode ) node, style );
					layoutChild( node, frame, fn );
					break;
				case 132: {
					// 可折叠块：标题栏独占一行，子元素排在标题栏下方
					BlockElement div = ( BlockElement ) node;
					// A block always starts its title bar on a new line when the pen is not at x
					// 0.
					BoundsRecord frame2 = new BoundsRecord(frame1.left, frame1.top, frame1.right, frame1.bottom);

					ByteBuffer blockResult = new ByteBuffer();
					if ( frame2.right != 0 ) {
						frame2.right = 0;
						frame2.top = frame2.bottom;
						frame2.bottom += defaultFont.getHeight();
					}
					
					if ( div.icon == null && div.tag != null ) {
						// tag is read as an image path with a leading slash added when missing;
						// for the four named subtitles, the focused icon is also loaded ahead of
						// use.
						String path;
						if ( !div.tag.startsWith( "/" ) ) {
							path = new StringBuffer( "/" ).append( div.tag ).toString();
						} else {
							path = div.tag;
						}
						div.icon = ImageCache.getImage( path );
						// 预加载焦点状态的图标
						if ( "mttfavorite".equals( div.subtitle ) ) {
							ImageCache.getImage( "/icon_often_f.png" );
						} else if ( "mttphone".equals( div.subtitle ) ) {
                            ImageCache.getImage( "/icon_site_f.png" );
						} else if ( "mttsort".equals( div.subtitle ) ) {
                            ImageCache.getImage( "/icon_catalog_f.png" );
						} else if ( "mtthistory".equals( div.subtitle ) ) {
                            ImageCache.getImage( "/icon_history_f.png" );
						}
					}
					
					BoundsRecord box = new BoundsRecord();
					box.left = 0;
					// The title bar spans the drawing area plus 2. Its height is lineHeight plus
					// two spacings in layout 1, or one spacing in layout 0; it is at least
					// lineHeight, and exactly lineHeight with an empty subtitle.
					box.right = box.left + this.bounds.right - this.bounds.left + 2;
					box.top = frame2.top;
					
					if ( SplashConfig.getLayout() == 1 ) {
					    box.bottom = frame2.top + lineHeight + 2 * lineSpacing;
					} else if ( SplashConfig.getLayout() == 0 ) {
					    box.bottom = frame2.top + lineHeight + lineSpacing;
					}
					
					if ( box.bottom < box.top + lineHeight || div.subtitle.length() <= 0 ) {
						box.bottom = box.top + lineHeight;
					}
					
					BoundsRecord titleBounds = new BoundsRecord(box.left, box.top, box.right, box.bottom);
					// left keeps the title box, right the full box, and order the body height;
					// visible chooses which one becomes the layout, so collapsing needs no new
					// layout.
					div.left = titleBounds;
					div.left.state = titleBounds.left;
					div.left.mode = titleBounds.right;

					// Children start at clientLeft just below the title bar.
					frame2.left = clientLeft;
					frame2.right = clientLeft;
					frame2.top = box.bottom;
					frame2.bottom = box.bottom + defaultFont.getHeight();
					
					for ( Element p = div.firstChild; p != null; p = p.nextSibling ) {
						blockResult = layoutNode( proc, frame2, clientLeft, clientRight, p );
						if ( p.getLayout() != null ) {
							box = unionBounds( box, p.getLayout() );
							frame2.right = blockResult.endX;
							frame2.top = blockResult.endY;
							frame2.bottom = p.getLayout().bottom;
						}
					}
					
					// 2 extra pixels below the last child.
					box.bottom += 2;
					
					div.right = box;
					div.order = div.right.bottom - div.left.bottom;
					if ( div.visible ) {
						div.setLayout( div.right );
					} else {
						div.setLayout( div.left );
					}

					// The pen goes to clientLeft under whichever box is current.
					blockResult.endX = clientLeft;
					blockResult.endY = div.getLayout().bottom;
					fn = blockResult;
					break;
				}
				default: {
					BoundsRecord box = new BoundsRecord( 65535, 65535, 0, 0 );
					
					// 块级元素从新的一行开始
					if ( ( node.getKind() == -506 || node.getKind() == 506 || node.getKind() == 237 || node.getKind() == 222
							|| node.getKind() == 217 || node.getKind() == 197 || node.getKind() == 192 || node.getKind() == 187
							|| node.getKind() == 713 || node.getKind() == 435 || node.getKind() == 127 || node.getKind() == 282 )
							&& frame1.right > 5 ) {
						// These kinds start on a new line when the pen is beyond x 5, the left
						// margin.
						frame1.right = 5;
						rememberLine( new BoundsRecord( 0, frame1.bottom, 0, 0 ) );
						frame1.top = frame1.bottom;
						frame1.bottom += defaultFont.getHeight();
					}
					
					// Each child continues from the pen its previous sibling returned, and the
					// container's box is the union of its children's boxes.
					for( Element child = node.firstChild; child != null; child = child.nextSibling ) {
						fn = layoutNode( proc, frame1, clientLeft, clientRight, child );
						
						if ( child.getLayout() != null ) {
							box = unionBounds( box, child.getLayout() );
							
					        frame1.right = fn.endX;
							frame1.top = fn.endY;
							
							if ( child.getLayout() != null ) {
								frame1.bottom = child.getLayout().bottom;
							}
						}
					}
					
					// marquee 占满整行
					if ( node.getKind() == 713 || node.getKind() == 435 || node.getKind() == 127 ) {
						// These kinds stretch to 7 pixels inside clientRight.
						int adjustment = clientRight - 2 - 5;
						
						if ( box.right < adjustment ) {
							box.right = adjustment;
							box.mode = adjustment;
						}
					}
					
					// 块级元素结束后换行
					if ( ( node.getKind() == -506 || node.getKind() == 506 || node.getKind() == 237 || node.getKind() == 222
							|| node.getKind() == 217 || node.getKind() == 197 || node.getKind() == 192 || node.getKind() == 187
							|| node.getKind() == 713 || node.getKind() == 435 || node.getKind() == 127 )
							&& fn.endX != clientLeft ) {
						// The same kinds, except 282, move the pen to a new line after their
						// content, unless it is already at clientLeft.
						fn.endX = clientLeft;
						fn.endY = box.bottom;
						rememberLine( new BoundsRecord( 0, fn.endY, 0, 0 ) );
					}
					
					// Focusable containers are widened by 4 pixels, and the pen moves with them.
					if ( node != null && node.isValid() ) {
						box.right += 4;
						box.mode += 4;
						fn.endX += 4;
					}
					
					node.setLayout( box );
					break;
				}
			}
			
			// Returns an empty pen rather than null when no branch set one.
			if ( fn == null ) {
				fn = new ByteBuffer();
			}
			
			return fn;
		} catch ( Exception e ) {
			e.printStackTrace();
			return null;
		}
	}
	
	private static StyleRule createDefaultStyle() {
		// A fresh plain style at size 8 with a new background record; each call returns a new
		// object, so changes stay local.
		StyleRule resource;
		resource = new StyleRule();
		resource.background = new StyleRecord();
		resource.metrics.seed = 8;
		resource.metrics.flags = Font.STYLE_PLAIN;

		return resource;
	}
	
	private StyleRule createPageStyle() {
		// Fresh page style at fontSize with a reset background; a new one is made for every node,
		// so metric tweaks on it do not persist.
		StyleRule resource;
		
		resource = new StyleRule();
		resource.background = new StyleRecord();
		resource.background.reset();
		resource.metrics.flags = Font.STYLE_PLAIN;
		resource.metrics.seed = fontSize;
		
		return resource;
	}

	private void applyFontToChildren( XHTMLDocument content , Font defaultFont, Element node , StyleRule style ) {
		// Walks direct children. Text runs become selectable and take the style colour when its
		// priority is above 0, otherwise palette entry 81. Other children recurse with their own
		// style, the default style, or the page style.
		Element kid;
		if ( node == null ) return;
		for ( kid = node.firstChild; kid != null; kid = kid.nextSibling ) {
			StyleRule s;
			switch( kid.getKind() ) {
				case -409:
					if( style.priority > 0 ) {
						( ( SegmentedItem ) kid ).selectable = true;
						( ( SegmentedItem ) kid ).mode = style.color;
						break;
					}
					( ( SegmentedItem ) kid ).selectable = true;
					( ( SegmentedItem ) kid ).mode = ThemePalette.palette[81];
					break;
				default:
					if ( !useDefaultFont ) {
						if ( ( s = kid.style ) == null ) {
							s = StyleRule.defaultStyle();
						}
					} else {
						s = StyleRule.withDisplay(fontSize);
					}
		
					applyFontToChildren( content, defaultFont , kid , s );
					break;
			}
		}
	}

	public static Font getDefaultFont() {
		return BrowserGraphics.defaultFont;
	}

	public final int getViewportWidth() {
		return viewportWidth;
	}

	public final void setLineHeight( short height ) {
		// height is the extra spacing added to the page font's height.
		lineHeight = ( short ) ( defaultFont.getHeight() + height );
	}

	// 绘制当前获得焦点的元素
	final void paintPageTop( XHTMLDocument content, Graphics g ) {
		// Repaints only the focused element over the page in regional mode, so its highlight is
		// drawn; the clip range covers the whole page.
		if ( content == null || !content.ready || content.currentNode == null
			|| !content.currentNode.isMarked()) return;
		
		// Saves the size so the face and style change but the caller's font size comes back
		// afterwards.
		int size = g.getFont().getSize();
		
		int oldColor = g.getColor();
		
		g.setFont( Font.getFont( g.getFont().getFace(), g.getFont().getStyle(),
				fontSize ) );
		
		int top = content.zoom + bounds.top -1;
		// Shifting by zoom + bounds.top - 1 lets screenY use layout y directly.
		g.translate( 0, top );
		
		paintElement( content, g, content.currentNode, 0, content.mode, true );
		
		g.translate( 0, -top );
		g.setColor( oldColor );
		g.setFont( Font.getFont( g.getFont().getFace(), g.getFont().getStyle(), size ) );
	}
	
	final void paintSelectedHit( ViewState page, Graphics g ) {
		// Hit-list version of paintPageTop. The pending item is marked first so it paints as
		// focused, and page.level bounds the clip range.
		if ( page == null || page.pending == null ) return;
		
		if ( !page.pending.isMarked() ) {
			page.pending.setMarked( true );
		}
		int size = g.getFont().getSize();
		int c = g.getColor();
		g.setFont( Font.getFont( g.getFont().getFace(), g.getFont().getStyle(), fontSize ) );
		int top = page.count + bounds.top - 1;
		
		g.translate( 0, top );
		
		paintElement( new XHTMLDocument( page.count ), g, page.pending, 0, page.level, true );
		g.translate( 0, -top );
		g.setColor( c );
		g.setFont( Font.getFont( g.getFont().getFace(), g.getFont().getStyle(), size ) );
	}
}
