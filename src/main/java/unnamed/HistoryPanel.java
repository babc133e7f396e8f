/*
 * Keeps a weighted browsing history of name/URL entries and shows it as a scrolling list with a
 * soft-key menu. The entries Vector and the ScrollList rows run in parallel: every insertion and
 * removal is applied to both at the same index, so a list selection indexes straight into entries.
 * Entries are kept ordered by weight, highest first, and adding a new name past 20 entries drops
 * the lowest. The panel loads the history from record store list 3 when it is built and writes the
 * whole list back after each change. Menu choices and the fire key go through onChanged, which
 * opens, removes, bookmarks or clears the selected entry.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class HistoryPanel extends Screen implements IntCallback {
    private MainScreen owner;
    /**
     * Each element is an Attribute whose name is shown in the list, whose value is the URL and
     * whose type field holds the weight used for ordering.
     */
    private Vector entries;
    private ScrollList list;
    private ListMenu subMenu;
    /**
     * False until the first addEntry after the panel is built. That call scales every stored
     * weight to 80% once, so older history sinks below entries added since then.
     */
    private boolean dirty = false;
    /**
     * Set to 2 by open and passed to BrowserController.recordUrl when an entry is opened.
     */
    private int pendingAction;

    /**
     * <p>
     * A new menu for history entries.
     * </p>
     */
    public HistoryPanel(MainScreen owner) {
        super(owner.host);
        this.owner = owner;

        // Must run before the list is built, because the rows are filled from entries.
        loadEntries();

        list = new ScrollList(
                null,
                bounds.width - 5, bounds.height - WidgetPainter.rowHeight - WidgetPainter.barHeight - 4
        );
        int entryCount;
        if ((entryCount = entries.size()) > 0) {
            for (int i = 0; i < entryCount; i++) {
                Attribute entry = (Attribute) (entries.elementAt(i));
                list.addItem(entry.name);
            }
        }
        subMenu = new ListMenu(app);
        onLayout();
        finish(true);
    }

    public void onLayout() {
        list.setHeight(bounds.height - WidgetPainter.rowHeight - WidgetPainter.barHeight - 4);
    }

    public void open(int action) {
        // Each time the panel opens, it starts on the top (heaviest) row.
        pendingAction = 2;
        list.select(0);
        app.setScreen(this, true);
    }

    public void handleEvent(MessageEvent event) {
        // Pointer events are handled first; while the submenu is open it takes every other event.
        if (handlePointerEvent(event))
            return;

        if (subMenu.isOpen()) {
            subMenu.handleEvent(event);
            return;
        }
        switch (event.getEType()) {
            // Event type 257 carries a key code in wParam.
            case 257:
                onKeyAction(event.wParam);
                break;
        }
    }

    public void onKeyAction(int key) {
        int action = this.app.getGameAction(key);
        if (this.app.matchesLeft(key)) {
            int entryCount;
            // The menu is rebuilt on every left-key press. With an empty history it opens with no
            // items. The ids 70, 72, 71 and 73 match the cases in onChanged.
            this.subMenu.clearItems();
            if ((entryCount = this.entries.size()) > 0) {
                this.subMenu.addItem(new MenuItem2(UiStrings.getString(79), 70, this, 0));
                this.subMenu.addItem(new MenuItem2(UiStrings.getString(103), 72, this, 0));
                this.subMenu.addItem(new MenuItem2(UiStrings.getString(80), 71, this, 0));
                this.subMenu.addItem(new MenuItem2(UiStrings.getString(87), 73, this, 0));
            }
            // Anchors the menu so its bottom edge sits right on top of the soft-key bar.
            this.subMenu.setPosition(this.bounds.x, this.bounds.y + this.bounds.height - WidgetPainter.barHeight - this.subMenu.getHeight());
            this.subMenu.setOpen(true);
        } else if (this.app.matchesRight(key) || this.app.matchesBack(key)) {
            this.app.restorePrevious();
        } else if (action == Canvas.FIRE) {
            // With an empty history the fire key does nothing, since onChanged(70) would index an
            // empty Vector.
            if (this.entries.size() > 0)
                onChanged(70);
        } else {
            this.list.handleKey(key, action);
        }
    }

    protected void paint(Graphics g) {
        g.setColor(ThemePalette.palette[0]);
        g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
        String dt, dl;
        WidgetPainter.drawTextIn(UiStrings.getString(165), bounds, WidgetPainter.alignCenter, g);
        this.list.paint(bounds.x + 5, bounds.y + WidgetPainter.rowHeight + 2, g);
        int entryCount;
        // The soft-key labels follow the state: submenu labels while it is open, and a blank left
        // label when there are no entries, because the menu would then be empty.
        if (subMenu.isOpen()) {
            dl = UiStrings.getString(4);
            dt = UiStrings.getString(2);
            subMenu.paint(g);
        } else if ((entryCount = this.entries.size()) > 0) {
            dl = UiStrings.getString(21);
            dt = UiStrings.getString(1);
        } else {
            dl = "";
            dt = UiStrings.getString(1);
        }
        WidgetPainter.drawHeader(bounds, dl, dt, g);
    }

    /**
     * <p>
     * Adds an entry to the history list. <b>NOTE: </b> If the
     * provided key already appears in the history, then it will
     * be removed first. This is so that it will appear new in
     * the list and moved to the top, for example. The previous
     * item's weight, however, will be used to determine it's
     * new index.
     * </p>
     */
    public synchronized void addEntry(String name, String url) {
        // A name equal to this fixed string is never recorded.
        if (name.equals("错误提示"))
            return;

        if (!dirty) {
            for (int index = 0; index < entries.size(); index++) {
                Attribute entry = (Attribute) entries.elementAt(index);
                // Integer scaling truncates. For example, 100 becomes 80, and a weight of 1
                // becomes 0.
                entry.type = 80 * entry.type / 100;
            }
            dirty = true;
        }
        int key = getEntry(name);
        int weight = 100;
        if (key != -1) {
            // Re-adding a known name adds its old weight. An entry that decayed to 80 comes back
            // at 180 and so moves ahead of a fresh entry at 100.
            weight += ((Attribute) (entries.elementAt(key))).type;
            entries.removeElementAt(key);
            list.removeItem(key);
        } else if (entries.size() >= 20) {
            list.removeItem(entries.size() - 1);
            entries.removeElementAt(entries.size() - 1);
        }

        Attribute entry = new Attribute(this, name, url, weight);
        // The binary search needs entries to be sorted by descending weight. Inserting at its
        // result keeps that order.
        int newIdx = getEntryIndex(weight);
        entries.insertElementAt(entry, newIdx);
        list.insertItem(name, newIdx);

        // Saves after every add, so the stored history matches the list right away.
        saveEntries();
    }

    private void saveEntries() {
        DataOutputStream out = null;

        int size = entries.size();

        try {
            Vector dataList = new Vector();
            for (int i = 0; i < size; i++) {
                // Each entry becomes its own byte array holding the UTF name, the UTF value and
                // the int weight. loadEntries reads them back in this same order.
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                out = new DataOutputStream(bytes);

                Attribute entry = (Attribute) entries.elementAt(i);
                out.writeUTF(entry.name);
                out.writeUTF(entry.value);
                out.writeInt(entry.type);

                bytes.flush();
                out.close();
                bytes.close();

                dataList.addElement(bytes.toByteArray());
            }
            RecordStoreManager.getInstance().saveDataList((byte) 3, dataList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when store list 3 is empty or a record fails to parse. Entries read before the
     * failure stay in entries.
     */
    private boolean loadEntries() {
        DataInputStream in = null;

        this.entries = new Vector();
        Vector dataList = RecordStoreManager.getInstance().loadDataList((byte) 3);
        int dataSize = dataList.size();
        if (dataSize > 0) {
            try {
                for (int i = 0; i < dataList.size(); i++) {
                    byte[] data = (byte[]) dataList.elementAt(i);
                    ByteArrayInputStream bytes = new ByteArrayInputStream(data);
                    in = new DataInputStream(bytes);
                    Attribute entry = new Attribute(this, in.readUTF(), in.readUTF(), in.readInt());
                    entries.addElement(entry);

                    in.close();
                    bytes.close();
                }
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * <p>
     * Retrieves the index of the provided key. The index is
     * determined according to the given weight, which could be
     * the weight of the item to be added or replaced, for
     * example.
     * </p>
     */
    private int getEntryIndex(int weight) {
        // Runs a binary search over weights ordered from high to low. For weights [180, 100, 80],
        // weight 100 finds index 1 and inserts ahead of the equal entry. Weight 90 goes 0..2 to
        // mid 1 (100 > 90, so low = 2), then mid 2 (80 < 90, so high = 1), and returns 2.
        int low = 0, high = entries.size() - 1, mid;
        Attribute item;
        while (low <= high) {
            mid = (low + high) >> 1;
            item = (Attribute) entries.elementAt(mid);
            if (item.type > weight) {
                low = mid + 1;
            } else if (item.type < weight) {
                high = mid - 1;
            } else {
                return mid; // key found
            }
        }
        return low; // key not found
    }

    /**
     * <p>
     * Retrieves the index of the provided key.
     * </p>
     */
    private int getEntry(String key) {
        // Does a linear, exact-case search and returns the first matching index, or -1 when no
        // name matches.
        int result = -1;

        Attribute entry;
        int j = entries.size();
        for (int i = 0; i < j; i++) {
            entry = (Attribute) entries.elementAt(i);
            if (key.equals(entry.name)) {
                result = i;
                break;
            }
        }

        return result;
    }

    /**
     * Returns each entry's value field, not its name, in list order.
     */
    public String[] getNames() {
        String[] names = new String[entries.size()];
        for (int i = 0; i < names.length; i++) {
            Attribute item = (Attribute) entries.elementAt(i);
            names[i] = item.value;
        }
        return names;
    }

    /**
     * Returns each entry's name in list order.
     */
    public String[] getKeys() {
        String[] keys = new String[entries.size()];
        for (int i = 0; i < keys.length; i++) {
            Attribute item = (Attribute) entries.elementAt(i);
            keys[i] = item.name;
        }
        return keys;
    }

    public final void clearAll() {
        list.clear();
        entries.removeAllElements();
        saveEntries();
    }

    public void onChanged(int which) {
        switch (which) {
            case 70:
                // The previous screen is restored before the URL loads, so the browser is in front
                // when loading starts.
                app.restorePrevious();
                int selectedIdx = list.getSelected();
                Attribute entry = (Attribute) entries.elementAt(selectedIdx);
                // An entry with a null or empty value is closed without loading anything.
                if (entry.value != null && entry.value.length() > 0) {
                    if (!PortalConfig.enabled) {
                        owner.browser.loadUrlQuiet(entry.value, false);
                    } else {
                        owner.browser.loadUrlQuiet(entry.value, false);
                        // Records the URL only when the portal setting is on and the browser
                        // reports ready after the load call.
                        if (PortalConfig.enabled && owner.browser.isReady())
                            BrowserController.recordUrl(pendingAction, 4, entry.value);
                    }
                }
                break;
            case 71: // Remove
                // Removes the same index from entries and from the list, then saves.
                int selected = list.getSelected();
                entries.removeElementAt(selected);
                list.removeItem(selected);
                saveEntries();
                break;
            case 72:
                Attribute entryb = (Attribute) entries.elementAt(list.getSelected());
                // Bookmarking is skipped for entries with no URL.
                if (entryb.value != null && entryb.value.length() > 0) {
                    owner.bookmarks.startNewEntry(entryb.name, entryb.value);
                }
                break;
            case 73: // Clear All
                clearAll();
                break;
        }
    }
}
