/*
 * Shows the selected TitledScreen in a content area under a tab strip ITEM_HEIGHT tall. The strip
 * shows up to three tab titles, starting at scrollOffset, with arrow buttons at each end. Key
 * events with lParam 2 or 5 and pointer events on the strip change the selection or scroll the
 * strip. Remaining events go to the selected item, with pointer coordinates shifted into its
 * space. Every selection change goes through selectIndex, which keeps the selected tab inside the
 * three-tab window. The select methods also call rebuild on the old BrowserController tab and
 * revert on the new one.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollListPanel extends SelectableList implements IntCallback, Callback {
    private int textHeight;
    private MainScreen owner;
    private boolean highlighted;
    /**
     * Font height plus 6 pixels, which is 3 pixels of space above and below the tab text.
     */
    public static final int ITEM_HEIGHT;
    /**
     * Index of the first visible tab. The selection and drag code keeps it between 0 and item
     * count minus 3, wherever there are at least three items.
     */
    private int scrollOffset = 0;

    /**
     * Static, so the spacing last computed by getSelectedX is shared by every instance.
     */
    private static int tabSpacing;
    /**
     * handleEvent and every select method dereference this, so it has to be assigned before they
     * run.
     */
    BrowserController items2 = null;
    private int viewWidth;
    private int viewHeight;
    private ListMenu overlay;
    /**
     * Time of the last status-bar repaint request, compared against refreshDelay.
     */
    private long lastRefresh;
    private int refreshDelay;
    /**
     * Hit area of the tab strip in panel coordinates: full width, ITEM_HEIGHT tall.
     */
    private Rect viewport;
    private boolean dragging;
    private boolean navigating;
    private int dragStartX;
    /**
     * Width of the arrow zones at each end of the strip. Touches inside them scroll instead of
     * selecting.
     */
    private int paddingStart;
    private int paddingEnd;

    static {
        Fonts.font.stringWidth("00:00");
        Fonts.font.stringWidth("..");
        ITEM_HEIGHT = Fonts.font.getHeight() + 6;
    }

    public ScrollListPanel(GameScreen app, MainScreen parent) {
        super(app);
        Fonts.font.getHeight();
        textHeight = Fonts.font.getHeight();
        highlighted = false;
        overlay = null;
        refreshDelay = 10000;
        viewport = new Rect();
        dragging = false;
        navigating = false;
        dragStartX = -1;
        paddingStart = 7;
        paddingEnd = 7;
        this.owner = parent;
        onLayout();
    }

    public void onLayout() {
        viewWidth = bounds.width;
        // The content area excludes the tab strip above it and the soft-key bar below it.
        viewHeight = bounds.height - ITEM_HEIGHT - WidgetPainter.barHeight;
        viewport.set(0, 0, viewWidth, ITEM_HEIGHT);
    }

    public void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);
        // This requires a selected item to exist when the bounds change.
        getSelectedItem().onLayout();
    }

    protected void paint(Graphics g) {
        TitledScreen item;
        if ((item = getSelectedItem()) != null) {
            // Shifts the origin down past the tab strip and clips to the content area, so the item
            // paints in its own coordinates. The later translate undoes exactly this shift.
            g.translate(bounds.x, ITEM_HEIGHT);
            g.setClip(0, 0, viewWidth, viewHeight);
            item.paint(g);

            g.translate(-bounds.x, -ITEM_HEIGHT);
            g.setClip(bounds.x, bounds.y, bounds.width, bounds.height);
            // The tab strip is drawn when the item is active and focused, or when it is not active
            // at all.
            if ((item.hasFocus() && item.isActive()) || !item.isActive()) {
                // Scroll arrows are only shown when there is more than one tab.
                int margin = 7;
                // Fewer than two items means no arrows and no margin; otherwise 7-pixel arrow
                // buttons sit at both edges.
                if (getItemCount() < 2) {
                    margin = 0;
                } else {
                    drawScrollArrow(false, highlighted, 0, g);
                    drawScrollArrow(true, highlighted, app.getWidth() - 7, g);
                }

                // Draw the items.
                int rx = margin;
                int count = getItemCount();
                int tabCount = Math.min(count, 3);
                int tabWidth;
                if (count < 2) {
                    tabWidth = (app.getWidth() - margin * 2) / 2;
                } else {
                    // For example, at a width of 240 with three tabs, tabWidth is (240 - 14) / 3 =
                    // 75. Tabs start at 7, 82 and 157.
                    tabWidth = (app.getWidth() - margin * 2) / tabCount;
                }
                for (int idx = this.scrollOffset;
                     idx < this.scrollOffset + tabCount; ++idx) {
                    // The modulo keeps the index inside the item count when scrollOffset plus
                    // three would run past it.
                    int i = idx % count;
                    TitledScreen titledItem = getItem(i);
                    if (titledItem == null)
                        break;

                    // The last visible tab takes the remaining width.
                    if (idx == scrollOffset + tabCount - 1) {
                        // The last visible tab takes the remaining width to absorb rounding. In
                        // the 240 example it is 240 - 7 - 157 = 76 wide. A single tab this way
                        // spans the full width.
                        tabWidth = app.getWidth() - margin - rx;
                    }

                    int fontColor;
                    if (i == getSelectedIndex()) {
                        fontColor = (1 == tabCount)
                                ? ThemePalette.palette[209]
                                : (highlighted
                                ? ThemePalette.palette[153]
                                : ThemePalette.palette[155]);
                        drawTab(rx, tabWidth, g, true, highlighted, true, true);
                    } else {
                        fontColor = ThemePalette.palette[209];
                        drawTab(rx, tabWidth, g, false, highlighted, true, true);
                    }

                    g.setColor(fontColor);

                    String text = WidgetPainter.ellipsize(titledItem.getTitle(), Fonts.font, tabWidth - 5);
                    g.setFont(Fonts.font);
                    if (text != null) {
                        // Since ITEM_HEIGHT is font height plus 6, this comes to 3.
                        int y = (ITEM_HEIGHT - textHeight) / 2;
                        // Horizontal center.
                        Fonts.drawString(text, rx + tabWidth / 2 + 1, y + 0, Graphics.HCENTER | Graphics.TOP, g);
                    }
                    rx += tabWidth;
                }
                // The two separator lines under the strip are drawn only when at least two tabs
                // show.
                if (tabCount > 1) {
                    int colorLight = ThemePalette.palette[177];
                    int colorDark = ThemePalette.palette[181];
                    if (highlighted) {
                        colorLight = ThemePalette.palette[187];
                        colorDark = ThemePalette.palette[185];
                    }
                    g.setColor(colorLight);
                    g.drawLine(0, ITEM_HEIGHT - 2, app.getWidth(), ITEM_HEIGHT - 2);
                    g.setColor(colorDark);
                    g.drawLine(0, ITEM_HEIGHT - 1, app.getWidth(), ITEM_HEIGHT - 1);
                }
            }

            if (item.isActive() && item.hasFocus()) {
                Rect panelFrame = null;
                // panelFrame is null here, so the whole area above the soft-key bar gets dimmed.
                if (panelFrame == null) {
                    GfxUtil.drawDimOverlay(g, 0, 0,
                            bounds.width, bounds.height - WidgetPainter.barHeight);
                } else {
                    panelFrame.y += ITEM_HEIGHT;
                    // Top
                    GfxUtil.drawDimOverlay(g,
                            0, 0, bounds.width, panelFrame.y);
                    // Left
                    GfxUtil.drawDimOverlay(g,
                            0, panelFrame.y, panelFrame.x, panelFrame.height);
                    // Right
                    GfxUtil.drawDimOverlay(g, panelFrame.x + panelFrame.width, panelFrame.y,
                            bounds.width - panelFrame.x - panelFrame.width, panelFrame.height);
                    // Bottom
                    GfxUtil.drawDimOverlay(g,
                            0, panelFrame.y + panelFrame.height,
                            bounds.width,
                            bounds.height - WidgetPainter.barHeight - panelFrame.y - panelFrame.height);
                }

                // Focus is cleared once the dim overlay is drawn, so later paints skip it until
                // focus is set again.
                item.clearFocus(false);
            }

            if (overlay != null && overlay.isOpen()) {
                overlay.paint(g);
            }

            WidgetPainter.drawHeader(bounds, item.getLeftText(), item.getRightText(), g);
            // A busy indicator is drawn 3 pixels from the left, just above the soft-key bar, while
            // the current browser tab is loading.
            if (owner.browser.getCurrentTab().canvas.isBusy()) {
                owner.browser.getCurrentTab().canvas.drawAt(3, app.getHeight() - WidgetPainter.barHeight, g);
            }
        }

        // A visible list panel is painted last, over everything else, along with its own soft-key
        // labels.
        if (this.owner.listPanel != null && ListPanel2.isVisible()) {
            this.owner.listPanel.invalidateBackground(false);
            this.owner.listPanel.paint(bounds.y + bounds.height - WidgetPainter.barHeight, g);
            WidgetPainter.drawHeader(bounds, owner.listPanel.getTitle(), owner.listPanel.getSubtitle(), g);
        }
    }

    private void drawScrollArrow(boolean right, boolean highlighted, int x, Graphics g) {
        drawTab(x, 7, g, false, highlighted, right, !right);
        // The triangle spans from a third to two thirds of the strip height, with its point at
        // mid-height.
        int h = ITEM_HEIGHT / 3;
        int cy = ITEM_HEIGHT / 2;
        int fgColor = ThemePalette.palette[190];
        // An arrow is greyed when that direction cannot scroll: right when no tab lies beyond the
        // three shown, left when scrollOffset is 0.
        if ((right && getItemCount() <= scrollOffset + 3)
                || (!right && scrollOffset <= 0)) {
            fgColor = ThemePalette.palette[230];
        }
        g.setColor(fgColor);
        if (right) {
            int w2 = 2 + 2;
            // The right arrow's base is at x + 0 and its point at x + 4. With x = 233 on a
            // 240-wide screen, it spans 233 to 237.
            x += 7 - 2 - w2 - 1;
            g.fillTriangle(x, h, x + w2, cy, x, h + h);
        } else {
            int w2 = 2 + 2;
            x += 2 - 1;
            g.fillTriangle(x, cy, x + w2, h, x + w2, h + h);
        }
    }

    private void drawTab(int rx, int tabWidth, Graphics g, boolean tab, boolean highlighted, boolean left, boolean right) {
        int tabBottom = ITEM_HEIGHT - 2;
        int edgeColor = ThemePalette.palette[184];
        int midColor = ThemePalette.palette[208];
        int colorStart = ThemePalette.palette[182];
        int colorEnd = ThemePalette.palette[183];
        // Chooses one of four colour sets, tested in this order: selected and highlighted, wider
        // than half the screen, selected, and plain.
        if (tab && highlighted) {
            edgeColor = ThemePalette.palette[185];
            midColor = ThemePalette.palette[206];
            colorStart = ThemePalette.palette[186];
            colorEnd = ThemePalette.palette[187];
            // Tabs wider than half the screen extend to the full ITEM_HEIGHT rather than stopping
            // 2 pixels short.
            if (tabWidth > app.getWidth() / 2) {
                tabBottom = ITEM_HEIGHT;
            }
        } else if (tabWidth > app.getWidth() / 2) {
            edgeColor = ThemePalette.palette[231];
            midColor = ThemePalette.palette[232];
            colorStart = ThemePalette.palette[233];
            colorEnd = ThemePalette.palette[234];
            tabBottom = ITEM_HEIGHT;
        } else if (tab) {
            edgeColor = ThemePalette.palette[178];
            midColor = ThemePalette.palette[207];
            colorStart = ThemePalette.palette[176];
            colorEnd = ThemePalette.palette[177];
        }
        g.setColor(midColor);
        g.drawLine(rx, 1, rx + tabWidth, 1);
        GfxUtil.drawGradientRect(rx, 2, tabWidth, tabBottom - 3,
                colorStart, colorEnd, 1, false, g);
        g.setColor(edgeColor);
        // A normal tab gets a full border. Arrow buttons pass only one of left/right as true, so
        // they get just top and bottom lines.
        if (left && right) {
            g.drawRect(rx, 0, tabWidth - 1, tabBottom - 1);
            // A selected narrow tab has the inner row of its bottom edge redrawn in the gradient
            // end colour.
            if (tab && tabWidth <= app.getWidth() / 2) {
                g.setColor(colorEnd);
                g.drawLine(rx + 1, tabBottom - 1, rx + tabWidth - 2, tabBottom - 1);
            }
        } else {
            g.drawLine(rx, 0, rx + tabWidth, 0);
            g.drawLine(rx, tabBottom - 1, rx + tabWidth, tabBottom - 1);
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
        refreshStatusBar();
    }

    public void refreshStatusBar() {
        // While the current tab is busy, the status bar may repaint every 100 ms; otherwise only
        // every 10 seconds.
        if (null != owner.browser.getCurrentTab().canvas
                && owner.browser.getCurrentTab().canvas.isBusy()) {
            this.refreshDelay = 100;
        } else {
            this.refreshDelay = 10000;
        }
        long tmplastRefresh;
        if ((tmplastRefresh = System
                .currentTimeMillis()) - lastRefresh > refreshDelay) {
            // Only the soft-key bar region is marked for repaint, and only after refreshDelay has
            // passed since the last mark.
            GameScreen.getInstance().markDirty(0, app.getHeight()
                    - WidgetPainter.barHeight, app.getWidth(),
                    WidgetPainter.barHeight);
            lastRefresh = tmplastRefresh;
        }
    }

    /**
     * Event handler.
     */
    public void handleEvent(MessageEvent event) {
        // While the list panel is visible it receives every event and nothing else runs.
        if (ListPanel2.isVisible()) {
            owner.listPanel.handleKey(event);
            return;
        }
        if (handlePointerEvent(event)) {
            return;
        }

        boolean eaten = true;
        switch (event.getEType()) {
            case 257:
            case 258:
                if (257 == event.getEType()) {
                    TitledScreen item = getSelectedItem();
                    // For type 257, lParam 2 and 5 move to the previous and next tab. This happens
                    // only while the strip is highlighted and the current item isn't busy.
                    if (2 == event.lParam) {
                        if (highlighted && (item == null
                                || !item.isBusy())) {
                            navigating = true;
                            selectPrevious();
                        }
                    } else if (5 == event.lParam) {
                        if (highlighted && (item == null
                                || !item.isBusy())) {
                            navigating = true;
                            selectNext();
                        }
                    }
                } else if (258 == event.getEType()) {
                    // Type 258 ends the navigation, so that event is passed on to the item.
                    if (navigating) {
                        navigating = false;
                    }
                }
                // Only a type 257 event that changed the tab is consumed; other key events reach
                // the item.
                eaten = navigating;
                break;
            case 260:
            case 261:
            case 262:
                if (260 == event.getEType()) {
                    if (viewport.contains(event.wParam, event.lParam)
                            && items2.canNavigate()) {
                        dragging = true;
                        items2.setMode(3);
                        // With fewer than two tabs, the break skips the eaten assignment, so the
                        // event stays consumed.
                        int tabCount = Math.min(getItemCount(), 3);
                        if (tabCount < 2) {
                            break;
                        }

                        // Touches inside the 7-pixel end zones scroll the strip by one tab and
                        // select nothing.
                        if (event.wParam < viewport.x + paddingStart) {
                            if (this.scrollOffset > 0) {
                                this.scrollOffset--;
                            }
                            break;
                        } else if (event.wParam > viewport.x + viewport.width - paddingEnd) {
                            if (this.scrollOffset + 3 < this.getItemCount()) {
                                this.scrollOffset++;
                            }
                            break;
                        }
                        dragStartX = event.wParam;
                        int tabWidth = (viewport.width - paddingStart - paddingEnd) / tabCount;
                        // Maps the touch x to a visible tab. At a width of 240 with three tabs,
                        // tabWidth is 75, so x = 100 gives (100 - 7) / 75 = 1 and selects
                        // scrollOffset + 1.
                        int tabIdx = (event.wParam - viewport.x - paddingStart) / tabWidth;
                        selectIndex2(scrollOffset + tabIdx);
                    }
                } else if (261 == event.getEType()) {
                    if (dragging && getItemCount() > 1
                            && items2.canNavigate()) {
                        final int tabCount = Math.min(this.getItemCount(), 3);
                        final int tabWidth = (viewport.width - paddingStart - paddingEnd) / tabCount;
                        // Scrolls only after the drag passes one full tab width. Dragging left by
                        // 160 with tabWidth 75 moves scrollOffset forward by 2.
                        if (Math.abs(event.wParam - dragStartX) > tabWidth) {
                            int scrollTiles = (dragStartX - event.wParam) / tabWidth;
                            this.scrollOffset += scrollTiles;
                            // The upper clamp runs before the lower one, so with fewer than three
                            // items the negative result is reset to 0.
                            if (this.scrollOffset + 3 > this.getItemCount()) {
                                this.scrollOffset = this.getItemCount() - 3;
                            }
                            if (this.scrollOffset < 0) {
                                this.scrollOffset = 0;
                            }
                            // The drag origin resets to the current point, so further movement is
                            // measured from here.
                            dragStartX = event.wParam;
                            GameScreen.getInstance().repaintAll();
                        }
                    }
                } else if (262 == event.getEType()) {
                    if (dragging) {
                        dragStartX = -1;
                        dragging = false;
                        // Ending a drag consumes the event, because the break skips the eaten
                        // assignment.
                        break;
                    }
                }
                // During a drag every pointer event is consumed.
                eaten = dragging;
                if (!eaten) {
                    eaten = false;
                    if (items2.canInteract()) {
                        // Translate into the selected item's coordinates.
                        event.wParam -= bounds.x;
                        event.lParam -= ITEM_HEIGHT;
                    }
                }
                break;
            default:
                break;
        }
        if (!eaten) {
            getSelectedItem().handleEvent(event);
        }
    }

    public void onChanged(int i) {
    }

    public boolean selectNext() {
        int count = this.getItemCount();
        int index2 = 0;
        int index = index2 = this.getSelectedIndex();
        // Returns false without changing anything when the selection is out of range or there are
        // no items.
        if (getSelectedIndex() < 0 || getSelectedIndex() > count - 1
                || count == 0) {
            return false;
        }

        if (index < count - 1) {
            index++;
            // Scrolls just far enough that the new tab becomes the last visible one. For example,
            // with 5 tabs, moving from 2 to 3 at offset 0 sets offset 1.
            if (index >= scrollOffset + 3) {
                scrollOffset = index - 3 + 1;
            }
        } else {
            // Past the last tab, the selection wraps to the first and the strip returns to the
            // start.
            index = 0;
            scrollOffset = 0;
        }

        // The rebuild and revert calls on BrowserController tabs use the same indices as this
        // panel's items.
        this.items2.tabs[index2].rebuild();
        this.items2.tabs[index].revert();

        boolean result = selectIndex(index);

        return result;
    }

    public boolean selectPrevious() {
        int count = this.getItemCount();
        int index2 = 0;
        int index = index2 = this.getSelectedIndex();
        if (index < 0 || index > count - 1 || count == 0) {
            return false;
        }
        if (index > 0) {
            // Not the first one
            index--;
            if (index < scrollOffset) {
                scrollOffset = index;
            }
        } else {
            // Jump to the end.
            index = count - 1;
            // From the first tab, the selection wraps to the last one and shows the final three
            // tabs. With fewer than three items the offset becomes 0.
            scrollOffset = count - 3;
            if (scrollOffset < 0)
                scrollOffset = 0;
        }

        items2.tabs[index2].rebuild();
        items2.tabs[index].revert();

        boolean result = selectIndex(index);

        return result;
    }

    public boolean selectIndex2(int selectIndex) {
        if (selectIndex < 0 || selectIndex >= getItemCount())
            return false;

        int currIndex = getSelectedIndex();
        // rebuild and revert run only when the selection actually changes. Out-of-range indices
        // were already rejected above.
        if (selectIndex != currIndex) {
            items2.tabs[currIndex].rebuild();
            items2.tabs[selectIndex].revert();
        }

        boolean returnValue = selectIndex(selectIndex);

        return returnValue;
    }

    public boolean selectIndex(int selectIndex) {
        // Moves the window so that the index lies within scrollOffset to scrollOffset + 2.
        // Selecting 4 of 5 from offset 0 gives offset 2.
        if (this.scrollOffset > selectIndex) {
            this.scrollOffset = selectIndex;
        }
        if (selectIndex >= this.scrollOffset + 3) {
            this.scrollOffset = selectIndex - 3 + 1;
        }
        // Pulls the window back when fewer than three tabs remain after it. For example, 4 items
        // at offset 2 becomes offset 1.
        if (getItemCount() - this.scrollOffset < 3 && getItemCount() >= 3) {
            if (this.scrollOffset > 0) {
                this.scrollOffset--;
            } else {
                selectIndex = 2;
            }
        }
        boolean returnValue = super.selectIndex(selectIndex);
        return returnValue;
    }

    public void onFinish(Object o) {
    }

    public void onStart(Object o) {
    }

    public void onUpdate(Object o) {
    }

    public void setOverlay(ListMenu popup) {
        this.overlay = popup;
        if (this.overlay != null) {
            // The menu is moved down by ITEM_HEIGHT to clear the tab strip. Each call adds that
            // shift again, so passing the same menu twice moves it twice.
            this.overlay.setPosition(
                    this.overlay.getBounds().x,
                    this.overlay.getBounds().y + ITEM_HEIGHT);
        }
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public int getSelectedX() {
        int tabCount = Math.min(getItemCount(), 3);
        if (tabCount > 1) {
            // Spreads the visible tabs over half the width, less 16 pixels. At a width of 240 with
            // three tabs the spacing is 224 / 2 / 2 = 56, giving positions 9, 65 and 121 past
            // bounds.x.
            tabSpacing = (bounds.width - 16) / 2 / (tabCount - 1);
            int rx = bounds.x + 8 + 1;
            for (int i = this.scrollOffset; i < tabCount + this.scrollOffset; ++i) {
                int tabIdx = i % getItemCount();
                if (tabIdx == getSelectedIndex())
                    return rx;
                rx += tabSpacing;
            }
            // Returns 0 when the selected tab is not in the visible window or fewer than two tabs
            // exist.
            return 0;
        } else
            return 0;
    }
}
