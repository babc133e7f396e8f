/*
 * Static drawing helpers for a MIDP user interface: a message bar with marquee scrolling, a header
 * bar with clock, scroll bars, a popup menu, focus frames, labels, text fields, checkboxes, option
 * icons, multi-line text boxes and buttons. Every colour set comes from ThemePalette.palette by
 * index. Row and bar heights and several text measures come from Fonts.defaultFont metrics cached
 * once at class load. The message bar keeps its text, width, offset and timing in static fields,
 * so showMessage prepares state that later drawMessage calls read, advance and clear.
 * drawTextField, drawMultiLineText and drawButton share one static rect to save the caller's clip
 * and restore it afterwards.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WidgetPainter {

    // row height for text fields / labels
    public static final int rowHeight = Fonts.defaultFont.getHeight() + 4;
    // bar height (same value as rowHeight)
    public static final int barHeight = Fonts.defaultFont.getHeight() + 4;

    /**
     * Metrics taken once from the default font when the class loads, so later font changes do not
     * update them.
     */
    private static int fontHeight = Fonts.defaultFont.getHeight();
    /**
     * Used by drawTextField as a per-character width for a quick check of whether the text can fit
     * without measuring it.
     */
    private static int digitWidth = Fonts.defaultFont.charWidth('1');
    /**
     * Used by truncateText as its per-character width when estimating how many characters surely
     * fit.
     */
    private static int cjkWidth = Fonts.defaultFont.charWidth('\u56fd');
    /**
     * Width reserved by truncateText for the "..." it appends.
     */
    private static int ellipsisWidth = Fonts.defaultFont.stringWidth("...");

    /**
     * drawLabel tests align against the literal 0 and against alignCenter; any other value
     * right-aligns.
     */
    public static int alignLeft = 0;
    public static int alignCenter = 1;

    // scratch rect reused for clip bounds
    private static Rect clipBounds = new Rect();

    private static String message;
    private static boolean messageFlag = false;
    private static String pendingMessage = null;
    private static long messageTimer = 0L;
    private static int messageWidth;
    /**
     * Reset to false by showMessage when no message was active before the call.
     */
    private static boolean messageShown = false;
    /**
     * Marquee position; it starts at 0 and only decreases, 3 pixels per drawMessage call, while
     * the message is wider than the bar.
     */
    private static int scrollOffset;
    private static long messageStartTime;
    private static long messageDuration;
    /**
     * When true, drawHeader also draws the formatted current time in the middle of the bar.
     */
    private static boolean clockEnabled = true;

    public static boolean getClockEnabled() {
        return clockEnabled;
    }

    public static void setClockEnabled(boolean enabled) {
        clockEnabled = enabled;
    }

    // a duration of -1 keeps the message until it is replaced
    public static void showMessage(String text, long duration) {
        // Check happens before message is replaced, so it tests whether a message was already
        // active.
        if (message == null) {
            messageShown = false;
        }
        message = text;
        // A null text clears the message and leaves the width, offset and timing fields as they
        // were.
        if (text == null) {
            return;
        }
        // Measured once here so drawMessage does not re-measure on every frame; the offset and
        // start time are reset so a replaced message starts from the left with a fresh timeout.
        messageWidth = Fonts.defaultFont.stringWidth(text);
        scrollOffset = 0;
        messageStartTime = System.currentTimeMillis();
        messageDuration = duration;
    }

    public static String getMessage() {
        return message;
    }

    // draws the message bar, with marquee scrolling when the message is wider than the bar
    public static void drawMessage(final int y, final int width, final Graphics graphics, final boolean ignored) {
        // Caller's clip is saved because the bar narrows it to its own 22-pixel strip; it is put
        // back before returning.
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipHeight = graphics.getClipHeight();
        final int clipWidth = graphics.getClipWidth();
        graphics.setFont(Fonts.defaultFont);
        graphics.setColor(ThemePalette.palette[11]);
        graphics.fillRect(0, y, width, 22);
        graphics.setClip(0, y, width, 22);
        // Centres text in the fixed 22-pixel bar; a 14-pixel font gives textY = y + 4.
        int textY = y + (22 - fontHeight) / 2;
        long now = System.currentTimeMillis();
        graphics.setColor(ThemePalette.palette[12]);
        if (message != null) {
            // Expiry is checked only when drawing, so an expired message is cleared on the next
            // frame after its duration has passed.
            if (messageDuration != -1 && now - messageStartTime > messageDuration) {
                message = null;
            }
            else {
                // Text that fits is centred (anchor 17, TOP with HCENTER); only wider text
                // scrolls.
                if (messageWidth < width) {
                    Fonts.drawString(message, width / 2, textY, 17, graphics);
                }
                else {
                    // Offset is zero or negative, so the remainder runs 0 to period-1 and x runs 0
                    // down to -(period-1), where the period is the text width plus a 50-pixel gap.
                    // For a 200-pixel message and offset -260, 260 % 250 = 10 gives x = -10.
                    int x = -(-scrollOffset % (messageWidth + 50));
                    Fonts.drawString(message, x, textY, 20, graphics);
                    // A second copy one period to the right fills the gap as the first scrolls
                    // out, so the marquee wraps around continuously.
                    Fonts.drawString(message, x + messageWidth + 50, textY, 20, graphics);
                    // Resets the offset while it is still 100 above Integer.MIN_VALUE, so the
                    // subtraction below never wraps to a large positive value.
                    if (scrollOffset < -2147483548) {
                        scrollOffset = 0;
                    }
                    // Scroll speed is 3 pixels per call, so it depends on how often the bar is
                    // repainted.
                    scrollOffset -= 3;
                }
            }
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    // bar at the bottom of the given rect with two text labels and optional clock
    public static void drawHeader(Rect headerRect, String leftText, String rightText, Graphics graphics) {
        // Indices 10 and 210 to 213 give the text, two border lines and the gradient ends.
        int textColor = ThemePalette.palette[10];
        int borderLight = ThemePalette.palette[210];
        int borderDark = ThemePalette.palette[211];
        int gradientTop = ThemePalette.palette[212];
        int gradientBot = ThemePalette.palette[213];

        graphics.setFont(Fonts.defaultFont);
        // The bar sits against the bottom edge of the rect, whatever the rect's height.
        int y = headerRect.y + headerRect.height - barHeight;
        // Vertical text offset inside the bar; with a 12-pixel font barHeight is 16 and the offset
        // is 2.
        int textY = (barHeight - Fonts.defaultFont.getHeight()) / 2;

        // draw header background and border lines
        graphics.setColor(borderLight);
        // Two one-pixel lines, light then dark, form the top edge; the gradient fills the
        // remaining barHeight - 2 rows below them.
        graphics.drawLine(headerRect.x, y, headerRect.x + headerRect.width, y);
        graphics.setColor(borderDark);
        graphics.drawLine(headerRect.x, y + 1, headerRect.x + headerRect.width, y + 1);
        // vertical gradient fill
        GfxUtil.drawGradientRect(headerRect.x, y + 2, headerRect.width, barHeight - 2, gradientTop, gradientBot, 1, false, graphics);

        graphics.setColor(textColor);
        if (leftText != null) {
            // Left text is anchored TOP|LEFT at x 2 and right text TOP|RIGHT at width - 2 (anchor
            // 24).
            Fonts.drawString(leftText, 2, y + textY, 20, graphics);
        }
        if (rightText != null) {
            Fonts.drawString(rightText, headerRect.width - 2, y + textY, 24, graphics);
        }

        String time;
        // Clock is drawn only when enabled and CommonUtil.formatTime returns a value; it is
        // centred over the rect in palette colour 9.
        if (clockEnabled && (time = CommonUtil.formatTime(System.currentTimeMillis())) != null) {
            graphics.setColor(ThemePalette.palette[9]);
            Fonts.drawString(time, headerRect.x + headerRect.width / 2, y + textY, 17, graphics);
            return;
        }
    }

    public static void drawScrollBar(final int index, final int count, final int x, final int y, final int height, final Graphics graphics) {
        // Passing -1 as the visible count means the count <= visible test never hides the bar for
        // a non-negative count.
        drawScrollTrack(index, count, -1, x, y, height, graphics);
    }

    /**
     * Page-step for a tap on the scroll track: a tap above the thumb moves up one view height,
     * below it moves down one, and a tap on the thumb or a list that fits changes nothing. With
     * view height 100, listSize 400 and index 150, the thumb is 25 tall at y + 75*150/301 = y +
     * 37; a tap above gives 50, one below gives 250, clamped to at most 300.
     */
    public static int adjustScrollIndex(int currentIndex, final int listSize, final Rect viewRect, final int mouseY) {
        // calculate thumb position and size (proportional to content length)
        if (listSize > viewRect.height) {
            int thumbH;
            // Thumb height is proportional to the visible share of the list, never less than 14
            // pixels so it stays hittable.
            if ((thumbH = viewRect.height * viewRect.height / listSize) < 14) {
                thumbH = 14;
            }
            // The divisor is at least 2 here because listSize exceeds the view height.
            int thumbY = viewRect.y + (viewRect.height - thumbH) * currentIndex / (listSize - viewRect.height + 1);
            // mouse above thumb = scroll up
            if (mouseY < thumbY) {
                if ((currentIndex -= viewRect.height) < 0) {
                    currentIndex = 0;
                }
            }
            // mouse below thumb = scroll down
            else if (mouseY > thumbY + thumbH && (currentIndex += viewRect.height) > listSize - viewRect.height) {
                // Clamp so the last page still fills the view instead of running past the end.
                currentIndex = listSize - viewRect.height;
            }
        }
        return currentIndex;
    }

    /**
     * Returns without drawing when everything fits (maxValue <= visibleSize). With maxValue 300,
     * visibleSize 100 and trackHeight 100 the thumb is 33 tall; scrollValue 200 puts it at trackY
     * + 67*200/201 = trackY + 66.
     */
    public static void drawScrollThumb(int scrollValue, final int maxValue, final int visibleSize,
                                       final int trackX, final int trackY, final int trackHeight, final Graphics graphics) {
        if (maxValue <= visibleSize) {
            return;
        }
        int thumbHeight;
        if ((thumbHeight = visibleSize * trackHeight / maxValue) < 14) {
            thumbHeight = 14;
        }
        // Dividing by the scroll range plus one keeps the thumb just above the track end at the
        // largest scroll value.
        int thumbY = trackY + (trackHeight - thumbHeight) * scrollValue / (maxValue - visibleSize + 1);

        // scrollbar colors from the theme palette
        int borderColor = ThemePalette.palette[167];
        int gradTop = ThemePalette.palette[33];
        int gradBot = ThemePalette.palette[34];
        int thumbBorder = ThemePalette.palette[146];
        int thumbMid = ThemePalette.palette[35];
        int thumbHi = ThemePalette.palette[36];

        // track line
        graphics.setColor(borderColor);
        // A one-pixel line forms the track's left edge, with the 4-pixel gradient background just
        // right of it.
        graphics.drawLine(trackX, trackY, trackX, trackY + trackHeight);
        // track background gradient
        GfxUtil.drawGradientRect(trackX + 1, trackY, 4, trackHeight, gradTop, gradBot, 1, false, graphics);

        // 3d beveled thumb
        graphics.setColor(thumbBorder);
        // The border rect spans 5 pixels wide; the highlight then the mid colour are filled inset
        // inside it, leaving a lighter edge for the bevel.
        graphics.drawRect(trackX, thumbY, 4, thumbHeight - 1);
        graphics.setColor(thumbHi);
        graphics.fillRect(trackX + 1, thumbY + 1, 3, thumbHeight - 2);
        graphics.setColor(thumbMid);
        graphics.fillRect(trackX + 2, thumbY + 2, 2, thumbHeight - 3);
    }

    public static void drawScrollTrack(final int index, final int count, final int visible, final int x, final int y, final int height, final Graphics graphics) {
        // Skips when the index is out of range, there is one item or everything is visible; the
        // count == 1 test also keeps the count - 1 divisor below from being zero.
        if (index < 0 || index > count - 1 || count == 1 || count <= visible) {
            return;
        }
        // draw track background
        graphics.setColor(ThemePalette.palette[166]);
        graphics.fillRect(x, y, 5, height);
        graphics.setColor(ThemePalette.palette[167]);
        graphics.drawRect(x, y, 5, height);
        // draw thumb (clamp between 14 and 42 pixels)
        int thumbHeight;
        // Thumb height is the track height split by item count, clamped to 14..42; a 200-pixel
        // track with 10 items gives 20.
        if ((thumbHeight = height / count) < 14) {
            thumbHeight = 14;
        }
        else if (thumbHeight > 42) {
            thumbHeight = 42;
        }
        // The last index puts the thumb's bottom exactly on the track end: index 9 of 10 on that
        // track gives y + 180*9/9 = y + 180.
        int thumbY = y + (height - thumbHeight) * index / (count - 1);
        graphics.setColor(ThemePalette.palette[35]);
        graphics.fillRect(x, thumbY, 5, thumbHeight);
    }

    // popup menu box with highlighted selected item
    public static void drawPopupMenu(final String[] items, final Font font, final int selectedIdx, final int x, int y, final int width, final Graphics graphics) {
        // A null or empty item array draws nothing.
        if (items == null || items.length == 0) {
            return;
        }
        // Each row is the font height plus 4; three items with a 12-pixel font give rows of 16 and
        // a box height of 49.
        int lineHeight = font.getHeight() + 4;
        int totalHeight = items.length * lineHeight + 1;
        graphics.setColor(ThemePalette.palette[49]);
        // The fill is one pixel taller than the border rect so the area under the bottom border
        // line is also covered.
        graphics.fillRect(x, y, width, totalHeight + 1);
        graphics.setColor(ThemePalette.palette[50]);
        graphics.drawRect(x, y, width - 1, totalHeight);
        graphics.setFont(font);
        for (int j = 0; j < items.length; ++j) {
            // Only the row equal to selectedIdx gets the highlight, inset 2 pixels; an index
            // outside 0..length-1 highlights none.
            if (selectedIdx == j) {
                fillSelection(x + 2, y + lineHeight * j + 2, width - 4, lineHeight - 2, graphics);
                graphics.setColor(ThemePalette.palette[2]);
            }
            else {
                graphics.setColor(ThemePalette.palette[1]);
            }
            Fonts.drawString(items[j], x + 4, y + 2 + lineHeight * j, 20, graphics);
        }
    }

    // focus rectangle around a control
    public static void drawFocusFrame(final int x, final int y, final int w, final int h, final Graphics graphics) {
        // outer lines, two pixels outside the area
        graphics.setColor(ThemePalette.palette[54]);
        // Outer lines stop one pixel short of each corner, so the frame's corners look cut off.
        graphics.drawLine(x - 1, y - 2, x + w, y - 2);           // top
        graphics.drawLine(x - 1, y + h + 1, x + w, y + h + 1);   // bottom
        graphics.drawLine(x - 2, y - 1, x - 2, y + h);            // left
        graphics.drawLine(x + w + 1, y - 1, x + w + 1, y + h);    // right

        // inner solid rectangle
        graphics.setColor(ThemePalette.palette[55]);
        // drawRect adds one pixel to each size, so this rectangle runs from x-1 to x+w and y-1 to
        // y+h, just outside the area.
        graphics.drawRect(x - 1, y - 1, w + 1, h + 1);

        // corner dots (1x1)
        graphics.drawLine(x, y, x, y);                                   // top-left
        graphics.drawLine(x + w - 1, y, x + w - 1, y);                   // top-right
        graphics.drawLine(x, y + h - 1, x, y + h - 1);                   // bottom-left
        graphics.drawLine(x + w - 1, y + h - 1, x + w - 1, y + h - 1);  // bottom-right
    }

    // selection highlight fill
    public static void fillSelection(final int x, final int y, final int w, final int h, final Graphics graphics) {
        // Used by drawPopupMenu for the selected row.
        graphics.setColor(ThemePalette.palette[168]);
        graphics.fillRect(x, y, w, h);
    }

    // draws a label at the position and width of a rect
    public static void drawTextIn(final String s, final Rect rect, final int align, final Graphics graphics) {
        // Only the rect's x, y and width are used; the height is always rowHeight.
        drawLabel(s, rect.x, rect.y, rect.width, align, graphics);
    }

    // static label rectangle with embossed border
    public static void drawLabel(final String text, final int x, final int y, final int width, final int align, final Graphics graphics) {
        // Indices 231 to 234 give the two line colours and gradient ends; 209 is the text colour.
        int fillColor1 = ThemePalette.palette[231];
        int fillColor2 = ThemePalette.palette[232];
        int gradTop = ThemePalette.palette[233];
        int gradBot = ThemePalette.palette[234];
        int textColor = ThemePalette.palette[209];

        // draw embossed border
        graphics.setColor(fillColor2);
        // Layers from top: edge line at y, inner line at y+1, gradient from y+2 for rowHeight-3
        // rows, bottom edge at y+rowHeight-1.
        graphics.drawLine(x, y + 1, x + width, y + 1);
        GfxUtil.drawGradientRect(x, y + 2, width, rowHeight - 3, gradTop, gradBot, 1, false, graphics);
        graphics.setColor(fillColor1);
        graphics.drawLine(x, y, x + width, y);
        graphics.drawLine(x, y + rowHeight - 1, x + width, y + rowHeight - 1);

        graphics.setColor(textColor);
        graphics.setFont(Fonts.defaultFont);
        int textH = Fonts.defaultFont.getHeight();
        // Centres text vertically within rowHeight, not within any caller height.
        int textY = (rowHeight - textH) / 2;

        // 0 means left with 4 pixels of padding, alignCenter centres (anchor 17), anything else is
        // right-aligned 4 pixels from the right end (anchor 24).
        if (align == 0) {
            Fonts.drawString(text, x + 4, y + textY, 20, graphics);
            return;
        }
        if (align == alignCenter) {
            Fonts.drawString(text, x + width / 2, y + textY, 17, graphics);
            return;
        }
        Fonts.drawString(text, x + width - 4, y + textY, 24, graphics);
    }

    /**
     * Returns the text unchanged when it is null, one character or fits; otherwise a prefix plus
     * "..." that fits maxWidth. Example: maxWidth 100, cjkWidth 12 and 20 characters 6 pixels
     * wide: maxChars is 7, the forward scan reaches 102 pixels at index 16, stepping back two
     * characters frees 12 pixels for a 9-pixel ellipsis, so 14 characters plus "..." are returned.
     */
    private static String truncateText(String text, int maxWidth, Font font) {
        // truncate with "..." if text exceeds max width
        if (text == null || text.length() <= 1) {
            return text;
        }
        int charWidth = cjkWidth;
        // Estimate of how many characters surely fit, using cjkWidth per character; text this
        // short is returned without measuring.
        int maxChars = maxWidth / charWidth - 1;
        int length = text.length();
        if (length <= maxChars) {
            return text;
        }
        char[] chars = text.toCharArray();
        int width = font.charsWidth(chars, 0, maxChars);
        int i = maxChars - 1;
        // advance until the measured prefix reaches maxWidth
        while (width < maxWidth) {
            // If the whole text is measured and still under maxWidth, nothing needs cutting.
            if (i >= length - 1) return text;
            i++;
            width += font.charWidth(chars[i]);
        }
        // now trim backward until ellipsis fits
        int ellipsisSpace = 0;
        // Drops characters from the end until their width covers the ellipsis width, keeping at
        // least one character.
        while (i > 1) {
            if (ellipsisWidth <= ellipsisSpace) break;
            i--;
            ellipsisSpace += font.charWidth(chars[i]);
        }
        return new StringBuffer(String.valueOf(text.substring(0, i))).append("...").toString();
    }

    /**
     * Draw a text field with a themed border and a gradient strip at the top.
     * When scrollToCursor is set, leading characters are dropped so the cursor
     * stays visible; otherwise the text is truncated with "...".
     */
    public static void drawTextField(final String text, final Font font, final int x, final int y, final int width, final int height,
                                     final int cursorPos, final boolean focused, final boolean showCursor,
                                     final boolean anchorLeft, final boolean scrollToCursor, final Image image, final Graphics graphics) {
        // Font height, used to centre the text line vertically in the field.
        int textHeight = font.getHeight();

        // border colors depend on focus state
        int outerBorder = ThemePalette.palette[24];
        int innerBorder = ThemePalette.palette[25];
        int topColor = ThemePalette.palette[169];
        int bottomColor = ThemePalette.palette[170];
        int textColor = ThemePalette.palette[26];

        // Focus swaps all five colours to the focused set at indices 20, 21, 171, 172 and 22.
        if (focused) {
            outerBorder = ThemePalette.palette[20];
            innerBorder = ThemePalette.palette[21];
            topColor = ThemePalette.palette[171];
            bottomColor = ThemePalette.palette[172];
            textColor = ThemePalette.palette[22];
        }

        // draw bevel border + fill
        GfxUtil.drawBorderedRect(x, y, width, height, innerBorder, outerBorder, graphics);
        GfxUtil.drawGradientRect(x + 1, y + 1, width - 2, 4, topColor, bottomColor, 1, false, graphics);

        // compute usable text area
        int textX = x + 3;
        String displayText = text;
        if (displayText == null) {
            displayText = "";
        }
        // cursorPos is used as a substring end, so it must lie between 0 and the text length.
        int cursorLen = cursorPos;
        // truncate the text, or in scroll mode drop leading characters until the cursor fits
        if (!scrollToCursor) {
            // In truncate mode the cursor moves to the end of what is shown; the text is fitted to
            // the full width, and the clip below trims anything past width - 6.
            displayText = truncateText(displayText, width, font);
            cursorLen = displayText.length();
        }
        else if (displayText.length() > width / digitWidth - 1) {
            int cursorPixelX = font.stringWidth(displayText.substring(0, cursorLen));
            int shiftCount = 0;
            String remaining = "";
            // shift text left when cursor exceeds visible width
            if (cursorPixelX > width) {
                // Each pass drops one more leading character and measures only up to the cursor,
                // so the kept text ends at the cursor and everything after it is no longer shown.
                while (cursorPixelX > width) {
                    shiftCount++;
                    remaining = displayText.substring(shiftCount, cursorLen);
                    cursorPixelX = font.stringWidth(remaining);
                }
                displayText = remaining;
                // After shifting, cursorLen equals the kept text's length.
                cursorLen -= shiftCount;
            }
        }
        // Pixel offset of the cursor from the text start.
        int cursorScreenX = font.stringWidth(displayText.substring(0, cursorLen));
        // Three pixels of padding on each side.
        int visibleWidth = width - 6;

        // save the current clip so it can be restored afterwards
        clipBounds.set(graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight());
        graphics.setColor(textColor);
        // draw cursor when requested, in scroll mode and focused
        if (showCursor && scrollToCursor && focused) {
            // Left-anchored fields place the cursor at its measured offset even past the visible
            // width.
            if (anchorLeft) {
                graphics.drawLine(textX + cursorScreenX, y + 2, textX + cursorScreenX, y + height - 3);
            }
            else if (cursorScreenX <= visibleWidth) {
                graphics.drawLine(textX + cursorScreenX, y + 2, textX + cursorScreenX, y + height - 3);
            }
            else {
                // Past the visible width the cursor is pinned to the right inner edge, matching
                // the right-anchored text drawn below.
                graphics.drawLine(x + width - 3, y + 2, x + width - 3, y + height - 3);
            }
        }

        graphics.clipRect(textX, y, visibleWidth, height);
        // Same three-way choice as the cursor, so text and cursor stay aligned.
        if (anchorLeft) {
            Fonts.drawString(displayText, textX, y + (height - textHeight) / 2, 20, graphics);
        }
        else if (cursorScreenX <= visibleWidth) {
            Fonts.drawString(displayText, textX, y + (height - textHeight) / 2, 20, graphics);
        }
        else {
            // Anchor 24 right-aligns at the inner edge; in scroll mode the text ends at the
            // cursor, so the cursor end stays in view.
            Fonts.drawString(displayText, x + width - 3, y + (height - textHeight) / 2, 24, graphics);
        }
        CommonUtil.restoreClip(clipBounds, graphics);
    }

    /**
     * Returns "" for null and the whole text when it fits; otherwise the longest prefix whose
     * width plus ".." stays under width, followed by "..". Overall and per-character widths come
     * from the default font, ".." from the given font. Example: width 50, 6-pixel characters and a
     * 6-pixel "..": seven characters (42) plus ".." give 48.
     */
    public static String ellipsize(final String text, final Font font, final int width) {
        if (text == null) {
            return "";
        }
        int counter = 0;
        StringBuffer buffer = new StringBuffer();
        // add one character at a time to the buffer until its pixel width plus the ".." width reaches the given width
        char[] chars = text.toCharArray();
        if (Fonts.defaultFont.stringWidth(text) > width) {
            int dotwidth = font.stringWidth("..");
            int charterwidth = Fonts.defaultFont.charWidth(chars[counter]);
            // charterwidth always holds the width of chars[0..counter], so each character is
            // appended only if the prefix ending with it still leaves room for "..".
            while (charterwidth + dotwidth < width) {
                buffer.append(chars[counter]);
                counter++;
                charterwidth += Fonts.defaultFont.charWidth(chars[counter]);
            }
            buffer.append("..");
        }
        else {
            buffer.append(chars);
        }
        return buffer.toString();
    }

    // checkbox with a focus frame around it when focused
    public static void drawCheckbox(final boolean focused, final boolean checked, final int x, final int y, final Graphics graphics) {
        // The frame is drawn around the fixed 16x16 box.
        if (focused) {
            drawFocusFrame(x, y, 16, 16, graphics);
        }
        drawCheckIcon(focused, checked, x, y, graphics);
    }

    // checkbox face with optional check mark
    public static void drawCheckIcon(boolean focused, final boolean checked, final int x, final int y, final Graphics graphics) {
        // A 5-row gradient forms the top of the face and a flat fill covers the remaining 9 rows
        // inside the 16x16 box.
        int faceHighlight = ThemePalette.palette[42];
        GfxUtil.drawGradientRect(x + 1, y + 1, 14, 5, ThemePalette.palette[45], ThemePalette.palette[47], 1, false, graphics);
        graphics.setColor(faceHighlight);
        graphics.fillRect(x + 1, y + 6, 14, 9);

        // Focused boxes get one outer border in colour 174; unfocused ones get an inner and an
        // outer border.
        if (focused) {
            graphics.setColor(ThemePalette.palette[174]);
            graphics.drawRect(x, y, 15, 15);
        }
        else {
            graphics.setColor(ThemePalette.palette[44]);
            graphics.drawRect(x + 1, y + 1, 13, 13);
            graphics.setColor(ThemePalette.palette[43]);
            graphics.drawRect(x, y, 15, 15);
        }

        // Three pairs of lines, each pair one pixel lower than the last, form a 3-pixel-thick tick
        // from (x+5, y+7) down to (x+7, y+9) and up to (x+11, y+5).
        if (checked) {
            graphics.setColor(ThemePalette.palette[48]);
            graphics.drawLine(x + 5, y + 7, x + 7, y + 9);
            graphics.drawLine(x + 11, y + 5, x + 7, y + 9);
            graphics.drawLine(x + 5, y + 8, x + 7, y + 10);
            graphics.drawLine(x + 11, y + 6, x + 7, y + 10);
            graphics.drawLine(x + 5, y + 9, x + 7, y + 11);
            graphics.drawLine(x + 11, y + 7, x + 7, y + 11);
        }
    }

    // draws an option button icon from themed sprite sheet
    public static void drawOptionIcon(int iconId, int iconOff, final boolean isChecked, final boolean isFocused, final Graphics graphics) {
        // The image name is built from the current theme mode; if ImageCache returns null nothing
        // is drawn.
        Image image;
        if ((image = ImageCache.getImage(new StringBuffer("/option_").append(ThemePalette.getMode()).append(".png").toString())) != null) {
            // The three calls differ only in the third argument, 32, 16 or 0; the focused one
            // comes first, so the checked or unchecked one is drawn over it.
            if (isFocused) {
                CommonUtil.drawImageAligned(image, iconId, iconOff, 32, 0, 16, 16, 20, graphics);
            }
            if (isChecked) {
                CommonUtil.drawImageAligned(image, iconId, iconOff, 16, 0, 16, 16, 20, graphics);
                return;
            }
            CommonUtil.drawImageAligned(image, iconId, iconOff, 0, 0, 16, 16, 20, graphics);
        }
    }

    /**
     * Draw a multi-line text area with themed border. If the selected flag is true the
     * widget uses the focused colors; otherwise uses the unfocused colors.
     */
    public static void drawMultiLineText(final Vector lines, final Font font, final int x, final int y, final int width, final int height, final int spacing, final boolean selected,
                                         final Graphics g) {
        // A null vector draws nothing, not even the border.
        if (lines == null) {
            return;
        }
        // Same border and strip colours as drawTextField in its focused and unfocused states.
        if (selected) {
            GfxUtil.drawBorderedRect(x, y, width, height, ThemePalette.palette[21], ThemePalette.palette[20], g);
            GfxUtil.drawGradientRect(x + 1, y + 1, width - 2, 4, ThemePalette.palette[171], ThemePalette.palette[172], 1, false, g);
        }
        else {
            GfxUtil.drawBorderedRect(x, y, width, height, ThemePalette.palette[25], ThemePalette.palette[24], g);
            GfxUtil.drawGradientRect(x + 1, y + 1, width - 2, 4, ThemePalette.palette[169], ThemePalette.palette[170], 1, false, g);
        }

        int textX = x + 3;
        // save the current clip so it can be restored afterwards
        clipBounds.set(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
        if (selected) {
            g.setColor(ThemePalette.palette[22]);
        }
        else {
            g.setColor(ThemePalette.palette[26]);
        }
        // The first line starts half the spacing below the top, and each next one is a font height
        // plus half the spacing lower; font 14 with spacing 6 puts lines at y+3, y+20, y+37.
        int lineY = y + spacing / 2;
        for (int k = 0; k < lines.size(); k++) {
            String line = (String) lines.elementAt(k);
            // Drawn with whatever font g already holds; the font argument only sets the line step.
            g.drawString(line, textX, lineY, 20);
            lineY += font.getHeight() + spacing / 2;
        }
        CommonUtil.restoreClip(clipBounds, g);
    }

    /**
     * Draw a button box with optional icon. Uses themed fill and border colors.
     * The selected flag selects between unselected/selected color sets.
     */
    public static void drawButton(final String text, final Font font, final int x, final int y, final int width, final int height, final int iconWidth,
                                  final boolean verticalMode, final boolean unused, final boolean forceCols, final boolean unused2, final boolean selected,
                                  final Image icon, final Graphics g) {
        // Indices 221, 223 and 219 give the unselected fill, text and border; 220, 222 and 218 the
        // selected ones.
        int fillColor = ThemePalette.palette[221];
        int textColor = ThemePalette.palette[223];
        int borderColor = ThemePalette.palette[219];

        if (selected) {
            fillColor = ThemePalette.palette[220];
            textColor = ThemePalette.palette[222];
            borderColor = ThemePalette.palette[218];
        }
        g.setColor(fillColor);
        g.fillRect(x, y, width, height);

        if (selected) {
            // draw focus frame (outer lines with corner dots) when button is selected
            g.setColor(ThemePalette.palette[224]);
            // The frame is sized one pixel larger to surround the rectangle drawn next, which
            // spans width+1 by height+1 pixels.
            drawFocusFrame(x, y, width + 1, height + 1, g);
            g.drawRect(x, y, width, height);
        }

        // draw rounded rect border
        g.setColor(borderColor);
        // The rounded border is drawn last over the fill and any frame.
        g.drawRoundRect(x, y, width, height, 6, 6);

        int textX = x + 3;
        int imgW = 0;
        // The icon is vertically centred 3 pixels in, and the text starts 3 pixels after it.
        if (icon != null) {
            imgW = icon.getWidth();
            g.drawImage(icon, textX, y + (height - icon.getHeight()) / 2, 20);
            textX = textX + imgW + 3;
        }

        String displayText = text;
        if (displayText == null) {
            displayText = "";
        }
        // Truncated against the full button width; the narrower clip set below cuts anything past
        // the space left beside the icon.
        displayText = truncateText(displayText, width, font);
        int textLength = displayText.length();
        font.stringWidth(displayText.substring(0, textLength));
        int visibleWidth = width - 6;

        clipBounds.set(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
        if (icon != null) {
            // Space taken by the icon and its gap comes off the text area.
            visibleWidth = visibleWidth - imgW - 3;
        }

        int textHeight = font.getHeight();
        g.setColor(textColor);
        g.clipRect(textX, y, visibleWidth, height);

        // The caller's font is put back after drawing, so the button font does not leak into later
        // drawing.
        Font previousFont = g.getFont();
        g.setFont(font);
        Fonts.drawString(displayText, textX, y + (height - textHeight) / 2, 20, g);
        g.setFont(previousFont);
        CommonUtil.restoreClip(clipBounds, g);
    }
}
