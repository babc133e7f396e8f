package unnamed;

/**
 * Repaints a screen after a short pause; a screen that starts one per paint keeps an animation
 * going.
 */
final class DelayedTask implements Runnable {
    private Screen screen;

    DelayedTask(Screen screen) {
        this.screen = screen;
    }

    public final void run() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException ie) {
        }

        // Repaints even when the sleep was interrupted.
        this.screen.app.repaintAll();
    }
}
