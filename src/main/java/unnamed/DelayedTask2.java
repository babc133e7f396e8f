/*
 * Waits about three seconds (less if the thread is interrupted), then resets the controller's
 * reload count to zero and repaints the whole game screen.
 */
package unnamed;

final class DelayedTask2 implements Runnable {
    private BrowserController loader;

    DelayedTask2(BrowserController loader) {
        this.loader = loader;
    }

    public final void run() {
        try { 
            Thread.sleep(3000); 
        } 
        catch (InterruptedException ie) {
        } // no-op

        BrowserController.setReloadCount(this.loader, 0); 
        GameScreen.getInstance().repaintAll();
    }
}
