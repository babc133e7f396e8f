/*
 * Screen that hands input and painting to a BrowserController and its current tab. Pointer
 * coordinates are moved into the browser's space before dispatch, and back presses count down the
 * browser's reload counter.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class InputScreen extends Screen {
    private BrowserController browser;

    public InputScreen(BrowserController browser, GameScreen app) {
        super(app);
        this.browser = browser;
    }

    public final void handleEvent(MessageEvent event) {
        // When the current tab is busy or the browser cannot interact, the event first goes to
        // handlePointerEvent, and only events it does not consume are dispatched.
        if (!this.browser.tabs[BrowserController.getCurrentIndex(this.browser)].canvas.isBusy() && this.browser.canInteract() || !this.handlePointerEvent(event)) {
            switch (event.getEType()) {
                case 260:
                    // A press within the top 8 pixels is reported as onChanged(1) instead of being
                    // dispatched.
                    if (event.lParam <= 8) {
                        this.browser.onChanged(1);
                        return;
                    }
                    // otherwise handled like the other pointer events
                case 261:
                case 262:
                    // Coordinates become relative to this screen's x and to the area below that
                    // 8-pixel strip.
                    if (this.browser.canInteract()) {
                        event.wParam -= bounds.x;
                        event.lParam -= 8;
                    }
            }

            this.browser.dispatchEvent(event);
        }
    }

    protected final void paint(Graphics g) {
        BrowserController.paintScreen(this.browser, g, false);
    }

    public final void updateBounds(boolean force) {
        BrowserController browser = this.browser;
        ComponentHandle tab = this.browser.tabs[BrowserController.getCurrentIndex(this.browser)];
        tab.hashCode();
        browser.onReset();
    }

    public final void onLayout() {
        this.browser.setMode(this.browser.getMode());
    }

    /**
     * Each back press decrements a positive reload count and resets the browser once it reaches
     * zero; refresh runs in every case.
     */
    public final void onBackPressed() {
        if (BrowserController.getReloadCount(this.browser) > 0) {
            BrowserController browser = this.browser;
            BrowserController.setReloadCount(browser, BrowserController.getReloadCount(browser) - 1);
            if (BrowserController.getReloadCount(this.browser) <= 0) {
                this.browser.onReset();
            }
        }

        this.browser.refresh();
    }
}
