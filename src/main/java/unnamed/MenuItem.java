package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One browser tab in the tab strip (ScrollListPanel). It paints the tab's page and passes events to
 * the BrowserController; when the strip selects it, it becomes the controller's current tab.
 */
final class MenuItem extends TitledScreen {
    private BrowserController owner;

    /**
     * The index is not stored: it goes stale when tabs are inserted or closed, so the strip's
     * selected index is used instead.
     */
    public MenuItem(BrowserController owner, int id, String title, int index) {
        super(id, title);
        this.owner = owner;
    }

    public final void setText(String text) {
        setTitle(text);
    }

    public final void paint(Graphics g) {
        BrowserController.paintScreen(owner, g, true);
    }

    public final void handleEvent(MessageEvent event) {
        owner.dispatchEvent(event);
    }

    /**
     * While a menu is open the strip does not switch tabs on left/right.
     */
    public final boolean isBusy() {
        // Any one of the three menus being open counts.
        return BrowserController.getMenu(owner).isOpen() || BrowserController.getContextMenu(owner).isOpen() || BrowserController.getPopupMenu(owner).isOpen();
    }

    public final void onLayout() {
        // The strip's selected index decides which tab is current.
        BrowserController.setCurrentTab(owner, menu.getSelectedIndex());
        // Selects the tab first, then reapplies the controller's mode.
        owner.setMode(BrowserController.getModeOf(owner));
    }

    /**
     * Per-frame tick: puts back the screen of the current mode, for example full screen after a
     * screen pushed over the tab strip returns.
     */
    public final void onBackPressed() {
        owner.refresh();
    }
}
