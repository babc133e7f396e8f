/*
 * Base class for screens: it sizes itself from the GameScreen viewport, defines two soft-key tap
 * areas along the bottom and turns presses there into key events. Subclasses paint, override
 * handleEvent for input and onLayout for size changes; updateBounds reaches onLayout through
 * setBounds only when the viewport has changed. A parent link and a finished flag are kept for the
 * caller.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Screen {
    private boolean finished = false;
    protected GameScreen app = GameScreen.getInstance();
    protected Rect bounds;
    protected Rect topBar = new Rect();
    protected Rect bottomBar = new Rect();
    private Screen parent;
    
    /**
     * Bounds take the viewport's size but origin 0,0; topBar is the left third of a bar of
     * WidgetPainter.barHeight at the bottom edge and bottomBar the right third of that row, e.g. a
     * 240x320 viewport with a 20-pixel bar gives (0,300,80,20) and (160,300,80,20).
     */
    public Screen(GameScreen app) {
        this.app = app;
        this.bounds = new Rect(app.getViewport());
        Rect viewport = this.bounds;
        this.bounds.y = 0;
        viewport.x = 0;
        int third = this.bounds.width / 3;
        this.topBar.set(0, this.bounds.y + this.bounds.height - WidgetPainter.barHeight,
                        third, WidgetPainter.barHeight);
        this.bottomBar.set(this.topBar);
        this.bottomBar.x += third + third;
    }
    
    /**
     * Leaves bounds null and both bars empty, so updateBounds then does nothing.
     */
    public Screen() {
    }
    
    protected void onVisible(boolean visible) {
    }
    
    protected void updateBounds(boolean force) {
        if (this.app == null) {
            return;
        }
        
        Rect viewport;
        if ((viewport = this.app.getViewport()) != null && this.bounds != null && !viewport.equals(this.bounds)) {
            this.bounds.set(viewport.x, viewport.y, viewport.width, viewport.height);
            this.setBounds(this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height);
        }
    }
    
    protected void onKeyAction(int keyCode) {
    }
    
    // Taps on the soft key areas are turned into key events -6 and -7.
    protected final boolean handlePointerEvent(MessageEvent event) {
        // Any press at or below the bar row is consumed, even in the middle third, which produces
        // no key event; the key event goes through this.handleEvent, so a subclass override
        // receives it.
        if (260 == event.getEType() && event.lParam >= this.topBar.y) {
            if (this.topBar.contains(event.wParam, event.lParam)) {
                MessageEvent keyEvent = new MessageEvent(257);
                keyEvent.wParam = -6;
                this.handleEvent(keyEvent);
            } else if (this.bottomBar.contains(event.wParam, event.lParam)) {
                MessageEvent keyEvent = new MessageEvent(257);
                keyEvent.wParam = -7;
                this.handleEvent(keyEvent);
            }
            
            return true;
        } else {
            return false;
        }
    }
    
    public void handleEvent(MessageEvent event) {
        switch (event.getEType()) {
            case 257:
                this.onKeyAction(event.wParam);
        }
    }
    
    protected abstract void paint(Graphics g);
    
    public final boolean isFinished() {
        return this.finished;
    }
    
    public final void finish(boolean value) {
        this.finished = true;
    }
    
    public final Rect getBounds() {
        return this.bounds;
    }
    
    public void setBounds(int x, int y, int width, int height) {
        this.bounds.set(x, y, width, height);
        this.onLayout();
    }
    
    public void onLayout() {
    }
    
    public void onBackPressed() {
    }
    
    public final void setParent(Screen parent) {
        this.parent = parent;
    }
    
    public final Screen getParent() {
        return this.parent;
    }
}
