/*
 * Draws and drives a popup list of numbered MenuItem2 rows. Keys, digit shortcuts and pointer
 * events move the selection, and activating a visible item closes the menu unless the item is
 * pinned, then passes the item's count to its owner callback. A menu built with the two-argument
 * constructor is a submenu (mode 1). attachSubmenu links it to a root menu through each one's
 * parent field, and paintAt draws the root and then follows parent to draw the open submenu at an
 * offset. A static flag records open and close changes for other code to poll and reset.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ListMenu {
    /**
     * 0 for a root menu, 1 for a submenu; it decides whether left closes the menu and whether
     * activation also closes the root.
     */
    private int mode = 0;
    private Rect bounds = null;
    private Vector items = null;
    /**
     * Row index under the cursor; set to 0 on every open or close change and to -1 by a press
     * outside the bounds.
     */
    private int selected;
    private boolean open = false;
    /**
     * Supplies key matching, game actions and the viewport width that clips painting.
     */
    private GameScreen input;
    private Font font = Fonts.defaultFont;
    /**
     * Row pitch everywhere is itemHeight plus itemPadding on both sides; with a 12-pixel font and
     * padding 3 each row is 18 tall.
     */
    private int itemHeight = font.getHeight();
    /**
     * Horizontal text margin: labels start at textX - 4 from the left edge, and the width reserves
     * textX on each side.
     */
    private int textX = 10;
    private int itemPadding = 3;
    /**
     * For a submenu, the root it is attached to; for a root, its attached submenu. attachSubmenu
     * sets both directions, and setOpen(false) clears it on the closing menu.
     */
    private ListMenu parent = null;
    /**
     * True while a root's submenu is shown, so paintAt goes on to draw parent after this menu.
     */
    private boolean childOpen = false;
    /**
     * Offset of the submenu's origin from this menu's origin, clamped in paintAt to keep it on
     * screen.
     */
    private int childX = 0;
    private int childY = 0;
    /**
     * Reset and reused for each row label while painting.
     */
    private StringBuffer labelBuffer = new StringBuffer();
    private String label;
    private String separator = ". ";
    /**
     * Set by a press inside the bounds; the release needs it before an item is activated.
     */
    private boolean pressed = false;
    /**
     * Shared by every ListMenu; set on any open or close change and by markChanged, and cleared
     * only by clearChanged.
     */
    private static boolean changed = false;

    public ListMenu(GameScreen input) {
        this.bounds = new Rect();
        this.items = new Vector();
        this.input = input;
    }

    /**
     * Builds a submenu: mode 1 lets left close it and makes activation also close its root.
     */
    public ListMenu(GameScreen input, int paramInt) {
        this(input);
        mode = 1;
    }

    /**
     * Every add recomputes width and height, so the bounds match the items at once; the result is
     * always true.
     */
    public final boolean addItem(MenuItem2 item) {
        items.addElement(item);
        updateSize();
        return true;
    }

    /**
     * Clearing shrinks the bounds to the padding and margins alone; an empty menu then refuses to
     * open.
     */
    public final void clearItems() {
        items.removeAllElements();
        updateSize();
    }

    /**
     * Returns false only when a type 260 event lands outside the bounds; every other type,
     * including 261, returns true, and for 257 the handleKey result only decides whether to
     * repaint.
     */
    public final boolean handleEvent(MessageEvent event)
    {
        switch (event.getEType()) {
            case 257:
                if (handleKey(event.wParam)) {
                    GameScreen.getInstance().repaintAll();
                }
                break;
            case 260:
            case 261:
            case 262:
                if (260 == event.getEType()) {
                    // A press outside clears the selection and is not consumed.
                    if (!this.bounds.contains(event.wParam, event.lParam)) {
                        this.selected = -1;
                        return false;
                    }
                    this.pressed = true;
                    GameScreen.getInstance().repaintAll();
                    // Row height matches the painted rows; a press in the bottom padding selects
                    // the last item.
                    int rowHeight = this.itemHeight + (this.itemPadding << 1);
                    // With itemHeight 12 and padding 3 (pitch 18), a press 40 below bounds.y gives
                    // (40 - 3) / 18 = 2; a press in the top padding gives a small negative offset
                    // that integer division truncates to row 0.
                    this.selected = Math.min((event.lParam - this.bounds.y - this.itemPadding) / rowHeight, this.items.size() - 1);
                }
                else if (262 == event.getEType()) {
                    // A release after an outside press closes the menu.
                    if (this.selected < 0) {
                        this.setOpen(false);
                        GameScreen.getInstance().repaintAll();
                    }
                    // Activation needs the press and the release on the same row, both inside the
                    // bounds; the row is recomputed the same way as for the press.
                    if ((this.pressed) && (this.bounds.contains(event.wParam, event.lParam))) {
                        int rowHeight = this.itemHeight + (this.itemPadding << 1);
                        int row = Math.min((event.lParam - this.bounds.y - this.itemPadding) / rowHeight, this.items.size() - 1);
                        if (row == this.selected) {
                            this.activateItem((MenuItem2)this.items.elementAt(this.selected));
                            GameScreen.getInstance().repaintAll();
                        }
                    }
                    // Cleared on every release, so a later release with no press inside cannot
                    // activate.
                    this.pressed = false;
                }
                break;
        }
        return true;
    }

    /**
     * Returns true when the key was used, which makes handleEvent repaint; a closed menu ignores
     * all keys.
     */
    public final boolean handleKey(int paramInt) {
        if (!open) {
            return false;
        }
        // Right and back are checked before the empty test, so they close an empty menu too.
        if ((input.matchesRight(paramInt)) || (this.input.matchesBack(paramInt))) {
            setOpen(false);
            return true;
        }
        // Keeps the elementAt(selected) calls below from indexing an empty Vector.
        if (this.items.size() == 0) {
            return false;
        }
        if (input.matchesLeft(paramInt)) {
            activateItem((MenuItem2)items.elementAt(selected));
            return true;
        }
        if (GameScreen.isDigitKey(paramInt)) {
            switch (paramInt) {
                case 48:
                case 49:
                case 50:
                case 51:
                case 52:
                case 53:
                case 54:
                case 55:
                case 56:
                case 57:
                    // Maps keys to rows the way labels are numbered: '1' (49) gives 0, '9' gives
                    // 8, and '0' (48) gives (-1 + 10) % 10 = 9, the tenth row.
                    int i = (paramInt - 48 - 1 + 10) % 10;
                    // A digit beyond the last row does nothing, and the method returns false.
                    if ((items.size() > i) && (i >= 0)) {
                        selected = i;
                        activateItem((MenuItem2)items.elementAt(i));
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        else {
            int i = input.getGameAction(paramInt);
            if (open) {
                switch (i) {
                    case 1: // up
                        // Up and down wrap: up from row 0 goes to the last row, and down from the
                        // last row goes to row 0.
                        if (selected > 0) {
                            selected -= 1;
                        }
                        else {
                            selected = (items.size() - 1);
                        }
                        return true;
                    case 6: // down
                        if (selected < items.size() - 1) {
                            selected += 1;
                        }
                        else {
                            selected = 0;
                        }
                        return true;
                    case 5: // right
                        MenuItem2 localMenuItem = (MenuItem2)items.elementAt(selected);
                        // Right activates only pinned items, the rows drawn with a triangle
                        // marker; for others the key is not used.
                        if (localMenuItem.isPinned()) {
                            activateItem(localMenuItem);
                            return true;
                        }
                        break;
                    case 8: // fire
                        activateItem((MenuItem2)items.elementAt(selected));
                        return true;
                    case 2: // left
                        // Left closes only a submenu; in a root menu it is not used.
                        if (mode == 1) {
                            setOpen(false);
                            return true;
                        }
                        break;
                    default:
                        return false;
                }
            }
        }
        return false;
    }

    /**
     * Hidden items are still drawn but cannot be activated.
     */
    private void activateItem(MenuItem2 item) {
        if (item.isHidden()) {
            return;
        }
        IntCallback localIntCallback;
        // Pinned items leave the menus open.
        if (!item.isPinned()) {
            if (mode == 1) {
                // The root must close first: this menu's setOpen(false) sets parent to null, so
                // closing the root afterwards would dereference null.
                parent.setOpen(false);
            }
            setOpen(false);
        }
        // The owner receives the item's count after the menus have closed.
        if ((localIntCallback = item.getOwner()) != null) {
            localIntCallback.onChanged(item.getCount());
        }
    }

    /**
     * Draws at the stored position; paintAt writes that position back.
     */
    public final void paint(Graphics g) {
        paintAt(bounds.x, bounds.y, g);
    }

    /**
     * Writes the drawn origin into each menu's bounds, so pointer hit tests in handleEvent use
     * where the menu was last painted; the width clipped here stays clipped until updateSize runs
     * again.
     */
    public final void paintAt(int p_x, int p_y, Graphics g) {
        ListMenu _listMenu = this;
        int i = p_x;
        int j = p_y;
        // 依次绘制本菜单及已展开的子菜单
        while (true) {
            int k = ThemePalette.palette[17];
            int m = ThemePalette.palette[18];
            int n = ThemePalette.palette[19];
            int i1 = ThemePalette.palette[225];
            int i2 = ThemePalette.palette[226];
            int i3 = ThemePalette.palette[227];
            int i4 = ThemePalette.palette[13];
            g.setFont(_listMenu.font);
            _listMenu.bounds.x = i;
            _listMenu.bounds.y = j;
            // Clips the width so the menu ends at the viewport's right edge: x 120 and width 80 in
            // a 176-wide viewport become width 56.
            if (_listMenu.bounds.width + i > _listMenu.input.getViewport().width) {
                _listMenu.bounds.width = (_listMenu.input.getViewport().width - i);
            }
            g.setColor(i4);
            g.fillRect(_listMenu.bounds.x, _listMenu.bounds.y, _listMenu.bounds.width, _listMenu.bounds.height);
            g.setColor(i1);
            g.drawRect(_listMenu.bounds.x, _listMenu.bounds.y, _listMenu.bounds.width - 1, _listMenu.bounds.height - 1);
            int i6 = _listMenu.itemHeight + (_listMenu.itemPadding << 1);
            for (int i7 = 0; i7 < _listMenu.items.size(); i7++) {
                // Row i7 starts at j + padding + i7 × pitch; with padding 3 and pitch 18, row 2
                // starts 39 below the top.
                int i8 = j + _listMenu.itemPadding + i7 * i6;
                if (i7 == _listMenu.selected) {
                    // The highlight is inset 3 on each side and spans the full pitch.
                    GfxUtil.drawGradientRect(i + 3, i8, _listMenu.bounds.width - 6, i6, i2, i3, 1, false, g);
                }
                MenuItem2 localMenuItem = (MenuItem2)_listMenu.items.elementAt(i7);
                // Hidden items use palette 19 whatever the selection; visible ones use 18 when
                // selected and 17 otherwise.
                if (localMenuItem.isHidden()) {
                    g.setColor(n);
                    _listMenu.labelBuffer.setLength(0);
                    // Labels read "n. text" with n = (i7 + 1) % 10, so the tenth row shows 0,
                    // matching the digit-key mapping.
                    _listMenu.label = _listMenu.labelBuffer.append((i7 + 1) % 10).append(_listMenu.separator).append(localMenuItem.getLabel()).toString();
                    Fonts.drawString(_listMenu.label, _listMenu.textX + i - 4, i8 + _listMenu.itemPadding, 20, g);
                }
                else {
                    if (i7 == _listMenu.selected) {
                        g.setColor(m);
                    }
                    else {
                        g.setColor(k);
                    }
                    _listMenu.labelBuffer.setLength(0);
                    Fonts.drawString(_listMenu.labelBuffer.append((i7 + 1) % 10).append(_listMenu.separator).append(localMenuItem.getLabel()).toString(), _listMenu.textX + i - 4, i8 + _listMenu.itemPadding, 20, g);
                }
                // Pinned rows get a 5-pixel-tall right-pointing triangle near the right edge,
                // drawn as three vertical lines in the current text color.
                if (localMenuItem.isPinned()) {
                    g.drawLine(i + _listMenu.bounds.width - 5, i8 + i6 / 2, i + _listMenu.bounds.width - 5, i8 + i6 / 2);
                    g.drawLine(i + _listMenu.bounds.width - 6, i8 + i6 / 2 - 1, i + _listMenu.bounds.width - 6, i8 + i6 / 2 + 1);
                    g.drawLine(i + _listMenu.bounds.width - 7, i8 + i6 / 2 - 2, i + _listMenu.bounds.width - 7, i8 + i6 / 2 + 2);
                }
            }
            if (!_listMenu.childOpen)
            {
                return;
            }
            // Keeps the submenu's right edge at least 2 in from the viewport edge, and the clamp
            // is stored in childX. At x 100, childX 80 and submenu width 70 in a 176-wide
            // viewport, childX becomes 174 - 100 - 70 = 4. After that it is never less than 4.
            if (i + _listMenu.childX + _listMenu.parent.bounds.width > _listMenu.input.getViewport().width - 2) {
                _listMenu.childX = (_listMenu.input.getViewport().width - 2 - i - _listMenu.parent.bounds.width);
            }
            if (_listMenu.childX < 4) {
                _listMenu.childX = 4;
            }
            i += _listMenu.childX;
            j += _listMenu.childY;
            // For a root, parent is its submenu; a mode-1 menu never has childOpen set, so the
            // loop ends after drawing it.
            _listMenu = _listMenu.parent;
        }
    }

    /**
     * Only moves the origin; paintAt overwrites it with whatever position it is given.
     */
    public final void setPosition(int paramInt1, int paramInt2) {
        bounds.x = paramInt1;
        bounds.y = paramInt2;
    }

    public final Rect getBounds() {
        return this.bounds;
    }

    public final boolean isOpen() {
        return this.open;
    }

    /**
     * Opening an empty menu is ignored. A real change resets the selection to row 0, hides any
     * shown submenu and raises the shared changed flag.
     */
    public final void setOpen(boolean paramBoolean) {
        if ((paramBoolean) && (this.items.size() == 0)) {
            return;
        }
        if (paramBoolean != this.open) {
            this.selected = 0;
            changed = true;
            this.childOpen = false;
            if (!paramBoolean) {
                // A closing submenu tells its root to stop drawing it; any closing menu then
                // forgets its parent link.
                if (mode == 1) {
                    parent.childOpen = false;
                }
                parent = null;
            }
            this.open = paramBoolean;
        }
    }

    public final int getItemCount() {
        return items.size();
    }

    public final int getWidth() {
        return bounds.width;
    }

    public final int getHeight() {
        return bounds.height;
    }

    /**
     * Height is rows × pitch plus padding at top and bottom: 4 items with pitch 18 and padding 3
     * give 78. Width is the widest "n. label" plus textX on each side, never below 2 × textX.
     */
    private void updateSize() {
        bounds.height = (items.size() * (itemHeight + (itemPadding << 1)) + (itemPadding << 1));
        bounds.width = (this.textX << 1);
        for (int i = 0; i < items.size(); i++) {
            MenuItem2 item = (MenuItem2)items.elementAt(i);
            // Measures with the literal ". " rather than separator, so the two must stay equal for
            // the measured width to fit the painted label.
            int j = font.stringWidth((i + 1) % 10 + ". " + item.getLabel()) + (this.textX << 1);
            if (j > bounds.width) {
                bounds.width = j;
            }
        }
    }

    public static boolean isChanged() {
        return changed;
    }

    public static void clearChanged() {
        changed = false;
    }

    public static void markChanged() {
        changed = true;
    }

    /**
     * Links the item whose count equals id to paramListMenu as its submenu, but only when this
     * menu is a root and paramListMenu is a submenu.
     */
    public final void attachSubmenu(ListMenu paramListMenu, int id) {
        ListMenu _menu = this;
        int paramInt = id;
        MenuItem2 localMenuItem = null;
        for (int i = 0; i < _menu.items.size(); i++) {
            localMenuItem = (MenuItem2)_menu.items.elementAt(i);
            if (localMenuItem.getCount() == paramInt)
            {
                break;
            }
        }
        if ((mode != 1) && (paramListMenu.mode == 1) && (localMenuItem != null)) {
            _menu.parent = paramListMenu;
            paramListMenu.parent = _menu;
            // The submenu overlaps this menu's right edge by 4 and starts level with the chosen
            // row, pulled up so its bottom does not pass this menu's bottom. Row 3 with pitch 18
            // gives childY 54, but with this menu 78 tall and the submenu 42 tall it becomes 36.
            _menu.childX = (_menu.bounds.width - 4);
            _menu.childY = (_menu.items.indexOf(localMenuItem) * (_menu.itemHeight + (_menu.itemPadding << 1)));
            if (_menu.childY + paramListMenu.bounds.height > _menu.bounds.height) {
                _menu.childY = (_menu.bounds.height - paramListMenu.bounds.height);
            }
            // Opening first resets the submenu's selection; childOpen is set afterwards so paintAt
            // draws it.
            paramListMenu.setOpen(true);
            _menu.childOpen = true;
        }
    }
}
