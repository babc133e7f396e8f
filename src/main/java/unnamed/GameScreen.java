package unnamed;

import java.util.EmptyStackException;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Full-screen canvas that owns the currently active {@link Screen}, a
 * back-stack of previously shown screens/displayables, and the main loop
 * thread that dispatches queued input events and repaints.
 *
 * When the current screen is shorter than the viewport, the previous screen
 * is kept as an overlay screen (see {@link #setScreen}) and painted before
 * the current one.
 */
public final class GameScreen extends Canvas implements Runnable {
    /**
     * The value is only read back by getFps(); this class never changes it.
     */
    private int fps = 60;
    private int frameCount = 0;
    private volatile boolean running = false;

    /**
     * Navigation back-stack of previously active screens/displayables.
     * Stack entries are either a full {@link Screen} (pushed by
     * {@link #setScreen}) or a plain MIDP {@link Displayable} (pushed by
     * {@link #showScreen}); {@link #popTo} rebuilds whichever kind it finds.
     */
    private Stack screenStack = new Stack();

    /**
     * The screen currently being rendered and routed input events.
     * May be {@code null}; the main loop then calls {@link #restorePrevious}.
     */
    private Screen currentScreen;

    /**
     * A "behind" screen painted first, before {@link #currentScreen}, when the
     * current screen is shorter than the viewport (see {@link #setScreen}).
     * Null when the current screen is full-sized.
     */
    private Screen overlayScreen;

    /**
     * Buffered input events, dispatched to the current screen's
     * {@link Screen#handleEvent} by the main loop thread.
     * Capped at 5 entries; the oldest event is dropped first.
     */
    private Vector eventQueue = new Vector(5);

    /**
     * Lock guarding {@link #eventQueue} between the input callbacks
     * (enqueueEvent) and the main loop thread (dequeueEvent).
     */
    private final Object queueLock = new Object();
    private Rect viewport;
    private boolean sizeKnown = false;
    private Object sizeLock = new Object();
    private MIDlet midlet = null;

    // Key codes recognised by the matchesLeft/matchesRight/matchesBack/
    // matchesClear helpers below for keys that are neither digit keys nor
    // standard game-action keys.
    private static int[] leftKeyCodes = { -6, -20, 21, -21, -1, -16, -202, 105, 57345 },
            rightKeyCodes = { -7, 22, -22, -4, -18, -203, 106, 57346 }, clearKeyCodes = { -8 };
    /**
     * Public, unlike the other key tables, but it is matched through the same first-hit cache as
     * the rest.
     */
    public static final int[] backKeyCodes = { -11 };

    // First matching key code found by each matches* helper; -99999999 means not cached yet.
    private static int cachedLeftKey = -99999999;
    private static int cachedRightKey = -99999999;
    private static int cachedBackKey = -99999999;
    private static int cachedClearKey = -99999999;

    /**
     * Set on screen transitions ({@link #showScreen}, {@link #setScreen}) so
     * the main loop runs its next iteration without waiting.
     */
    private boolean repaintPending = false;

    private final Object waitLock = new Object();

    /**
     * Set by {@link #wakeUp} and cleared when the loop comes to its wait, so a wake-up that comes
     * while the loop is busy (a repaint asked for from another thread) is not lost.
     */
    private boolean woken = false;

    /**
     * Tells the main loop to exit; set by {@link #stop()}.
     */
    private boolean stopRequested;

    /** The thread currently allowed to run the main loop; other loop threads exit. */
    private volatile Thread loopThread;

    /**
     * Unique instance of {@link GameScreen}.  Lazily constructed on first
     * {@link #getInstance()} call.
     */
    private static GameScreen instance;

    /** Width of the current dirty region. */
    private int dirtyWidth;

    /**
     * Key-hold auto-repeat state: a navigation key press (or a pointer press,
     * held as code 3553) is re-delivered by the main loop once
     * {@link #holdCountdown} idle iterations have passed.  Any event other
     * than a key or pointer press clears it.
     */
    private boolean holdActive = false;

    /** Remaining idle iterations before {@link #heldKeyCode} is re-delivered (see above). */
    private int holdCountdown = 6;

    /** The key code currently held for repeat delivery (see above). */
    private int heldKeyCode;

    /** While true the idle main loop wakes every 300 ms instead of waiting for a notify. */
    private boolean paused = false;

    /** Height of the current dirty region. */
    private int dirtyHeight;
    /**
     * Set to -1 until the first pointer press.
     */
    private int pressX = -1, pressY = -1;
    private boolean pointerDragged = false;

    private boolean initFlag;

    /** X-position of the current dirty region. */
    private int dirtyX;

    /** Y-position of the current dirty region. */
    private int dirtyY;

    /**
     * Creates the singleton instance - reached only through
     * {@link #getInstance()}.
     *
     * Also sets the initial viewport from the canvas's current width/height;
     * {@link #paint} updates it with the real size on its first call.
     */
    private GameScreen() {
        // Initialises logging at level 0 before anything else can log.
        Log.getInstance((byte) 0);
        this.initFlag = false;
        this.setFullScreenMode(true);
        // This is the pre-paint size. Some devices report a different size until the canvas is
        // shown, which is why paint() overwrites it.
        this.viewport = new Rect(0, 0, super.getWidth(), super.getHeight());
    }

    /**
     * Returns the singleton instance, constructing it on first call.
     */
    public static GameScreen getInstance() {
        if (instance == null) {
            instance = new GameScreen();
        }

        return instance;
    }

    /**
     * Records {@code paramMIDlet} as the owning MIDlet (needed for
     * Display.getDisplay()).  Returns {@code instance} rather than
     * {@code this}.
     */
    public final GameScreen setMidlet(MIDlet paramMIDlet) {
        this.midlet = paramMIDlet;
        // Returns the static instance, which is the same object as long as construction only
        // happens through getInstance().
        return instance;
    }

    /**
     * Marks the entire viewport dirty (see {@link #markDirty}).
     */
    public final void repaintAll() {
        if (this.viewport != null) {
            this.markDirty(this.viewport.x, this.viewport.y,
                    this.viewport.width, this.viewport.height);
        }
    }

    /**
     * Launches the main loop thread (synchronized; a no-op if already
     * running).  Resets stopRequested before starting, so calling start2()
     * after a prior stop() revives the loop.
     */
    public final synchronized void start2() {
        if (this.running) {
            return;
        }
        this.stopRequested = false;
        this.running = true;
        this.loopThread = new Thread(this);
        this.loopThread.start();
    }

    /**
     * Signals the main loop to stop at its next iteration (a no-op if not
     * currently running).  Also wakes a loop currently blocked in wait().
     */
    public final synchronized void stop() {
        // Clearing 'running' here lets start2() spawn a new thread even before the old loop has
        // noticed stopRequested.
        if (!this.running) {
            return;
        }
        this.stopRequested = true;
        this.running = false;
        this.loopThread = null;
        this.wakeUp();
    }

    public final MIDlet getMidlet() {
        return this.midlet;
    }

    public final void show() {
        Display.getDisplay(this.midlet).setCurrent((Displayable) this);
    }

    /**
     * MIDP callback: canvas shown.
     */
    protected final void showNotify() {
        if (this.currentScreen != null) {
            this.currentScreen.updateBounds(true);
        }
        ListMenu.markChanged();
    }

    /**
     * The current FPS.
     */
    public final int getFps() {
        return this.fps;
    }

    public final int getFrame() {
        return this.frameCount;
    }

    /**
     * MIDP callback: canvas hidden.
     */
    protected final void hideNotify() {
        if (this.currentScreen != null) {
            // Called with false on hide.
            this.currentScreen.onVisible(false);
        }
        ListMenu.markChanged();
    }

    /**
     * Makes the idle main loop wake every 300 ms until {@link #resume()} is
     * called.
     */
    public final void pause() {
        this.paused = true;
        this.wakeUp();
    }

    public final void resume() {
        this.paused = false;
    }

    /**
     * Arms the key-hold auto-repeat state for a key code and countdown
     * (see {@link #heldKeyCode} / the main loop's hold-delivery block).
     */
    private void startHold(int paramInt1, int paramInt2) {
        this.holdActive = true;
        this.heldKeyCode = paramInt1;
        this.holdCountdown = paramInt2;
    }

    private void clearHold() {
        this.holdActive = false;
        this.heldKeyCode = 0;
        this.holdCountdown = 6;
    }

    /**
     * MIDP callback: physical key-down event - enqueues a KEY_PRESSED
     * MessageEvent with both the raw key code and its game action,
     * routed to the current screen on the next loop iteration.
     */
    protected final void keyPressed(int paramInt) {
        MessageEvent localMessageEvent = new MessageEvent(257);
        localMessageEvent.wParam = paramInt;
        localMessageEvent.lParam = this.getGameAction(paramInt);
        this.enqueueEvent(localMessageEvent);
    }

    protected final void keyReleased(int paramInt) {
        MessageEvent localMessageEvent = new MessageEvent(258);
        localMessageEvent.wParam = paramInt;
        this.enqueueEvent(localMessageEvent);
    }

    private void dispatchKey(MessageEvent paramMessageEvent) {
        if (this.currentScreen != null) {
            this.currentScreen.handleEvent(paramMessageEvent);
        }

    }

    private void enqueueEvent(MessageEvent paramMessageEvent) {
        synchronized (this.queueLock) {
            // Caps the queue at 5 entries. A 6th event evicts the oldest, so a burst of 7 key
            // presses keeps only the last 5.
            if (this.eventQueue.size() < 5) {
                this.eventQueue.addElement(paramMessageEvent);
            } else {
                this.eventQueue.removeElementAt(0);
                this.eventQueue.addElement(paramMessageEvent);
            }
        }

        // Wakes outside the queue lock, so the loop may already have drained the event by the time
        // the notify lands.
        this.wakeUp();
    }

    private MessageEvent dequeueEvent() {
        MessageEvent localMessageEvent = null;
        synchronized (this.queueLock) {
            if (this.eventQueue.size() > 0) {
                localMessageEvent = (MessageEvent) this.eventQueue.elementAt(0);
                this.eventQueue.removeElementAt(0);
            }
        }

        return localMessageEvent;
    }

    protected final void pointerPressed(int paramInt1, int paramInt2) {
        MessageEvent localMessageEvent = new MessageEvent(260);
        this.pressX = paramInt1;
        localMessageEvent.wParam = paramInt1;
        this.pressY = paramInt2;
        localMessageEvent.lParam = paramInt2;
        this.pointerDragged = false;
        this.enqueueEvent(localMessageEvent);
    }

    protected final void pointerDragged(int paramInt1, int paramInt2) {
        // The drag only starts after moving 5 pixels or more on either axis from the press point.
        // After that, every move is reported, including moves back inside the threshold.
        if (this.pointerDragged
                || Math.abs(paramInt1 - this.pressX) >= 5
                || Math.abs(paramInt2 - this.pressY) >= 5) {
            this.pointerDragged = true;
            MessageEvent localMessageEvent = new MessageEvent(261);
            localMessageEvent.wParam = paramInt1;
            localMessageEvent.lParam = paramInt2;
            this.enqueueEvent(localMessageEvent);
        }
    }

    protected final void pointerReleased(int paramInt1, int paramInt2) {
        MessageEvent localMessageEvent = new MessageEvent(262);
        localMessageEvent.wParam = paramInt1;
        localMessageEvent.lParam = paramInt2;
        this.enqueueEvent(localMessageEvent);
    }

    /**
     * MIDP paint callback - renders (in order): the overlay screen (if any)
     * then the current screen.
     *
     * On its first call it also latches the real canvas size into
     * {@link #viewport} and wakes anyone blocked in {@link #waitForBuild}.
     */
    protected final void paint(Graphics paramGraphics) {
        // Checked outside the lock: once the size is set it is never unset, so later paints skip
        // the synchronisation.
        if (!this.sizeKnown) {
            synchronized (this.sizeLock) {
                this.viewport.width = super.getWidth();
                this.viewport.height = super.getHeight();
                this.sizeKnown = true;
                this.sizeLock.notifyAll();
            }
        }

        paramGraphics.setFont(Fonts.defaultFont);
        // The clip covers the full viewport, so each screen must limit its own drawing.
        paramGraphics.setClip(0, 0, this.viewport.width, this.viewport.height);
        if (this.overlayScreen != null) {
            this.overlayScreen.paint(paramGraphics);
        }

        if (this.currentScreen != null) {
            this.currentScreen.paint(paramGraphics);
        }

    }

    /**
     * Replaces the currently visible MIDP <em>Displayable</em>, optionally
     * pushing it onto the back-stack (paramBoolean).  Clears the key-hold
     * state first, then sleeps 100ms after the display switch.
     */
    public final void showScreen(Displayable paramDisplayable, boolean paramBoolean) {
        this.clearHold();
        this.repaintPending = true;
        if (paramDisplayable != null) {
            Display localDisplay = Display.getDisplay(this.midlet);
            localDisplay.setCurrent(paramDisplayable);
            if (paramBoolean) {
                synchronized (this.screenStack) {
                    this.screenStack.push(paramDisplayable);
                }
            }
            try {        
                // Gives the platform time to complete the display switch before the caller
                // continues; an interrupt just cuts the pause short.
                Thread.sleep(100L);
            } catch (InterruptedException localInterruptedException) {
                // swallowed
            }
        }    
    }

    /**
     * Shows an Alert that returns to the top of the back-stack (this canvas
     * if that entry is a {@link Screen}), or to the current Displayable when
     * the stack is empty.
     */
    public final void showAlert(Alert paramAlert) {
        Display localDisplay = Display.getDisplay(this.midlet);
        Object localObject = null;

        try {
            localObject = this.screenStack.peek();
        } catch (EmptyStackException localEmptyStackException) {
        }

        if (localObject == null) {
            localObject = localDisplay.getCurrent();
        } else if (localObject instanceof Screen) {
            localObject = this;
        }

        localDisplay.setCurrent(paramAlert, (Displayable) localObject);
    }

    /**
     * Re-shows the top of the back-stack.  If that entry is already on
     * display, pops it and re-shows the one below instead, never popping the
     * final entry.
     */
    public final void restorePrevious() {
        // Holds the stack lock across popTo, which re-enters it; Java monitors are reentrant, so
        // this does not deadlock.
        synchronized (this.screenStack) {
            if (!this.screenStack.empty()) {
                Object localFirst = this.screenStack.peek();
                Display localDisplay = Display.getDisplay(this.midlet);
                Displayable localDisplayable;
                if ((localDisplayable = localDisplay.getCurrent()) != null) {
                    if (localDisplayable.equals(this)) {
                        // Skip the current entry if already shown (avoids a no-op re-show).
                        if (localFirst.equals(this.currentScreen)) {
                            // The last entry is never popped, so with one entry that is already
                            // shown, nothing happens.
                            if (this.screenStack.size() > 1) {
                                this.screenStack.pop();
                                localFirst = this.screenStack.peek();
                                this.popTo(localFirst);
                            }
                        } else {
                            this.popTo(localFirst);
                        }
                    } else if (localFirst.equals(localDisplayable)) {
                        if (this.screenStack.size() > 1) {
                            this.screenStack.pop();
                            localFirst = this.screenStack.peek();
                            this.popTo(localFirst);
                        }
                    } else {
                        this.popTo(localFirst);
                    }
                }
            }
        }
    }

    /**
     * Pops the stack down to and including {@code paramObject}, then shows
     * it again (pushing it back) as either a {@link Screen} (via setScreen())
     * or a plain {@link Displayable} (via showScreen()).  Silently no-op if
     * paramObject isn't in the stack at all.
     */
    public final void popTo(Object paramObject) {
        synchronized (this.screenStack) {
            // search() tests with equals(), so the loop below stops at the first entry equal to
            // the target, not necessarily the identical object.
            if (this.screenStack.search(paramObject) != -1) {
                Object localObject;
                for (; !(localObject = this.screenStack.pop()).equals(paramObject); ) {
                }

                if (localObject instanceof Screen) {
                    // Passes true so the shown entry is pushed back; after a popTo the target is
                    // again the top of the stack.
                    this.setScreen((Screen) localObject, true);
                } else {
                    this.showScreen((Displayable) localObject, true);
                }

            }
        }
    }

    /**
     * Pops the top entry of the back-stack.  Returns null on an empty stack
     * rather than throwing.
     */
    public final Object popScreen() {
        try {
            return this.screenStack.pop();
        } catch (EmptyStackException localEmptyStackException) {
        }

        return null;
    }

    public final Rect getViewport() {
        return this.viewport;
    }

    public final int getWidth() {
        return this.viewport.width;
    }

    public final int getHeight() {
        return this.viewport.height;
    }

    /**
     * Makes {@code paramScreen} the current {@link Screen}, optionally pushing
     * it onto the back-stack (paramBoolean).  First makes this canvas the
     * current Displayable if it isn't already.
     * If the incoming screen is shorter than the {@link #viewport} height,
     * the outgoing current screen becomes {@link #overlayScreen} (painted
     * first/behind); otherwise the overlay is cleared.  Clears the key-hold
     * state and sets repaintPending.
     */
    public final void setScreen(Screen paramScreen, boolean paramBoolean) {
        this.clearHold();
        this.repaintPending = true;
        Display localDisplay = Display.getDisplay(this.midlet);

        Displayable localDisplayable;
        // Skips setCurrent when this canvas is already shown, which avoids a needless display
        // switch and the hide/show callbacks it would fire.
        if ((localDisplayable = localDisplay.getCurrent()) == null
                || !localDisplayable.equals(this)) {
            localDisplay = Display.getDisplay(this.midlet);
            localDisplay.setCurrent((Displayable) this);
            this.setFullScreenMode(true);
        }

        // With null, the display switch above still happens but the current screen and the stack
        // are left untouched.
        if (paramScreen == null) {
            return;
        }

        // A smaller-than-viewport screen is drawn over the previous screen
        // (painted first, as overlayScreen, by paint()).
        if (paramScreen.bounds.height < this.viewport.height) {
            // Only the single screen directly behind is kept. Stacking two short screens drops the
            // first one from painting.
            this.overlayScreen = this.currentScreen;
        } else {
            this.overlayScreen = null;
        }

        Screen localScreen = this.currentScreen;
        this.currentScreen = paramScreen;
        if (localScreen != null) {
            // The outgoing screen is notified only after currentScreen has already switched to the
            // new one.
            localScreen.onVisible(false);
        }

        this.currentScreen.updateBounds(false);
        if (paramBoolean) {
            synchronized (this.screenStack) {
                this.screenStack.push(this.currentScreen);
            }
        }
    }

    /**
     * Returns the current {@link Screen}.
     */
    public final Screen getScreen() {
        return this.currentScreen;
    }

    /**
     * Maps a raw key code to its game action, or -1 for digit/'#'/'*' keys
     * (which are not passed to the underlying getGameAction()) and for codes
     * the implementation rejects.
     */
    public final int getGameAction(int paramInt) {
        int i = -1;
        if (!isDigitKey(paramInt)) {
            try {
                i = super.getGameAction(paramInt);
            } catch (IllegalArgumentException ignore) {
                // Unknown key code.
            }
        }

        return i;
    }

    /**
     * Returns true if {@code paramInt} is a digit key (0-9) or '#'/'*'.
     */
    public static boolean isDigitKey(int paramInt) {
        // Resolves to the range 48..57, the character codes of '0'..'9'. '#' and '*' are checked
        // separately because they lie outside that range.
        int i = Math.min('0', '9');
        int j = Math.max('0', '9');
        if ((paramInt < i || paramInt > j) && paramInt != '#' && paramInt != '*') {
            return false;
        }
        return true;
    }

    /**
     * Returns true if {@code paramInt} is a digit/'#'/'*' key or maps to the
     * UP, LEFT, RIGHT, DOWN or FIRE game action.
     */
    private boolean isGameKey(int paramInt) {
        boolean b2 = false;
        int i1 = getGameAction(paramInt);
        // The game actions are the MIDP Canvas constants UP=1, LEFT=2, RIGHT=5, DOWN=6 and FIRE=8.
        if (!isDigitKey(paramInt) && i1 != 1
                && i1 != 6 && i1 != 2 && i1 != 5 && i1 != 8) {   
            b2 = false;            
        }
        else{
            b2 = true;            
        }

        return b2;
    }

    /**
     * Wakes the main loop if it is waiting.
     */
    public final void wakeUp() {
        synchronized (this.waitLock) {
            this.woken = true;
            this.waitLock.notifyAll();
        }
    }

    /**
     * Main loop thread entry point.  Each iteration:
     *
     *   1. Polls one buffered MessageEvent from the event queue and
     *      dispatches it to the current screen (dispatchKey), arming the key-
     *      hold auto-repeat state on navigation key presses and pointer
     *      presses (see {@link #startHold}); with an empty queue, re-delivers
     *      a held key once its countdown has run out.
     *   2. Calls the current screen's onBackPressed() hook, or
     *      restorePrevious() if there is no current screen.
     *   3. Repaints only the dirty rect unless the screen reports finished,
     *      in which case the whole canvas is repainted.
     *   4. Waits (30 ms while holding a key, 300 ms while paused, otherwise
     *      until woken) unless a repaint is pending or events remain queued.
     */
    public final void run() {
        // The main loop.  Run until "stopRequested" flag set to true.
        while (!this.stopRequested && this.loopThread == Thread.currentThread()) {
            try {
                // Resets the counter just below Integer.MAX_VALUE so it never overflows to a
                // negative value.
                if (this.frameCount++ > 2147483640) {
                    this.frameCount = 0;
                }

                MessageEvent localMessageEvent;
                if ((localMessageEvent = this.dequeueEvent()) != null) {
                    if (257 == localMessageEvent.getEType()) {
                        // Only the direction keys (game actions 1, 2, 5, 6) and the raw codes -8
                        // and -7 arm auto-repeat. FIRE by game action does not.
                        if (2 == localMessageEvent.lParam
                                || 5 == localMessageEvent.lParam
                                || 1 == localMessageEvent.lParam
                                || 6 == localMessageEvent.lParam
                                || -8
                                        == localMessageEvent.wParam
                                || -7
                                        == localMessageEvent.wParam) {
                            this.startHold(localMessageEvent.wParam, 6);
                        }
                    } else if (260 == localMessageEvent.getEType()) {
                        // 3553 is a marker value, not a key code, and it gets a longer
                        // 15-iteration delay than a key press.
                        this.startHold(3553, 15);
                    } else if (this.heldKeyCode != 0) {
                        this.clearHold();
                    }

                    this.dispatchKey(localMessageEvent);
                } else if (this.holdActive && this.heldKeyCode != 0) {
                    // The countdown drops by one per idle iteration. A key press therefore repeats
                    // after 6 idle iterations, roughly 180 ms at the 30 ms wait, and then every
                    // iteration while it is still held.
                    if (this.holdCountdown > 0) {
                        --this.holdCountdown;
                    } else {
                        MessageEvent localMessageEvent2 = new MessageEvent(257);
                        localMessageEvent2.wParam = this.heldKeyCode;
                        if (3553 != this.heldKeyCode) {
                            localMessageEvent2.lParam = this.getGameAction(this.heldKeyCode);
                        } else {
                            // The pointer marker is re-delivered only once. It is sent as a key
                            // event with wParam 3553 and lParam 0.
                            this.clearHold();
                        }

                        this.dispatchKey(localMessageEvent2);
                    }
                }

                Screen lScreen = this.currentScreen;
                if (lScreen != null) {
                    // Runs on every iteration, whether or not an event arrived.
                    lScreen.onBackPressed();
                }

                if (this.currentScreen == null) {
                    // With no current screen, the loop falls back to re-showing the back-stack on
                    // every iteration.
                    this.restorePrevious();
                } else {
                    if (this.currentScreen != null && !this.currentScreen.isFinished()) {
                        int x, y, width, height;
                        // Resets the dirty region to empty, so the next markDirty starts a fresh
                        // rect instead of merging. Taken and reset in one step against markDirty,
                        // so a region marked meanwhile is painted next time round.
                        synchronized (this) {
                            x = this.dirtyX;
                            y = this.dirtyY;
                            width = this.dirtyWidth;
                            height = this.dirtyHeight;
                            this.dirtyHeight = 0;
                            this.dirtyWidth = this.dirtyHeight;
                            this.dirtyY = this.dirtyWidth;
                            this.dirtyX = this.dirtyY;
                        }
                        this.repaint(x, y, width, height);
                    } else {
                        this.repaint();
                    }

                    // Blocks until paint() has finished, so dirty-rect updates from this thread do
                    // not overlap a paint.
                    this.serviceRepaints();
                }

                // A screen transition skips the wait once, so the new screen gets an immediate
                // iteration.
                if (this.repaintPending) {
                    this.repaintPending = false;
                } else if (this.eventQueue != null && this.eventQueue.size() != 0) {
                    ;
                } else {
                    synchronized (this.waitLock) {
                        try {
                            if (this.holdActive) {
                                this.waitLock.wait(30L);
                            } else if (this.paused) {
                                this.waitLock.wait(300L);
                            } else if (!this.woken) {
                                // An untimed wait relies on wakeUp(), and is skipped once when a
                                // wakeUp() came since the last wait. stop() calls it, so a
                                // stopped loop does not stay parked here.
                                this.waitLock.wait();
                            }
                        } catch (InterruptedException ignore) {
                        }
                        this.woken = false;
                    }
                }
            } catch (Throwable th) {
                if (Log.isEnabled()) {
                    th.printStackTrace();
                }
            }
        }
    }

    /**
     * Merges a newly-updated screen rect into the tracked dirty region by
     * taking the union's bounding box, clamping the new rect's right/bottom
     * edges to the viewport when merging.  An empty region
     * (dirtyWidth or dirtyHeight 0) is simply replaced by the new rect.
     * Wakes the main loop afterwards.
     */
    public final synchronized void markDirty(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
        // Merge example on a 40-wide viewport: a dirty region (10,10,20,20) plus a new rect
        // (25,5,100,10) clamps the new right edge 125 to 40, giving (10,5,30,25).
        if (this.dirtyWidth != 0 && this.dirtyHeight != 0) {
            int i = paramInt1 + paramInt3;
            int j = paramInt2 + paramInt4;
            if (i > this.getWidth()) {
                i = this.getWidth();
            }

            if (j > this.getHeight()) {
                j = this.getHeight();
            }

            int k = this.dirtyX + this.dirtyWidth;
            int m = this.dirtyY + this.dirtyHeight;
            this.dirtyX = Math.min(paramInt1, this.dirtyX);
            this.dirtyY = Math.min(paramInt2, this.dirtyY);
            this.dirtyWidth = Math.max(i, k) - this.dirtyX;
            this.dirtyHeight = Math.max(j, m) - this.dirtyY;
        } else {
            // On this path the new rect is taken as is, without clamping to the viewport.
            this.dirtyX = paramInt1;
            this.dirtyY = paramInt2;
            this.dirtyWidth = paramInt3;
            this.dirtyHeight = paramInt4;
        }

        this.wakeUp();
    }

    /**
     * Blocks until {@link #paint} has run at least once and latched the real
     * canvas size into {@link #viewport} (see {@link #sizeKnown}).  If
     * interrupted, logs a warning instead of throwing.
     */
    public final void waitForBuild() {
        synchronized (this.sizeLock) {
            try {
                // Loops rather than using a single wait, which guards against spurious wake-ups;
                // paint() sets sizeKnown under the same lock.
                while (!this.sizeKnown) {
                    this.sizeLock.wait();
                }
            } catch (InterruptedException localInterruptedException) {
                if (Log.isEnabled()) {
                    Log.getInstance((byte) 2).warn("UIManager", "buildStep1",
                            localInterruptedException.toString());
                }
            }
        }
    }

    /**
     * Returns true if {@code paramInt} is the "left" key.  The first code
     * from {@link #leftKeyCodes} that matches (digit and game keys excluded)
     * is cached in {@link #cachedLeftKey}; after that only the cached code
     * matches.
     */
    public final boolean matchesLeft(int paramInt) {
        int i;
        if (cachedLeftKey != -99999999) {
            return paramInt == cachedLeftKey;
        }

        // Digit and game keys never count as a soft key, even if their code appears in the table.
        if (isGameKey(paramInt)) {
            return false;
        }

        if ((i = TextUtil.indexOfInt(paramInt, leftKeyCodes)) != -1) {
            cachedLeftKey = leftKeyCodes[i];
            return true;
        }

        return false;
    }

    /**
     * Same cached-lookup pattern as matchesLeft(), against
     * {@link #rightKeyCodes}.
     */
    public final boolean matchesRight(int paramInt) {
        int i;
        if (cachedRightKey != -99999999) {
            return paramInt == cachedRightKey;
        }

        if (isGameKey(paramInt)) {
            return false;
        }

        if ((i = TextUtil.indexOfInt(paramInt, rightKeyCodes)) != -1) {
            cachedRightKey = rightKeyCodes[i];
            return true;
        }

        return false;
    }

    /**
     * Same cached-lookup pattern as matchesLeft(), against
     * {@link #backKeyCodes}.
     */
    public final boolean matchesBack(int paramInt) {
        int i;
        if (cachedBackKey != -99999999) {
            return paramInt == cachedBackKey;
        }

        if (isGameKey(paramInt)) {
            return false;
        }

        if ((i = TextUtil.indexOfInt(paramInt, backKeyCodes)) != -1) {
            cachedBackKey = backKeyCodes[i];
            return true;
        }

        return false;
    }

    /**
     * Same cached-lookup pattern as matchesLeft(), against
     * {@link #clearKeyCodes}.
     */
    public final boolean matchesClear(int paramInt) {
        int i;
        if (cachedClearKey != -99999999) {
            return paramInt == cachedClearKey;
        }

        if (isGameKey(paramInt)) {
            return false;
        }

        if ((i = TextUtil.indexOfInt(paramInt, clearKeyCodes)) != -1) {
            cachedClearKey = clearKeyCodes[i];
            return true;
        }

        return false;
    }
}
