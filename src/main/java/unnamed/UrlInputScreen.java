/*
 * Runs a full-screen address-entry screen with three modes: editing the address, choosing from a
 * suggestion popup, or choosing from a list of recent addresses. Key, pointer and menu events flow
 * through handleEvent, onKeyAction and onChanged, and setMode switches which part has focus.
 * Accepted addresses are normalised, loaded in the host browser and moved to the front of a static
 * history of up to ten entries. That history is kept in the Codec store under three keys. One
 * shared instance is created by show and reused afterwards.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

/**
 * There is only one instance, held in a static field, so per-screen state such as mode,
 * suggestions and visibleHistory carries over between visits, apart from the values show resets.
 */
public final class UrlInputScreen extends Screen implements IntCallback, CommandListener {

    /**
     * Created in the constructor with a 512-character limit; onLayout reads it, so it must exist
     * before the first layout.
     */
    private TextInput inputField;

    /**
     * Height of one list row: the font height plus 4 pixels, which leaves 2 pixels above and below
     * the text when it is centred with (itemHeight - fontHeight) / 2.
     */
    private static final int itemHeight = Fonts.font.getHeight() + 4;
    private static final int fontHeight = Fonts.font.getHeight();
    /**
     * Options menu built by buildMenu; while it is open it takes all events and replaces the
     * soft-key labels.
     */
    private ListMenu softKeys;
    /**
     * 0 = editing the field, 1 = suggestion popup focused, 2 = history list focused; change it
     * only through setMode so selectedIndex and the field's active flag stay consistent.
     */
    private int mode;
    /**
     * Full suggestion strings; hintTexts holds the ellipsized display copies, and the two are
     * expected to have the same length, which paint checks before drawing.
     */
    private Vector suggestions;
    private boolean autoComplete;
    /**
     * lastKeyTime and keyRepeatPending are set when the field consumes a key, and cleared after
     * two seconds of quiet in onBackPressed.
     */
    private long lastKeyTime;
    private boolean keyRepeatPending;
    private String[] hintTexts;
    /**
     * Row index in the popup (mode 1) or the history list (mode 2); -1 in mode 0, where nothing is
     * highlighted.
     */
    private int selectedIndex;
    /**
     * Most recent address first, at most 10 entries; static and shared with the persistence
     * methods.
     */
    private static Vector history;
    /**
     * Ellipsized copies of the first entries of history, in the same order, so an index into this
     * array also indexes history.
     */
    private String[] visibleHistory;
    private static UrlInputScreen instance;
    /**
     * Store keys for the saved-flag, the entry count and the serialized entries; set in the static
     * block.
     */
    private static final int historyStoreName;
    private static final int historyCountKey;
    private static final int historyDataKey;
    /**
     * Width of the "ABC" label plus 2 pixels, used as the width of the input-mode badge.
     */
    private static final int modeIndicatorWidth;
    /**
     * Despite its name, this rebuilds the suggestion list from the current field text and then
     * refreshes the ellipsized hintTexts.
     */
    public final void onBackPressed() {
        super.onBackPressed();
        if (inputField == null)
        {
            return;
        }
        long keyLeftTime;
        // Clears the pending-key flag once more than 2000 ms have passed since the last key the
        // field consumed.
        if (inputField.isActive() && (keyLeftTime = System.currentTimeMillis() - lastKeyTime) > 2000L && 
                keyRepeatPending)
        {
            keyRepeatPending = false;
            lastKeyTime = System.currentTimeMillis();
        }
        String urlText;
        if ((urlText = inputField.getText()) == null)
        {
            return;
        }
        if (!urlText.startsWith("http://") && 
                !"http://".startsWith(urlText) &&
                !"hotpre://".startsWith(urlText))
        {
            StringBuffer sb = new StringBuffer("http://");
            sb.append(urlText);
            urlText = sb.toString();
        }
        if (urlText.length() < 8)
        {
            return;
        }
        Vector list;
        if ((list = new Vector()).isEmpty() && urlText.endsWith("."))
        {
            StringBuffer sb = new StringBuffer(String.valueOf(urlText));
            sb.append("com");
            list.addElement(sb.toString());
            sb = new StringBuffer(String.valueOf(urlText));
            sb.append("cn");
            list.addElement(sb.toString());
            sb = new StringBuffer(String.valueOf(urlText));
            sb.append("com.cn");
            list.addElement(sb.toString());
            sb = new StringBuffer(String.valueOf(urlText));
            sb.append("net");
            list.addElement(sb.toString());
            sb = new StringBuffer(String.valueOf(urlText));
            sb.append("org");
            list.addElement(sb.toString());
        }
        // A lone "w" after the scheme offers the two common host prefixes.
        if (urlText.equals("http://w"))
        {
            list.addElement("http://wap.");
            list.addElement("http://www.");
        }
        if (autoComplete)
        {
            String urlWithoutScheme = "";
            if (urlText.startsWith("http://"))
            {
                urlWithoutScheme = urlText.substring("http://".length());
            }
            {
                // Bookmark and history entries are String arrays whose element 1 is the address.
                Vector bookmarkList = host.bookmarks.getEntries();
                Vector recentList = host.history.getEntries();
                String[] bookmarkWords = host.historyPanel.getNames();
                // Each of the three loops adds at most one entry per pass and stops once the list
                // exceeds 7, so the list never holds more than 8 suggestions. Names from the
                // history panel are checked first, then bookmarks, then history.
                for (int i = 0; i < bookmarkWords.length && list.size() <= 7 ; i++)
                {
                    String word;
                    if ((word = bookmarkWords[i]).startsWith(urlText) &&
                            !urlText.equals(word) && list.indexOf(word) < 0)
                    {
                        list.addElement(word);
                    }
                    else if (word.startsWith(urlWithoutScheme) && word.indexOf("://") < 0 &&
                            !word.equals(urlWithoutScheme) && list.indexOf("http://" + word) < 0) {
                        StringBuffer sb = new StringBuffer("http://");
                        sb.append(word);
                        list.addElement(sb.toString());
                    }
                }
                for (int i = 0; i < bookmarkList.size() && list.size() <= 7 ; i ++)
                {
                    String url;
                    if ((url = ((String[]) bookmarkList.elementAt(i))[1]).startsWith(urlText) &&
                            !urlText.equals(url) && list.indexOf(url) < 0)
                    {
                        list.addElement(url);
                    }
                    else if (url.startsWith(urlWithoutScheme) && url.indexOf("://") < 0 && !url.equals(urlWithoutScheme) && 
                            list.indexOf("http://" + url) < 0) {
                        StringBuffer sb = new StringBuffer("http://");
                        sb.append(url);
                        list.addElement(sb.toString());
                    }
                }
                for (int i = 0; i < recentList.size() && list.size() <= 7; i++)
                {
                    String url;
                    if ((url = ((String[]) recentList.elementAt(i))[1]).startsWith(urlText) && !urlText.equals(url) && 
                        list.indexOf(url) < 0)
                    {
                        list.addElement(url);
                    }
                    else if (url.startsWith(urlWithoutScheme) && url.indexOf("://") < 0 && !url.equals(urlWithoutScheme) && list.indexOf("http://" + url) < 0) {
                        StringBuffer sb = new StringBuffer("http://");
                        sb.append(url);
                        list.addElement(sb.toString());
                    }
                }
            }
        }
        suggestions = list;
        hintTexts = new String[suggestions.size()];
        for (int i = 0; i < hintTexts.length; i++)
        {
            // Suggestions are trimmed to fit 6 pixels inside the input field's width.
            int width = inputField.getBounds().width - 6;
            hintTexts[i] = WidgetPainter.ellipsize((String) suggestions.elementAt(i), Fonts.font, width);
        }
    }

