package unnamed;

/**
 * Start-up thread: builds the browser while the splash screen shows, then shows the browser with
 * the first tab selected and the tab screen at the bottom of the back stack.
 */
final class Runner implements Runnable {
    private MainScreen main;

    public Runner(MainScreen main) {
        this.main = main;
    }

    public final void run() {
        // Must come first: the lines below use tabList, host and browser, which initGame sets up.
        main.initGame();
        main.tabList.selectIndex(0);
        main.host.setScreen(main.tabList, true);
        main.browser.refresh();
    }
}
