package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class CookieManagerTest {

	@BeforeClass
	public static void host() {
		TestHost.start();
	}

	private static Vector[] headers(String cookie, String qCookie) {
		Vector[] v = new Vector[] { new Vector(), new Vector() };
		v[0].addElement(cookie);
		v[1].addElement(qCookie);
		return v;
	}

	/** The next getInstance builds a new jar, which loads record store "C1" as a new run would. */
	private static void restart() throws Exception {
		Field f = CookieManager2.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	@Test
	public void cookiesSavedOnFlushLoadAgain() throws Exception {
		CookieManager.getInstance().clear();
		CookieManager.storeCookies("http://www.example.com/a",
				headers("sid=42; expires=Fri, 01 Jan 2100 00:00:00 GMT; path=/", "q=7; expires=Fri, 01 Jan 2100 00:00:00 GMT"));
		CookieManager.storeCookies("http://www.example.com/a", headers("session=1", "session=2"));
		CookieManager.getInstance().flush();
		restart();

		Hashtable sent = CookieManager.getInstance().getCookies("http://news.example.com/b");
		assertEquals("sid=42", sent.get("Cookie"));
		assertEquals("q=7", sent.get("QCookie"));
		CookieManager.getInstance().clear();
	}

	@Test
	public void cookieOfAnotherDomainOrExpiredIsNotSent() {
		CookieManager.getInstance().clear();
		CookieManager.storeCookies("http://127.0.0.1:8080/",
				headers("a=1; Domain=.other.com", "gone=1; expires=Thu, 01 Jan 1970 00:00:00 GMT"));
		assertTrue(CookieManager.getInstance().getCookies("http://127.0.0.1:8080/").isEmpty());
	}

	@Test
	public void cookieForTheParentDomainWithEitherDateFormIsSentUnlessCookiesAreOff() {
		CookieManager cookies = CookieManager.getInstance();
		cookies.clear();
		CookieManager.storeCookies("http://www.example.com/",
				headers("a=1; expires=Sun Jan 7 08:08:38 GMT 2037; Domain=example.com", "q=7; expires=2037.0.7T08:08:38"));
		Hashtable sent = cookies.getCookies("http://news.example.com/");
		assertEquals("a=1", sent.get("Cookie"));
		assertEquals("q=7", sent.get("QCookie"));

		cookies.clear();
		cookies.enabled = false;
		CookieManager.storeCookies("http://www.example.com/", headers("b=2", "r=8"));
		cookies.enabled = true;
		assertTrue(cookies.getCookies("http://www.example.com/").isEmpty());
	}
}
