/*
 * Runs a tabbed browser screen on MIDP LCDUI. It keeps up to five tab pages (ComponentHandle) in
 * the tabs array, alongside their tab-strip labels in tabItems, and sends key and touch events to
 * the first open dialog or menu, else to the current tab. Tabs report back through the callback
 * methods: progress, payloads, label changes, text-entry requests and SMS or phone actions. Menu
 * choices come back into onChanged as integer command ids, and LCDUI Commands come back into
 * commandAction. The mode field picks the layout: 1 draws the page on tabBar under an 8-pixel
 * strip, while 2 and 3 show tabList, with 3 highlighting the tab strip. Tab 0 is the home tab; it
 * is never closed, and a URL loaded from it opens in a new tab.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class BrowserController implements ScreenHost, IntCallback, Callback, ProtocolHandler, CommandListener, ItemCommandListener {
    /**
     * Created in init. The dialog handlers call its start, suspend, resume and close methods, and
     * onFlag forwards to its tryEnable.
     */
    public MainController pageView;
    /**
     * Label given to every new tab item until onLabel or onProgress replaces it with the page
     * title.
     */
    private static String title = UiStrings.getString(20);
    /**
     * Computed once when the class loads: the pixel width of string 24 in the shared font, plus 10
     * pixels of padding.
     */
    public static final int barWidth = Fonts.font.stringWidth(UiStrings.getString(24)) + 10;
    /**
     * Ids taken from ListPanel2.nextId when the class loads. onStart and onUpdate compare
     * dialogs.getSelectedIndex() against them to tell which dialog was answered; msgConnect is
     * also used as the state of a tab canvas that is loading.
     */
    private static int msgPageLoad = ListPanel2.nextId();
    private static int msgSave = ListPanel2.nextId();
    private static int msgConnect = ListPanel2.nextId();
    private static int msgOk = ListPanel2.nextId();
    private static int msgRedirect = ListPanel2.nextId();
    private static int msgShare = ListPanel2.nextId();
    private static int msgRetry = ListPanel2.nextId();
    private static int msgCancel = ListPanel2.nextId();
    private static int msgConfirm = ListPanel2.nextId();

    public MainScreen session;
    public GameScreen display;
    AppLauncher history;
    public ComponentHandle[] tabs;
    /**
     * The tabs array itself is reassigned only in init, so this lock object stays stable.
     * onProgress searches tabs while holding it, and closeTab and closeAllTabs shift or clear
     * entries while holding it.
     */
    private final int[] tabLock = new int[0]; // 保护 tabs 数组
    public ListPanel2 dialogs;
    private ScrollListPanel tabList;
    private InputScreen tabBar;
    private MenuItem[] tabItems;
    private Rect bounds;
    /**
     * 3 at start-up, so the first refresh or setMode call treats the tab strip as focused.
     */
    private int mode = 3;
    /**
     * Index into tabs, tabItems, loadedFlags and pendingFlags. Every method that moves the tabList
     * selection also updates this index, so the two stay in step.
     */
    private int currentTab = 0;
    private ListMenu mainMenu;
    private ListMenu contextMenu;
    private ListMenu popupMenu;
    /**
     * Holds event.wParam from the last touch-down, or -1 when no touch is in progress.
     * dispatchEvent compares horizontal travel against it to detect swipes.
     */
    private int touchStartY = -1;
    /**
     * Per tab, loadedFlags turns true once the page has been added to session.history.
     * pendingFlags is set by loadUrl and cleared once the title has been added to historyPanel.
     * Both are indexed like tabs.
     */
    private boolean[] loadedFlags;
    private boolean[] pendingFlags;
    /**
     * The second Command argument is a MIDP Command type: 4 is OK, 2 is BACK, 3 is CANCEL and 1 is
     * SCREEN. The third is the priority.
     */
    private Command sendCmd = new Command(UiStrings.getString(7), 4, 0);
    private Command cancelCmd = new Command(UiStrings.getString(2), 2, 0);
    private Form smsForm = null;
    private TextField phoneField = null;
    private TextField contentField = null;
    private Command okCmd = new Command(UiStrings.getString(1), 2, 1);
    private Command confirmCmd = new Command(UiStrings.getString(124), 1, 1);
    private Form helpForm;
    private String pendingUrl;
    /**
     * Set to 50 when back is pressed in full screen. The static getReloadCount and setReloadCount
     * accessors expose it to other classes in the package. While it is positive, paintScreen draws
     * the soft-key header in mode 1.
     */
    private int reloadCountdown = 0;
    /**
     * 2004 or 2005, set by showConfirm. It tells commandAction which kind of platformRequest the
     * open command performs.
     */
    private int dialogKind = 0;
    private Command openCmd = new Command(UiStrings.getString(0), 1, 1);
    private Command closeCmd = new Command(UiStrings.getString(2), 3, 1);
    /**
     * The URL that commandAction passes to platformRequest: the raw URL from onText, or a "tel:"
     * URL built by onNamedText.
     */
    private String dialogUrl = "";
    private Command backCmd = new Command(UiStrings.getString(1), 2, 2);
    private Command submitCmd = new Command(UiStrings.getString(0), 4, 1);
    private Command helpCmd = new Command(UiStrings.getString(18), 1, 3);
    /**
     * smsAddr and smsBody keep the last number and text sent, so onStart can resend them after a
     * retry. pendingText holds a page to load after a successful send.
     */
    private SmsSender smsSender = null;
    private String smsAddr = null;
    private String smsBody = null;
    private String pendingText = null;
    /**
     * Request id given to SmsSender.startSending. onResult ignores results that carry any other
     * id.
     */
    private int smsCode = ListPanel2.nextId();
    /**
     * Filled by onNotify command 309. onStart loads pendingNotice and dials noticeNo when the
     * msgConfirm dialog is accepted.
     */
    private String noticeNo = "";
    private String pendingNotice = "";
    private Form fileForm;
    private TextField searchField;
    /**
     * Kept across showSearch calls, so the engine picked last time is preselected when the form is
     * rebuilt.
     */
    private int selectedEngine = 0;
    private Command searchCmd = new Command(UiStrings.getString(1), 2, 1);
    private Command goCmd = new Command(UiStrings.getString(19), 1, 1);
    private Command clearCmd = new Command(UiStrings.getString(10), 1, 2);
    private Command pasteCmd = new Command(UiStrings.getString(9), 1, 3);
    private Command insertCmd = new Command(UiStrings.getString(18), 1, 4);
    private ChoiceGroup engineChoice;
    /**
     * retryCount is incremented on each loadUrl and onPayload call. Once it exceeds
     * retryDelays[retryIndex], every later call starts pageView. While retryIndex is 0 the
     * threshold is 2, so the third counted call and every one after it run pageView.start().
     */
    public static final int[] retryDelays = {2, 3, 5, 7, 10};
    public int retryIndex = 0;
    public int retryCount = 0;
    public boolean connecting = false;
    /**
     * Public dialog ids, so other classes can raise dialogs that onStart and onUpdate here answer:
     * pageView.resume on the first two, close or exit on msgError.
     */
    public static final int msgPageDone = ListPanel2.nextId();
    public static final int msgAlpha = ListPanel2.nextId();
    public static final int msgError = ListPanel2.nextId();
    /**
     * State of the static byte-id allocator: idSeq is the last id given out, and usedIds holds the
     * boxed Bytes still in use.
     */
    private static byte idSeq = 0;
    private static Vector usedIds = new Vector();
    /**
     * One ListRequest per distinct URL, keyed by its keyword field. Each one holds UrlPageView
     * hits that count visits per (pageId, refId) pair.
     */
    private static Vector urlStats = new Vector();
    /**
     * Set by showSearch. commandAction passes it as the pageId when recording search URLs, so
     * searches started from the menu (1) and from a page (2) are counted apart.
     */
    private int searchKind;
    /**
     * A single empty array shared by every ComponentHandle this class creates.
     */
    private final int[] emptyIds = new int[0];
    /**
     * Created by onPair. doneCmd writes its text into the current tab, and returnCmd leaves it
     * through popTo.
     */
    private TextBox editBox = null; // 多行文本框
    private Command doneCmd = new Command("完成", 4, 3);
    private Command returnCmd = new Command("返回", 2, 1);

    /**
     * Returns true whenever the current tab is not the home tab. On the home tab it returns true
     * only while the strip holds fewer than five items, because any load from there must open a
     * new tab. The callers use it to decide whether a URL is recorded.
     */
    public final boolean isReady() {
        if (currentTab > 0) {
            return true;
        }
        int count;
        if ((count = tabList.getItemCount()) >= 5) {
            return false; // 标签页数量已达上限
        }
        return true;
    }

    /**
     * Synchronized, so buckets are not duplicated when two threads record the same URL. A null or
     * empty URL is ignored. The bucket is found by a linear search on keyword, then the hit by
     * matching both pageId and refId. For example, recordUrl(1, 6, u) called twice and then
     * recordUrl(2, 6, u) leaves one bucket for u with hits (1,6) count 2 and (2,6) count 1.
     */
    public static synchronized void recordUrl(int pageId, int refId, String url) {
        if (url != null && url.length() > 0) {
            int size = urlStats.size();
            for (int i = 0; i < size; i++) {
                ListRequest bucket = (ListRequest) urlStats.elementAt(i);
                if (url.equals(bucket.keyword)) {
                    ListRequest bucketAlias = bucket;
                    Vector hits;
                    int hitCount = (hits = bucket.items).size();
                    for (int j = 0; j < hitCount; j++) {
                        UrlPageView hit = (UrlPageView) hits.elementAt(j);
                        if (pageId == hit.pageId && refId == hit.refId) {
                            hit.visitCount++;
                            return;
                        }
                    }
                    // No hit matched this id pair in an existing bucket, so a new hit starts at
                    // one visit.
                    UrlPageView hit;
                    (hit = new UrlPageView()).pageId = pageId; // 页面ID
                    hit.refId = refId; // 引用ID
                    hit.visitCount = 1; // 访问次数
                    hits.addElement(hit);
                    return;
                }
            }
            // First time this URL is seen: the bucket is created with its first hit before it is
            // appended to the list.
            ListRequest bucket;
            (bucket = new ListRequest()).keyword = url; // URL地址
            UrlPageView hit;
            (hit = new UrlPageView()).pageId = pageId; // 页面ID
            hit.refId = refId; // 引用ID
            hit.visitCount = 1; // 访问次数
            ListRequest bucketAlias = bucket;
            bucket.items.addElement(hit);
            urlStats.addElement(bucket);
            return;
        }
    }

    /**
     * Returns the shared Vector itself, so callers see later additions, and any change they make
     * affects the stored statistics.
     */
    public static Vector getUrlStats() {
        return urlStats;
    }

    /**
     * Hands out a byte id not currently in usedIds and records it as used until releaseId.
     * advanceId steps the sequence, and ids already in use are skipped. For example, if 5 and 6
     * are in use and idSeq is 4, the call returns 7.
     */
    public static synchronized byte nextId() {
        byte id = advanceId();
        Byte boxed;
        for (boxed = new Byte(id); usedIds.contains(boxed); boxed = new Byte(id)) id = advanceId();
        usedIds.addElement(boxed);
        return id;
    }

    /**
     * Increments idSeq and wraps it past 126 back to 3. From the initial 0 the first ids are 1, 2,
     * ..., 126, then 3 again, so 1 and 2 come out only on the first pass.
     */
    private static synchronized byte advanceId() {
        if (++idSeq > 126) {
            idSeq = 3;
        }
        return idSeq;
    }

    /**
     * Frees the id so nextId can give it out again. Removing an id that is not in use changes
     * nothing.
     */
    public static void releaseId(byte id) {
        usedIds.removeElement(new Byte(id));
    }

    /**
     * Must run before any other instance method, since it creates the tab arrays, the menus and
     * tab 0. The home tab gets the full display bounds and is added to the strip first, so it
     * always sits at index 0. All four tab arrays are sized to five, which is where the five-tab
     * limit checked elsewhere comes from.
     */
    public final void init(GameScreen display, MainScreen session, ScrollListPanel tabList, HttpCommunicator http) {
        this.display = display;
        this.session = session;
        this.tabList = tabList;
        this.tabList.items2 = this;
        bounds = new Rect(0, 0, display.getWidth(), display.getHeight());
        tabBar = new InputScreen(this, display); // 标签栏画布
        tabItems = new MenuItem[5]; // 最多5个标签
        tabs = new ComponentHandle[5];
        loadedFlags = new boolean[5];
        pendingFlags = new boolean[5];
        history = new AppLauncher(display.getMidlet(), session.settings.getSettings(), http);
        pageView = new MainController(display, session, http, history, this);
        tabItems[0] = new MenuItem(this, -1, title, 0); // 创建第一个标签
        tabs[0] = new ComponentHandle(history, (short) bounds.x, (short) bounds.y, (short) bounds.width, (short) bounds.height, this, emptyIds);
        tabs[0].applyFlag(true);
        tabs[0].setMode((short) 1);
        tabs[0].invalidate();
        tabList.addItem(tabItems[0]);
        tabList.setHighlighted(false);
        int left = bounds.x;
        int top = bounds.y;
        int width = bounds.width;
        // The registry is first sized with the 8-pixel strip of full-screen mode taken off, then
        // given the tab list's view height. setMode reconfigures it on every mode change.
        int height = display.getHeight() - 8;
        AppController.getRegistry().setBounds(left, top, width, height);
        int viewHeight = tabList.getViewHeight();
        AppController.getRegistry().setHeight(viewHeight);
        mainMenu = new ListMenu(display);
        contextMenu = new ListMenu(display, 1);
        popupMenu = new ListMenu(display);
        // dialogs is session.listPanel itself, so dialogs raised here and by the session share one
        // panel.
        dialogs = session.listPanel;
        helpForm = new Form(UiStrings.getString(114));
        helpForm.append(UiStrings.getString(125));
        ((Displayable) helpForm).addCommand(okCmd);
        ((Displayable) helpForm).setCommandListener(this);
    }

    /**
     * Called when the display may have been switched away. If the screen shown does not belong to
     * the current mode (tabBar for mode 1, tabList for modes 2 and 3), setMode puts it back.
     */
    public final void refresh() {
        if (mode == 1 && !display.getScreen().equals(tabBar)) {
            setMode(mode);
        } else if ((mode == 3 || mode == 2) && !display.getScreen().equals(tabList)) {
            setMode(mode);
        }
    }

    /**
     * Used when session.settings.isMusicOn() is false. It maps keys to the codes the handlers
     * test. Key codes 48 to 57 are the MIDP digit keys and 42 is '*'. Game actions 1, 6, 2 and 5
     * are UP, DOWN, LEFT and RIGHT, and a digit key is matched on its digit, never on its game
     * action. The 30001 to 30005 and 40000 values are internal codes that handleCommandKey tests.
     * For example, digit '2' (50) becomes 30001, which leaves the page for the tab strip, and '0'
     * (48) becomes 40000, which selects the home tab.
     */
    private int mapKey(int key) {
        int mappedKey = key;
        int gameAction = display.getGameAction(key);
        if (!GameScreen.isDigitKey(key) && gameAction == 2) {
            mappedKey = 49;
        } else if (!GameScreen.isDigitKey(key) && gameAction == 5) {
            mappedKey = 52;
        } else if (!GameScreen.isDigitKey(key) && gameAction == 1) {
            mappedKey = 30003;
        } else if (!GameScreen.isDigitKey(key) && gameAction == 6) {
            mappedKey = 30004;
        } else if (key == 49) {
            mappedKey = 53;
        } else if (key == 50) {
            mappedKey = 30001;
        } else if (key == 51) {
            mappedKey = 57;
        } else if (key == 52) {
            mappedKey = 49;
        } else if (key == 53) {
            mappedKey = 30005;
        } else if (key == 54) {
            mappedKey = 52;
        } else if (key == 55) {
            mappedKey = GameScreen.backKeyCodes[0];
        } else if (key == 56) {
            mappedKey = 30002;
        } else if (key == 57) {
            mappedKey = 50;
        } else if (key == 48) {
            mappedKey = 40000; // 虚拟键
        } else if (key == 42) {
            mappedKey = 56;
        }
        return mappedKey;
    }

    // 页面加载中的按键处理
    private void handleKey(int key) {
        int gameAction = display.getGameAction(key);
        if (!tabs[currentTab].canvas.isBusy()) return;
        if (!session.settings.isMusicOn()) key = mapKey(key);
        if (key == 55) {
            onChanged(47);
        } else if (key == 57) {
            onChanged(48);
        } else if (key == 48) {
            session.setMode(session.getMode() + 1);
        } else if (key == 56) {
            onChanged(2);
        } else if (mode == 3) {
            if (gameAction == 6 || gameAction == 8 || (session.settings.isMusicOn() && (key == 54 || key == 52)) || (!session.settings.isMusicOn() && key == 52)) {
                if (session.settings.isPendingSave()) {
                    setMode(1);
                } else {
                    setMode(2);
                }
                tabList.setHighlighted(false);
            }
        } else if (!display.matchesLeft(key) && !display.matchesRight(key) && !tabs[currentTab].handleKey(key) && (gameAction == 1 || (session.settings.isMusicOn() && (key == 51 || key == 49)))) {
            setMode(3);
        }
    }

    // 处理命令按键
    private void handleCommandKey(MessageEvent event) {
        // event.wParam is overwritten, so every later check in this method sees the remapped code.
        if (!session.settings.isMusicOn()) event.wParam = mapKey(event.wParam);
        // 处理虚拟键
        if (40000 == event.wParam) {
            // The selection moves to the home tab without a setMode call here.
            tabList.selectIndex2(0);
            return;
        }
        // Right or back first goes back a page, when the tab can go back. Otherwise, in full
        // screen it starts a 50-step countdown that keeps the header visible. A second press
        // during the countdown does not start another thread.
        if (display.matchesRight(event.wParam) || display.matchesBack(event.wParam)) {
            // Only tabs that report isLoading take this path, through onChanged(0).
            if (tabs[currentTab].isLoading()) {
                onChanged(0); // 后退
                return;
            }
            if (mode == 1 && reloadCountdown <= 0) {
                reloadCountdown = 50;
                new Thread(new DelayedTask2(this)).start();
            }
            return;
        }
        // 53 ('5') and 3553 open the floating menu; 3553 is a code no mapKey result produces. The
        // menu is built only when the tab is idle and the menu is closed. Item state 2 greys an
        // entry out. Each page element kind gets a different item set: 1 with text and link, 2
        // with alternate text, 4 with an input field and paste.
        if (53 == event.wParam || 3553 == event.wParam) {
            // 打开浮窗菜单
            if (!tabs[currentTab].canvas.isBusy() && !popupMenu.isOpen()) {
                popupMenu.clearItems();
                int x = 0;
                int y = 0;
                // Page-element entries are built only while the tab is visible outside tab-strip
                // mode. Otherwise a tab-strip menu is offered, but only when more than one tab
                // exists.
                if (this.currentTab >= 0 && this.tabs[this.currentTab] != null && this.tabs[this.currentTab].isVisible() && this.mode != 3) {
                    PageState state;
                    if ((state = this.tabs[this.currentTab].getConfig()).kind == 1) {
                        int copyTabState = 0;
                        if (state.link == null || state.link.length() == 0) {
                            copyTabState = 2; // 没有链接则禁用
                        }
                        this.popupMenu.addItem(new MenuItem2(UiStrings.getString(98), 46, this, copyTabState));
                        int closeState = 0;
                        if (this.currentTab == 0) {
                            closeState = 2; // 首页标签不能关闭
                        }
                        this.popupMenu.addItem(new MenuItem2(UiStrings.getString(101), 49, this, closeState));
                        int copyTextState = 0;
                        if (state.text == null || !this.tabs[this.currentTab].canUndo()) {
                            copyTextState = 2;
                        }
                        this.popupMenu.addItem(new MenuItem2(UiStrings.getString(162), 68, this, copyTextState));
                        int copyLinkState = 0;
                        if (state.link == null || !this.tabs[this.currentTab].canUndo()) {
                            copyLinkState = 2;
                        }
                        this.popupMenu.addItem(new MenuItem2(UiStrings.getString(56), 28, this, copyLinkState));
                    } else if (state.kind == 2) {
                        int copyTabState = 0;
                        if (state.link == null || state.link.length() == 0) {
                            copyTabState = 2; // 没有链接则禁用
                        }
                        this.popupMenu.addItem(new MenuItem2(UiStrings.getString(98), 46, this, copyTabState));
                        int closeState = 0;
                        if (this.currentTab == 0) {
                            closeState = 2; // 首页标签不能关闭
                        }
                        this.popupMenu.addItem(new MenuItem2(UiStrings.getString(101), 49, this, closeState));
                        int copyAltState = 0;
                        if (state.altText == null || state.altText.length() == 0) {
                            copyAltState = 2;
                        }
                        this.popupMenu.addItem(new MenuItem2(UiStrings.getString(163), 69, this, copyAltState));
                        int copyLinkState = 0;
                        if (state.link == null || !this.tabs[this.currentTab].canUndo()) {
                            copyLinkState = 2;
                        }
                        this.popupMenu.addItem(new MenuItem2(UiStrings.getString(56), 28, this, copyLinkState));
                    } else if (state.kind == 4) {
                        int copyState = 0;
                        if (state.text == null || state.text.equals("") || !this.tabs[this.currentTab].canUndo()) {
                            copyState = 2;
                        }
                        this.popupMenu.addItem(new MenuItem2(UiStrings.getString(9), 68, this, copyState));
                        if (TextInputGuard.isActive() && this.tabs[this.currentTab].canPaste(TextInputGuard.getText())) {
                            this.popupMenu.addItem(new MenuItem2(UiStrings.getString(18), 29, this, 0));
                        } else {
                            this.popupMenu.addItem(new MenuItem2(UiStrings.getString(18), 29, this, 2));
                        }
                        int closeState = 0;
                        if (this.currentTab == 0) {
                            closeState = 2; // 首页标签不能关闭
                        }
                        this.popupMenu.addItem(new MenuItem2(UiStrings.getString(101), 49, this, closeState));
                        int closeAllState = 0;
                        // With two or fewer items, that is home plus one tab, closing all is the
                        // same as closing the current tab, so the entry is greyed.
                        if (this.tabList.getItemCount() <= 2) {
                            closeAllState = 2;
                        }
                        this.popupMenu.addItem(new MenuItem2(UiStrings.getString(102), 50, this, closeAllState));
                    }
                    x = state.x;
                    y = state.y;
                } else if (this.tabList.getItemCount() > 1) {
                    int closeState = 0;
                    if (this.currentTab == 0) {
                        closeState = 2; // 首页标签不能关闭
                    }
                    this.popupMenu.addItem(new MenuItem2(UiStrings.getString(101), 49, this, closeState));
                    int closeOthersState = 0;
                    // Closing the other tabs is greyed only when the current tab is not home and
                    // just two items exist, so nothing else could be closed. On the home tab it
                    // stays enabled.
                    if (this.currentTab != 0 && this.tabList.getItemCount() < 3) {
                        closeOthersState = 2; // 没有其它可关闭的标签页
                    }
                    this.popupMenu.addItem(new MenuItem2(UiStrings.getString(173), 74, this, closeOthersState));
                    int closeAllState = 0;
                    if (this.tabList.getItemCount() <= 2) {
                        closeAllState = 2;
                    }
                    this.popupMenu.addItem(new MenuItem2(UiStrings.getString(102), 50, this, closeAllState));
                    // The menu opens under the selected tab. A selected x of 0 centres it
                    // horizontally instead, and y is 0 because the strip is at the top.
                    if ((x = this.tabList.getSelectedX()) == 0) {
                        x = this.bounds.x + (this.bounds.width - this.popupMenu.getWidth()) / 2;
                    }
                    y = 0;
                }
                // Clamps the menu inside bounds. For example, with a width of 240, a menu width of
                // 100 and x at 200, x becomes 240 - 100 - 5 = 135. Vertically it is lifted above
                // the soft-key bar, and in full screen by one more barHeight, because the header
                // is drawn there.
                if (this.popupMenu.getItemCount() > 0) {
                    if (x + this.popupMenu.getWidth() > this.bounds.width) {
                        x = this.bounds.width - this.popupMenu.getWidth() - 5;
                    }
                    if (y + this.popupMenu.getHeight() > this.bounds.y + this.bounds.height - WidgetPainter.barHeight) {
                        y = this.bounds.y + this.bounds.height - this.popupMenu.getHeight() - 5;
                        if (this.mode == 1) {
                            y -= WidgetPainter.barHeight;
                        }
                    }
                    this.popupMenu.setPosition(x, y);
                    this.popupMenu.setOpen(true);
                }
            }
            return;
        }
        // '0' steps the session mode, '#' goes to command 64, which opens the list panel on the
        // next paint, and '*' toggles full screen.
        if (48 == event.wParam) {
            session.setMode(session.getMode() + 1);
            return;
        } else if (35 == event.wParam) {
            onChanged(64);
            return;
        } else if (42 == event.wParam) {
            onChanged(1); // 切换全屏
            return;
        }

        if (56 == event.wParam) {
            onChanged(2);
            return;
        } else if (55 == event.wParam) {
            onChanged(47); // 上一个标签页
            return;
        } else if (57 == event.wParam) {
            onChanged(48); // 下一个标签页
            return;
        } else if (50 == event.wParam) {
            submitForm();
            return;
        }
        // event.lParam carries a game action here: 6 is DOWN, 8 is FIRE and 1 is UP. 30002 comes
        // from '8' under remapping, and 30001 from '2'.
        if (mode == 3) {
            if (6 == event.lParam || 30002 == event.wParam || 8 == event.lParam || (session.settings.isMusicOn() && (54 == event.wParam || 52 == event.wParam)) || (!session.settings.isMusicOn() && 52 == event.wParam)) {
                if (session.settings.isPendingSave()) {
                    setMode(1);
                } else {
                    setMode(2);
                }
                tabList.setHighlighted(false);
            }
        } else if (!tabs[currentTab].handleEvent(event) && (30001 == event.wParam || 1 == event.lParam)) {
            setMode(3);
            tabList.setHighlighted(true);
        }
    }

    /**
     * Input goes to the first of these that is active: a visible dialog, then the context menu,
     * then the main menu, then the popup menu. An event the context menu does not consume closes
     * it and then falls through to normal handling, while the other two menus take every event
     * while open.
     */
    public final void dispatchEvent(MessageEvent event) {
        if (ListPanel2.isVisible()) {
            dialogs.handleKey(event);
            return;
        }
        if (contextMenu.isOpen()) {
            if (contextMenu.handleEvent(event)) {
                return;
            }
            contextMenu.setOpen(false);
        }
        if (mainMenu.isOpen()) {
            mainMenu.handleEvent(event);
            return;
        }
        if (popupMenu.isOpen()) {
            popupMenu.handleEvent(event);
            return;
        }
        // Touch types 260 to 262 are down, move and up. A move switches tab when it has travelled
        // more than 3/5 of the viewport width since the last reference point. For example, on a
        // 240-pixel viewport that is more than 144 pixels. The reference is then reset, so one
        // long drag can switch more than once. A touch-down at 0 never starts a swipe, because
        // touchStartY must be positive.
        switch (event.getEType()) {
            case 260: // 触屏按下
                touchStartY = event.wParam;
                break;
            case 261: // 触屏移动，滑动足够距离时切换标签页
                if (touchStartY > 0 && tabList.getItemCount() > 1 && Math.abs(event.wParam - touchStartY) > this.display.getViewport().width * 3 / 5) {
                    if (event.wParam > touchStartY) tabList.selectPrevious();
                    else tabList.selectNext();
                    touchStartY = event.wParam;
                    currentTab = tabList.getSelectedIndex();
                    setMode(mode);
                }
                break;
            case 262: // 触屏抬起
                touchStartY = -1;
                break;
        }
        switch (event.getEType()) {
            case 257: { // 按键事件
                GameScreen.getInstance().repaintAll();
                // While the tab is loading and not modal, keys go to the progress canvas. In the
                // connect phase they also pass through handleKey, which keeps tab switching and
                // refresh available.
                if (tabs[currentTab].canvas.isBusy() && !tabs[currentTab].isModal()) {
                    if (tabs[currentTab].canvas.getState() == msgConnect) {
                        handleKey(event.wParam);
                    }
                    tabs[currentTab].canvas.sendKey(event.wParam);
                    break;
                }
                // Outside tab-strip mode, a tab that reports isPlaying takes keys directly, and
                // the soft-key and menu handling below is skipped.
                if (3 != mode && tabs[currentTab].isPlaying()) {
                    tabs[currentTab].handleEvent(event);
                    break;
                }
                session.handleKey(event.wParam);
                if (display.matchesLeft(event.wParam)) {
                    BrowserController host = this;
                    mainMenu.clearItems();
                    // Main menu. The last argument is the item state; 1 is used for entries that
                    // open submenus through onChanged, and 2 greys an item out.
                    host.mainMenu.addItem(new MenuItem2(UiStrings.getString(35), 3, host, 1));
                    XHTMLDocument info;
                    // The bookmark-this-page entry is greyed when there is no page state, no URL,
                    // or the URL is the home page.
                    if ((info = host.tabs[host.currentTab].getCurrentState()) != null && info.url != null && !info.url.equals("tencent://homepage/")) {
                        host.mainMenu.addItem(new MenuItem2(UiStrings.getString(36), 25, host, 0));
                    } else {
                        host.mainMenu.addItem(new MenuItem2(UiStrings.getString(36), 25, host, 2));
                    }
                    host.mainMenu.addItem(new MenuItem2(UiStrings.getString(37), 17, host, 1));
                    host.mainMenu.addItem(new MenuItem2(UiStrings.getString(97), 45, host, 1));
                    host.mainMenu.addItem(new MenuItem2(UiStrings.getString(38), 18, host, 1));
                    host.mainMenu.addItem(new MenuItem2(UiStrings.getString(133), 65, host, 1));
                    host.mainMenu.addItem(new MenuItem2(UiStrings.getString(40), 5, host, 1));
                    host.mainMenu.addItem(new MenuItem2(UiStrings.getString(3), 33, host, 0)); // 退出
                    mainMenu.setOpen(true);
                    break;
                }
                // The right soft key on the home tab opens bookmarks. On other tabs it reaches
                // handleCommandKey, where it goes back or starts the header countdown.
                if (display.matchesRight(event.wParam) && currentTab == 0) {
                    session.bookmarks.layout(2);
                    break;
                }
                if (display.matchesClear(event.wParam)) {
                    onChanged(49); // 关闭当前标签
                    break;
                }
                handleCommandKey(event);
                return;
            }
            case 260:
            case 261:
            case 262:
                // A touch the page consumes while the tab strip is focused moves focus into the
                // page (mode 2), unless full screen is saved as the preferred mode.
                if (tabs[currentTab].handleEvent(event) && 3 == mode && !session.settings.isPendingSave()) {
                    setMode(2);
                }
                break;
        }
    }

    /**
     * True when no dialog, context menu or main menu is open. Unlike canNavigate, an open popup
     * menu does not block it.
     */
    public final boolean canInteract() {
        if (!ListPanel2.isVisible() && !contextMenu.isOpen() && !mainMenu.isOpen()) {
            return true;
        }
        return false;
    }

    public final boolean canNavigate() {
        if (!ListPanel2.isVisible() && !contextMenu.isOpen() && !mainMenu.isOpen() && !popupMenu.isOpen()) {
            return true;
        }
        return false;
    }

    /**
     * Handles every menu item id; MenuItem2 entries built with this as owner report their id here.
     * Commands that reopen a submenu end with break and the others with return, but nothing
     * follows the switch, so both just leave.
     */
    public final void onChanged(int command) {
        switch (command) {
            case 0: { // back a page, when the tab can go back
                // Acts only when isLoading reports true, calling stop on the tab.
                if (tabs[this.currentTab].isLoading()) {
                    this.tabs[this.currentTab].stop();
                }
                return;
            }
            case 1:
                // Toggles full screen: the saved flag true means mode 1. The flag is written back
                // with saveSettings, so the choice outlasts the session.
                if (session.settings.isPendingSave()) {
                    setMode(2);
                    session.settings.setPendingSave(false);
                } else {
                    setMode(1);
                    session.settings.setPendingSave(true);
                }
                session.settings.saveSettings();
                return;
            case 2:
                tabs[currentTab].refresh();
                return;
            case 3:
            case 5:
            case 17:
            case 18:
            case 45:
            case 65:
                // Fills contextMenu for this id, then hangs it off the main menu item with the
                // same id.
                buildContextMenu(command);
                mainMenu.attachSubmenu(contextMenu, command);
                break;
            case 4:
                session.settings.showSettings();
                return;
            case 6:
            case 24:
                session.bookmarks.layout(1);
                return;
            case 7:
                session.history.enter(1);
                return;
            case 8:
                showHistory(1);
                return;
            case 9:
                return;
            case 10:
                submitForm();
                return;
            case 11:
                // Pages with useAlternateUrl set are bookmarked under alternateUrl instead of url
                // (getEffectiveUrl). The same rule applies in cases 25 and 27, in onProgress and in
                // navigate.
                session.bookmarks.startNewEntry(tabs[currentTab].getCurrentState().title, tabs[currentTab].getCurrentState().getEffectiveUrl());
                return;
            case 12: {
                // Copies text and link joined by a newline. A null part becomes empty, and nothing
                // is copied when both are null. For example, text "News" with a null link copies
                // "News\n".
                String text = tabs[this.currentTab].getConfig().text;
                String link;
                if ((link = this.tabs[this.currentTab].getConfig().link) != null || text != null) {
                    if (link == null) {
                        link = "";
                    }
                    if (text == null) {
                        text = "";
                    }
                    TextInputGuard.setText(new StringBuffer(String.valueOf(text)).append("\n").append(link).toString());
                }
                return;
            }
            case 13: {
                String pageTitle = tabs[this.currentTab].getCurrentState().title;
                String link;
                if ((link = this.tabs[this.currentTab].getCurrentState().getEffectiveUrl()) != null || pageTitle != null) {
                    if (link == null) {
                        link = "";
                    }
                    if (pageTitle == null) {
                        pageTitle = "";
                    }
                    TextInputGuard.setText(new StringBuffer(String.valueOf(pageTitle)).append("\n").append(link).toString());
                }
                return;
            }
            case 16:
                return;
            case 19:
                // 52 and 49 are handed to the tab as scroll keys. For 54 and 51 an unconsumed key
                // clears the status message instead.
                tabs[currentTab].handleKey(52);
                return;
            case 20:
                tabs[currentTab].handleKey(49);
                return;
            case 21:
                if (!tabs[currentTab].handleKey(54)) {
                    WidgetPainter.showMessage(null, 0L);
                    return;
                }
                return;
            case 22:
                if (!tabs[currentTab].handleKey(51)) {
                    WidgetPainter.showMessage(null, 0L);
                    return;
                }
                return;
            case 23:
                buildContextMenu(command);
                mainMenu.attachSubmenu(contextMenu, command);
                return;
            case 25:
                session.bookmarks.startNewEntry(tabs[currentTab].getCurrentState().title, tabs[currentTab].getCurrentState().getEffectiveUrl());
                return;
            case 26:
                TextInputGuard.setText(tabs[currentTab].getName());
                return;
            case 27:
                TextInputGuard.setText(tabs[currentTab].getCurrentState().getEffectiveUrl());
                return;
            case 28: {
                String link;
                TextInputGuard.setText(link = tabs[currentTab].getConfig().link);
                return;
            }
            case 29: { // 把剪贴板内容追加到输入框
                // Appends the clipboard to the tab's current input text. Nothing happens when
                // getTitle returns null.
                String text;
                if ((text = tabs[currentTab].getTitle()) != null) {
                    tabs[currentTab].setText(new StringBuffer(String.valueOf(text)).append(TextInputGuard.getText()).toString());
                    return;
                }
                break;
            }
            case 30: {
                String name = tabs[currentTab].getName();
                LinkPickerScreen.open(session, name, tabs[currentTab].hashCode());
                return;
            }
            case 31:
                showSearch(1);
                return;
            case 32:
                // Goes to the home tab: the current tab is rebuilt before the switch, and the home
                // tab is reverted and refreshed after it.
                tabs[currentTab].rebuild();
                currentTab = 0;
                tabs[currentTab].revert();
                tabList.selectIndex(currentTab);
                tabs[currentTab].refresh();
                return;
            case 33: // 关闭应用
                exit();
                return;
            case 46: {
                PageState state;
                // Opens the focused link in a new tab. The current tab is flushed first, and a
                // null link does nothing.
                if ((state = tabs[currentTab].getConfig()) != null && state.link != null) {
                    tabs[currentTab].flush();
                    openNewTab(state.link);
                    return;
                }
                break;
            }
            case 47:
                // With a single tab, previous and next do nothing.
                if (tabList.getItemCount() > 1) {
                    tabList.selectPrevious();
                    currentTab = tabList.getSelectedIndex();
                    setMode(mode);
                    return;
                }
                break;
            case 48:
                if (tabList.getItemCount() > 1) {
                    tabList.selectNext();
                    currentTab = tabList.getSelectedIndex();
                    setMode(mode);
                    return;
                }
                break;
            case 49:
                closeTab(currentTab); // 关闭当前标签页
                return;
            case 50:
                closeAllTabs();
                return;
            case 53:
                display.showScreen(helpForm, true);
                return;
            case 54: {
                // Loads a random portal URL from set 3, or set 4 in the next case. It is recorded
                // with pageId 1 and refId 6 only if isReady, meaning a new tab could be opened or
                // the current tab is not home.
                String url = PortalConfig.randomUrl(3);
                if (isReady()) {
                    recordUrl(1, 6, url);
                }
                loadUrl(url, (byte[]) null);
                return;
            }
            case 55: {
                String url = PortalConfig.randomUrl(4);
                if (isReady()) {
                    recordUrl(1, 6, url);
                }
                loadUrl(url, (byte[]) null);
                return;
            }
            case 56:
                StopwatchScreen.open(session);
                return;
            case 57:
                pageView.suspend();
                return;
            case 58: { // 关于
                // The about form offers okCmd, which just closes, and confirmCmd, which
                // commandAction answers by loading a random URL from portal set 6.
                Form form = new Form(UiStrings.getString(119));
                Displayable displayable = form;
                form.append(new StringBuffer("\u624b\u673aQQ\u6d4f\u89c8\u56681.1(Java)_Build0068").append(UiStrings.getString(120)).toString());
                displayable.addCommand(this.okCmd);
                displayable.addCommand(this.confirmCmd);
                displayable.setCommandListener(this);
                this.session.host.showScreen(displayable, true);
                return;
            }
            case 64:
                // Only marks the list panel as pending; paintScreen opens it on the next paint,
                // once the menu is closed.
                mainMenu.setOpen(false);
                ListPanel.getInstance().markPending(true);
                return;
            case 66:
                session.settings.showCleanup();
                return;
            case 67:
                session.showSettings();
                return;
            case 68: {
                String text;
                TextInputGuard.setText(text = tabs[currentTab].getConfig().text);
                return;
            }
            case 69: {
                String altText;
                TextInputGuard.setText(altText = tabs[currentTab].getConfig().altText);
                return;
            }
            case 74: // 关闭其它标签页
                closeOtherTabs();
                return;
            case 75:
                showSmsForm("", UiStrings.getString(175));
                return;
            case 81: {
                LoadingScreen loading = new LoadingScreen(session);
                display.setScreen(loading, false);
                return;
            }
        }
    }

    /**
     * Opens the URL input screen. 1 is passed from the menu and 2 when a page asks for it through
     * onUserInfo.
     */
    private void showHistory(int kind) {
        UrlInputScreen.show(session, kind);
    }

    /**
     * Rebuilds the search form on each call, carrying over text typed into the previous
     * searchField. A ChoiceGroup type of 1 is EXCLUSIVE, one engine only. The saved engine is
     * reselected only if it is still within the name list. The insert command is added only while
     * the clipboard is active.
     */
    private void showSearch(int kind) {
        searchKind = kind;
        int engineSet = 0;
        String[] names = PortalConfig.getNames(engineSet); // 搜索引擎名称
        engineChoice = new ChoiceGroup("", 1, names, null);
        if (selectedEngine < names.length) engineChoice.setSelectedIndex(selectedEngine, true);
        String text = "";
        if (searchField != null) {
            text = searchField.getString(); // 保留用户已输入的内容
        }
        fileForm = new Form(UiStrings.getString(19));
        searchField = new TextField(UiStrings.getString(26), text, 30, 0);
        fileForm.append(searchField);
        fileForm.append(engineChoice);
        ((Displayable) fileForm).addCommand(searchCmd);
        ((Displayable) fileForm).addCommand(goCmd);
        ((Displayable) fileForm).addCommand(pasteCmd);
        if (TextInputGuard.isActive()) ((Displayable) fileForm).addCommand(insertCmd);
        ((Displayable) fileForm).addCommand(clearCmd);
        ((Displayable) fileForm).setCommandListener(this);
        display.showScreen(fileForm, true);
    }

    /**
     * Callbacks carry the hashCode of the tab that raised them, and requests from tabs other than
     * the current one are ignored. dialogUrl is stored after the form is shown, which is safe
     * because it is read only once the user presses open.
     */
    public final void onText(int id, String url) {
        int index = currentTab;
        if (tabs[index].hashCode() != id) {
            return;
        }
        showConfirm(UiStrings.getString(27), UiStrings.getString(28), 2004);
        dialogUrl = url;
    }

    public final void onDetail(int id, String number, String content) {
        int index = currentTab;
        if (tabs[index].hashCode() != id) {
            return;
        }
        showSmsForm(number, content);
    }

    /**
     * The field references are nulled first, so a send pressed on an earlier form cannot read
     * stale fields. The phone field uses constraint 3 (PHONENUMBER) with 20 characters. The
     * content field allows 240 characters with no constraint (ANY).
     */
    private void showSmsForm(String number, String content) {
        smsForm = new Form(UiStrings.getString(93));
        ((Displayable) smsForm).addCommand(sendCmd);
        ((Displayable) smsForm).addCommand(cancelCmd);
        contentField = null;
        phoneField = null;
        StringItem item = new StringItem("\u5bf9\u65b9\u624b\u673a\u53f7\u7801\uff1a", "", 0);
        smsForm.append(item);
        phoneField = new TextField("", number, 20, 3);
        smsForm.append(phoneField);
        StringItem contentLabel = new StringItem("\u77ed\u4fe1\u5185\u5bb9", "", 0);
        smsForm.append(contentLabel);
        contentField = new TextField("", content, 240, 0);
        smsForm.append(contentField);
        ((Displayable) smsForm).setCommandListener(this);
        display.showScreen(smsForm, true);
    }

    /**
     * Shows an informational dialog as msgSave; onUpdate dismisses it and repaints.
     */
    public final void onSize(int id, int size) {
        if (tabs[currentTab].hashCode() != id) {
            return;
        }
        dialogs.showNoText(3, msgSave, this);
        dialogs.setText(UiStrings.getString(30));
        dialogs.setSubtitle(UiStrings.getString(1));
    }

    /**
     * Counts toward the retry threshold, then finds the tab the payload belongs to. A payload for
     * a closed tab, or one with no URL, is dropped. A payload addressed to the home tab is
     * released and its URL opened in a new tab. Any other tab gets the body through loadModel,
     * with its loaded flag cleared so the page is added to history again.
     */
    public final void onPayload(int id, HttpRequest2 body) {
        retryCount++;
        if (retryCount > retryDelays[retryIndex]) pageView.start();
        int index = currentTab;
        if (tabs[index].hashCode() != id) {
            int count = tabList.getItemCount();
            int found = 0;
            for (int i = 0; i < count; i++) {
                if (tabs[i] != null && tabs[i].hashCode() == id) {
                    index = i;
                    found = 1;
                    break;
                }
            }
            if (found == 0) return;
        }
        String text;
        if ((text = body.getUrl()) != null && text.trim().length() > 0) {
            if (index == 0) {
                String url = body.getUrl();
                body.release();
                openNewTab(url);
                return;
            }
            loadedFlags[index] = false;
            tabs[index].loadModel(body);
        }
    }

    /**
     * Only repaints the screen.
     */
    public final void onReset() {
        GameScreen.getInstance().repaintAll();
    }

    /**
     * Answers a page's request for text input, except for the "mttsearch" and "mtturl" actions,
     * which open the search form or the URL input instead. The box size defaults to 256 unless a
     * positive maxLength is given. A format containing 'n' (character 110, any case) makes the box
     * NUMERIC (2), and password adds the PASSWORD flag (65536). Initial text is cut to the size,
     * because TextBox rejects text longer than its maximum. For example, format "N" with maxLength
     * 0 gives a numeric box of 256.
     */
    public final void onUserInfo(int id, String label, String text, boolean password, String format, int maxLength, String action) {
        int index = currentTab;
        if (tabs[index].hashCode() != id) {
            return;
        }
        if (action == null) action = "";
        if (action.equals("mttsearch"))
            showSearch(2);
        else if (action.equals("mtturl"))
            showHistory(2);
        else {
            int maxSize = 256;
            if (maxLength > 0) maxSize = maxLength;
            int constraints;
            if (format != null && format.toLowerCase().indexOf(110) != -1) constraints = 2;
            else constraints = 0;
            if (password) constraints |= 65536;
            if (label == null) label = "";
            if (text == null) text = "";
            if (text.length() > maxSize) text = text.substring(0, maxSize);
            Displayable displayable;
            (displayable = new TextBox(label, text, maxSize, constraints)).addCommand(submitCmd);
            displayable.addCommand(backCmd);
            if (TextInputGuard.isActive()) displayable.addCommand(helpCmd);
            displayable.setCommandListener(this);
            display.showScreen(displayable, true);
        }
    }

    /**
     * Sets the strip label of the tab whose hashCode matches id; other tabs are left alone.
     */
    public final void onLabel(int id, String text) {
        int count = tabList.getItemCount();
        for (int i = 0; i < count; i++) {
            if (tabs[i] == null) continue;
            if (tabs[i].hashCode() != id) continue;
            if (tabItems[i] != null) {
                tabItems[i].setText(text); // 更新标签文字
            }
            break;
        }
    }

    public final ComponentHandle getCurrentTab() {
        return tabs[currentTab];
    }

    /**
     * Finds the tab that reported progress while holding tabLock, so closeTab cannot shift the
     * array during the search. Values 55, 56 and 58 mean a page is available. Its title goes on
     * the tab label and, once per loadUrl, into historyPanel, and its URL goes once into
     * session.history unless the page is hidden. A page of kind 7 is not added to historyPanel.
     */
    public final void onProgress(int id, int value) {
        int i, count;
        if (tabs == null) {
            return;
        }
        int index = -1;
        count = tabList.getItemCount();
        synchronized (tabLock) {
            for (i = 0; i < count; i++) {
                if (tabs[i] != null && tabs[i].hashCode() == id) {
                    index = i;
                    break;
                }
            } // 寻找该连接所属的标签页
            if (index != -1 && tabs[index] != null) {
                if (value == 55 || value == 56 || value == 58) {
                    XHTMLDocument info;
                    String pageTitle = (info = this.tabs[index].getCurrentState()).title;
                    String url = info.getEffectiveUrl();
                    if (pageTitle != null) {
                        // The reserved home-page title is replaced by fixed display text before it
                        // is shown.
                        if ("tencent_homepage".equals(pageTitle)) pageTitle = "起始页";
                        if (this.tabItems[index] != null) {
                            this.tabItems[index].setText(pageTitle);
                        }
                        if (pageTitle.length() > 0 && this.pendingFlags[index] && info.kind != 7) {
                            this.pendingFlags[index] = false;
                            this.session.historyPanel.addEntry(pageTitle, url);
                        }
                    }
                    if (!this.loadedFlags[index] && !info.hidden) { // 新页面
                        this.session.history.addEntry(pageTitle, url);
                        this.loadedFlags[index] = true;
                    }
                }
                switch (value) {
                    // The zoom field records the load phase for paintScreen: 1 while connecting, 2
                    // while receiving the page, 4 while receiving images. Connecting pauses
                    // session.host, and the stop in cases 55 and 58 resumes it.
                    case 51: // 开始连接
                        tabs[index].canvas.active = true;
                        tabs[index].canvas.setProgress(0);
                        tabs[index].canvas.listen(msgConnect, this);
                        tabs[index].zoom = 1;
                        tabs[index].canvas.setStatus("连接网络...");
                        tabs[index].canvas.setMessage(UiStrings.getString(2));
                        session.host.pause();
                        break;
                    case 54: { // 开始接收数据
                        int progress;
                        // The progress bar is raised to at least 30 when data starts arriving, the
                        // same ceiling paintScreen's creep stops at during the connect phase.
                        if ((progress = tabs[index].canvas.getProgress()) < 30) {
                            tabs[index].canvas.setProgress(30);
                        }
                        tabs[index].zoom = 2;
                        tabs[index].canvas.showProgress("接收数据...", "", UiStrings.getString(2), msgConnect, this);
                        break;
                    }
                    case 55: {
                        // On value 55 only a kind-7 page stops the busy canvas; for value 58 any
                        // busy canvas is stopped.
                        if (tabs[index].getCurrentState().kind == 7 && tabs[index].canvas.isBusy()) {
                            tabs[index].canvas.stop();
                            session.host.resume();
                        }
                        tabs[index].hashCode();
                        GameScreen.getInstance().repaintAll();
                        break;
                    }
                    case 57: // 接收图片数据
                        tabs[index].zoom = 4;
                        tabs[index].canvas.showProgress("接收图片...", "", UiStrings.getString(2), msgConnect, this);
                        tabs[index].canvas.setProgress(0);
                        break;
                    case 58: {
                        if (tabs[index].canvas.isBusy()) {
                            tabs[index].canvas.stop();
                            session.host.resume();
                        }
                        tabs[index].hashCode();
                        GameScreen.getInstance().repaintAll();
                        break;
                    }
                    case 60:
                        // Informational dialog reported by the tab, shown under msgSave like
                        // onSize.
                        dialogs.showNoText(3, msgSave, this);
                        dialogs.setText(UiStrings.getString(31));
                        dialogs.setSubtitle(UiStrings.getString(1));
                        break;
                }
            }
        }
    }

    public final int getMode() {
        return mode;
    }

    /**
     * Sets the page area for the new mode and shows the matching screen. It returns true only when
     * the screen really had to be switched. An unknown mode leaves bounds untouched but is still
     * stored. For example, on a 320-pixel display mode 1 gives y 8 and height 312, leaving the
     * strip drawn by paintScreen.
     */
    final boolean setMode(int newMode) {
        boolean changed = false;
        switch (newMode) {
            case 1: {
                bounds.y = 8;
                bounds.height = this.display.getHeight() - 8;
                if (!this.display.getScreen().equals(this.tabBar)) {
                    this.display.setScreen(tabBar, false);
                    changed = true;
                }
                tabs[currentTab].applyFlag(true);
                break;
            }
            case 2: {
                bounds.y = 0;
                bounds.height = this.tabList.getViewHeight();
                if (!this.display.getScreen().equals(this.tabList)) {
                    this.display.setScreen(this.tabList, false);
                    changed = true;
                }
                this.tabList.setHighlighted(false);
                tabs[currentTab].applyFlag(true);
                break;
            }
            case 3: {
                bounds.y = 0;
                bounds.height = this.tabList.getViewHeight();
                // Tab-strip mode clears the tab's flag, while both page modes set it.
                tabs[currentTab].applyFlag(false);
                if (!this.display.getScreen().equals(this.tabList)) {
                    this.display.setScreen(this.tabList, false);
                    changed = true;
                }
                this.tabList.setHighlighted(true);
                break;
            }
        }
        tabs[currentTab].setBounds((short) bounds.x, (short) bounds.y, (short) bounds.width, (short) bounds.height);
        // The registry is reconfigured only on a real mode change. mode is assigned last, so this
        // comparison sees the old value.
        if (mode != newMode) {
            int h = bounds.height;
            AppController.getRegistry().setHeight(h);
            int left = bounds.x;
            int top = bounds.y;
            AppController.getRegistry().setOrigin(left, top);
            AppController.getRegistry().reset();
        }
        tabs[currentTab].hashCode();
        GameScreen.getInstance().repaintAll();
        mode = newMode;
        return changed;
    }

    private void loadUrl(String url, byte[] body) {
        retryCount++;
        if (retryCount > retryDelays[retryIndex]) pageView.start();
        String lower;
        if ((lower = url.toLowerCase()).startsWith("tencent://")) {
            currentTab = 0;
            tabList.selectIndex(0);
            return;
        }
        String fullUrl;
        if (!lower.startsWith("http://") &&
                !lower.startsWith("page://") &&
                !lower.startsWith("https://") &&
                !lower.startsWith("hotpre://")) {
            fullUrl = new StringBuffer("http://").append(url).toString();
        } else {
            fullUrl = url;
        }
        if (currentTab == 0) openNewTab(url); // 首页标签不加载，改为新开标签页
        else {
            loadedFlags[currentTab] = false;
            pendingFlags[currentTab] = true;
            tabs[currentTab].loadData(fullUrl.trim(), body);
        }
    }

    /**
     * The quiet flag is not used; this is the same as loadUrl with no body.
     */
    final void loadUrlQuiet(String url, boolean quiet) {
        loadUrl(url, (byte[]) null);
    }

    /**
     * Ignores null or empty URLs. If the current tab already shows that URL, the mode is just
     * reapplied. Otherwise focus moves into the page (mode 2, unless in full screen) before
     * loading. refreshAll runs first so every tab repaints.
     */
    public final void navigate(String url) {
        int index = currentTab;
        if (url != null && url.length() > 0) {
            WidgetPainter.showMessage("", 0L);
            pendingUrl = url;
            currentTab = index;
            refreshAll();
            if (pendingUrl.equals(tabs[currentTab].getCurrentState().getEffectiveUrl())) {
                setMode(mode);
            } else {
                if (1 != mode) {
                    setMode(2);
                }
                loadUrl(pendingUrl, (byte[]) null);
            }
            pendingUrl = null; // 发出请求之后置空
        }
    }

    /**
     * At five tabs it reports the limit through the session and opens nothing. A new tab goes just
     * after the current one, or at position 1 from home, and the tabs after it shift right. For
     * example, with [home, A, B] and A current, the new tab takes index 2 and B moves to 3. It
     * inherits the current tab's path, becomes current, and then navigates to the URL.
     */
    private void openNewTab(String url) {
        int count;
        if ((count = tabList.getItemCount()) >= 5) {
            session.sendRequest(UiStrings.getString(96), 3); // 已达上限
            GameScreen.getInstance().repaintAll();
            return;
        }
        int index = currentTab;
        if (currentTab == 0) {
            index = 1; // 当前标签是首页，新标签页插入到第一个位置
        } else {
            index = currentTab + 1; // 当前标签不是首页，新标签页插入到当前标签后面
        }
        MenuItem item = new MenuItem(this, -1, title, index);
        ComponentHandle handle;
        (handle = new ComponentHandle(history, (short) bounds.x, (short) bounds.y, (short) bounds.width, (short) bounds.height, this, emptyIds)).applyFlag(false);
        handle.setPath(tabs[currentTab].getPath());
        handle.setMode((short) 1);
        for (int i = count; i > index; i--) {
            tabItems[i] = tabItems[i - 1];
            tabs[i] = tabs[i - 1];
        }
        tabItems[index] = item;
        tabs[index] = handle;
        tabs[currentTab].rebuild();
        currentTab = index;
        tabList.insertItem(tabItems[currentTab], currentTab);
        tabs[currentTab].revert();
        tabList.selectIndex(currentTab);
        navigate(url);
        handle.advance();
    }

    /**
     * Keeps only the home tab: the strip is rebuilt with its item, and every other slot is reset
     * and nulled, with the tabs entries cleared under tabLock.
     */
    private void closeAllTabs() {
        history.stop();
        tabList.clearItems();
        tabList.addItem(tabItems[0]);
        tabList.selectIndex(0);
        currentTab = 0;
        for (int i = 1; i < tabItems.length; i++) {
            if (tabs[i] != null) {
                tabs[i].reset();
            }
            synchronized (tabLock) {
                tabs[i] = null;
            }
            tabItems[i] = null;
        }
        setMode(mode);
        tabs[currentTab].advance();
    }

    /**
     * Closes from the highest index down, so tabs that shift left have already been visited. For
     * example, with [home, A, B, C] and C current, B closes first, C moves to 2 and currentTab is
     * clamped to 2. Then A closes and C ends at index 1.
     */
    private void closeOtherTabs() {
        int count;
        for (int i = (count = tabList.getItemCount()) - 1; i > 0; i--) {
            if (i != currentTab) {
                closeTab(i);
            }
        }
    }

    /**
     * Index 0 (home) and indexes past the last tab are ignored. Later tabs shift left under
     * tabLock, and the freed last slot is nulled. If currentTab now points past the end it is
     * clamped to the last tab, which is then reverted, selected and laid out again.
     */
    private void closeTab(int index) {
        int count = tabList.getItemCount();
        if (index < count && index > 0) {
            tabs[index].reset();
            history.stop();
            synchronized (tabLock) {
                for (int i = index; i < count - 1; i++) {
                    tabs[i] = tabs[i + 1];
                    tabItems[i] = tabItems[i + 1];
                }
                tabs[count - 1] = null;
                tabItems[count - 1] = null;
                tabList.removeItem(index);
                count--;
            }
            if (count > 0) {
                if (currentTab >= count) {
                    currentTab = count - 1;
                }
                tabs[currentTab].revert();
                tabList.selectIndex(currentTab);
                setMode(mode);
                tabs[currentTab].advance();
            }
        }
    }

    /**
     * Fills contextMenu for a main-menu id. Every entry sends its own id back through onChanged,
     * and state 2 greys it out. Labels change with isMusicOn, which also picks the key remapping,
     * so the key hints shown can differ.
     */
    private void buildContextMenu(int command) {
        contextMenu.clearItems();
        switch (command) {
            case 17: {
                String backLabel;
                boolean numPad;
                if (numPad = session.settings.isMusicOn()) {
                    backLabel = UiStrings.getString(45);
                } else {
                    backLabel = UiStrings.getString(135);
                }
                contextMenu.addItem(new MenuItem2(backLabel, 2, this, 0));
                int forwardState = 2;
                // Submit is enabled only when the tab has a focused form element; onChanged(10)
                // calls submitForm, which checks the same condition.
                if (tabs[currentTab].isFocused()) {
                    forwardState = 0;
                }
                String forwardLabel;
                if (numPad) {
                    forwardLabel = UiStrings.getString(23);
                } else {
                    forwardLabel = UiStrings.getString(142);
                }
                contextMenu.addItem(new MenuItem2(forwardLabel, 10, this, forwardState));
                String upLabel;
                if (numPad) {
                    upLabel = UiStrings.getString(46);
                } else {
                    upLabel = UiStrings.getString(136);
                }
                contextMenu.addItem(new MenuItem2(upLabel, 20, this, 0));
                String downLabel;
                if (numPad) {
                    downLabel = UiStrings.getString(47);
                } else {
                    downLabel = UiStrings.getString(137);
                }
                contextMenu.addItem(new MenuItem2(downLabel, 19, this, 0));
                String pageUpLabel;
                if (numPad) {
                    pageUpLabel = UiStrings.getString(48);
                } else {
                    pageUpLabel = UiStrings.getString(138);
                }
                contextMenu.addItem(new MenuItem2(pageUpLabel, 22, this, 0));
                String pageDownLabel;
                if (numPad) {
                    pageDownLabel = UiStrings.getString(49);
                } else {
                    pageDownLabel = UiStrings.getString(139);
                }
                contextMenu.addItem(new MenuItem2(pageDownLabel, 21, this, 0));
                String fullscreenLabel;
                if (numPad) {
                    // The label offers the opposite of the current setting, because command 1
                    // toggles it.
                    if (session.settings.isPendingSave()) {
                        fullscreenLabel = UiStrings.getString(50);
                    } else {
                        fullscreenLabel = UiStrings.getString(51);
                    }
                } else if (session.settings.isPendingSave()) {
                    fullscreenLabel = UiStrings.getString(143);
                } else {
                    fullscreenLabel = UiStrings.getString(144);
                }
                contextMenu.addItem(new MenuItem2(fullscreenLabel, 1, this, 0)); // 切换全屏
                return;
            }
            case 45: {
                boolean numPad = session.settings.isMusicOn();
                int copyTabState = 2;
                PageState state = tabs[currentTab].getConfig();
                // Opening a link in a new tab needs the page to be focused (not tab-strip mode)
                // and a non-empty link.
                if (mode != 3 && state.link != null && state.link.length() > 0) {
                    copyTabState = 0;
                }
                contextMenu.addItem(new MenuItem2(UiStrings.getString(98), 46, this, copyTabState));
                int switchState = 0;
                if (tabList.getItemCount() < 2) {
                    switchState = 2;
                }
                String previousLabel;
                if (numPad) {
                    previousLabel = UiStrings.getString(99);
                } else {
                    previousLabel = UiStrings.getString(140);
                }
                contextMenu.addItem(new MenuItem2(previousLabel, 47, this, switchState));
                if (tabList.getItemCount() < 2) {
                    switchState = 2;
                }
                String nextLabel;
                if (numPad) {
                    nextLabel = UiStrings.getString(100);
                } else {
                    nextLabel = UiStrings.getString(141);
                }
                contextMenu.addItem(new MenuItem2(nextLabel, 48, this, switchState));
                contextMenu.addItem(new MenuItem2(UiStrings.getString(122), 64, this, 0));
                int closeState = 0;
                if (currentTab == 0) {
                    closeState = 2;
                }
                contextMenu.addItem(new MenuItem2(UiStrings.getString(101), 49, this, closeState)); // 关闭当前标签
                int closeAllState = 0;
                if (tabList.getItemCount() <= 2) {
                    closeAllState = 2;
                }
                contextMenu.addItem(new MenuItem2(UiStrings.getString(102), 50, this, closeAllState));
                return;
            }
            case 5: {
                contextMenu.addItem(new MenuItem2(UiStrings.getString(114), 53, this, 0));
                contextMenu.addItem(new MenuItem2(UiStrings.getString(115), 54, this, 0));
                contextMenu.addItem(new MenuItem2(UiStrings.getString(116), 55, this, 0));
                contextMenu.addItem(new MenuItem2(UiStrings.getString(117), 56, this, 0));
                contextMenu.addItem(new MenuItem2(UiStrings.getString(118), 57, this, 0));
                contextMenu.addItem(new MenuItem2(UiStrings.getString(181), 81, this, 0));
                contextMenu.addItem(new MenuItem2(UiStrings.getString(174), 75, this, 0));
                contextMenu.addItem(new MenuItem2(UiStrings.getString(119), 58, this, 0)); // 关于
                return;
            }
            case 3: {
                contextMenu.addItem(new MenuItem2(UiStrings.getString(41), 6, this, 0));
                contextMenu.addItem(new MenuItem2(UiStrings.getString(42), 32, this, 0));
                contextMenu.addItem(new MenuItem2(UiStrings.getString(43), 8, this, 0));
                contextMenu.addItem(new MenuItem2(UiStrings.getString(19), 31, this, 0));
                contextMenu.addItem(new MenuItem2(UiStrings.getString(44), 7, this, 0));
                return;
            }
            case 23: {
                contextMenu.addItem(new MenuItem2(UiStrings.getString(52), 24, this, 0));
                if (tabs[currentTab].getCurrentState() != null) {
                    contextMenu.addItem(new MenuItem2(UiStrings.getString(36), 25, this, 0));
                    return;
                }
                break;
            }
            case 65: {
                contextMenu.addItem(new MenuItem2(UiStrings.getString(39), 4, this, 0));
                contextMenu.addItem(new MenuItem2(UiStrings.getString(126), 66, this, 0));
                contextMenu.addItem(new MenuItem2(UiStrings.getString(134), 67, this, 0));
                break;
            }

            case 18: {
                XHTMLDocument info = tabs[currentTab].getCurrentState();
                PageState state = tabs[currentTab].getConfig();
                String name = tabs[currentTab].getName();
                int copyTextState = 0;
                // Text and link copies apply only to element kinds 1 and 4, and need canUndo;
                // alternate text applies only to kind 2.
                if (state.kind != 1 && state.kind != 4) {
                    copyTextState = 2;
                } else if (state.text == null || !tabs[currentTab].canUndo()) {
                    copyTextState = 2;
                }
                contextMenu.addItem(new MenuItem2(UiStrings.getString(162), 68, this, copyTextState));
                int copyLinkState = 0;
                if (state.kind != 1 && state.kind != 4) {
                    copyLinkState = 2;
                } else if (state.link == null || !tabs[currentTab].canUndo()) {
                    copyLinkState = 2;
                }
                contextMenu.addItem(new MenuItem2(UiStrings.getString(56), 28, this, copyLinkState));
                int copyAltState = 0;
                if (state.kind == 2) {
                    if (state.altText == null || state.altText.length() == 0 || !tabs[currentTab].canUndo()) {
                        copyAltState = 2;
                    }
                } else {
                    copyAltState = 2;
                }
                contextMenu.addItem(new MenuItem2(UiStrings.getString(163), 69, this, copyAltState));
                int copyPageLinkState = 0;
                if (info.getEffectiveUrl() == null) {
                    copyPageLinkState = 2;
                }
                contextMenu.addItem(new MenuItem2(UiStrings.getString(55), 27, this, copyPageLinkState));
                int copyNameState = 0;
                if (name == null) {
                    copyNameState = 2;
                }
                contextMenu.addItem(new MenuItem2(UiStrings.getString(54), 26, this, copyNameState));
                contextMenu.addItem(new MenuItem2(UiStrings.getString(53), 30, this, 0));
                // An exception from the clipboard checks ends the menu without the paste entry;
                // the entries already added stay.
                try {
                    if (TextInputGuard.isActive() && tabs[currentTab].canPaste(TextInputGuard.getText()) && (state.kind == 4 || state.kind == 5)) {
                        contextMenu.addItem(new MenuItem2(UiStrings.getString(18), 29, this, 0));
                        return;
                    }
                    contextMenu.addItem(new MenuItem2(UiStrings.getString(18), 29, this, 2));
                    return;
                } catch (Exception e) {
                    return;
                }
            }
        }
    }

    /**
     * Handles the help command on a TextField item: the clipboard is applied to the field, and a
     * result of -1 raises an error alert.
     */
    public final void commandAction(Command command, Item item) {
        if (command.equals(helpCmd) && item instanceof TextField && TextInputGuard.applyToTextField((TextField) item) == -1) {
            display.showAlert(new Alert(UiStrings.getString(60), UiStrings.getString(61), null, AlertType.ERROR));
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command.equals(backCmd)) {
            display.restorePrevious();
        } else if (command.equals(closeCmd)) {
            display.restorePrevious();
            dialogs.reset();
            tabs[currentTab].hashCode();
            GameScreen.getInstance().repaintAll();
        } else if (command.equals(submitCmd)) {
            // Writes the text-box input into the current tab's focused field, then returns to the
            // page.
            tabs[currentTab].setText(((TextBox) displayable).getString());
            display.restorePrevious();
        } else if (command.equals(helpCmd)) {
            if (displayable instanceof TextBox && TextInputGuard.applyToTextBox((TextBox) displayable) == -1) {
                display.showAlert(new Alert(UiStrings.getString(60), UiStrings.getString(61), null, AlertType.ERROR));
            }
        } else if (command.equals(openCmd)) {
            // 2004 comes from onText and 2005 from onNamedText. Only 2004 shows the info alert
            // when platformRequest reports true. If no handler is found, the confirm screen stays
            // up.
            switch (dialogKind) {
                case 2004:
                    try {
                        // For 2004 an info alert is shown only when platformRequest returns true,
                        // which under MIDP means the MIDlet must exit before the request is
                        // handled.
                        if (display.getMidlet().platformRequest(dialogUrl)) {
                            display.showAlert(new Alert(UiStrings.getString(62), UiStrings.getString(63), null, AlertType.INFO));
                        }
                        display.restorePrevious();
                    } catch (ConnectionNotFoundException e) {
                    }
                    return;
                case 2005:
                    try {
                        display.getMidlet().platformRequest(dialogUrl);
                        display.restorePrevious();
                    } catch (ConnectionNotFoundException e) {
                    }
                    return;
            }
        } else if (command.equals(sendCmd)) {
            if (phoneField != null && contentField != null && smsForm != null) {
                String phone = phoneField.getString();
                String content = contentField.getString();
                // Both the number and the text must be non-empty, and each missing one has its own
                // alert.
                if (!isNonEmpty(phone)) {
                    display.showAlert(new Alert(UiStrings.getString(62), UiStrings.getString(64), null, AlertType.INFO));
                } else if (!isNonEmpty(content)) {
                    display.showAlert(new Alert(UiStrings.getString(62), UiStrings.getString(65), null, AlertType.INFO));
                } else {
                    // The portal's server URL is appended to the message body. A leading "86" or
                    // "+86" is stripped from the number; for example, "+86123" is sent to "123".
                    // The number and body are saved so onStart can resend them after a retry.
                    String body = new StringBuffer(String.valueOf(content)).append(PortalConfig.serverUrl).toString();
                    String number = phone;
                    if (phone != null && phone.length() > 0) {
                        // 去掉国家区号
                        if (phone != null && phone.startsWith("86")) {
                            number = phone.substring(2);
                        } else if (phone.startsWith("+86")) {
                            number = phone.substring(3);
                        }
                    }
                    smsSender = null;
                    smsSender = new SmsSender(this);
                    smsSender.startSending(number, body, smsCode);
                    smsAddr = number;
                    smsBody = body;
                    // Cleared so a later success from onResult does not load an earlier page URL.
                    pendingText = "";
                    display.restorePrevious();
                    return;
                }
                return;
            }
        } else if (command.equals(cancelCmd)) {
            display.restorePrevious();
        } else if (command.equals(searchCmd)) {
            // The back command keeps the engine choice for next time without searching.
            selectedEngine = engineChoice.getSelectedIndex();
            display.restorePrevious();
        } else if (command.equals(goCmd)) {
            if (searchField != null) {
                String text;
                if ((text = searchField.getString()) == null || text.length() <= 0) {
                    Alert alert = new Alert(UiStrings.getString(60), UiStrings.getString(66), null, AlertType.INFO);
                    display.showAlert(alert);
                    return;
                }
                // The search URL is the chosen engine's prefix followed by the URL-encoded query.
                // loadUrl runs before isReady is checked, so a search from the home tab has
                // already opened a tab, and isReady is then true.
                int engineSet = 0;
                String[] urls = PortalConfig.getUrls(engineSet);
                selectedEngine = engineChoice.getSelectedIndex();
                String encoded = UrlEncoder.encodeValue(text);
                String url = new StringBuffer(String.valueOf(urls[selectedEngine])).append(encoded).toString();
                display.restorePrevious();
                loadUrl(url, (byte[]) null);
                if (PortalConfig.enabled && isReady()) {
                    recordUrl(searchKind, 6, url);
                }
                return;
            }
        } else if (command.equals(clearCmd)) {
            if (searchField != null) {
                searchField.setString("");
            }
        } else if (command.equals(pasteCmd)) {
            String text;
            // Despite its name, this command copies the field's text to the clipboard; an empty
            // field leaves the clipboard alone.
            if (searchField != null && (text = searchField.getString()) != null && text.length() > 0) {
                TextInputGuard.setText(text);
            }
        } else if (command.equals(insertCmd)) {
            if (searchField != null) {
                // 在光标处插入剪贴板内容
                int maxSize = searchField.getMaxSize();
                int caretPosition = searchField.getCaretPosition();
                String clip = TextInputGuard.getText();
                String text = searchField.getString();
                String merged;
                if ((merged = new StringBuffer(String.valueOf(text.substring(0, caretPosition))).append(clip).append(text.substring(caretPosition)).toString()).length() > maxSize) {
                    merged = merged.substring(0, maxSize);
                }
                searchField.setString(merged);
                return;
            }
        } else if (command.equals(okCmd)) {
            display.restorePrevious();
        } else if (command.equals(confirmCmd)) {
            loadUrl(PortalConfig.randomUrl(6), (byte[]) null);
            display.restorePrevious();
        } else if (command == returnCmd) {
            // returnCmd and doneCmd belong only to onPair's editBox, so identity comparison is
            // enough. Return unwinds to this screen and shows it.
            display.popTo(this);
            display.show();
        } else if (command == doneCmd) {
            tabs[currentTab].setText(editBox.getString());
            display.restorePrevious();
        }
    }

    /**
     * Shuts down in order: session, cookies, record store, cache and codec, then the MIDlet is
     * told it is destroyed.
     */
    public final void exit() {
        if (session != null) {
            session.destroy();
        }
        RecordStoreManager.getInstance().close();
        CacheManager.getInstance().close();
        Codec.clear();
        display.getMidlet().notifyDestroyed();
    }

    private static boolean isNonEmpty(String s) {
        if (s != null && s.length() != 0) {
            return true;
        }
        return false;
    }

    /**
     * Commits only when the tab has a focused element; otherwise nothing happens.
     */
    private void submitForm() {
        if (tabs[currentTab].isFocused()) {
            tabs[currentTab].commit();
        }
    }

    /**
     * Invalidates every tab still allocated, including tabs not on screen, then repaints once.
     */
    public final void refreshAll() {
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] != null) {
                tabs[i].invalidate();
            }
        }
        GameScreen.getInstance().repaintAll();
    }

    /**
     * dialogKind is set before the form is shown, so open always sees the kind of the form on
     * screen.
     */
    private void showConfirm(String formTitle, String text, int kind) {
        Form form;
        ((Displayable) (form = new Form(formTitle))).addCommand(openCmd);
        ((Displayable) form).addCommand(closeCmd);
        form.append(text);
        ((Displayable) form).setCommandListener(this);
        dialogKind = kind;
        display.showScreen(form, true);
    }

    /**
     * Finishing a dialog is handled like accepting it.
     */
    public final void onFinish(Object target) {
        if (target.equals(dialogs)) {
            onStart(target);
        }
    }

    /**
     * Handles an accepted dialog. Retry and redirect both resend the saved SMS with a new sender,
     * and nothing is sent if number or body is missing. Confirm loads the pending notice page
     * once, then dials the saved number. msgAlpha and msgError close pageView.
     */
    public final void onStart(Object target) {
        int index = currentTab;
        if (target.equals(dialogs)) {
            if (dialogs.getSelectedIndex() == msgRedirect) {
                dialogs.reset();
                if (index >= 0 && index < tabs.length) {
                    tabs[index].hashCode();
                    GameScreen.getInstance().repaintAll();
                }
                smsSender = null;
                smsSender = new SmsSender(this);
                if (smsBody != null && smsAddr != null) {
                    smsSender.startSending(smsAddr, smsBody, smsCode);
                }
            } else if (dialogs.getSelectedIndex() == msgRetry) {
                dialogs.reset();
                if (index >= 0 && index < tabs.length) {
                    tabs[index].hashCode();
                    GameScreen.getInstance().repaintAll();
                }
                smsSender = null;
                smsSender = new SmsSender(this);
                if (smsBody != null && smsAddr != null) {
                    smsSender.startSending(smsAddr, smsBody, smsCode);
                }
            } else if (dialogs.getSelectedIndex() == msgConfirm) {
                dialogs.reset();
                if (pendingNotice != null && pendingNotice.length() > 0) {
                    String notice = pendingNotice;
                    loadUrl(notice, (byte[]) null);
                    pendingNotice = "";
                }
                session.dialNumber(noticeNo);
            } else if (dialogs.getSelectedIndex() == msgAlpha || dialogs.getSelectedIndex() == msgError) {
                dialogs.reset();
                pageView.close();
            }
        }
    }

    /**
     * Handles a dismissed dialog, or the cancel key on a loading tab's progress canvas. Most
     * dialogs are just reset and repainted. msgShare also loads the page saved by onNotify 305,
     * once. msgPageDone and msgAlpha resume pageView, and msgError exits the application.
     */
    public final void onUpdate(Object target) {
        int index = currentTab;
        if (target.equals(dialogs)) {
            if (dialogs.getSelectedIndex() == msgSave) {
                dialogs.reset();
                tabs[index].hashCode();
                GameScreen.getInstance().repaintAll();
                return;
            }
            if (dialogs.getSelectedIndex() == msgPageLoad) {
                dialogs.reset();
                tabs[index].hashCode();
                GameScreen.getInstance().repaintAll();
                return;
            }
            if (dialogs.getSelectedIndex() == msgOk) {
                dialogs.reset();
                tabs[index].hashCode();
                GameScreen.getInstance().repaintAll();
                return;
            }
            if (dialogs.getSelectedIndex() == msgRedirect) {
                dialogs.reset();
                if (index > 0 && index < tabs.length) {
                    tabs[index].hashCode();
                    GameScreen.getInstance().repaintAll();
                }
                return;
            }
            if (dialogs.getSelectedIndex() == msgShare) {
                dialogs.reset();
                if (index >= 0 && index < tabs.length) {
                    tabs[index].hashCode();
                    GameScreen.getInstance().repaintAll();
                }
                if (pendingText != null && pendingText.length() > 0) {
                    String text = pendingText;
                    loadUrl(text, (byte[]) null);
                    pendingText = "";
                }
                return;
            } else if (dialogs.getSelectedIndex() == msgRetry) {
                dialogs.reset();
                if (index >= 0 && index < tabs.length) {
                    tabs[index].hashCode();
                    GameScreen.getInstance().repaintAll();
                }
                return;
            } else if (dialogs.getSelectedIndex() == msgCancel) {
                dialogs.reset();
                tabs[index].hashCode();
                GameScreen.getInstance().repaintAll();
                return;
            } else if (dialogs.getSelectedIndex() == msgConfirm) {
                dialogs.reset();
                GameScreen.getInstance().repaintAll();
                return;
            } else if (dialogs.getSelectedIndex() == msgPageDone) {
                pageView.resume();
                dialogs.reset();
                GameScreen.getInstance().repaintAll();
                return;
            } else if (dialogs.getSelectedIndex() == msgAlpha) {
                pageView.resume();
                dialogs.reset();
                GameScreen.getInstance().repaintAll();
                return;
            } else if (dialogs.getSelectedIndex() == msgError) {
                exit();
                return;
            }
        } else if (target.equals(tabs[currentTab].canvas) && tabs[currentTab].canvas.getState() == msgConnect) {
            tabs[index].abort(); // 取消当前加载
            tabs[currentTab].canvas.stop();
            session.host.resume();
            tabs[index].hashCode();
            GameScreen.getInstance().repaintAll();
        }
    }

    /**
     * Only SMS results for smsCode are handled. 2 means success and shows msgShare; any other
     * result offers a retry. Called on the sender's thread, so the screen is painted again.
     */
    public final void onResult(int result, int requestId) {
        if (requestId == smsCode) {
            if (result == 2) {
                dialogs.showNoText(0, msgShare, this);
                dialogs.setText(UiStrings.getString(67));
                dialogs.setSubtitle(UiStrings.getString(1));
                GameScreen.getInstance().repaintAll();
                return;
            }
            dialogs.showNoText(1, msgRetry, this);
            dialogs.setText(UiStrings.getString(68));
            dialogs.setTitle(UiStrings.getString(69));
            dialogs.setSubtitle(UiStrings.getString(1));
            GameScreen.getInstance().repaintAll();
        }
    }

    /**
     * Only code 1 is handled, with two text commands that open the history or the favourites panel
     * in mode 2; other texts are ignored.
     */
    public final void onCode(short code, String text) {
        if (code == 1) {
            if (text.equals("OpenHistory")) {
                session.history.enter(2);
            } else if (text.equals("OpenFavorite")) {
                session.historyPanel.open(2);
            }
        }
    }

    /**
     * Handles page actions by command number. 309 asks to dial a number, 305 asks to send an SMS,
     * 304 copies text to the clipboard and shows a notice for 3000 ms, and 303 starts a bookmark.
     * Text for 309 and 305 is a URL-encoded query string; it is decoded, then single parameters
     * are read from it.
     */
    public final void onNotify(int command, String pageId, String text) {
        switch (command) {
            case 309: {
                pendingNotice = pageId;
                String query = UrlEncoder.decode(text, true);
                noticeNo = TextUtil.getQueryParam("no", query);
                String tips;
                if ((tips = TextUtil.getQueryParam("tips", query)) == null || tips.length() == 0) {
                    // Without page-supplied tips, the prompt is built from string 70 and the
                    // number, the same text onNamedText shows.
                    tips = UiStrings.formatString(70, new String[]{noticeNo});
                }
                dialogs.show(tips, UiStrings.getString(0), UiStrings.getString(1), 1, msgConfirm, this, true);
                return;
            }
            case 305: { // 发送短信
                String query = UrlEncoder.decode(text, true);
                smsAddr = TextUtil.getQueryParam("addr", query); // 对方号码
                smsBody = TextUtil.getQueryParam("content", query); // 短信内容
                // pendingText is stored before validation, so it is set even when the number or
                // text is missing and no dialog appears.
                pendingText = pageId;
                String tips = TextUtil.getQueryParam("tips", query); // 提示文本
                if (smsAddr == null || smsBody == null || smsAddr.length() == 0 || smsBody.length() == 0)
                    return;
                String message = UiStrings.formatString(71, new String[]{smsAddr});
                if (tips != null && tips.length() != 0) {
                    message = new StringBuffer(String.valueOf(tips)).append("\n").append(message).toString(); // 始终显示对方号码
                }
                dialogs.show(message, UiStrings.getString(0), UiStrings.getString(1), 1, msgRedirect, this, true);
                break;
            }
            case 307:
                return;
            case 304:
                TextInputGuard.setText(text);
                WidgetPainter.showMessage(UiStrings.getString(72), 3000L);
                return;
            case 303: {
                session.bookmarks.startNewEntry(pageId, text);
                return;
            }
        }
    }

    /**
     * Opens a 512-character edit box with no constraints. doneCmd writes its text into the tab,
     * and returnCmd leaves without writing.
     */
    public final void onPair(String boxTitle, String text) {
        editBox = new TextBox(boxTitle, text, 512, 0);
        ((Displayable) editBox).addCommand(doneCmd);
        ((Displayable) editBox).addCommand(returnCmd);
        ((Displayable) editBox).setCommandListener(this);
        display.showScreen(editBox, false);
    }

    /**
     * Opens a file browser on the session and hands it the callback that will receive the choice.
     */
    public final void setCallback(Callback2 callback) {
        FileBrowser opened;
        (opened = new FileBrowser(session)).open(callback, "浏览");
    }

    /**
     * The old tab is rebuilt before the index changes and the new one reverted after it, in the
     * same order as openNewTab. Selecting a tab this way always focuses the tab strip (mode 3).
     */
    public final void switchTab(int index) {
        tabs[currentTab].rebuild();
        currentTab = index;
        tabs[currentTab].revert();
        tabList.selectIndex(index);
        setMode(3);
    }

    public final void onLayout() {
        if (currentTab >= 0) {
            tabs[currentTab].advance();
            tabs[currentTab].hashCode();
            GameScreen.getInstance().repaintAll();
        }
    }

    /**
     * Asks before calling: the confirm form shows the number, and open makes a "tel:" platform
     * request with it (kind 2005).
     */
    public final void onNamedText(int id, String url) {
        int index = currentTab;
        if (tabs[index].hashCode() != id) {
            return;
        }
        showConfirm(UiStrings.getString(27), UiStrings.formatString(70, new String[]{url}), 2005);
        dialogUrl = new StringBuffer("tel:").append(url).toString();
    }

    /**
     * Cancels work on the shared AppLauncher, the history object every tab was built with.
     */
    public final void stopLoading() {
        history.cancel();
    }

    public final boolean onFlag(boolean enable) {
        return pageView.tryEnable(enable);
    }

    public final MainController getSession() {
        return pageView;
    }

    /**
     * Package-level static accessors, so other classes in the package can read and write private
     * state such as currentTab and reloadCountdown.
     */
    static int getCurrentIndex(BrowserController controller) {
        return controller.currentTab;
    }

    static Rect getBounds(BrowserController controller) {
        return controller.bounds;
    }

    static int getModeOf(BrowserController controller) {
        return controller.mode;
    }

    static ListMenu getMenu(BrowserController controller) {
        return controller.mainMenu;
    }

    static ListMenu getContextMenu(BrowserController controller) {
        return controller.contextMenu;
    }

    static ListMenu getPopupMenu(BrowserController controller) {
        return controller.popupMenu;
    }

    // 绘制当前标签页、菜单和底部文字
    static void paintScreen(BrowserController controller, Graphics graphics, boolean cached) {
        boolean useCache = cached;
        Graphics g = graphics;
        BrowserController host = controller;
        String leftText = UiStrings.getString(21);
        String rightText = null;
        if (host.currentTab == 0) {
            rightText = UiStrings.getString(41);
        }
        // -99 stays in full screen and is passed to drawMessage as the message position; in other
        // modes the message sits 22 pixels above the bottom of the tab list view.
        int messageY = -99;
        if (ListMenu.isChanged()) {
            BrowserController repaintHost = host;
            GameScreen.getInstance().repaintAll();
        }
        Graphics bodyGraphics = g;
        BrowserController bodyHost = host;
        bodyGraphics.setColor(ThemePalette.palette[78]);
        bodyGraphics.fillRect(bodyHost.bounds.x, bodyHost.bounds.y, bodyHost.bounds.width, bodyHost.bounds.height);
        bodyHost.tabs[bodyHost.currentTab].paint(bodyGraphics);
        // The 8-pixel black strip carries a small white triangle: rows y 2 to 6 widen from 1 to 9
        // pixels around the centre column.
        if (host.mode == 1) { // 全屏模式 绘制顶部栏
            Graphics barGraphics = g;
            BrowserController barHost = host;
            barGraphics.setColor(0);
            barGraphics.fillRect(0, 0, barHost.display.getWidth(), 8);
            barGraphics.setColor(16777215);
            int center = barHost.display.getWidth() / 2;
            barGraphics.drawLine(center, 2, center, 2);
            barGraphics.drawLine(center - 1, 3, center + 1, 3);
            barGraphics.drawLine(center - 2, 4, center + 2, 4);
            barGraphics.drawLine(center - 3, 5, center + 3, 5);
            barGraphics.drawLine(center - 4, 6, center + 4, 6);
        } else {
            messageY = host.tabList.getViewHeight() - 22;
        }
        if (WidgetPainter.getMessage() != null && WidgetPainter.getMessage().length() > 0) {
            WidgetPainter.drawMessage(messageY, host.display.getViewport().width, g, false);
        }
        ListMenu.clearChanged();
        if (host.mainMenu.isOpen()) {
            if (useCache) {
                TitledScreen titled;
                (titled = host.tabList.getSelectedItem()).setActive(true);
            } else GfxUtil.drawDimOverlay(g, 0, 0, host.display.getWidth(), host.display.getHeight() - WidgetPainter.barHeight);
        } else if (useCache) {
            TitledScreen titled;
            (titled = host.tabList.getSelectedItem()).setActive(false);
        }
        if (!host.mainMenu.isOpen() && !host.popupMenu.isOpen()) {
            if (host.tabs[host.currentTab].isLocked()) {
                leftText = UiStrings.getString(0);
                rightText = UiStrings.getString(24);
            } else if (host.tabs[host.currentTab].isDirty()) {
                leftText = UiStrings.getString(4);
                rightText = UiStrings.getString(2);
            }
        } else {
            leftText = UiStrings.getString(4);
            rightText = UiStrings.getString(2);
        }
        // While loading, each paint advances progress by one, up to 30 in the connect phase (zoom
        // 1) and 90 in later phases. Only the tab's stop ends the bar. For example, progress 29
        // while connecting becomes 30 and then stays there.
        if (host.tabs[host.currentTab].canvas.isBusy()) {
            int progress = host.tabs[host.currentTab].canvas.getProgress();
            int limit = 30;
            if (host.tabs[host.currentTab].zoom != 1) { // 不是连接阶段
                limit = 90;
            }
            if (progress < limit) host.tabs[host.currentTab].canvas.setProgress(++progress);
            leftText = host.tabs[host.currentTab].canvas.getMessage();
            rightText = host.tabs[host.currentTab].canvas.getSubtitle();
        }
        if (host.mainMenu.isOpen()) {
            if (useCache) {
                // With the cached path the menu is placed at the bottom of the page area and shown
                // as a tab list overlay. Otherwise it is painted directly, at the bottom of the
                // page area in tab-strip mode, or just above the soft-key bar.
                host.mainMenu.setPosition(0, host.bounds.height - host.mainMenu.getHeight());
                host.tabList.setOverlay(host.mainMenu);
            } else host.mainMenu.paintAt(0, host.mode == 3 ? host.bounds.height - host.mainMenu.getHeight() : host.display.getHeight() - WidgetPainter.barHeight - host.mainMenu.getHeight(), g);
        }
        if (host.popupMenu.isOpen()) {
            host.popupMenu.paint(g);
        }
        // In full screen the header appears only while the back countdown runs, a load is active
        // or a menu is open; that is why back starts the countdown.
        if (host.mode == 1) {
            if (host.reloadCountdown > 0 || host.tabs[host.currentTab].canvas.isBusy() || host.mainMenu.isOpen() || host.popupMenu.isOpen()) {
                g.setColor(ThemePalette.palette[78]);
                g.drawLine(host.tabBar.getBounds().x, host.tabBar.getBounds().y + host.tabBar.getBounds().height - WidgetPainter.barHeight - 1, host.tabBar.getBounds().x + host.tabBar.getBounds().width - 1, host.tabBar.getBounds().y + host.tabBar.getBounds().height - WidgetPainter.barHeight - 1);
                WidgetPainter.drawHeader(host.display.getViewport(), leftText, rightText, g);
            }
        } else {
            TitledScreen titled;
            if (useCache && (titled = host.tabList.getSelectedItem()) != null) {
                titled.setLeftText(leftText);
                // A missing right label shows string 22 while the tab is loading, or stays blank.
                if (rightText == null) {
                    rightText = host.tabs[host.currentTab].isLoading() ? UiStrings.getString(22) : "";
                }
                titled.setRightText(rightText);
            }
        }
        if (host.tabs[host.currentTab].canvas.isBusy() && host.mode == 1 && !host.mainMenu.isOpen()) { // 全屏模式下绘制底部进度条
            host.tabs[host.currentTab].canvas.drawAt(3, host.display.getHeight() - WidgetPainter.barHeight, g);
        }
        // In full screen the dialog is drawn here over the page, with its title and subtitle in
        // the soft-key header.
        if (host.mode == 1 && ListPanel2.isVisible()) { // 全屏模式下绘制弹窗
            host.session.listPanel.invalidateBackground(false);
            host.dialogs.paint(host.display.getHeight() - WidgetPainter.barHeight, g);
            WidgetPainter.drawHeader(host.display.getViewport(), host.session.listPanel.getTitle(), host.session.listPanel.getSubtitle(), g);
        }
        // Opens the list panel that command 64 marked as pending, after the rest of the frame is
        // drawn.
        if (ListPanel.getInstance().isPending()) {
            ListPanel.getInstance().open(host.session);
        }
    }

    /**
     * Sets the tab index directly, without touching the tab list selection or the mode.
     */
    static void setCurrentTab(BrowserController controller, int index) {
        controller.currentTab = index;
    }

    static int getReloadCount(BrowserController controller) {
        return controller.reloadCountdown;
    }

    static void setReloadCount(BrowserController controller, int count) {
        controller.reloadCountdown = count;
    }
}
