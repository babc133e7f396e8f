package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import portal.PortalStandIn;

/** The feature screens, reached from the started browser's menus, against loopback servers. */
public class ScreensTest {

	/**
	 * This class's own Codec store name.
	 */
	private static final String STORE = "ScreensTest";
	private static HttpServer server;
	private static PortalStandIn standIn;
	private static String base;
	/** The raw query of each path the page server got. */
	private static final Map<String, String> seen = new ConcurrentHashMap<String, String>();
	private static MainScreen main;

	@BeforeClass
	public static void startBrowser() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ScreensTest::serve);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		// The only engine is this class's /search, so the search test reaches loopback.
		standIn = TestHost.startPortal("engine=Local|" + base + "/search?q=\nversion=" + StatSyncClient.VERSION + "\n");
		TestHost.start();
		Codec.init(STORE, 200);
		// An earlier test in this JVM may have deleted the store the record manager holds, and the
		// manager keeps a handle it fails to close: drop it so the restart opens the store again.
		Field handle = RecordStoreManager.class.getDeclaredField("recordStore");
		handle.setAccessible(true);
		handle.set(RecordStoreManager.getInstance(), null);
		restartRecords();
		RecordStoreManager records = RecordStoreManager.getInstance();
		// Lists 1 to 3 are saved empty so entry counts and indexes start from zero.
		for (byte list = 1; list <= 3; list++) {
			records.saveDataList(list, new Vector()); // history, bookmarks, most visited start empty
		}
		main = TestHost.startBrowser(TestHost.midlet());
		assertTrue(main.initialized);
		main.listPanel.reset(); // the dialog is one for all: drop any that an earlier test left open
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
		standIn.stop();
	}

	/** A page titled after its file name; /Info.html holds a number, a URL and an e-mail address. */
	static void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		// String.valueOf records a missing query as "null", since ConcurrentHashMap rejects null
		// values.
		seen.put(path, String.valueOf(ex.getRequestURI().getRawQuery()));
		// The title is the file name without .html; "/Often.html?2" has the path "/Often.html" and
		// the title "Often".
		String title = path.substring(path.lastIndexOf('/') + 1).replace(".html", "");
		String text = "Plain text of the page " + title + ".";
		if (title.equals("Info")) {
			text = "Call 5551234 today, see " + base + "/Linked.html or write to bob@example.org soon";
		}
		byte[] page = ("<html><head><title>" + title + "</title></head><body><p>" + text + "</p></body></html>")
				.getBytes("UTF-8");
		ex.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
		ex.sendResponseHeaders(200, page.length);
		ex.getResponseBody().write(page);
		ex.close();
	}

	/** Opens the page as the bookmark and history lists do, and waits until it is shown and recorded. */
	private static String visit(String path) throws Exception {
		final String url = base + path;
		main.browser.loadUrlQuiet(url, false);
		// History is awaited first, then the canvas, so both the record and the drawing are done.
		awaitFirstInHistory(url);
		TestHost.await(() -> !main.browser.getCurrentTab().canvas.isBusy()); // the page is shown (58)
		return url;
	}

	private static void awaitFirstInHistory(final String url) throws Exception {
		TestHost.await(() -> {
			Vector entries = main.history.getEntries();
			// Entry [1] is the URL and [0] the name.
			return entries.size() > 0 && url.equals(((String[]) entries.elementAt(0))[1]);
		});
	}

	private static void key(Screen screen, int code) {
		MessageEvent event = new MessageEvent(257);
		event.wParam = code;
		event.lParam = main.host.getGameAction(code);
		screen.handleEvent(event);
	}

	private static Displayable shown() {
		return Display.getDisplay(main.host.getMidlet()).getCurrent();
	}

	/**
	 * Returns the first item of the type whose label matches; a null label matches any. Throws
	 * AssertionError when none does.
	 */
	private static Item item(Form form, Class<?> type, String label) {
		for (int i = 0; i < form.size(); i++) {
			Item item = form.get(i);
			if (type.isInstance(item) && (label == null || label.equals(item.getLabel()))) {
				return item;
			}
		}
		throw new AssertionError("no item " + label);
	}

	/**
	 * Pass a null owner for a static field.
	 */
	private static Object field(Object owner, Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/**
	 * Close then load makes the lists come from the store, as after a restart.
	 */
	private static void restartRecords() {
		RecordStoreManager.getInstance().close();
		RecordStoreManager.getInstance().load();
	}

	private static void restartCodec() {
		Codec.clear();
		Codec.init(STORE, 200);
	}

	@Test
	public void bookmarkSavedFromAPageIsListedKeptEditedAndDeleted() throws Exception {
		String url = visit("/Saved.html");
		main.browser.onChanged(25); // Save as bookmark: the form comes prefilled
		assertSame(main.bookmarks, main.host.getScreen());
		key(main.bookmarks, -6); // Save
		assertEquals("Saved", ((String[]) main.bookmarks.getEntries().elementAt(0))[0]);
		assertEquals(url, ((String[]) main.bookmarks.getEntries().elementAt(0))[1]);

		restartRecords();
		BookmarkScreen bookmarks = new BookmarkScreen(main);
		assertEquals(1, bookmarks.getEntries().size());
		bookmarks.layout(1);
		bookmarks.onChanged(37); // Edit
		key(bookmarks, -5); // the name field opens the phone's editor
		TextBox editor = (TextBox) shown();
		editor.setString("Renamed");
		TestHost.press(editor, UiStrings.getString(0));
		key(bookmarks, -6); // Save
		key(bookmarks, -7); // Back leaves the list and stores it

		restartRecords();
		bookmarks = new BookmarkScreen(main);
		assertEquals("Renamed", ((String[]) bookmarks.getEntries().elementAt(0))[0]);
		bookmarks.layout(1);
		bookmarks.onChanged(38); // Delete asks first
		key(bookmarks, -6); // OK
		restartRecords();
		// A new screen after the restart shows that the delete reached the store.
		assertEquals(0, new BookmarkScreen(main).getEntries().size());
	}

	@Test
	public void visitedPageComesFirstInHistoryAndDeleteAllEmptiesIt() throws Exception {
		String first = visit("/First.html");
		String second = visit("/Second.html");
		main.browser.onChanged(7); // Open > History
		assertSame(main.history, main.host.getScreen());
		assertEquals(second, ((String[]) main.history.getEntries().elementAt(0))[1]);
		assertEquals(first, ((String[]) main.history.getEntries().elementAt(1))[1]);

		main.history.onChanged(40); // Delete all asks first
		key(main.history, -6); // OK
		key(main.history, -7); // Back: leaving the screen stores the list
		assertEquals(0, main.history.getEntries().size());
		restartRecords();
		assertEquals(0, new HistoryScreen(main).getEntries().size());
	}

	@Test
	public void mostVisitedRanksAPageVisitedThreeTimesAboveOneVisitedOnce() throws Exception {
		// Cleared so the ranking counts only this test's visits.
		main.historyPanel.clearAll();
		main.historyPanel.open(2);
		main.historyPanel.onKeyAction(-5); // select on the empty list opens nothing
		main.historyPanel.onKeyAction(-7);
		visit("/Once.html");
		for (int i = 1; i <= 3; i++) {
			// The query makes each URL distinct while the title stays the same, and the ranking
			// keys are titles.
			visit("/Often.html?" + i); // the same page title each time
		}
		assertEquals("Often", main.historyPanel.getKeys()[0]);
		assertEquals("Once", main.historyPanel.getKeys()[1]);
	}

	@Test
	public void savedSettingIsReadBackAfterARestartAndReachesThePageEngine() throws Exception {
		main.browser.onChanged(4); // System settings > Browse settings
		Form form = (Form) shown();
		((ChoiceGroup) item(form, ChoiceGroup.class, UiStrings.getString(58))).setSelectedIndex(1, true); // block images
		((ChoiceGroup) item(form, ChoiceGroup.class, UiStrings.getString(57))).setSelectedIndex(2, true); // large font
		TestHost.press(form, UiStrings.getString(5)); // Save

		// The first tab's engine shows whether the saved setting took effect without a restart.
		Object view = field(main.browser.tabs[0], ComponentHandle.class, "core");
		BrowserGraphics graphics = (BrowserGraphics) field(view, BrowserView.class, "graphics");
		assertFalse(graphics.getImagesEnabled());

		restartCodec();
		BrowserSettings read = new SettingsScreen(main).getSettings();
		assertFalse(read.showImages);
		// The large-font choice is read back as 16.
		assertEquals(16, read.fontSize);
		assertTrue(read.cookiesEnabled); // the images choice is not stored as the cookies one

		main.browser.onChanged(4);
		TestHost.press(shown(), UiStrings.getString(6)); // Restore defaults asks first
		TestHost.press(shown(), UiStrings.getString(0));
		assertTrue(graphics.getImagesEnabled());
	}

	@Test
	public void addressTypedWithoutSchemeOpensWithHttpAndJoinsTheTypedAddresses() throws Exception {
		main.browser.onChanged(8); // Open > URL
		Screen input = main.host.getScreen();
		MessageEvent tap = new MessageEvent(260); // a tap on the address field opens the phone's editor
		tap.wParam = 10;
		tap.lParam = WidgetPainter.rowHeight + Fonts.font.getHeight() + 4 + 2;
		input.handleEvent(tap);
		TextBox editor = (TextBox) shown();
		editor.setString(base.substring("http://".length()) + "/Typed.html");
		TestHost.press(editor, "完成");
		((UrlInputScreen) input).onChanged(59); // Open
		String url = base + "/Typed.html";
		awaitFirstInHistory(url);

		restartCodec();
		UrlInputScreen.loadHistory();
		Vector typed = (Vector) field(null, UrlInputScreen.class, "history");
		assertEquals(url, typed.elementAt(0));

		UrlInputScreen.clearHistory(); // as Clear records > History does
		restartCodec();
		UrlInputScreen.loadHistory();
		assertEquals(0, ((Vector) field(null, UrlInputScreen.class, "history")).size());
	}

	@Test
	public void searchFormLoadsTheEngineUrlWithTheEncodedQuery() throws Exception {
		TestHost.await(() -> PortalConfig.getNames(0).length == 1 && PortalConfig.getNames(0)[0].equals("Local"));
		main.browser.onChanged(31); // Open > Search
		Form form = (Form) shown();
		((TextField) item(form, TextField.class, null)).setString("a b中");
		TestHost.press(form, UiStrings.getString(19)); // Search
		TestHost.await(() -> seen.containsKey("/search"));
		// The space becomes %20, not +, and 中 becomes its UTF-8 bytes E4 B8 AD, as %E4%B8%AD.
		assertEquals("q=a%20b%E4%B8%AD", seen.get("/search"));
	}

	@Test
	public void pageInfoFindsTheNumberUrlAndEmailAddressOfThePage() throws Exception {
		visit("/Info.html");
		main.browser.onChanged(30); // Copy/paste > Extract page info
		LinkPickerScreen picker = (LinkPickerScreen) main.host.getScreen();
		Vector items = (Vector) field(picker, LinkPickerScreen.class, "items");
		Vector kinds = (Vector) field(picker, LinkPickerScreen.class, "kinds");
		String linked = base + "/Linked.html";
		// kinds runs parallel to items, so the index of an item gives its kind.
		assertEquals("NUMBER", kinds.elementAt(items.indexOf("5551234")));
		assertEquals("URL", kinds.elementAt(items.indexOf(linked)));
		assertEquals("EMAIL", kinds.elementAt(items.indexOf("bob@example.org")));

		picker.onChanged(42); // on the number: Send SMS opens the SMS form with it
		assertEquals("5551234", ((TextField) item((Form) shown(), TextField.class, "")).getString());
		main.browser.onChanged(30);
		picker = (LinkPickerScreen) main.host.getScreen();
		// One key down per entry above the URL, counting from the first entry.
		for (int i = 0; i < items.indexOf(linked); i++) {
			key(picker, -2); // down to the URL
		}
		picker.onChanged(44); // Visit link
		awaitFirstInHistory(linked);
	}

	@Test
	public void trafficStatisticsShowTheBytesOfAPageLoadAndClearResetsThem() throws Exception {
		main.browser.onChanged(56); // Help > Traffic statistics
		Screen traffic = main.host.getScreen();
		key(traffic, -6); // Clear asks first
		key(traffic, -6); // OK
		// Taken after Clear, so moved counts only the page load below.
		long before = HttpCommunicator.getPostSize() + HttpCommunicator.getTotalBytes();
		key(traffic, -7); // Back

		visit("/Traffic.html");
		main.browser.onChanged(56);
		long moved = HttpCommunicator.getPostSize() + HttpCommunicator.getTotalBytes() - before;
		assertTrue(moved >= 100);
		// Both texts show the same formatted total.
		assertEquals(CommonUtil.formatSize(moved), field(null, StopwatchScreen.class, "elapsedText"));
		assertEquals(CommonUtil.formatSize(moved), field(null, StopwatchScreen.class, "pausedText"));

		traffic = main.host.getScreen();
		key(traffic, -6);
		key(traffic, -6);
		assertEquals(CommonUtil.formatSize(0), field(null, StopwatchScreen.class, "elapsedText"));
		assertEquals(CommonUtil.formatSize(0), field(null, StopwatchScreen.class, "pausedText"));
	}
}