    private int sessionId;

    /**
     * Placeholder only; showTextBox replaces it with a new box seeded with the current text each
     * time it opens.
     */
    private TextBox textBox = new TextBox("输入", "", 512, 0);
    private Command okCommand = new Command("完成", Command.SCREEN, 1);
    private Command backCommand = new Command("返回", Command.BACK, 1);

    /**
     * The field must be created before onLayout, because onLayout positions it. finish(true) is
     * called only after the soft-key menu and the suggestion vector exist.
     */
    private UrlInputScreen(MainScreen host, int sessionId)
    {
        super(host.host);
        this.autoComplete = true;
        this.lastKeyTime = 0L;
        this.keyRepeatPending = false;
        this.selectedIndex = -1;
        this.visibleHistory = null;
        this.host = host;
        this.sessionId = sessionId;
        inputField = new TextInput(app, "", 512, TextInput.MODE_DEFAULT);
        inputField.setFont(Fonts.font);
        // The field is editable in place only when PlatformInfo.ready is set; on that path the
        // fire key opens the native text box instead.
        inputField.setEditable(PlatformInfo.ready);
        onLayout();
        inputField.setActive(true);
        inputField.setText("http://");
        softKeys = new ListMenu(app);
        suggestions = new Vector();
        finish(true);
    }

    /**
     * Places the content area between a header row of rowHeight and the bottom bar of barHeight.
     * The field sits one item row down, below the label, inset 4 pixels on each side.
     */
    public final void onLayout()
    {
        super.onLayout();
        inputArea = new Rect(bounds.x, bounds.y + WidgetPainter.rowHeight, bounds.width, 
                      (bounds.height - WidgetPainter.rowHeight) - WidgetPainter.barHeight);
        inputField.setBounds(inputArea.x + 4, inputArea.y + itemHeight, inputArea.width - 8);
    }

