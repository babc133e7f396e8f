package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A list of strings with one selected row, painted inside its owner screen. UP and DOWN move the
 * selection, wrap at both ends and scroll the rows so the selection stays visible.
 */
public final class ScrollList {
    private Vector items = new Vector();
    private int width;
    private int height;
    private int visibleRows;
    private int selected = 0;
    private int topIndex = 0;

    /**
     * The owner is not stored.
     */
    public ScrollList(Object owner, int width, int height) {
        this.width = width;
        setHeight(height);
    }

    public final void setHeight(int height) {
        this.height = height;
        // Whole rows only: with rowHeight 20, a height of 70 gives 3 visible rows.
        this.visibleRows = height / WidgetPainter.rowHeight;
    }

    public final void addItem(String item) {
        items.addElement(item);
    }

    /**
     * Neither adding nor inserting moves the selection or the scroll position.
     */
    public final void insertItem(String item, int index) {
        items.insertElementAt(item, index);
    }

    public final void removeItem(int index) {
        items.removeElementAt(index);
        // Pulls the rows down when the end of the list would leave empty rows at the bottom.
        if (topIndex + visibleRows > items.size()) {
            topIndex = Math.max(0, items.size() - visibleRows);
        }
        // Re-clamps the selection, which may now lie past the last row.
        select(selected);
    }

    public final void clear() {
        items.removeAllElements();
        selected = 0;
        topIndex = 0;
    }

    /**
     * Clamps the index to the list and scrolls it into view.
     */
    public final void select(int index) {
        // On an empty list the first check gives -1 and the second gives 0.
        if (index > items.size() - 1) {
            index = items.size() - 1;
        }
        if (index < 0) {
            index = 0;
        }
        selected = index;
        if (topIndex > selected) {
            topIndex = selected;
        } else if (selected > topIndex + visibleRows - 1) {
            topIndex = selected - visibleRows + 1;
        }
    }

    public final int getSelected() {
        return selected;
    }

    public final void handleKey(int key, int action) {
        // Canvas game actions: UP is 1 and DOWN is 6. Other actions are ignored.
        if (action == 1) { // up
            select(selected > 0 ? selected - 1 : items.size() - 1);
        } else if (action == 6) { // down
            select(selected < items.size() - 1 ? selected + 1 : 0);
        }
    }

    public final void paint(int x, int y, Graphics g) {
        int rowHeight = WidgetPainter.rowHeight;
        // The last 6 pixels of the width are kept for the scroll bar.
        int rowWidth = width - 6;
        g.setFont(Fonts.defaultFont);
        // Draws at most visibleRows rows from topIndex, and fewer at the end of the list.
        for (int i = 0; i < visibleRows && i + topIndex < items.size(); i++) {
            if (i + topIndex == selected) {
                WidgetPainter.fillSelection(x, y + rowHeight * i, rowWidth, rowHeight - 1, g);
                g.setColor(ThemePalette.palette[2]);
            } else {
                g.setColor(ThemePalette.palette[1]);
            }
            // Cut to the row width less the 2-pixel margin on each side.
            String s = WidgetPainter.ellipsize((String) items.elementAt(i + topIndex), Fonts.defaultFont, rowWidth - 4);
            // 20 is Graphics.TOP | Graphics.LEFT.
            Fonts.drawString(s, x + 2, y + rowHeight * i + 2, 20, g);
        }
        // The scroll bar shows only when some rows are hidden.
        if (items.size() > visibleRows) {
            WidgetPainter.drawScrollBar(selected, items.size(), x + rowWidth + 1, y, height, g);
        }
    }
}
