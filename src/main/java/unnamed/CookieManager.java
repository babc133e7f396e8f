/*
 * A single shared object through which all cookie handling passes, handing each call to
 * CookieManager2's instance. Reads and saves first check the enabled switch: while it is off,
 * reads return an empty table and saves do nothing. clear and flush always reach the store. The
 * instance methods share this object's lock. storeCookies is static and takes no lock.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

public final class CookieManager {

    private static CookieManager instance = new CookieManager();

    /** The user's "use cookies" setting: when off none are sent or kept. */
    public boolean enabled = true;

    public static CookieManager getInstance() {
        return instance;
    }

    public synchronized Hashtable getCookies(String url) {
		return enabled ? CookieManager2.getInstance().getCookies(url) : new Hashtable();
    }

    public synchronized void saveCookies(String url, HttpConnection conn) {
		if (enabled)
			CookieManager2.getInstance().handleCookies(url, conn);
    }

    // 清除所有
    public synchronized void clear() {
		CookieManager2.getInstance().clearCookies();
    }
    
	public synchronized void flush() {
		CookieManager2.getInstance().close();
	}
	
	/**
	 * Also skips the store when the host is null or empty.
	 */
	public static void storeCookies(String host, Vector[] headers) {
		if (instance.enabled && host != null && host.length() > 0)
			CookieManager2.getInstance().applyHeaderCookies(host, headers);
    }
	
}