    /**
     * The first call creates the instance with this host, and later calls keep that host but
     * update sessionId after the screen has been shown.
     */
    public static void show(MainScreen host, int sessionId)
    {
        if (instance == null)
        {
            instance = new UrlInputScreen(host, sessionId);
        }
        if (instance != null)
        {
            int iconSize = 0;
            Image icon;
            if ((icon = ImageCache.getImage("/miniIcon.png")) != null)
            {
                iconSize = icon.getHeight();
            }
            // Rows that fit below the label row, the input field, the history heading and a
            // 2-pixel gap. For example, a height of 200 with rows of 20 and a field of 24 gives
            // (200 - 40 - 24 - 2) / 20 = 6 rows, further limited by the history size.
            int availableHeight = (instance.inputArea.height - (itemHeight << 1) - instance.inputField
                .getBounds().height) - 2;
            int maxItems = availableHeight / itemHeight;
            int count = Math.min(maxItems, history.size());
            instance.visibleHistory = new String[count];
            for (int i = 0; i < count; i++)
            {
                // Leaves room for the optional icon plus the 4-pixel margins on each side and the
                // 4-pixel gap drawn by drawHistoryItem.
                instance.visibleHistory[i] = WidgetPainter.ellipsize((String) history.elementAt(i), 
                    Fonts.font, (instance.inputArea.width - 12) - iconSize);
            }
            // Clears old hints so a stale popup is not drawn on return; the mode goes back to
            // editing.
            instance.hintTexts = null;
            instance.lastKeyTime = System.currentTimeMillis();
            instance.keyRepeatPending = false;
            instance.setMode(0);
            instance.app.setScreen(instance, true);
            instance.sessionId = sessionId;
        }
    }

    /**
     * Puts the screen back into editing mode with only the scheme as text, then leaves it by
     * restoring the previous screen.
     */
    private static void resetInputText()
    {
        instance.setMode(0);
        instance.inputField.setText("http://");
        instance.app.restorePrevious();
    }

    /**
     * Resumes the host's host whatever the value of visible, and only when the whole chain of
     * references is set.
     */
    protected final void onVisible(boolean visible)
    {
        if (instance != null && instance.host != null && instance.host.host != null)
        {
            instance.host.host.resume();
        }
    }

    /**
     * Pauses the host's host after the base class updates bounds; onVisible undoes this with
     * resume.
     */
    protected final void updateBounds(boolean changed)
    {
        super.updateBounds(changed);
        if (instance != null && instance.host != null && instance.host.host != null)
        {
            instance.host.host.pause();
        }
    }

    /**
     * Saves after clearing, so the stored list is empty too.
     */
    public static void clearHistory()
    {
        history.removeAllElements();
        saveHistory();
    }

    private MainScreen host;
    private Rect inputArea;

    static
    {
        // Sized from the widest of the three badge labels.
        modeIndicatorWidth = Fonts.font.stringWidth("ABC") + 2;
        history = new Vector();
        historyStoreName = ResourceIds.urlHistoryFlag;
        historyCountKey = ResourceIds.urlHistoryCount;
        historyDataKey = ResourceIds.urlHistoryData;
    }

    /**
     * Rebuilds the options menu each time it opens, so the enabled states follow the current text
     * and mode. State 2 is used for items that must not be chosen, 0 for usable ones.
     */
    private void buildMenu()
    {
        softKeys.clearItems();
        int state;
        String url;
        state = 0;
        url = inputField.getText().trim();
        // The go item is blocked for an invalid typed address, but not in history mode, where
        // onChanged takes the address from the list instead.
        if (mode != 2 && !UrlEncoder.isValidUrl(url))
        {
            state = 2;
        }
        softKeys.addItem(new MenuItem2(UiStrings.getString(8), 59, this, state));
        state = 0;
        // Paste needs a non-empty clipboard held by TextInputGuard.
        if (TextInputGuard.getText() == null || TextInputGuard.getText().length() == 0)
        {
            state = 2;
        }
        softKeys.addItem(new MenuItem2(UiStrings.getString(18), 62, this, state));
        state = 0;
        // Copy and clear share one state: both need text in the field and both are blocked in
        // history mode.
        if (url == null || url.length() == 0 || mode == 2)
        {
            state = 2;
        }
        softKeys.addItem(new MenuItem2(UiStrings.getString(9), 61, this, state));
        softKeys.addItem(new MenuItem2(UiStrings.getString(10), 60, this, state));
        softKeys.addItem(new MenuItem2(UiStrings.getString(1), 63, this, 0));
        // Anchors the menu just above the bottom bar.
        softKeys.setPosition(bounds.x, bounds.height - WidgetPainter.barHeight - softKeys.getHeight());
        softKeys.setOpen(true);
    }

