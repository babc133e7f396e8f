package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Helper canvas that provides game key / device-specific key mapping
 * for left, right, fire keys across different devices.
 */
final class KeyMapCanvas extends Canvas {

    /** Key codes accepted by isLeftKey across various devices */
    private static int[] leftKeys = {-6, -20, 21, -21, -1, -16, -202, 105, 57345};

    /** Key codes accepted by isRightKey across various devices */
    private static int[] rightKeys = {-7, 22, -22, -4, -18, -203, 106, 57346};

    /** Key codes accepted by isFireKey */
    private static int[] fireKeys = {-8};

    static {
        // Allocated but never read
        (new int[1])[0] = -11;
    }

    /**
     * -99999999 marks "not yet learned". After the first match, each key type is locked to the
     * single code that matched.
     */
    private int cachedFire;
    private int cachedLeft;
    private int cachedRight;

    KeyMapCanvas() {
        cachedFire = -99999999;
        cachedLeft = -99999999;
        cachedRight = -99999999;
    }

    /**
     * Paint implementation (no-op — this canvas is only for key lookup).
     */
    protected final void paint(Graphics g) {
    }

    /**
     * Returns true if the key code is a digit/symbol key or maps to a navigation game action.
     */
    private boolean isActionKey(int keyCode) {
        int gameKey = this.getGameAction(keyCode);
        // Digit, star, hash and any key whose game action is a direction or fire are treated as
        // action keys, so they are never taken as soft keys.
        if (!isDigitOrSymbol(keyCode) && gameKey != Canvas.UP && gameKey != Canvas.RIGHT
                && gameKey != Canvas.DOWN && gameKey != Canvas.LEFT && gameKey != Canvas.FIRE) {
            return false;
        }
        return true;
    }

    /**
     * Find index of keyCode in array.
     */
    private static int indexOf(int keyCode, int[] array) {
        for (int i = 0; i < array.length; ++i) {
            if (keyCode == array[i]) {
                return i;
            }
        }
        return -1;
    }

    // --- Key classification ---

    public final boolean isLeftKey(int keyCode) {
        int idx;

        // Once a code has been cached, only that exact code matches, even if it also appears in
        // the list; for example, after -6 matches, a later 21 returns false.
        if (this.cachedLeft != -99999999) {
            if (keyCode == this.cachedLeft) {
                return true;
            }
            return false;
        } else if (this.isActionKey(keyCode)) {
            return false;
        }

        idx = indexOf(keyCode, leftKeys);
        if (idx != -1) {
            this.cachedLeft = leftKeys[idx];
            return true;
        }
        return false;
    }

    public final boolean isRightKey(int keyCode) {
        int idx;

        if (this.cachedRight != -99999999) {
            if (keyCode == this.cachedRight) {
                return true;
            }
            return false;
        } else if (this.isActionKey(keyCode)) {
            return false;
        }

        idx = indexOf(keyCode, rightKeys);
        if (idx != -1) {
            this.cachedRight = rightKeys[idx];
            return true;
        }
        return false;
    }

    public final boolean isFireKey(int keyCode) {
        int idx;

        if (this.cachedFire != -99999999) {
            if (keyCode == this.cachedFire) {
                return true;
            }
            return false;
        } else if (this.isActionKey(keyCode)) {
            return false;
        }

        // Fire accepts only -8 from the list, and only when -8 is not already mapped to a
        // navigation action.
        idx = indexOf(keyCode, fireKeys);
        if (idx != -1) {
            this.cachedFire = fireKeys[idx];
            return true;
        }
        return false;
    }

    /**
     * Returns true if the key code is a digit or symbol key (0-9, #, *).
     */
    private static boolean isDigitOrSymbol(int keyCode) {
        // The min and max calls reduce to the ASCII range from '0' to '9'.
        if (keyCode >= Math.min('0', '9') && keyCode <= Math.max('0', '9')
                || keyCode == '#' || keyCode == '*') {
            return true;
        }
        return false;
    }

    /**
     * Maps device-specific key codes 30001-30005 to game actions;
     * digit and symbol keys map to none.
     */
    public final int getGameAction(int keyCode) {
        if (isDigitOrSymbol(keyCode)) {
            // Digits and symbols get the sentinel instead of a real action, so keypad number keys
            // never act as navigation.
            return -99999999;
        }
        // Codes 30001 to 30005 are mapped directly before the platform mapping is consulted.
        if (keyCode == 30001) {
            return Canvas.UP;
        } else if (keyCode == 30002) {
            return Canvas.DOWN;
        } else if (keyCode == 30003) {
            return Canvas.LEFT;
        } else if (keyCode == 30004) {
            return Canvas.RIGHT;
        } else if (keyCode == 30005) {
            return Canvas.FIRE;
        } else {
            // The platform throws IllegalArgumentException for invalid key codes; that case is
            // turned into the same sentinel.
            try {
                return super.getGameAction(keyCode);
            } catch (IllegalArgumentException e) {
                return -99999999;
            }
        }
    }
}
