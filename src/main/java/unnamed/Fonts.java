/*
 * Holds shared fonts built once in a static initializer and draws text shifted down by a settable
 * vertical offset. Most named fonts are the same plain medium system font.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Fonts
{
  public static final Font smallFont;
  public static final Font smallBoldFont;
  public static final Font defaultFont;
  public static final Font font;
  public static final Font body;
  public static final Font title;
  public static final Font listFont;
  public static final Font auxFont;
  public static final Font baseFont;
  private static int originX = 0; private static int offsetY = 0;

  private Fonts() {   }

  static
  {
    // In MIDP terms, arguments 0,0,0 mean the system face, plain style and medium size. Style 1 is
    // bold and size 8 is small.
    font = Font.getFont(0, 0, 0);
    title = Font.getFont(0, 1, 0);
    body = font;
    listFont = font;
    auxFont = font;
    baseFont = font;
    smallFont = Font.getFont(0, 0, 8);
    smallBoldFont = Font.getFont(0, 1, 8);
    Font.getFont(0, 0, 16);
    Font.getFont(0, 1, 16);
    defaultFont = Font.getFont(0, 0, 0);
    originX = 0; offsetY = 0;
  }

  public static void setSizeOffset(int offset)
  {
    // Applies to every later draw call made through this class, because the offset is static.
    offsetY = offset;
  }

  public static void drawString(String text, int x, int y, int anchor, Graphics graphics) {
    // Null text is ignored. drawChar needs no such check because a char cannot be null.
    if (text == null) return;
    graphics.drawString(text, x, y + offsetY, anchor);
  }

  public static void drawChar(char ch, int x, int y, int anchor, Graphics graphics) {
    graphics.drawChar(ch, x, y + offsetY, anchor);
  }

  public static void drawChars(char[] chars, int offset, int length, int x, int y, int anchor, Graphics graphics) {
    if (chars == null) return;
    graphics.drawChars(chars, offset, length, x, y + offsetY, anchor);
  }
}