    /**
     * Draws the optional icon centred vertically at x, then the text 4 pixels to its right, also
     * centred; without the icon the text starts at x + 4.
     */
    private static void drawHistoryItem(String text, int x, int startY, int height, Graphics graphics)
    {
        int iconSize;
        int i = x;
        Image icon ;
        if ((icon = ImageCache.getImage("/miniIcon.png")) != null)
        {
            iconSize = icon.getHeight();
            CommonUtil.drawImageAligned(icon, x, startY + ((height - iconSize) / 2), 
                0, 0, iconSize, iconSize, Graphics.TOP | Graphics.LEFT, graphics);
            i = x + iconSize;
        }
        i += 4;
        Fonts.drawString(text, i, startY + ((height - fontHeight) / 2), Graphics.TOP | Graphics.LEFT, graphics);
    }

    protected final void paint(Graphics graphics)
    {
        // Redraws the body only when the menu is closed or ListMenu reports a change, so an open,
        // unchanged menu keeps the content drawn beneath it.
        if (!softKeys.isOpen() || ListMenu.isChanged())
        {
            WidgetPainter.drawTextIn(UiStrings.getString(43), bounds, 0, graphics);
            Graphics gc = graphics;
            UrlInputScreen screen = this;
            int y = screen.inputArea.y;
            gc.setColor(ThemePalette.palette[0]);
            gc.fillRect(screen.inputArea.x, screen.inputArea.y, screen.inputArea.width, screen.inputArea.height);
            y = screen.inputArea.y;
            gc.setColor(ThemePalette.palette[1]);
            Fonts.drawString(UiStrings.getString(121),
                screen.inputArea.x + 4,
                y + (itemHeight - fontHeight) / 2,
                Graphics.TOP | Graphics.LEFT, gc);
            // Top of the input field: one row below the label row at the top of the content area.
            int inputIndicatorY = y + itemHeight;
            if (screen.mode == 0)
            {
                int inputHeight = screen.inputField.getBounds().height;
                int inputWidth = screen.inputField.getBounds().width;
                WidgetPainter.drawFocusFrame(screen.inputArea.x + 4, inputIndicatorY, inputWidth, inputHeight, gc);
                // The badge showing the input mode appears only for in-place editing, which
                // happens when the native text box is not used.
                if (screen.inputField.isActive() && !PlatformInfo.ready)
                {
                    int yOffset = 0;
                    if (screen.hintTexts != null && screen.hintTexts.length > 0)
                    {
                        // With a popup open the badge moves up by a row plus the field height plus
                        // 4 pixels, to about 2 pixels above the content area, so it stays clear of
                        // the suggestion list drawn below the field.
                        yOffset = -(itemHeight + inputHeight + 4);
                    }
                    int inputModeX = (screen.inputArea.x + inputWidth) - modeIndicatorWidth - 2;
                    gc.setColor(ThemePalette.palette[20]);
                    gc.fillRect(inputModeX, (inputIndicatorY + inputHeight + 2 + yOffset), modeIndicatorWidth + 4, itemHeight);
                    gc.setColor(ThemePalette.palette[21]);
                    gc.drawRect(inputModeX, inputIndicatorY + inputHeight + 2 + yOffset, 
                        modeIndicatorWidth + 3, 
                        itemHeight - 1);
                    int mode = screen.inputField.getInputMode();
                    String strModeIndicator = "";
                    if (mode == TextInput.MODE_LOWER)
                    {
                        strModeIndicator = "abc";
                    }
                    else if (mode == TextInput.MODE_UPPER)
                    {
                        strModeIndicator = "ABC";
                    }
                    else if (mode == 0)
                    {
                        strModeIndicator = "123";
                    }
                    gc.setColor(ThemePalette.palette[22]);
                    Fonts.drawString(strModeIndicator,
                        inputModeX + (modeIndicatorWidth + 4) / 2,
                        inputIndicatorY + yOffset + inputHeight + 2 + (itemHeight - fontHeight) / 2,
                        Graphics.TOP | Graphics.HCENTER, gc);
                }
            }
            screen.inputField.paint(screen.mode == 0, gc);
            // Start of the history heading row, 2 pixels below the field; sectionY keeps this
            // position so the suggestion popup can cover the heading and the list.
            int historyStartY = inputIndicatorY + (screen.inputField.getBounds().height + 2);
            int sectionY = historyStartY;
            gc.setColor(ThemePalette.palette[1]);
            Fonts.drawString(UiStrings.getString(11), 
                screen.inputArea.x + 4, historyStartY + (itemHeight - fontHeight) / 2, Graphics.TOP | Graphics.LEFT, gc);
            historyStartY += itemHeight;
            Graphics gc2 = gc;
            int y2 = historyStartY;
            UrlInputScreen historyOwner = screen;
            int count;
            if (historyOwner.visibleHistory != null)
            {
                // An empty history shows a single fixed default address row, highlighted in
                // history mode; onChanged and the key and pointer handlers give the same row that
                // address.
                if ((count = historyOwner.visibleHistory.length) == 0)
                {
                    if (historyOwner.mode == 2)
                    {
                        WidgetPainter.fillSelection(historyOwner.inputArea.x + 4, y2, 
                            historyOwner.inputArea.width - 8, itemHeight, gc2);
                        gc2.setColor(ThemePalette.palette[2]);
                    }
                    else
                    {
                        gc2.setColor(ThemePalette.palette[1]);
                    }
                    drawHistoryItem("http://3g.qq.com", 
                        historyOwner.inputArea.x + 4, 
                        y2, itemHeight, gc2);
                    int historyEndY = y2 + itemHeight;
                }
                else
                {
                    int index = 0;
                    label0:
                    for (; ; y2 += itemHeight)
                    {
                        // Stops before a row would reach the bottom of the content area, or when
                        // the visible entries run out.
                        if (y2 + itemHeight >= historyOwner.inputArea.y + historyOwner.inputArea.height || 
                            index >= count)
                        {
                            break label0;
                        }
                        if (historyOwner.mode == 2 && index == historyOwner.selectedIndex)
                        {
                            WidgetPainter.fillSelection(historyOwner.inputArea.x + 4, y2, 
                                historyOwner.inputArea.width - 8, itemHeight, gc2);
                            gc2.setColor(ThemePalette.palette[2]);
                        }
                        else
                        {
                            gc2.setColor(ThemePalette.palette[1]);
                        }
                        String text = historyOwner.visibleHistory[index];
                        drawHistoryItem(text, 
                            historyOwner.inputArea.x + 4, 
                            y2, itemHeight, gc2);
                        index++;
                    }
                }
            }
            // The popup appears only while editing or choosing, with non-blank text and hints that
            // line up one to one with suggestions.
            if ((screen.mode == 0 || screen.mode == 1) && 
                screen.inputField.getText() != null && 
                screen.inputField.getText().trim().length() > 0 && 
                screen.hintTexts != null && 
                screen.suggestions.size() > 0 &&
                screen.hintTexts.length == screen.suggestions.size())
            {
                Rect rect = screen.inputField.getBounds();
                WidgetPainter.drawPopupMenu(screen.hintTexts, Fonts.font, screen.selectedIndex, rect
                    .x, sectionY, rect.width, gc);
            }
            ListMenu.clearChanged();
        }
        String leftLabel;
        String rightLabel;
        // The soft-key labels follow the same priority as the key handling: open menu first, then
        // the active field (where the right label depends on whether the field is empty), then
        // suggestion mode, then the rest.
        if (softKeys.isOpen())
        {
            softKeys.paint(graphics);
            leftLabel = UiStrings.getString(4);
            rightLabel = UiStrings.getString(2);
        }
        else if (inputField.isActive())
        {
            leftLabel = UiStrings.getString(21);
            if (inputField.length() <= 0)
            {
                rightLabel = UiStrings.getString(1);
            }
            else
            {
                rightLabel = UiStrings.getString(24);
            }
        }
        else if (mode == 1)
        {
            leftLabel = UiStrings.getString(4);
            rightLabel = UiStrings.getString(2);
        }
        else
        {
            leftLabel = UiStrings.getString(21);
            rightLabel = UiStrings.getString(1);
        }
        WidgetPainter.drawHeader(bounds, leftLabel, rightLabel, graphics);
    }

