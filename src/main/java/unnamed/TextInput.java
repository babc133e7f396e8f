package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * One-line text editor drawn inside a screen. Digit keys type by multi-tap in the abc and ABC
 * modes and type digits in the 123 mode (0); '#' switches the mode, '*' opens the symbol picker,
 * LEFT/RIGHT move the caret and the clear key or the right soft key deletes the char before it.
 */
public final class TextInput {
    public static final int MODE_LOWER = 1;
    public static final int MODE_UPPER = 2;
    public static final int MODE_DEFAULT = MODE_LOWER;

    /**
     * Indexed by the digit. The first press types the first char and later presses cycle, e.g. key
     * 2 gives a, b, c, 2.
     */
    private static final String[] keyChars = { " 0", ".,-?!@:/1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9" };

    /**
     * A second press of the same key within this many ms replaces the char just typed by the next
     * one on the key.
     */
    private static final long tapTimeout = 1000L;

    private GameScreen app;
    private StringBuffer text;
    private int caret;
    private int maxLength;
    private int mode;
    private Font font = Fonts.defaultFont;
    private Rect bounds = new Rect();
    private boolean active = false;
    private boolean editable = false;
    private SymbolPicker picker;
    private int lastKey = 0;
    private int tapIndex;
    private long lastTapTime;

    public TextInput(GameScreen app, String text, int maxLength, int mode) {
        this.app = app;
        this.maxLength = maxLength;
        this.mode = mode;
        setText(text);
    }

    public final void setFont(Font font) {
        this.font = font;
    }

    /**
     * With a full keyboard the key codes of letters are typed as they are, without multi-tap.
     */
    public final void setEditable(boolean editable) {
        this.editable = editable;
    }

    public final void setActive(boolean active) {
        this.active = active;
        this.lastKey = 0;
    }

    public final boolean isActive() {
        return this.active;
    }

    /**
     * Null is taken as ""; the caret goes to the end.
     */
    public final void setText(String s) {
        this.text = new StringBuffer(s == null ? "" : s);
        // Any earlier multi-tap sequence ends, so the next digit inserts instead of replacing.
        this.caret = this.text.length();
        this.lastKey = 0;
    }

    public final String getText() {
        return this.text.toString();
    }

    public final int length() {
        return this.text.length();
    }

    public final int getCaretPosition() {
        return this.caret;
    }

    public final int getMaxLength() {
        return this.maxLength;
    }

    public final int getInputMode() {
        return this.mode;
    }

    /**
     * The height is the font height plus 4.
     */
    public final void setBounds(int x, int y, int width) {
        // The height comes from the current font, so calling setFont after setBounds leaves the
        // old height.
        this.bounds.set(x, y, width, this.font.getHeight() + 4);
    }

    public final Rect getBounds() {
        return this.bounds;
    }

    public final void paint(boolean showCaret, Graphics g) {
        g.setFont(this.font);
        WidgetPainter.drawTextField(getText(), this.font, this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height,
                this.caret, this.active, showCaret, false, true, null, g);
    }

    /**
     * Inserts at the caret unless the text is already at its maximum length.
     */
    public final void insertChar(char c) {
        // This ends a multi-tap sequence. handleKey sets lastKey again after typing a digit.
        this.lastKey = 0;
        if (this.text.length() >= this.maxLength) {
            return;
        }
        this.text.insert(this.caret, c);
        this.caret++;
    }

    /**
     * Returns true when the key was used: typing, mode switch, symbols, caret moves and deletes.
     */
    public final boolean handleKey(int keyCode) {
        if (!this.active) {
            return false;
        }
        if (keyCode == '#') {
            // abc -> ABC -> 123 -> abc
            this.mode = this.mode == MODE_LOWER ? MODE_UPPER : this.mode == MODE_UPPER ? 0 : MODE_LOWER;
            this.lastKey = 0;
            return true;
        }
        if (keyCode == '*') {
            if (this.picker == null) {
                this.picker = new SymbolPicker(this.app);
            }
            // The key is used even if no symbol is picked.
            this.picker.setListener(this);
            return true;
        }
        if (keyCode >= '0' && keyCode <= '9') {
            if (this.mode == 0) {
                insertChar((char) keyCode);
                return true;
            }
            String chars = keyChars[keyCode - '0'];
            long now = System.currentTimeMillis();
            // This replaces the char before the caret. Any other key, caret move or setText resets
            // lastKey, so that char is the one this key just typed.
            if (keyCode == this.lastKey && now - this.lastTapTime < tapTimeout) {
                // The index wraps around, e.g. "abc2" has 4 chars, so a fifth press gives 'a'
                // again.
                this.tapIndex = (this.tapIndex + 1) % chars.length();
                this.text.setCharAt(this.caret - 1, toMode(chars.charAt(this.tapIndex)));
            } else {
                // When the text is full the key is swallowed. lastKey is not updated, so the next
                // press does not cycle.
                if (this.text.length() >= this.maxLength) {
                    return true;
                }
                insertChar(toMode(chars.charAt(0)));
                this.tapIndex = 0;
            }
            this.lastKey = keyCode;
            this.lastTapTime = now;
            return true;
        }
        // Digits were handled above, so they keep multi-tap even on a full keyboard. The check
        // keyCode > ' ' leaves out space and negative (soft or navigation) key codes.
        if (this.editable && keyCode > ' ') {
            insertChar((char) keyCode);
            return true;
        }
        // Every key from here on ends a multi-tap sequence.
        this.lastKey = 0;
        // Delete is checked before game actions, so it wins when a key matches both.
        if (this.app.matchesClear(keyCode) || this.app.matchesRight(keyCode)) {
            if (this.caret > 0) {
                this.text.deleteCharAt(this.caret - 1);
                this.caret--;
            }
            return true;
        }
        int action = this.app.getGameAction(keyCode);
        if (action == 2) { // left
            if (this.caret > 0) {
                this.caret--;
            }
            return true;
        }
        if (action == 5) { // right
            if (this.caret < this.text.length()) {
                this.caret++;
            }
            return true;
        }
        return false;
    }

    private char toMode(char c) {
        // Only the ABC mode changes case. Digits and punctuation come through unchanged.
        return this.mode == MODE_UPPER ? Character.toUpperCase(c) : c;
    }
}
