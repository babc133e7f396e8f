/*
 * Draws a framed text box above a given bottom edge, wraps its text into lines on demand, scrolls
 * it and forwards soft-key presses to a Callback. show or setText stores the text, and the next
 * paint wraps it to the screen width and calls paintList. paintList dims the screen once, then
 * draws the frame, the visible rows and, when the rows overflow, a scrollbar. handleKey moves
 * scrollTop, calls the listener's onStart, onUpdate or onFinish, and turns taps on the bottom bar
 * into synthesized key events. The visible flag is static, so isVisible reports whichever panel
 * was last shown or reset.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ListPanel2 
{
    /**
     * Wrapped lines as char arrays; null means the pending text has not been wrapped yet.
     */
    private Vector lines = null;
    private final Font font;
    private final int fontHeight;
    /**
     * One row is the font height plus two pixels of spacing.
     */
    private final int rowHeight;
    private MainScreen host;
    private Callback listener;
    private int selectedIndex = -1;
    private String title;
    private String subtitle;
    private int scrollTop = 0;
    /**
     * Number of rows shown at once; it also decides when the scrollbar appears and how far
     * scrollTop can advance.
     */
    private int visibleRows = 3;
    private static boolean visible = false;
    /**
     * Text waiting to be wrapped on the next paint; cleared once it has been wrapped.
     */
    private String pendingText = null;
    /**
     * Set after the dim overlay is drawn, so the overlay is drawn only once per show or
     * invalidateBackground.
     */
    private boolean backgroundPainted = false;
    /**
     * Shared counter behind nextId; the first id handed out is 0.
     */
    private static int idCounter = 0;
    private boolean drawBackground = true;
    /**
     * Left third of the bottom bar; moreArea is the right third.
     */
    private Rect closeArea;
    private Rect moreArea;

    public static final int nextId()
    {
        return idCounter++;
    }

    /**
     * The tap areas are laid out from the host viewport moved to the origin. Each is one third of
     * the width and WidgetPainter.barHeight tall, at the bottom. For a width of 240, buttonWidth
     * is 80, closeArea spans x 0 to 80 and moreArea, shifted by two widths, spans x 160 to 240.
     */
    public ListPanel2(MainScreen host)
    {
        this.font = Fonts.listFont;
        this.fontHeight = this.font.getHeight();
        this.rowHeight = this.fontHeight + 2;
        this.closeArea = new Rect();
        this.moreArea = new Rect();
        this.host = host;
        Rect bounds = host.host.getViewport();
        Rect panelRect = new Rect(bounds);
        panelRect.y = 0;
        panelRect.x = 0;
        int buttonWidth = panelRect.width / 3;
        this.closeArea.set(0, panelRect.y + panelRect.height - WidgetPainter.barHeight, buttonWidth, WidgetPainter.barHeight);
        this.moreArea.set(this.closeArea);
        this.moreArea.x += buttonWidth + buttonWidth;
    }

    /**
     * panelTop is the lower edge of the box, which is drawn upward from it.
     */
    private void paintList(int panelTop, Graphics graphics)
    {
        if (!this.backgroundPainted && this.drawBackground)
        {
            GfxUtil.drawDimOverlay(graphics, 0, 0, this.host.host.getWidth(), this.host.host.getHeight() - WidgetPainter.barHeight);
            this.backgroundPainted = true;
        }

        int totalLines = (this.lines == null) ? 0 : this.lines.size();
        int maxVisible = this.visibleRows;
        int panelWidth = this.host.host.getWidth();
        int panelLeft = 0;
        // The height fits visibleRows rows plus 8 pixels of frame: with a 14-pixel font, rowHeight
        // is 16 and the box is 56 tall, with its top 56 pixels above panelTop.
        int panelHeight = maxVisible * this.rowHeight + 8;
        int panelTop2 = panelTop - panelHeight;
        // Fills the box, then draws the inner bevel lines, then the outer outline, whose top and
        // bottom rows leave out the corner pixels.
        graphics.setColor(4079166);
        graphics.fillRect(panelLeft, panelTop2 + 2, panelWidth, panelHeight);
        graphics.setColor(6118749);
        graphics.drawLine(panelLeft + 1, panelTop2 + 2, panelLeft + 1, panelTop2 + panelHeight - 2);
        graphics.drawLine(panelLeft + 2, panelTop2 + 1, panelLeft + panelWidth - 3, panelTop2 + 1);
        graphics.setColor(4079166);
        graphics.drawLine(panelLeft + panelWidth - 2, panelTop2 + 2, panelLeft + panelWidth - 2, panelTop2 + panelHeight - 2);
        graphics.drawLine(panelLeft + 1, panelTop2 + panelHeight - 2, panelLeft + panelWidth - 2, panelTop2 + panelHeight - 2);
        graphics.setColor(0);
        graphics.drawLine(panelLeft, panelTop2 + 1, panelLeft, panelTop2 + panelHeight - 1);
        graphics.drawLine(panelLeft + panelWidth - 1, panelTop2 + 1, panelLeft + panelWidth - 1, panelTop2 + panelHeight - 1);
        graphics.drawLine(panelLeft + 1, panelTop2, panelLeft + panelWidth - 2, panelTop2);
        graphics.drawLine(panelLeft, panelTop2 + panelHeight - 1, panelLeft + panelWidth - 1, panelTop2 + panelHeight - 1);
        graphics.drawLine(panelLeft + 1, panelTop2 + 1, panelLeft + 1, panelTop2 + 1);
        graphics.drawLine(panelLeft + panelWidth - 2, panelTop2 + 1, panelLeft + panelWidth - 2, panelTop2 + 1);
        graphics.setColor(ThemePalette.palette[72]);
        // Rows are centred vertically: with three of three rows shown, the top margin is (56 - 48)
        // / 2 = 4.
        int y = panelTop2 + (panelHeight - Math.min(this.visibleRows, totalLines) * this.rowHeight) / 2;
        int x;

        // A single line is centred horizontally; several lines start 12 pixels in.
        if (totalLines == 1)
        {
            // Reads element 0, the only line.
            char[] lineData = (char[])this.lines.elementAt(0);
            x = panelLeft + (panelWidth - this.font.charsWidth(lineData, 0, lineData.length)) / 2;
        }
        else
        {
            x = panelLeft + 12;
        }

        // Only rows scrollTop to scrollTop + visibleRows - 1 are drawn, each one rowHeight below
        // the last.
        for (int i = this.scrollTop; i < this.scrollTop + maxVisible && i < totalLines; i++)
        {
            char[] lineData = (char[])this.lines.elementAt(i);
            Fonts.drawChars(lineData, 0, lineData.length, x, y + (i - this.scrollTop) * this.rowHeight, 20, graphics);
        }

        if (totalLines > this.visibleRows)
        {
            int start = this.scrollTop;
            // elements counts the scroll positions: 10 lines with 3 visible give 8, so scrollTop
            // runs from 0 to 7.
            int elements = totalLines - this.visibleRows + 1;
            int trackLength = panelHeight - 8;
            int trackTop = panelTop2 + 4;
            int trackX = panelLeft + panelWidth - 12 + 3;

            // Guards the division below: elements - 1 must be non-zero and scrollTop must be in
            // range.
            if (start >= 0 && start <= elements - 1 && elements != 1)
            {
                graphics.setColor(ThemePalette.palette[65]);
                graphics.fillRect(trackX, trackTop, 4, trackLength);

                int thumbLength;

                // The thumb length is the track divided by the positions, clamped to 8..12 pixels;
                // a 48-pixel track over 8 positions gives 6, which is raised to 8.
                if ((thumbLength = trackLength / elements) < 8)
                {
                    thumbLength = 8;
                }
                else if (thumbLength > 12)
                {
                    thumbLength = 12;
                }

                // The thumb moves linearly: at scrollTop 7 of 8 positions it sits (48 - 8) * 7 / 7
                // = 40 pixels down, at the end of the track.
                int thumbTop = trackTop + (trackLength - thumbLength) * start / (elements - 1);
                graphics.setColor(ThemePalette.palette[66]);
                graphics.fillRect(trackX, thumbTop, 4, thumbLength);
                graphics.setColor(ThemePalette.palette[67]);
                graphics.drawRect(trackX, thumbTop, 3, thumbLength - 1);
            }
        }
    }

    /**
     * bottom is passed to paintList as the box's lower edge, and the font is restored to
     * Fonts.defaultFont afterwards.
     */
    public final void paint(int bottom, Graphics graphics)
    {
        graphics.setFont(this.font);

        // Wrapping happens here rather than in setText, so it uses the font and host width at
        // paint time.
        if (this.pendingText != null && this.lines == null)
        {
            String text;
            if ((text = this.pendingText) == null)
            {
                this.lines = new Vector();
            }
            else
            {
                // Leaves 12 pixels of margin on each side of the text.
                Vector lines = CommonUtil.wrapText(text, this.font, this.host.host.getWidth() - 24);
                int linesCount = lines.size();
                int visibleRows;
                if (linesCount > (visibleRows = this.visibleRows))
                {
                    // too many lines: wrap again leaving room for the scrollbar
                    lines.removeAllElements();
                    // The rewrap is 4 pixels narrower, matching the 4-pixel scrollbar, and its
                    // line count is used as it comes out.
                    lines = CommonUtil.wrapText(this.pendingText, this.font, this.host.host.getWidth() - 24 - 4);
                }
                this.lines = lines;
                this.pendingText = null;
            }
        }
        this.paintList(bottom, graphics);
        graphics.setFont(Fonts.defaultFont);
    }

    public final void handleKey(MessageEvent event)
    {
        switch (event.getEType())
        {
            case 0x101:
                int keyCode = event.wParam;
                int gameAction = this.host.host.getGameAction(keyCode);

                // Action 1 scrolls up and stops at the first row. Action 6 scrolls down until the
                // last line sits in the bottom row, so scrollTop stays within 0..total -
                // visibleRows.
                if (gameAction == 1)
                {
                    if (this.scrollTop > 0)
                    {
                        this.scrollTop--;
                    }
                }
                else if (gameAction == 6)
                {
                    int totalLines = (this.lines == null) ? 0 : this.lines.size();

                    if (this.scrollTop + this.visibleRows < totalLines)
                    {
                        this.scrollTop++;
                    }
                }

                // The listener is notified after scrolling, for the same key; the left and right
                // soft keys are matched before game action 8.
                if (this.listener != null)
                {
                    if (this.host.host.matchesLeft(keyCode))
                    {
                        this.listener.onStart(this);
                    }
                    else if (this.host.host.matchesRight(keyCode))
                    {
                        this.listener.onUpdate(this);
                    }
                    else if (gameAction == 8)
                    {
                        this.listener.onFinish(this);
                    }
                }
                return;
            // Events 0x104, 0x105 and 0x106 are all absorbed; only 0x104 at or below the bar's top
            // edge is acted on.
            case 0x104:
            case 0x105:
            case 0x106:
                // a tap on the bottom bar acts as the matching soft key
                if (event.getEType() == 0x104 && event.lParam >= this.closeArea.y)
                {
                    if (this.closeArea.contains(event.wParam, event.lParam))
                    {
                        // 257 is 0x101, so the synthesized event re-enters the key branch above,
                        // with the wParam set here as its key code.
                        MessageEvent keyEvent = new MessageEvent(257);
                        keyEvent.wParam = -6;
                        this.handleKey(keyEvent);
                        return;
                    }

                    if (this.moreArea.contains(event.wParam, event.lParam))
                    {
                        MessageEvent keyEvent = new MessageEvent(257);
                        keyEvent.wParam = -7;
                        this.handleKey(keyEvent);
                    }
                }
                return;
            default:
                return;
        }
    }

    /**
     * Drops the old lines and scroll position so the next paint rewraps from the top.
     */
    public final void setText(String message)
    {
        this.pendingText = message;
        this.lines = null;
        this.scrollTop = 0;
    }

    /**
     * Stores the listener and text, takes selectedIndex from the caption argument, and clears
     * backgroundPainted so the next paint dims the screen again.
     */
    public final void show(String initialText, String header, String label, int selectionIndex, int caption, Callback message, boolean backgroundEnabled)
    {
        this.listener = message;
        this.setText(initialText);
        this.title = header;
        this.subtitle = label;
        this.selectedIndex = caption;
        this.backgroundPainted = false;
        visible = true;
        this.drawBackground = true;
    }

    /**
     * Shows the panel with no text, so lines stay null and nothing is drawn inside the box; action
     * becomes the selected index.
     */
    public final void showNoText(int dummy, int action, Callback listener)
    {
        this.show(null, null, null, dummy, action, listener, true);
    }

    /**
     * Returns the panel to its hidden state; title and subtitle are left as they were.
     */
    public final void reset()
    {
        this.selectedIndex = -1;
        this.lines = null;
        this.listener = null;
        visible = false;
        this.pendingText = null;
        this.scrollTop = 0;
        this.drawBackground = true;
    }

    public final void setTitle(String title)
    {
        this.title = title;
    }

    public final void setSubtitle(String subtitle)
    {
        this.subtitle = subtitle;
    }

    public final int getSelectedIndex()
    {
        return this.selectedIndex;
    }

    /**
     * A null title is reported as an empty string; getSubtitle does the same.
     */
    public final String getTitle()
    {
        if (this.title == null)
        {
            return "";
        }
        else
        {
            return this.title;
        }
    }

    public final String getSubtitle()
    {
        if (this.subtitle == null)
        {
            return "";
        }
        else
        {
            return this.subtitle;
        }
    }

    public static boolean isVisible()
    {
        return visible;
    }

    /**
     * Makes the next paint draw the dim overlay again.
     */
    public final void invalidateBackground(boolean flush)
    {
        this.backgroundPainted = false;
    }
}
