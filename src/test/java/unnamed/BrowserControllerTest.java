package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/** The browser as Runner starts it: its tabs (windows), full screen and the main menu's Exit. */
public class BrowserControllerTest {

	private static HttpServer server;
	private static String base;
	private MainScreen main;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 takes a free port; base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", BrowserControllerTest::serve);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		TestHost.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	/** A page titled after its path, with one link to /Next and a cookie kept until 2100. */
	static void serve(HttpExchange ex) throws java.io.IOException {
		// The title is the path without its slash, e.g. "/First" gives "First", which open waits
		// for.
		String title = ex.getRequestURI().getPath().substring(1);
		byte[] page = ("<html><head><title>" + title + "</title></head><body><a href=\"/Next\">next</a></body></html>")
				.getBytes("UTF-8");
		ex.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
		// The far expiry makes the cookie persistent, so Exit has to write it to the store.
		ex.getResponseHeaders().add("Set-Cookie", "sid=42; expires=Fri, 01 Jan 2100 00:00:00 GMT; path=/");
		ex.sendResponseHeaders(200, page.length);
		ex.getResponseBody().write(page);
		ex.close();
	}

	@Before
	public void startBrowser() {
		Codec.init("MTT", 200); // as MainMidlet.initialize
		RecordStoreManager.getInstance().load();
		main = TestHost.startBrowser(TestHost.midlet());
	}

	private void key(int code) {
		// Event 257 carries the key code in wParam and its game action in lParam.
		MessageEvent event = new MessageEvent(257);
		event.wParam = code;
		event.lParam = main.host.getGameAction(code);
		main.host.getScreen().handleEvent(event);
	}

	private String title(int tab) {
		return main.tabList.getItem(tab).getTitle();
	}

	/** Opens the page as typed on the home tab (in a new window) and waits until it is shown. */
	private void open(final String path) throws Exception {
		final int tabs = main.tabList.getItemCount();
		main.browser.loadUrlQuiet(base + path, false);
		// The tab count rises before the page arrives, so this also waits for the title and for
		// the canvas to stop being busy.
		TestHost.await(() -> main.tabList.getItemCount() > tabs && title(main.tabList.getSelectedIndex()).equals(path.substring(1))
				&& !main.browser.getCurrentTab().canvas.isBusy());
	}

	/** Focuses the page's link and opens it with Windows > Open link in new window. */
	private void openLinkInNewWindow() throws Exception {
		final int tabs = main.tabList.getItemCount();
		key(-2); // down to the link
		main.browser.onChanged(46);
		TestHost.await(() -> main.tabList.getItemCount() > tabs && title(main.tabList.getSelectedIndex()).equals("Next"));
	}

	@Test
	public void startShowsOneWindowOnTheStartPage() {
		assertEquals(1, main.tabList.getItemCount());
		assertSame(main.tabList, main.host.getScreen());
		assertSame(main.browser.tabs[0], main.browser.getCurrentTab());
		assertEquals(UiStrings.getString(20), title(0));
	}

	@Test
	public void linkOpensInANewWindowRightOfTheCurrentOne() throws Exception {
		open("/First");
		openLinkInNewWindow();
		// The home window, First and Next make three.
		assertEquals(3, main.tabList.getItemCount());
		assertEquals(2, main.tabList.getSelectedIndex());
		assertEquals("First", title(1));
		assertEquals(2, main.browser.getMode()); // the keys go to the new window's page, not the tab strip
	}

	@Test
	public void switchLeftAndRightSelectTheNeighbourWindows() throws Exception {
		open("/First");
		openLinkInNewWindow();
		main.browser.onChanged(47); // Switch left
		assertEquals(1, main.tabList.getSelectedIndex());
		assertEquals("First", main.browser.getCurrentTab().getCurrentState().title);
		main.browser.onChanged(48); // Switch right
		assertEquals(2, main.tabList.getSelectedIndex());
		assertSame(main.browser.tabs[2], main.browser.getCurrentTab());
	}

	@Test
	public void closeWindowRemovesTheCurrentOneAndSelectsTheLastLeft() throws Exception {
		open("/First");
		openLinkInNewWindow();
		main.browser.onChanged(49); // Close current window
		assertEquals(2, main.tabList.getItemCount());
		assertEquals(1, main.tabList.getSelectedIndex());
		assertEquals("First", title(1));
	}

	@Test
	public void aSixthWindowIsRefusedWithAMessage() throws Exception {
		open("/First");
		// Home, First and three links make the five windows allowed.
		for (int i = 0; i < 3; i++) {
			openLinkInNewWindow();
		}
		assertEquals(5, main.tabList.getItemCount());
		key(-2);
		main.browser.onChanged(46);
		// The refused command adds no window and shows the message list instead.
		assertEquals(5, main.tabList.getItemCount());
		assertTrue(ListPanel2.isVisible());
		key(-6); // OK closes the message
		assertFalse(ListPanel2.isVisible());
	}

	@Test
	public void starKeyTogglesFullScreen() {
		key(42);
		assertEquals(1, main.browser.getMode());
		// Entering full screen marks the settings for saving; toggling back clears the mark.
		assertTrue(main.settings.isPendingSave());
		key(42);
		assertEquals(2, main.browser.getMode());
		assertFalse(main.settings.isPendingSave());
	}

	@Test
	public void leftSoftKeyOpensTheMenuWhoseExitDestroysTheMidletWithCookiesFlushed() throws Throwable {
		final Object[] destroyed = new Object[1];
		// On a thread of its own, so the MIDlet that Exit ends has its own emulator context.
		Thread run = new Thread(() -> {
			try {
				javax.microedition.midlet.MIDlet midlet = new javax.microedition.midlet.MIDlet() {
					protected void startApp() {}
					protected void pauseApp() {}
					protected void destroyApp(boolean unconditional) {}
				};
				main = TestHost.startBrowser(midlet);
				open("/Cookie");
				key(-6);
				assertTrue(BrowserController.getMenu(main.browser).isOpen());
				key('8'); // Exit
				// Reads the private destroyed flag of the MIDlet class by reflection.
				Field flag = javax.microedition.midlet.MIDlet.class.getDeclaredField("destroyed");
				flag.setAccessible(true);
				destroyed[0] = flag.get(midlet);
			} catch (Throwable e) {
				destroyed[0] = e;
			}
		});
		run.start();
		run.join();
		// An assertion failing on the worker thread would not fail the test, so it is passed back
		// and thrown here.
		if (destroyed[0] instanceof Throwable) {
			throw (Throwable) destroyed[0];
		}
		assertEquals(Boolean.TRUE, destroyed[0]);

		Field jar = CookieManager2.class.getDeclaredField("instance");
		jar.setAccessible(true);
		jar.set(null, null); // the next run reads the cookies from the store again
		// The cookie is read back from the store after the jar was dropped, so this proves Exit
		// flushed it.
		assertEquals("sid=42", CookieManager.getInstance().getCookies(base + "/").get("Cookie"));
	}
}
