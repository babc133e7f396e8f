package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Client of the portal server, PortalConfig slot 9. Each exchange is a RequestPacket whose buffer
 * holds the request struct (a UserBase in each), POSTed through HttpCommunicator with the
 * MainController as listener; the answer packet's buffer holds the answer struct. At start: verify
 * (its answer is the stored config, then page config is asked for), and login with the stored
 * config when its version is not 0. Later: check for update (menu 57) and the visit statistics.
 */
public final class StatSyncClient {
    static final String SERVANT = "portal";
    static final String FUNC_VERIFY = "verify";
    static final String FUNC_LOGIN = "login";
    static final String FUNC_PAGE_CONFIG = "pageConfig";
    static final String FUNC_UPDATE = "checkUpdate";
    static final String FUNC_STAT = "reportStat";
    /**
     * This build's version. Check for update offers the server's newest version when it differs.
     */
    static final String VERSION = "1.1.0068";
    public int configVersion = 0;
    public byte[] configData = new byte[0];
    /**
     * The check for update in flight; clearPending cancels it.
     */
    public HttpRequest2 pendingRequest;
    private GameScreen app;
    private HttpCommunicator communicator;
    private BrowserController browser;
    private int requestId = 0;
    private String updateUrl;
    /**
     * Command type 4 is Command.OK and 2 is Command.BACK; both have priority 1.
     */
    private Command okCmd = new Command(UiStrings.getString(0), 4, 1);
    private Command cancelCmd = new Command(UiStrings.getString(2), 2, 1);

    /**
     * The stored config is GuidStore's data blob: the version (4 bytes), then the data.
     */
    public StatSyncClient(GameScreen app, MainScreen mainScreen, HttpCommunicator communicator, AppLauncher launcher, BrowserController browser) {
        this.app = app;
        this.communicator = communicator;
        this.browser = browser;
        byte[] stored = GuidStore.getData();
        // A blob shorter than 4 bytes holds no version, so the version stays 0 and the data stays
        // empty.
        if (stored.length >= 4) {
            // storeConfig writes the version with writeInt first; a 10-byte blob gives the version
            // and 6 data bytes.
            configVersion = TextUtil.readInt(stored, 0);
            configData = new byte[stored.length - 4];
            System.arraycopy(stored, 4, configData, 0, configData.length);
        }
    }

    /**
     * The Q-UA header: this build's version and the screen and font sizes.
     */
    public static String buildUserAgent(int width, int height, int fontHeight) {
        // Width 240, height 320 and font 16 give "1.1.0068/W240/H320/F16".
        return new StringBuffer(VERSION).append("/W").append(width).append("/H").append(height).append("/F").append(fontHeight).toString();
    }

    /**
     * The device id the relay packets start with: the GUID in hex.
     */
    public static String buildDeviceToken() {
        return TextUtil.toHex(GuidStore.guid);
    }

    /**
     * BrowserController calls this once its load counter passes retryDelays[retryIndex]: the
     * counter restarts, the next threshold is the following delay, and the visits collected so far
     * go to the server.
     */
    public final void onTick() {
        // The counter is reset before the empty check, so it restarts even when nothing is sent.
        browser.retryCount = 0;
        // retryIndex stops at the last delay, which is then used for every later tick.
        if (browser.retryIndex < BrowserController.retryDelays.length - 1) {
            browser.retryIndex++;
        }
        DataWriter body = new DataWriter();
        // The list is written and cleared under one lock, so visits added by code holding the same
        // lock are either sent now or kept for the next tick.
        synchronized (BrowserController.class) {
            Vector stats = BrowserController.getUrlStats();
            if (stats.size() == 0) {
                // Leaving the block releases the lock; nothing is posted.
                return;
            }
            try {
                body.write(newUserBase(), 0);
                body.write(stats, 1);
            } catch (IOException e) {
                e.printStackTrace();
            }
            stats.removeAllElements();
        }
        // Queued after the lock is released.
        communicator.addRequest(post(FUNC_STAT, body));
    }