    private static final int url_ps_go = 59;
    private static final int url_ps_paste = 62;
    private static final int url_ps_copy = 61;
    private static final int url_ps_clear = 60;
    private static final int url_ps_cancel = 63;

    public final void handleEvent(MessageEvent messageEvent)
    {
        // Pointer events are offered to the base class first, and an open menu takes every other
        // event.
        if (super.handlePointerEvent(messageEvent))
        {
            return;
        }
        if (softKeys.isOpen())
        {
            softKeys.handleEvent(messageEvent);
            return;
        }
        switch (messageEvent.getEType())
        {
            case 257:
            {
                onKeyAction(messageEvent.wParam);
                return;
            }
            case 260:
            // Only type 260 acts here; the other two types in this group are accepted and ignored.
            case 261:
            case 262:
            {
                UrlInputScreen screen = this;
                if (260 == messageEvent.getEType())
                {
                    int x = messageEvent.wParam;
                    int y = messageEvent.lParam;
                    // A tap on the field first returns focus to it; a second tap opens the native
                    // text box.
                    if (screen.inputField.getBounds().contains(x, y))
                    {
                        if (screen.mode != 0)
                        {
                            screen.setMode(0);
                            break;
                        }
                        screen.showTextBox();
                        break;
                    }
                    else
                    {
                        // Top of the history heading row, which is also where the suggestion popup
                        // begins.
                        int inputY = screen.inputArea.y + itemHeight + screen.inputField
                            .getBounds().height + 2;
                        if (y > inputY)
                        {
                            // Rows are counted from the heading row; for example, with rows of 20
                            // and inputY 70, a tap at y = 115 gives row 2.
                            int row = (y - inputY) / itemHeight;
                            // While hints are shown, the rows map straight onto suggestions, so
                            // row 0 is the first suggestion.
                            if (screen.hintTexts != null && screen.hintTexts.length > 0 && row < 
                                screen.hintTexts.length)
                            {
                                screen.inputField.setText((String) screen.suggestions
                                    .elementAt(row));
                                break;
                            }
                            // Otherwise the heading takes row 0, so the row is shifted down by
                            // one. Row 0 with no visible history is the default address row.
                            if (--row < 0 || screen.visibleHistory == null || screen.visibleHistory.length <= 0)
                            {
                                if (row == 0)
                                {
                                    screen.inputField.setText("http://3g.qq.com");
                                    screen.setMode(0);
                                }
                                break;
                            }
                            if (row < screen.visibleHistory.length)
                            {
                                // Reads the full history entry, not the ellipsized copy; the
                                // indexes match because visibleHistory holds the first entries in
                                // order.
                                screen.inputField.setText((String) history.elementAt(row));
                                screen.setMode(0);
                                break;
                            }
                        }
                    }
                }
                break;
            }
        }
    }

