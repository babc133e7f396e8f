/*
 * Shows a grid of punctuation symbols docked at the bottom of the screen and moves a cursor over
 * it with keys or pointer events. When a symbol is chosen, the previous screen is restored and the
 * symbol goes to the TextInput given by setListener. The grid geometry from onLayout (columns,
 * cellSize, margin, cellArea) is shared by hit testing, key navigation and paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class SymbolPicker extends Screen {
  private char[] symbols = new char[] { ' ', '.', ',', '-', '_', '?', '!', '\'', '@', ':', ';', '/', '(', ')', '+', '=', '*', '#', '%', '"', '^', '\\', '&', '~', '[', ']', '{', '}', '<', '>', '|', '`', '$' };

  /**
   * Static, so every instance shares it, and each onLayout call overwrites it.
   */
  private static int margin = 4;

  private static final int cellSize = Fonts.smallFont.getHeight() + 4;
  private TextInput listener;

  private int rows = 0;
  private int columns = 0;
  /**
   * Index into symbols; it starts on the second entry, '.'.
   */
  private int cursor = 1;
  private Rect cellArea = new Rect();

  private boolean pressed = false;

  public SymbolPicker(GameScreen gameScreen)
  {
    super(gameScreen);
    onLayout();
    finish(true);
  }

  public final void onLayout()
  {
    // Example: if the small font is 16 high, cellSize is 20. A width of 240 then gives 11 columns,
    // 3 rows for the 33 symbols and a margin of 10.
    columns = ((bounds.width - 8) / cellSize);
    rows = (symbols.length / columns + (symbols.length % columns > 0 ? 1 : 0));
    margin = ((bounds.width - cellSize * columns) / 2);
    // The picker is docked to the bottom of the original bounds
    int i = rows * cellSize + 2 * margin + 24;
    // The total height is rows plus both margins plus 24 spare pixels; in the example that is 104.
    // The new top is taken from the old height, not from the old y.
    bounds.y = (bounds.height - i);
    bounds.height = i;
    // The last row may be only partly filled, so a hit inside cellArea can still map past the end
    // of symbols.
    cellArea = new Rect(bounds.x + margin, bounds.y + margin, columns * cellSize, (symbols.length + columns - 1) / columns * cellSize);
  }

  public final void setListener(TextInput listener) {
    this.listener = listener;
    // The listener must be set before the screen is shown, because choosing a symbol calls it.
    app.setScreen(this, true);
  }

  public final boolean isActive() {
    return app.getScreen().equals(this);
  }

  public final void handleEvent(MessageEvent event)
  {
    if (handlePointerEvent(event)) return;
    switch (event.getEType())
    {
    case 257:
      onKeyAction(event.wParam);
      break;
    case 260:
    case 261:
    case 262:
      if (cellArea.contains(event.wParam, event.lParam)) {
        int i;
        if (260 == event.getEType()) {
          // A point 45 right of and 25 below the grid origin gives row 1, column 2, so index 13
          // with 11 columns. Indexes past the last symbol are ignored.
          int j = (event.lParam - cellArea.y) / cellSize;
          int k = (event.wParam - cellArea.x) / cellSize;
          if ((i = j * columns + k) < symbols.length) {
            cursor = i;
          }
        }
        else if (261 == event.getEType()) {
          pressed = true;
        }
        else if (262 == event.getEType()) {
          // A 262 inserts only if no 261 arrived since the last 262 and it lands on the cursor's
          // cell. The restore runs before insertChar.
          if (!pressed) {
            int m = (event.lParam - cellArea.y) / cellSize;
            int n = (event.wParam - cellArea.x) / cellSize;
            if (m * columns + n == cursor) {
              app.restorePrevious();
              listener.insertChar(symbols[cursor]);
            }
          }
          pressed = false;
        }
      }
    }
  }

  public final void onKeyAction(int keyCode)
  {
    int i = app.getGameAction(keyCode);
    // These two checks come before the game-action tests. The first inserts the current symbol and
    // closes; the second only closes.
    if (app.matchesLeft(keyCode)) {
      app.restorePrevious();
      listener.insertChar(symbols[cursor]);
    }
    else if (app.matchesRight(keyCode)) {
      app.restorePrevious();
    }
    else if (i == 1) {
      if (cursor >= columns) {
        cursor -= columns;
      }
    }
    else if (i == 6) {
      if (cursor + columns < symbols.length) {
        cursor += columns;
      }
    }
    else if (i == 2) {
      // Actions 2 and 5 (left and right) wrap over the whole list, so left from index 0 goes to
      // the last symbol, '$'.
      cursor = ((cursor + symbols.length - 1) % symbols.length);
    }
    else if (i == 5) {
      cursor = ((cursor + 1) % symbols.length);
    }
    else if (i == 8) {
      app.restorePrevious();
      listener.insertChar(symbols[cursor]);
    }
  }

  protected final void paint(Graphics graphics)
  {
    graphics.setFont(Fonts.smallFont);
    GfxUtil.drawBorderedRect(bounds.x, bounds.y, bounds.width, bounds.height + 2, ThemePalette.palette[28], ThemePalette.palette[29], graphics);
    graphics.setColor(ThemePalette.palette[30]);
    for (int i = 0; i < symbols.length; i++) {
      // Anchor 17 is top plus horizontal centre, so each symbol is centred in its cell.
      Fonts.drawChar(symbols[i], bounds.x + margin + i % columns * cellSize + cellSize / 2, bounds.y + margin + i / columns * cellSize, 17, graphics);
    }
    // The cursor cell gets a highlight, and its symbol is drawn again over the highlight in a
    // separate colour.
    GfxUtil.drawBorderedRect(bounds.x + margin + cursor % columns * cellSize, bounds.y + margin + cursor / columns * cellSize, cellSize, cellSize, ThemePalette.palette[32], ThemePalette.palette[32], graphics);
    graphics.setColor(ThemePalette.palette[31]);
    Fonts.drawChar(symbols[cursor], bounds.x + margin + cursor % columns * cellSize + cellSize / 2, bounds.y + margin + cursor / columns * cellSize, 17, graphics);
    WidgetPainter.drawHeader(bounds, UiStrings.getString(4), UiStrings.getString(2), graphics);
  }
}
