/*
 * Draws a one-line bordered bar whose left part is gradient-filled to show a percentage, with a
 * status text on top, and passes key presses to a Callback. showProgress or listen set the
 * listener, text, captions and action code; drawAt lazily wraps the text to the bar width; stop
 * clears it all. Width starts as the host screen width and height is fixed at the font height plus
 * four.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextField2 {

    public TextField2(MainScreen screen) {
        active = false;
        actionCode = -1;
        text = null;
        wrappedText = null;
        owner = screen;
        width = screen.host.getWidth();
        height = lineHeight + 4;
    }

    public final void setWidth(int i) {
        width = i;
        wrappedText = null;
    }

    public final void stop() {
        actionCode = -1;
        listener = null;
        active = false;
        text = null;
        wrappedText = null;
    }

    /**
     * When text is null the field marks itself inactive and draws nothing, which a bare listen
     * call leads to. Only the first wrapped line is kept and cached until setStatus or setWidth
     * clears it. Fill width is progress*(width-4)/100, e.g. width 240 at 50 gives 118.
     */
    public final void drawAt(int i, int j, Graphics graphics) {
        if (wrappedText == null) {
            if (text == null) {
                active = false;
                return;
            }
            wrappedText = new String((char[]) CommonUtil.wrapText(text, font, width - 6).elementAt(0));
        }
        graphics.setFont(font);
        int borderColor = ThemePalette.palette[74];
        int fillColor = ThemePalette.palette[73];
        int shadeTop = ThemePalette.palette[228];
        int shadeBottom = ThemePalette.palette[229];
        GfxUtil.drawGradientRect(4, j + 1, width - 2, 4, shadeTop, shadeBottom, 1, false, graphics);
        graphics.setColor(fillColor);
        graphics.fillRect(4, j + 5, width - 2, height - 6);
        graphics.setColor(borderColor);
        graphics.drawRect(3, j, width - 1, height - 1);
        int barWidth;
        if ((barWidth = (progress * (width - 4)) / 100) > 0) {
            int upperStart = ThemePalette.palette[162];
            int upperEnd = ThemePalette.palette[163];
            int lowerStart = ThemePalette.palette[164];
            int lowerEnd = ThemePalette.palette[165];
            // The fill is split into two gradient bands; with a font height of 16 the bar is 20
            // high, the upper band covers rows j+1 to j+9 and the lower rows j+10 to j+18.
            GfxUtil.drawGradientRect(4, j + 1, barWidth, (height - 2) / 2, upperStart, upperEnd, 1, false, graphics);
            GfxUtil.drawGradientRect(4, j + height / 2, barWidth, height - height / 2 - 1, lowerStart, lowerEnd, 1, false, graphics);
        }
        int textColor = ThemePalette.palette[75];
        graphics.setColor(ThemePalette.palette[139]);
        // Two one-pixel dividers mark the fill's right edge and are drawn even when the fill width
        // is zero.
        graphics.drawLine((barWidth + 3) - 1, j + 1, (barWidth + 3) - 1, ((j + height) - 2));
        graphics.setColor(ThemePalette.palette[140]);
        graphics.drawLine(barWidth + 3, j + 1, barWidth + 3, ((j + height) - 2));
        graphics.setColor(textColor);
        // Anchor 20 is TOP|LEFT, and the offset centres one text line vertically.
        Fonts.drawString(wrappedText, 6, j +
                (height - lineHeight) / 2, 20, graphics);
        Rect clip = CommonUtil.captureClip(graphics);
        graphics.setClip(3, j, barWidth, height);
        CommonUtil.restoreClip(clip, graphics);
    }

    public final void setMessage(String s) {
        label = s;
    }

    /**
     * Returns the second showProgress argument, or an empty string when there is none.
     */
    public final String getMessage() {
        return ((hint == null) ? "" : hint);
    }

    /**
     * Returns the caption from setMessage or the third showProgress argument, or an empty string.
     */
    public final String getSubtitle() {
        return ((label == null) ? "" : label);
    }

    public final int getState() {
        return actionCode;
    }

    public final boolean isBusy() {
        return active;
    }

    /**
     * Does nothing without a listener; right maps to onUpdate, left to onStart and game action 8,
     * FIRE, to onFinish, tested in that order.
     */
    public final void sendKey(int i) {
        int j = owner.host.getGameAction(i);
        if (listener != null) {
            if (owner.host.matchesRight(i)) {
                listener.onUpdate(this);
            } else if (owner.host.matchesLeft(i)) {
                listener.onStart(this);
            } else if (j == 8) {
                listener.onFinish(this);
            }
        }
    }

    public final void setStatus(String s) {
        text = s;
        wrappedText = null;
    }

    public final void listen(int i, Callback callback) {
        showProgress(null, null, null, i, callback);
    }

    public final void showProgress(String s, String s1, String s2, int i, Callback callback) {
        listener = callback;
        setStatus(s);
        hint = s1;
        label = s2;
        actionCode = i;
    }

    public final int getProgress() {
        return progress;
    }

    /**
     * Only the upper bound is clamped; drawAt scales whatever value remains.
     */
    public final void setProgress(int i) {
        progress = Math.min(i, 100);
    }
    public boolean active;
    private Callback listener;
    private String hint;
    private String label;
    private int actionCode;
    private int progress;
    private int width;
    private final int height;
    private MainScreen owner;
    private String text;
    private String wrappedText;
    private static final Font font;
    private static final int lineHeight;

    static {
        font = Fonts.defaultFont;
        lineHeight = font.getHeight();
    }
}
