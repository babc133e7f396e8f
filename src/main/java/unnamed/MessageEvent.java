package unnamed;

/**
 * An input event queued by GameScreen: 257 key down (wParam key code, lParam game action),
 * 258 key up, 260/261/262 pointer press/drag/release (wParam x, lParam y).
 */
public final class MessageEvent {
    private int type;
    public int wParam;
    public int lParam;

    public MessageEvent(int type) {
        // The type is fixed at creation; only the parameters change afterwards.
        this.type = type;
    }

    public final int getEType() {
        return this.type;
    }
}