    public final void onKeyAction(int keyCode)
    {
        int gameAction;
        if (mode == 0)
        {
            int code = keyCode;
            UrlInputScreen screen = this;
            // Keys go to the active field first; only keys it does not consume fall through to the
            // shortcuts below.
            if (screen.inputField.isActive())
            {
                if (screen.inputField.length() == 0)
                {
                    screen.hintTexts = null;
                }
                // The right soft key on an empty field leaves the screen instead of being passed
                // to the field.
                if (screen.inputField.length() <= 0 && screen.app.matchesRight(code))
                {
                    resetInputText();
                }
                else if (screen.inputField.handleKey(code))
                {
                    // Records the time of the consumed key and marks one as pending for the
                    // two-second check in onBackPressed.
                    screen.lastKeyTime = System.currentTimeMillis();
                    screen.keyRepeatPending = true;
                    return;
                }
            }
            gameAction = screen.app.getGameAction(code);
            if (screen.app.matchesLeft(code))
            {
                screen.buildMenu();
            }
            else if (screen.app.matchesRight(code) || screen.app.matchesBack(code))
            {
                resetInputText();
            }
            else if (GameScreen.isDigitKey(code))
            {
                screen.inputField.setActive(true);
            }
            else if (gameAction == 8)
            {
                // The action key opens the native editor when in-place editing is not used, and
                // otherwise submits as if go had been chosen.
                if (PlatformInfo.ready)
                {
                    screen.showTextBox();
                }
                else
                {
                    screen.onChanged(59);
                }
            }
            else if (gameAction == 1)
            {
            }
            else if (gameAction == 6)
            {
                // Moving down leaves the field: focus goes to the popup when suggestions exist,
                // and otherwise to the history list.
                screen.inputField.setActive(false);
                screen.selectedIndex = 0;
                if (screen.hintTexts != null && screen.hintTexts.length > 0)
                {
                    screen.setMode(1);
                    return;
                }
                screen.setMode(2);
            }
        }
        else if (mode == 2)
        {
            int code = keyCode;
            UrlInputScreen screen = this;
            gameAction = screen.app.getGameAction(code);
            if (screen.app.matchesLeft(code))
            {
                screen.buildMenu();
            }
            else if (screen.app.matchesRight(code) || screen.app.matchesBack(code))
            {
                resetInputText();
            }
            else
            {
                // In history mode, actions 1 and 6 move the highlight within the visible rows, and
                // action 8 picks the highlighted entry; any other key is ignored.
                if (gameAction == 1)
                {
                    if (screen.selectedIndex > 0)
                    {
                        screen.selectedIndex--;
                        return;
                    }
                }
                else if (gameAction == 6)
                {
                    if (screen.visibleHistory == null || screen.selectedIndex >= screen.visibleHistory.length - 1)
                    {
                        return;
                    }
                    screen.selectedIndex++;
                    return;
                }
                else if (gameAction != 8)
                {
                    return;
                }
                else
                {
                    // The highlighted index is used against the full history; with no history the
                    // single default row supplies the address.
                    if (history.size() > 0)
                    {
                        screen.inputField.setText((String) history.elementAt(screen.selectedIndex));
                    }
                    else
                    {
                        screen.inputField.setText("http://3g.qq.com");
                    }
                }
                screen.setMode(0);
            }
        }
        else if (mode == 1)
        {
            int code = keyCode;
            UrlInputScreen screen = this;
            gameAction = screen.app.getGameAction(code);
            // Right or back dismisses the popup by dropping the hints and returning to editing.
            if (screen.app.matchesRight(code) || screen.app.matchesBack(code))
            {
                screen.hintTexts = null;
                screen.setMode(0);
                return;
            }
            // A digit or clear returns to editing and replays the same key, so typing continues
            // without a lost keystroke.
            if (screen.app.matchesClear(code) || GameScreen.isDigitKey(code))
            {
                screen.setMode(0);
                screen.onKeyAction(code);
                return;
            }
            // The left soft key or action 8 copies the highlighted suggestion into the field and
            // returns to editing.
            if (screen.app.matchesLeft(code) || gameAction == 8)
            {
                screen.inputField.setText((String) screen.suggestions.elementAt(screen.selectedIndex));
                screen.setMode(0);
                return;
            }
            if (gameAction == 1)
            {
                // Moving up past the first suggestion hands focus back to the field.
                if (screen.selectedIndex <= 0)
                {
                    screen.setMode(0);
                    return;
                }
                screen.selectedIndex--;
            }
            else if (gameAction == 6)
            {
                if (screen.hintTexts == null || screen.selectedIndex >= screen.hintTexts.length - 1)
                {
                    return;
                }
                screen.selectedIndex++;
            }
        }
    }