    /**
     * Every answer is a RequestPacket, and funcName says which struct its buffer holds. Any
     * exception is printed and the answer dropped.
     */
    public final void onAdd(HttpRequest2 request, HttpRequest2 response) {
        try {
            RequestPacket packet = new RequestPacket();
            packet.readFrom(new DataReader(response.getData()));
            DataReader in = new DataReader(packet.buffer);
            if (FUNC_VERIFY.equals(packet.funcName)) {
                VerifyResponse answer = new VerifyResponse();
                answer.readFrom(in);
                // Only code 0 stores the config and goes on to page config; any other code ends
                // the verify chain here.
                if (answer.code == 0) {
                    // seq is kept as the config version and token as its data.
                    storeConfig(answer.seq, answer.token.getBytes());
                    sendPageConfigRequest();
                }
            } else if (FUNC_LOGIN.equals(packet.funcName)) {
                LoginResponse answer = new LoginResponse();
                answer.readFrom(in);
                // The GUID goes first, because buildDeviceToken reads GuidStore.guid.
                GuidStore.setGuid(answer.token);
                communicator.setGuid(buildDeviceToken());
                communicator.setQauth(TextUtil.toHex(answer.secret));
                // Slots 9 and 10 get URLs with empty names; an empty list keeps the old slot.
                setEntry(9, null, answer.serverList);
                setEntry(10, null, answer.roomList);
                // Set last, so loadHistoryAndFavorites reports success only once the lists above
                // are in place.
                PortalConfig.enabled = true;
            } else if (FUNC_PAGE_CONFIG.equals(packet.funcName)) {
                PageConfigResponse answer = new PageConfigResponse();
                answer.readFrom(in);
                Vector engines = answer.searchConfig.items;
                Vector names = new Vector();
                Vector urls = new Vector();
                // names and urls stay index-aligned: entry i of each comes from the same engine.
                for (int i = 0; i < engines.size(); i++) {
                    SearchInfo engine = (SearchInfo) engines.elementAt(i);
                    names.addElement(engine.query);
                    urls.addElement(engine.url);
                }
                setEntry(0, names, urls);
                // PortalConfig is updated only when the list was saved, so an empty list keeps the
                // old words.
                if (saveList(ResourceIds.resUpperC, answer.keywordConfig._keywords)) {
                    PortalConfig.setNextPageWords(answer.keywordConfig._keywords);
                }
                if (saveList(ResourceIds.resUpperE, answer.domainConfig.domains)) {
                    PortalConfig.setDomains(answer.domainConfig.domains);
                }
                if (saveList(ResourceIds.resUpperG, answer.domainConfig.ips)) {
                    PortalConfig.setBackupEntries(answer.domainConfig.ips);
                }
                // Flushed once, after all three saves.
                Codec.flush();
            } else if (FUNC_UPDATE.equals(packet.funcName) && request == pendingRequest) {
                pendingRequest = null;
                NetAddress answer = new NetAddress();
                answer.readFrom(in);
                // An exact string compare: any difference, older or newer, counts as an update.
                if (answer.version.equals(VERSION)) {
                    showDialog(BrowserController.msgPageDone, UiStrings.getString(156), null, UiStrings.getString(1));
                } else {
                    // Code 1 is a forced update: its dialog's cancel exits.
                    updateUrl = answer.url;
                    if (answer.code == 1) {
                        showDialog(BrowserController.msgError, UiStrings.getString(158) + answer.version, UiStrings.getString(0), UiStrings.getString(3));
                    } else {
                        showDialog(BrowserController.msgAlpha, UiStrings.getString(158) + answer.version, UiStrings.getString(0), UiStrings.getString(2));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the pending check for update is cleared and answered with a dialog; other removals do
     * nothing.
     */
    public final void onRemove(HttpRequest2 request, HttpRequest2 response) {
        if (request == pendingRequest) {
            pendingRequest = null;
            showDialog(BrowserController.msgPageDone, UiStrings.getString(157), null, UiStrings.getString(1));
        }
    }

    /**
     * Starts the start-up chain; a code 0 answer leads to the page config request.
     */
    public final void sendVerifyRequest() {
        VerifyRequest request = new VerifyRequest();
        request.body = newUserBase();
        DataWriter body = new DataWriter();
        request.writeTo(body);
        communicator.addRequest(post(FUNC_VERIFY, body));
    }

    public final void sendLoginRequest(int type, byte[] data) {
        LoginRequest request = new LoginRequest();
        request.header = newUserBase();
        request.userKey = data;
        // type goes into the request's version field.
        request.version = type;
        request.platform = PlatformInfo.getPlatformType();
        DataWriter body = new DataWriter();
        request.writeTo(body);
        communicator.addRequest(post(FUNC_LOGIN, body));
    }

    /**
     * Shows the "checking" dialog (msgPageDone, whose cancel calls clearPending) and asks for the
     * newest version.
     */
    public final void sendUpdateRequest() {
        showDialog(BrowserController.msgPageDone, UiStrings.getString(155), null, UiStrings.getString(2));
        VerifyRequest request = new VerifyRequest();
        request.body = newUserBase();
        DataWriter body = new DataWriter();
        request.writeTo(body);
        // Assigned before addRequest so onAdd and onRemove can match the answer. A second call
        // replaces it, and the earlier check's answer is then ignored.
        pendingRequest = post(FUNC_UPDATE, body);
        communicator.addRequest(pendingRequest);
    }

    public final void clearPending() {
        if (pendingRequest != null) {
            communicator.cancelRequest(pendingRequest.getSerial());
            pendingRequest = null;
        }
        // Forgetting the URL makes showConfirmForm do nothing afterward.
        updateUrl = null;
    }

    /**
     * Whether the portal sign-in has succeeded.
     */
    public final boolean loadHistoryAndFavorites(boolean enable) {
        return PortalConfig.enabled;
    }

    /**
     * Without a stored config the home tab keeps its default (blank) page and title.
     */
    public final void showDefaultTitle() {
        app.repaintAll();
    }

    /**
     * The update form: OK hands the URL to the platform and exits.
     */
    public final void commandAction(Command command, Displayable displayable) {
        // Any command other than okCmd, cancelCmd included, goes back to the previous screen.
        if (command == okCmd) {
            try {
                app.getMidlet().platformRequest(updateUrl);
            } catch (ConnectionNotFoundException e) {
                e.printStackTrace();
            }
            // The URL is cleared and the browser exits whether or not the platform accepted the
            // request.
            updateUrl = null;
            browser.exit();
        } else {
            updateUrl = null;
            app.restorePrevious();
        }
    }

    /**
     * Asks to confirm the update that the dialog offered; nothing when none is offered.
     */
    public final void showConfirmForm() {
        if (updateUrl == null) {
            return;
        }
        Form form = new Form(UiStrings.getString(62));
        form.append(UiStrings.getString(63));
        form.addCommand(okCmd);
        form.addCommand(cancelCmd);
        form.setCommandListener(browser.pageView);
        app.showScreen(form, true);
    }

    private void sendPageConfigRequest() {
        PageConfigReq request = new PageConfigReq();
        request.base = newUserBase();
        DataWriter body = new DataWriter();
        request.writeTo(body);
        communicator.addRequest(post(FUNC_PAGE_CONFIG, body));
    }

    private HttpRequest2 post(String function, DataWriter body) {
        RequestPacket packet = new RequestPacket();
        packet.version = 1;
        // Ids count up from 1 for each post; answers are told apart by funcName, not by id.
        packet.requestId = ++requestId;
        packet.servantName = SERVANT;
        packet.funcName = function;
        DataWriter out = new DataWriter();
        byte[] data = null;
        try {
            packet.buffer = body.toBytes();
            packet.writeTo(out);
            data = out.toBytes();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Each post takes its address from slot 9 afresh.
        HttpRequest2 request = new HttpRequest2(PortalConfig.randomUrl(9), data, browser.pageView);
        request.setMethod("POST");
        request.needsAuth = true;
        return request;
    }

    /**
     * Built fresh for each request, so it carries the GUID as stored at that moment.
     */
    private UserBase newUserBase() {
        UserBase user = new UserBase();
        user.userId = PlatformInfo.getImei();
        GuidStore.copyTo(user);
        user.nickname = communicator.getQua();
        user.email = PlatformInfo.getImsi();
        user.phone = PlatformInfo.getCellId();
        return user;
    }

    private void storeConfig(int version, byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The same layout the constructor reads back: a 4-byte version, then the data.
        out.writeInt(version);
        out.write(data);
        configVersion = version;
        configData = data;
        GuidStore.storeData(bytes.toByteArray());
        Codec.flush();
    }

    /**
     * Puts the URLs (names "" when null) into the slot and saves the slots; an empty list leaves the
     * slot as it is.
     */
    private static void setEntry(int slot, Vector names, Vector urls) {
        if (urls.size() == 0) {
            return;
        }
        String[] nameArray = new String[urls.size()];
        String[] urlArray = new String[urls.size()];
        for (int i = 0; i < urlArray.length; i++) {
            // names, when given, must hold at least as many entries as urls.
            nameArray[i] = names == null ? "" : (String) names.elementAt(i);
            urlArray[i] = (String) urls.elementAt(i);
        }
        PortalConfig.setEntry(slot, nameArray, urlArray);
        PortalConfig.save();
    }

    /**
     * Writes the words as PortalConfig reads them back: the count, then each word. An empty list
     * is not saved, and false is returned.
     */
    private static boolean saveList(int key, Vector words) throws IOException {
        if (words.size() == 0) {
            return false;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // ["a", "bc"] gives 4 + 3 + 4 = 11 bytes.
        out.writeInt(words.size());
        for (int i = 0; i < words.size(); i++) {
            // writeUTF writes a 2-byte length, so each word must encode to at most 65535 bytes.
            out.writeUTF((String) words.elementAt(i));
        }
        Codec.save(key, bytes.toByteArray());
        return true;
    }

    private void showDialog(int id, String text, String left, String right) {
        browser.dialogs.show(text, left, right, 0, id, browser, true);
        app.repaintAll();
    }
}
