/*
 * Shows the titles of the model's tabs as a scrollable overlay list, backed by one shared
 * instance. A caller sets pending with markPending, then open binds the panel to the MainScreen,
 * lays it out and shows it when there are titles. Keys and pointer events move selectedIndex and
 * topIndex, and a tap or fire switches the browser to the chosen tab. close returns to the parent
 * or previous screen and drops the instance, so getInstance builds a fresh one.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ListPanel extends Screen
{
    public final boolean isPending()
    {
        return pending;
    }

    public final void markPending(boolean flag)
    {
        pending = true;
    }

    public static synchronized ListPanel getInstance()
    {
        if(instance == null)
            instance = new ListPanel();
        return instance;
    }

    public final void open(MainScreen appcanvas)
    {
        // Only a pending panel is bound, so calls after the first do nothing until markPending
        // runs again.
        if(pending)
        {
            app = appcanvas.host;
            // The viewport size is kept but the panel is placed at the origin; onLayout may then
            // shrink and move it.
            bounds = new Rect(appcanvas.host.getViewport());
            bounds.y = 0;
            bounds.x = 0;
            model = appcanvas;
            instance.onLayout();
            instance.setParent(appcanvas.host.getScreen());
            // With no tabs the panel is laid out but not shown, and pending is still cleared.
            if(instance.items != null && instance.items.size() > 0)
                instance.app.setScreen(instance, false);
            pending = false;
        }
    }

    private static void close()
    {
        if(instance != null)
        {
            // Goes back to the screen that was current when open ran. Without one, the app
            // restores its previous screen.
            if(instance.getParent() != null)
                instance.app.setScreen(instance.getParent(), false);
            else
                instance.app.restorePrevious();
            instance.app.repaintAll();
            instance.items.removeAllElements();
            instance.items = null;
            // With the instance cleared, the next getInstance call creates a new panel.
            instance = null;
        }
    }

    private ListPanel()
    {
        items = new Vector(3, 2);
        finish(true);
    }

    public final void onLayout()
    {
        int i = model.tabList.getItemCount();
        items.removeAllElements();
        if(i > 0)
        {
            for(int j = 0; j < i; j++)
            {
                String s = model.tabList.getItem(j).getTitle();
                s = WidgetPainter.ellipsize(s, Fonts.font, bounds.width - 10);
                items.addElement(s);
            }

        }
        // Rows fit between the title row and the bottom bar with 4 pixels to spare. With
        // itemHeight 20, height 300, barHeight 30 and rowHeight 20, (300 - 54) / 20 gives 12
        // visible rows.
        visibleCount = (bounds.height - WidgetPainter.barHeight - WidgetPainter.rowHeight - 4) / itemHeight;
        // With fewer tabs than rows, the panel shrinks to fit and sits at the bottom of the app.
        // For example, 5 tabs give height 5 * 20 + 54 = 154 and y = app height - 154.
        if(i < visibleCount)
        {
            bounds.height = i * itemHeight + WidgetPainter.barHeight + WidgetPainter.rowHeight + 4;
            bounds.y = app.getHeight() - bounds.height;
        }
        // Two soft-key areas, each a third of the width, sit on the bottom bar: one at the left
        // edge, and one moved by 2k into the right third.
        int k = bounds.width / 3;
        topBar.set(0, bounds.y + bounds.height - WidgetPainter.barHeight, k, WidgetPainter.barHeight);
        bottomBar.set(topBar);
        bottomBar.x += k + k;
        scrollTo(model.tabList.getSelectedIndex());
    }

    private void scrollTo(int i)
    {
        // Moves topIndex just enough to keep i inside the window from topIndex to topIndex +
        // visibleCount - 1. With 12 visible rows and topIndex 0, selecting 15 sets topIndex to 4.
        selectedIndex = i;
        if(topIndex > i)
            topIndex = i;
        if(i >= topIndex + visibleCount)
            topIndex = (i - visibleCount) + 1;
    }

    public final void handleEvent(MessageEvent e)
    {
        // The inherited pointer handling runs first and consumes the event when it returns true.
        if(handlePointerEvent(e))
            return;
        switch(e.getEType())
        {
        case 257:
            onKeyAction(e.wParam);
            return;

        // pointer press, drag and release
        case 260:
        case 261:
        case 262:
            MessageEvent e1 = e;
            ListPanel listpanel = this;
            if(260 == e1.getEType())
            {
                // Rows start below the title row plus a 2-pixel gap. A press selects the row under
                // it only if that row is visible and holds an item.
                int i1 = listpanel.bounds.y + WidgetPainter.rowHeight + 2;
                if(e1.lParam > i1)
                {
                    int k = (e1.lParam - i1) / itemHeight;
                    if(k < listpanel.visibleCount && listpanel.topIndex + k < listpanel.items.size())
                    {
                        listpanel.selectedIndex = listpanel.topIndex + k;
                        listpanel.dragStartY = e1.lParam;
                    }
                }
            } else
            if(261 == e1.getEType())
            {
                // Movement under one row is not a drag, so the release still counts as a tap.
                // Dragging up scrolls down by whole rows: moving from 200 to 150 with itemHeight
                // 20 gives 50 / 20 = 2 rows. topIndex is then clamped to 0 through size -
                // visibleCount, and dragStartY moves only when the list scrolls.
                if(Math.abs(e1.lParam - listpanel.dragStartY) >= itemHeight)
                {
                    listpanel.dragging = true;
                    if(listpanel.items.size() > listpanel.visibleCount)
                    {
                        int l = (listpanel.dragStartY - e1.lParam) / itemHeight;
                        listpanel.topIndex += l;
                        if(listpanel.topIndex + listpanel.visibleCount > listpanel.items.size())
                            listpanel.topIndex = listpanel.items.size() - listpanel.visibleCount;
                        if(listpanel.topIndex < 0)
                            listpanel.topIndex = 0;
                        listpanel.dragStartY = e1.lParam;
                    }
                }
            } else
            if(262 == e1.getEType())
            {
                // Only a release with no drag, on the row that is selected, switches tabs; the
                // panel stays open.
                int j1 = (e1.lParam - listpanel.bounds.y - WidgetPainter.rowHeight) - 2;
                if(!listpanel.dragging && j1 / itemHeight == listpanel.selectedIndex - listpanel.topIndex)
                    listpanel.model.browser.switchTab(listpanel.selectedIndex);
                listpanel.dragStartY = -1;
                listpanel.dragging = false;
            }
            return;

        default:
            return;
        }
    }

    public final void onKeyAction(int i)
    {
        // Game actions 1, 6 and 8 are the MIDP UP, DOWN and FIRE actions, and key 35 is the pound
        // key.
        int j = app.getGameAction(i);
        // Either soft key closes the panel; the left one also reaches the switch branch below.
        if(app.matchesLeft(i) || app.matchesRight(i))
            close();
        if(i == 35)
        {
            close();
            return;
        }
        if(j == 1)
        {
            // Up and down stop at the first and last items.
            if(selectedIndex > 0)
                scrollTo(selectedIndex - 1);
            return;
        }
        if(j == 6)
        {
            if(selectedIndex < items.size() - 1)
                scrollTo(selectedIndex + 1);
            return;
        }
        if(j == 8 || app.matchesLeft(i))
        {
            close();
            model.browser.switchTab(selectedIndex);
            return;
        } else
        {
            return;
        }
    }

    protected final void paint(Graphics g)
    {
        // Once close has emptied the panel, painting does nothing.
        if(items == null)
            return;
        g.setFont(Fonts.font);
        int numItems = items.size();
        g.setColor(ThemePalette.palette[0]);
        g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
        WidgetPainter.drawTextIn(UiStrings.getString(123), bounds, WidgetPainter.alignCenter, g);
        int i1 = bounds.y + WidgetPainter.rowHeight + 2;
        for(int i = topIndex; i < numItems && i < visibleCount + topIndex; i++)
        {
            String s = (String)items.elementAt(i);
            if(i == selectedIndex)
            {
                WidgetPainter.fillSelection(bounds.x + 5 - 1, i1 + itemHeight * (i - topIndex), bounds.width - 10 + 1, itemHeight, g);
                g.setColor(ThemePalette.palette[2]);
            } else
            {
                g.setColor(ThemePalette.palette[1]);
            }
            // Text is centred in its row by (itemHeight - lineHeight) / 2, which is 2 pixels.
            // Anchor 20 means TOP | LEFT.
            Fonts.drawString(s, bounds.x + 5, i1 + itemHeight * (i - topIndex) + (itemHeight - lineHeight) / 2, 20, g);
        }

        WidgetPainter.drawScrollTrack(selectedIndex, numItems, visibleCount, (bounds.x + bounds.width) - 5, bounds.y + WidgetPainter.rowHeight, (bounds.height - WidgetPainter.rowHeight) - WidgetPainter.barHeight, g);
        WidgetPainter.drawHeader(bounds, UiStrings.getString(4), UiStrings.getString(1), g);
    }

    private static final int lineHeight = Fonts.font.getHeight();
    private static final int itemHeight;
    private boolean pending;
    private int dragStartY = -1;
    private boolean dragging;
    private static ListPanel instance;
    private MainScreen model;
    private Vector items;
    private int visibleCount;
    private int topIndex;
    private int selectedIndex;

    static 
    {
        // Each row is the font height plus 4 pixels.
        itemHeight = lineHeight + 4;
    }
}