    // 0: editing the address, 1: choosing a suggestion, 2: choosing from history
    private void setMode(int mode)
    {
        // Editing clears the highlight and activates the field; both list modes deactivate the
        // field and highlight the first row.
        if (mode == 0)
        {
            selectedIndex = -1;
            inputField.setActive(true);
        }
        else if (mode == 2)
        {
            inputField.setActive(false);
            selectedIndex = 0;
        }
        else if (mode == 1)
        {
            inputField.setActive(false);
            selectedIndex = 0;
        }
        this.mode = mode;
    }

    /**
     * Handles the ids of the menu items added in buildMenu; action 8 in editing mode also arrives
     * here as url_ps_go.
     */
    public final void onChanged(int commandId)
    {
        String urlStr;
        switch (commandId)
        {
            default:
            {
                break;
            }
            case url_ps_go: 
            {
                // The address comes from the trimmed field text, except in history mode, where it
                // comes from the highlighted history entry or, when history is empty, the default
                // address.
                if (mode != 2)
                {
                    urlStr = inputField.getText().trim();
                }
                else if (selectedIndex == 0 && history.isEmpty() && mode == 2)
                {
                    urlStr = "http://3g.qq.com";
                }
                else
                {
					urlStr = (String) history.elementAt(selectedIndex);
                }
                if (urlStr != null && urlStr.length() >= 7)
                {
                    String protocol;
                    if ((protocol = urlStr.substring(0, 7)).equalsIgnoreCase("http://"))
                    {
                        StringBuffer sb = new StringBuffer("http://");
                        sb.append(urlStr.substring(7));
                        urlStr = sb.toString();
                    }
                    if (urlStr.length() >= 14 && urlStr.substring(0, 14).equalsIgnoreCase(
                        "http://http://"))
                    {
                        StringBuffer sb = new StringBuffer("http://");
                        sb.append(urlStr.substring(14));
                        urlStr = sb.toString();
                    }
                    if (!urlStr.startsWith("http://") && !urlStr.startsWith("page://") &&  
                        !urlStr.startsWith("hotpre://"))
                    {
                        StringBuffer sb = new StringBuffer("http://");
                        sb.append(urlStr);
                        urlStr = sb.toString();
                    }
                }
                // An invalid address leaves everything unchanged and keeps the screen open.
                if (UrlEncoder.isValidUrl(urlStr))
                {
                    int existing ;
                    // A repeat address moves to the front instead of appearing twice; the list is
                    // then trimmed to ten by dropping the oldest entry.
                    if ((existing = indexOfHistory(urlStr)) != -1)
                    {
                        history.removeElementAt(existing);
                    }
                    history.insertElementAt(urlStr, 0);
                    if (history.size() > 10)
                    {
                        history.removeElementAt(history.size() - 1);
                    }
                    // The screen is reset and left before the page loads. The visit is recorded
                    // only when PortalConfig is enabled and the browser reports ready. History is
                    // saved last.
                    resetInputText();
                    host.browser.loadUrlQuiet(urlStr, false);
                    if (PortalConfig.enabled && host.browser.isReady())
                    {
						BrowserController.recordUrl(sessionId, 1, urlStr);
                    }
                    saveHistory();
                    break;
                }
                break;
            }
            case url_ps_clear: 
            {
                inputField.setText("");
                // Hints are dropped so no popup for the old text is drawn.
                hintTexts = null;
                break;
            }
            case url_ps_copy: 
            {
				TextInputGuard.setText(inputField.getText());
                break;
            }
            case url_ps_paste: 
            {
                // Inserts the clipboard text at the caret, or appends it when the caret is at or
                // past the end.
                StringBuffer sb = new StringBuffer(inputField.getText());
                int pos = inputField.getCaretPosition();
                String clip;
                String clipStr = (clip = TextInputGuard.getText()).replace('\r', ' ');
                clipStr = clipStr.replace('\n', ' ');
                if (pos >= sb.length())
                {
                    sb.append(clipStr);
                }
                else
                {
                    sb.insert(pos, clipStr);
                }
                int maxLength = inputField.getMaxLength();
                // The result is cut to the field's maximum length, dropping text from the end.
                if (sb.length() > maxLength)
                {
                    sb.setLength(maxLength);
                }
                inputField.setText(sb.toString());
                break;
            }
            case url_ps_cancel: 
            {
                resetInputText();
                break;
            }
        }
    }

   
    /**
     * Replaces the history with a fresh vector before reading, so entries already in memory are
     * discarded.
     */
    public static void loadHistory()
    {
        history = new Vector();
        loadHistoryFromStore();
    }

