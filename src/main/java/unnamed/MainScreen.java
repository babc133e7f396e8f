/*
 * Wires together the application's screens and network layer and keeps the stored theme mode. The
 * constructor attaches the MIDlet to the shared GameScreen instance. start4 then shows a loading
 * screen and starts a Runner thread, and initGame creates the HttpCommunicator, the list,
 * settings, browser, bookmark and history screens in dependency order before setting initialized.
 * The class also counts certain key presses into stored counters, reacts to list-panel callbacks
 * tagged with its own id, shows the mode selection form, dials phone numbers and shuts the browser
 * and host down.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

public final class MainScreen implements IntCallback, Callback, CommandListener {
    
    /**
     * Id taken once from ListPanel2.nextId() when the class loads; sendRequest tags its list with
     * it, and onStart compares against it.
     */
    private static int callbackId;
    
    /**
     * Theme mode; setMode keeps it equal to the value written through Codec.
     */
    private int mode;
        private Form form = null;
    private ChoiceGroup modeSelector = null;
    private String[] transportOptions;
    private Command selectCommand;
    private Command backCommand;
    /**
     * lastKey and repeatCount follow runs of the same key in handleKey. The counters for 1, 4, 7,
     * 9, up and down are written through Codec and stop at 3; zeroCount is neither written nor
     * capped.
     */
    private int lastKey;
    private int repeatCount;
    private int upCount;
    private int downCount;
    private int key1Count;
    private int key4Count;
    private int key7Count;
    private int key9Count;
    private int zeroCount;
    private int hashCount;
    public GameScreen host;
    public ListPanel2 listPanel;
    public SettingsScreen settings;
    public BrowserController browser;
    public BookmarkScreen bookmarks;
    public HistoryScreen history;
    public HistoryPanel historyPanel;
    public ScrollListPanel tabList;
    public HttpCommunicator communicator;
    public boolean initialized;
    public long startTime;

    static {
        callbackId = ListPanel2.nextId();
    }

    public MainScreen(MIDlet midlet) {
        Fonts.auxFont.getHeight();
        mode = 0;
        transportOptions = (new String[] {
            UiStrings.getString(166), UiStrings.getString(167)
        });
        selectCommand = new Command(UiStrings.getString(86), 1, 0);
        backCommand = new Command(UiStrings.getString(1), 2, 0);
        lastKey = 0;
        repeatCount = 0;
        upCount = 0;
        downCount = 0;
        key1Count = 0;
        key4Count = 0;
        key7Count = 0;
        key9Count = 0;
        zeroCount = 0;
        hashCount = 0;
        initialized = false;
        startTime = 0L;
        host = GameScreen.getInstance().setMidlet(midlet);
    }

    public final void start4() {
        // Platform types 1, 2 and 3 shift font sizes by -1, +1 and 0; any other type leaves the
        // offset unchanged. This happens before selectLayout runs.
        switch (PlatformInfo.getPlatformType()) {
            case 1: // '\001'
                Fonts.setSizeOffset(-1);
                break;
            case 2: // '\002'
                Fonts.setSizeOffset(1);
                break;
            case 3: // '\003'
                Fonts.setSizeOffset(0);
                break;
            default:
                break;
        }
        SplashConfig.selectLayout(host);
        // The host is made current and waitForBuild is called before the loading screen is set on
        // it. startTime is taken after start2, just before the Runner thread starts.
        Display.getDisplay(host.getMidlet()).setCurrent(host);
        host.waitForBuild();
        LoadingScreen2 loadingscreen = new LoadingScreen2(this);
        host.setScreen(loadingscreen, false);
        host.start2();
        startTime = System.currentTimeMillis();
        Thread thread = new Thread(new Runner(this));
        thread.start();
    }

    /**
     * Each object is created after the ones it is handed: browser.init needs host, tabList and
     * communicator, and setMode runs after the browser exists so its refreshAll call takes place.
     * An exception is printed and skips every later step, which leaves initialized false.
     */
    public final void initGame() {
        try {
            PortalConfig.load();
            PortalConfig.restore();
            SharedBytes.refresh();
            communicator = new HttpCommunicator(1, 10);
            communicator.startThreads();
            // setQua receives a string that buildUserAgent builds from the screen width, the
            // screen height and the base font height.
            communicator.setQua(StatSyncClient.buildUserAgent(
                host.getWidth(), host.getHeight(), Fonts.baseFont.getHeight()));
            communicator.setUserAgent(PlatformInfo.getPlatform());
            StopwatchScreen.restore();
            listPanel = new ListPanel2(this);
            tabList = new ScrollListPanel(host, this);
            settings = new SettingsScreen(this);
            browser = new BrowserController();
            browser.init(host, this, tabList, communicator);
            bookmarks = new BookmarkScreen(this);
            history = new HistoryScreen(this);
            historyPanel = new HistoryPanel(this);
            // The stored mode is read back and applied. setMode writes it again only when reducing
            // it modulo 2 changes it, so a stored 3 becomes 1 and is rewritten.
            mode = Codec.readInt(ResourceIds.themeMode);
            setMode(mode);
            browser.pageView.reset();
            UrlInputScreen.loadHistory();
            int pageCacheCount;
            // A status of 0 leads to flush; any other status is passed as the count to onData,
            // together with the stored bytes.
            if ((pageCacheCount = browser.pageView.getStatus())==0) {
                browser.pageView.flush();
            } else {
           
            byte pageCacheData[] = browser.pageView.getData();
             browser.pageView.onData(pageCacheCount, pageCacheData);
          
            }
            
            
            initialized = true;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public final void onChanged(int i) {
    }

    public final void onFinish(Object obj) {
        onStart(obj);
    }

    public final void onStart(Object obj) {
        // The local variable hides the static field, so the field is named through the class. When
        // the panel's selected index equals the class id, the panel is reset, and the browser too
        // if it already exists. onFinish takes the same path.
        int callbackId;
        if ((callbackId = listPanel.getSelectedIndex()) == MainScreen.callbackId) {
            listPanel.reset();
            if (browser != null) {
                browser.onReset();
            }
        }
    }

    public final void onUpdate(Object obj) {
    }

    /**
     * Counts consecutive presses of one key. repeatCount restarts at 1 when the key changes and at
     * 0 after each counter step, so for '1' and '4' (codes 49 and 52) every third press of a run
     * adds one, at presses 3 and 6 for example. Game actions 1 and 6 need eight presses per step.
     * Each step is written through Codec.
     */
    public final void handleKey(int key) {
        if (lastKey == key) {
            repeatCount++;
        } else {
            lastKey = key;
            repeatCount = 1;
        }
        boolean refresh = false;
        String message = "";
        int gameAction = host.getGameAction(key);
        // 48, 55 and 57 are the character codes of '0', '7' and '9'. '7' and '9' count every
        // press, and '0' counts without a limit or storage.
        if (key == 48) {
            zeroCount++;
            refresh = true;
        } else if (key == 49 && key1Count < 3) {
            if (repeatCount > 2) {
                repeatCount = 0;
                key1Count++;
                Codec.writeInt(ResourceIds.key1Count, key1Count);
                refresh = true;
            }
        } else if (key == 52 && key4Count < 3) {
            if (repeatCount > 2) {
                repeatCount = 0;
                key4Count++;
                Codec.writeInt(ResourceIds.key4Count, key4Count);
                refresh = true;
            }
        } else if (key == 55 && key7Count < 3) {
            key7Count++;
            Codec.writeInt(ResourceIds.key7Count, key7Count);
            refresh = true;
        } else if (key == 57 && key9Count < 3) {
            key9Count++;
            Codec.writeInt(ResourceIds.key9Count, key9Count);
            refresh = true;
        } else if (key != 42 && key != 35) {
            if (gameAction == 1 && upCount < 3) {
                if (repeatCount > 7) {
                    repeatCount = 0;
                    upCount++;
                    Codec.writeInt(ResourceIds.upCount, upCount);
                    refresh = true;
                }
            } else if (gameAction == 6 && downCount < 3 && repeatCount > 7) {
                repeatCount = 0;
                downCount++;
                Codec.writeInt(ResourceIds.downCount, downCount);
                refresh = true;
            }
        }
        // A message is shown for 2000 ms only when a counter changed and no other message is
        // currently showing.
        if (refresh && (WidgetPainter.getMessage() == null || WidgetPainter.getMessage().length() == 0)) {
            WidgetPainter.showMessage(message, 2000L);
        }
    }

    public final void sendRequest(String s, int i)
    {
    	// Passes this object as the callback together with the class id, which onStart later
    	// compares against the selected index.
    	listPanel.show(s, UiStrings.getString(0), "", i, callbackId, this, true);
    }

    public final synchronized void setMode(int modeValue) {
        // Reduces the value modulo 2, so 3 becomes 1. The palette and browser are refreshed on
        // every call, but the value is written and flushed only when it changes.
        modeValue %= 2;
        ThemePalette.setMode(modeValue);
        if (browser != null) {
            browser.refreshAll();
        }
        if (mode != modeValue) {
            Codec.writeInt(ResourceIds.themeMode, modeValue);
            Codec.flush();
            mode = modeValue;
        }
    }

    public final int getMode() {
        return mode;
    }

    public final void dialNumber(String phoneNumber) {
        try {
            boolean result;
            // Under MIDP, platformRequest returns true when the MIDlet must exit before the tel:
            // request can be handled, and only then is the alert shown. A missing handler throws
            // ConnectionNotFoundException, which is only printed.
            if (!(result = host.getMidlet().platformRequest((new StringBuffer("tel:")).append(phoneNumber).toString()))) {
                return;
            }
            host.showAlert(new Alert(UiStrings.getString(62), UiStrings.getString(63), null, AlertType.INFO));
        } catch (ConnectionNotFoundException connectionnotfoundexception) {
            connectionnotfoundexception.printStackTrace();
        }
    }

    /**
     * The browser is null until initGame creates it, so each shutdown step checks its object
     * first.
     */
    public final void destroy() {
        if (browser != null) {
            if (browser.pageView != null) {
                browser.pageView.close();
            }
            browser.stopLoading();
        }
        if (host != null) {
            host.stop();
        }
    }

    public final void showSettings() {
        // Type 1 is Choice.EXCLUSIVE, so exactly one option is selected, starting with the current
        // mode. A new form is built on every call, and commandAction reads the latest
        // modeSelector.
        modeSelector = new ChoiceGroup("", 1, transportOptions, null);
        form = new Form(UiStrings.getString(134));
        form.append(modeSelector);
        modeSelector.setSelectedIndex(mode, true);
        form.addCommand(selectCommand);
        form.addCommand(backCommand);
        form.setCommandListener(this);
        host.showScreen(form, true);
    }

    public final void commandAction(Command command, Displayable displayable) {
        // Select applies the chosen index as the new mode and then returns to the previous screen;
        // Back returns without changing anything.
        if (command.equals(selectCommand)) {
            setMode(modeSelector.getSelectedIndex());
            host.restorePrevious();
        } else if (command.equals(backCommand)) {
            host.restorePrevious();
        }
    }
}
