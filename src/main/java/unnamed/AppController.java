/*
 * Keeps one shared controller that links the browser settings, the HTTP communicator's cookie
 * manager, a cache loader, a download manager and a URL history. getInstance builds it once, and
 * setConfig later swaps the settings and re-syncs the cookie flag. loadMetadata and loadByteBlob
 * fetch cached items by key after checking their stored class. A fixed list of three domain
 * suffixes drives isDomain and stripDomain, and the public totalTime and count fields feed
 * getAverage.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

public final class AppController {

    /**
     * The settings must be stored before the cookie flag and the cache loader read from them, and
     * the communicator must be non-null because its cookie manager is dereferenced at once. The
     * download manager exists before restoreState is handed it.
     */
    private AppController(MIDlet midlet, BrowserSettings browsersettings, HttpCommunicator httpcommunicator) {
        playback = null;
        cache = new LruHashtable(100);
        stats = new TrackerSnapshot();
        totalTime = 0L;
        count = 0L;
        urlHistory = new SuffixList();
        config = browsersettings;
        playback = httpcommunicator;
        playback.cookieManager.enabled = config.cookiesEnabled;
        loader = CacheManager.getInstance(config.maxFileSize, false);
        storage = new DownloadManager();
        RecordStoreUtil.restoreState(storage);
        domains = new Vector();
        domains.addElement("3g.portal.example");
        domains.addElement("mail.portal.example");
        domains.addElement("z.portal.example");
    }

    public static ScrollBuffer getRegistry() {
        return registry;
    }

    /**
     * Only the first call's arguments are used; later calls return the same object and ignore what
     * they are given, so setConfig is how settings change afterwards.
     */
    public static AppController getInstance(MIDlet midlet, BrowserSettings browsersettings, HttpCommunicator httpcommunicator) {
        if (instance == null) {
            instance = new AppController(midlet, browsersettings, httpcommunicator);
        }
        return instance;
    }

    public final void setConfig(BrowserSettings browsersettings) {
        config = browsersettings;
        playback.cookieManager.enabled = config.cookiesEnabled;
    }

    public final void initLoader() {
        loader.clear();
    }

    /**
     * Fetches the item only when the class recorded for key s is exactly Metadata; any other
     * class, a subclass included, yields null. The Class object is cached in a static field on
     * first use.
     */
    final Metadata loadMetadata(String s, boolean flag) {
        Class itemClass = loader.getItemClass(s);
        if (metadataClass == null) {
            metadataClass = Metadata.class;
        }
        if (itemClass == metadataClass) {
            return (Metadata) loader.getItem(s, true);
        } else {
            return null;
        }
    }

    /**
     * Same exact-class check as loadMetadata, for ByteBlob items.
     */
    final ByteBlob loadByteBlob(String s) {
        Class itemClass = loader.getItemClass(s);
        if (byteBlobClass == null) {
            byteBlobClass = ByteBlob.class;
        }
        if (itemClass == byteBlobClass) {
            return (ByteBlob) loader.getItem(s, true);
        } else {
            return null;
        }
    }

    public static Hashtable getSessionMap() {
        return sessionMap;
    }

    public static Hashtable getPageMap() {
        return pageMap;
    }

    public final TrackerSnapshot getStats() {
        return stats;
    }

    public final void resetStats() {
        stats = new TrackerSnapshot();
    }

    public final void clearStorage() {
        storage.cancelAll();
    }

    public final void stopPlayback() {
        if (playback != null && playback.cookieManager != null) {
            playback.cookieManager.flush();
        }
    }

    /**
     * Plain suffix test against the three entries, so a host such as x.mail.portal.example
     * matches; a null s throws NullPointerException.
     */
    public final boolean isDomain(String s) {
        for (int i = 0; i < domains.size(); i++) {
            if (s.endsWith((String) domains.elementAt(i))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Unlike isDomain, the suffix must follow a dot, and null or strings shorter than nine
     * characters come back unchanged. The first matching suffix wins.
     */
    public final String stripDomain(String s) {
        if (s != null && s.length() >= 9) {
            for (int i = 0; i < domains.size(); i++) {
                String suffix = new StringBuffer(String.valueOf('.')).append((String) domains.elementAt(i)).toString();
                if (s.endsWith(suffix)) {
                    return removeTrailingDigits(s, suffix);
                }
            }

            return s;
        } else {
            return s;
        }
    }

    /**
     * Cuts s at the first occurrence of suffix, drops trailing digits from that prefix and appends
     * the suffix again. Example: "img12.mail.portal.example" with ".mail.portal.example" gives
     * prefix "img12", length falls from 5 to 3, result "img.mail.portal.example"; an all-digit
     * prefix becomes empty.
     */
    private static String removeTrailingDigits(String s, String suffix) {
        String prefix = s.substring(0, s.indexOf(suffix));
        char chars[];
        int length = (chars = prefix.toCharArray()).length;
        while (length > 0 && chars[length - 1] >= '0' && chars[length - 1] <= '9') {
            length--;
        }
        StringBuffer stringbuffer;
        (stringbuffer = new StringBuffer()).append(chars, 0, length);
        stringbuffer.append(suffix);
        return stringbuffer.toString();
    }

    /**
     * Truncating integer mean, e.g. totalTime 1000 over count 3 gives 333; a zero count returns 0
     * instead of dividing.
     */
    public final long getAverage() {
        return ((count == 0L) ? 0L : totalTime / count);
    }

    public final void resetCounters() {
        totalTime = 0L;
        count = 0L;
    }

    public final synchronized void recordUrl(String s) {
        urlHistory.add(s);
    }

    public final boolean hasUrl(String s) {
        return urlHistory.matchesSuffix(s);
    }
    BrowserSettings config;
    CacheManager loader;
    private DownloadManager storage;
    HttpCommunicator playback;
    public LruHashtable cache;
    public TrackerSnapshot stats;
    public long totalTime;
    public long count;
    public static Hashtable sessionMap = new Hashtable(8);
    public static Hashtable pageMap = new Hashtable();
    private static ScrollBuffer registry= new ScrollBuffer();
    private Vector domains;
    private SuffixList urlHistory;
    private static Class metadataClass;
    private static Class byteBlobClass;
    private static AppController instance;
}