    private static void loadHistoryFromStore()
    {
        boolean exists;
        int size;
        // Reads only when the flag key exists and the stored count is positive.
        if ((exists = Codec.hasKey(historyStoreName)) && 
            (size = Codec.readInt(historyCountKey)) > 0)
        {
            byte[] data;
            if ((data = Codec.load(historyDataKey)) != null && data.length != 0)
            {
                try
                {
                    ByteArrayInputStream bis = new ByteArrayInputStream(data);
                    DataInputStream dis = new DataInputStream(bis);
                    // Reads exactly the stored count of UTF strings. An exception stops the loop,
                    // keeping the entries read so far and ignoring the rest.
                    for (int i = 0; i < size; i++)
                    {
                        history.addElement(dis.readUTF());
                    }
                    dis.close();
                    bis.close();
                }
                catch (Exception e)
                {
                }
            }
        }
    }

    /**
     * Writes each non-null entry with writeUTF and stores the flag, count and bytes together; the
     * flag is false when no entry was written.
     */
    private static void saveHistory()
    {
        int count = 0;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try
        {
            // count grows only after a write succeeds, so the stored count matches the complete
            // records written.
            for (int i = 0; i < history.size(); i++)
            {
                String item;
                if ((item = (String) history.elementAt(i)) != null)
                {
                    dos.writeUTF(item);
                    count++;
                }
            }
            bos.flush();
            dos.close();
            bos.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // The flag, count and bytes are all written before the flush; the buffer can still be read
        // after the streams are closed.
        Codec.writeBoolean(historyStoreName, count > 0);
        Codec.writeInt(historyCountKey, count);
        Codec.save(historyDataKey, bos.toByteArray());
        Codec.flush();
    }

    /**
     * Exact, case-sensitive match; returns -1 when the address is absent.
     */
    private static int indexOfHistory(String str)
    {
        for (int i = 0; i < history.size(); i++)
        {
            String item;
            if ((item = (String) history.elementAt(i)).equals(str))
            {
                return i;
            }
        }
        return -1;
    }
    
    private void showTextBox() {
        // A new box each time, seeded with the current text, with the same 512-character limit as
        // the field and constraint 0, which allows any text.
        textBox = new TextBox("输入", inputField.getText(), 512, 0);
        textBox.addCommand(okCommand);
        textBox.addCommand(backCommand);
        textBox.setCommandListener(this);
        app.showScreen(textBox, true);
    }
    
    /**
     * Done copies the native box's text into the field; both commands return to this screen
     * through restorePrevious.
     */
    public final void commandAction(Command c, Displayable d) {
        if (c.equals(okCommand)) {
            inputField.setText(textBox.getString());
            app.restorePrevious();
        } else if (c.equals(backCommand)) {
            app.restorePrevious();
        }
    }

}
