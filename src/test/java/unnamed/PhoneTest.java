package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.cldc.file.FileSystem;
import org.microemu.cldc.sms.Connection;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import portal.PortalStandIn;

/** The phone's services as the started browser uses them: SMS, dialling, and a file sent with a form. */
public class PhoneTest {

	private static HttpServer server;
	private static PortalStandIn standIn;
	private static String base;
	private static File files;
	private static MainScreen main;
	/** Each POST the page server got: {content type, body}. */
	private static final BlockingQueue<String[]> posts = new ArrayBlockingQueue<String[]>(10);

	@BeforeClass
	public static void startBrowser() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", PhoneTest::serve);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		standIn = TestHost.startPortal("version=" + StatSyncClient.VERSION + "\n");
		TestHost.start();
		// The JSR-75 roots are the folders of files, as runapp.sh's --impl serves them under the home.
		files = Files.createTempDirectory("phone-files").toFile();
		new FileSystem().registerImplementation(Collections.singletonMap("fsRoot", files.getPath()));
		Codec.init("PhoneTest", 200);
		main = TestHost.startBrowser(TestHost.midlet());
		assertTrue(main.initialized);
		WidgetPainter.setClockEnabled(false); // the clock setting off: the screen stays as it was painted
		main.listPanel.reset();
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
		standIn.stop();
	}

	static void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String page;
		if (path.equals("/tel.html")) {
			page = "<p><a href=\"tel:5551234\">Call</a></p>";
		} else if (path.equals("/upload.html") || path.equals("/browse.html")) {
			page = "<form action=\"/echo\" method=\"post\" enctype=\"multipart/form-data\">"
					+ "<input type=\"text\" name=\"who\" value=\"Bob\"/><input type=\"file\" name=\"doc\"/>"
					+ "<input type=\"submit\" value=\"Send\"/></form>";
		} else {
			posts.add(new String[] { ex.getRequestHeaders().getFirst("Content-Type"),
					new String(HttpCommunicatorTest.readAll(ex.getRequestBody()), "UTF-8") });
			page = "<p>posted</p>";
		}
		byte[] bytes = ("<html><head><title>" + path + "</title></head><body>" + page + "</body></html>").getBytes("UTF-8");
		ex.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
		ex.sendResponseHeaders(200, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	/** Opens the page in the current tab and returns the tab's page engine once the page is shown. */
	private static BrowserView visit(String path) throws Exception {
		main.browser.loadUrlQuiet(base + path, false);
		Field core = ComponentHandle.class.getDeclaredField("core");
		core.setAccessible(true);
		BrowserView view = (BrowserView) core.get(main.browser.getCurrentTab());
		TestHost.await(() -> path.equals(view.getCurrentState().title) && !main.browser.getCurrentTab().canvas.isBusy());
		return view;
	}

	private static void key(Object target, int code) {
		MessageEvent event = new MessageEvent(257);
		event.wParam = code;
		event.lParam = main.host.getGameAction(code);
		if (target instanceof BrowserView) {
			((BrowserView) target).handleEvent(event);
		} else {
			((Screen) target).handleEvent(event);
		}
	}

	private static Displayable shown() {
		return Display.getDisplay(main.host.getMidlet()).getCurrent();
	}

	/** The id of BrowserController's dialog of this name (msgShare, msgRetry). */
	private static int dialog(String name) throws Exception {
		Field f = BrowserController.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.getInt(null);
	}

	/** Help > Recommend to a friend, with this number in the form, then Send. */
	private static void recommend(String number) throws Exception {
		main.listPanel.reset();
		Connection.SENT.removeAllElements();
		main.browser.onChanged(75);
		Form form = (Form) shown();
		((TextField) form.get(1)).setString(number);
		TestHost.press(form, UiStrings.getString(7));
	}

	@Test
	public void recommendToAFriendSendsTheNumberAndTextWithTheServerUrl() throws Exception {
		synchronized (Connection.SENT) { // the SMS service answers once the page is back on the screen
			recommend("5551234");
			TestHost.await(() -> TestHost.screenShows(main));
		}
		// sent: the success callback's message box, drawn
		TestHost.await(() -> main.listPanel.getSelectedIndex() == dialog("msgShare") && TestHost.screenShows(main));
		assertEquals(1, Connection.SENT.size());
		assertArrayEquals(new String[] { "5551234", UiStrings.getString(175) + PortalConfig.serverUrl },
				(String[]) Connection.SENT.elementAt(0));
	}

	@Test
	public void failedSendOffersTheRetryWhichSendsAgain() throws Exception {
		Connection.REFUSE = true;
		try {
			recommend("5551234");
			TestHost.await(() -> main.listPanel.getSelectedIndex() == dialog("msgRetry") && TestHost.screenShows(main));
		} finally {
			Connection.REFUSE = false;
		}
		assertEquals(0, Connection.SENT.size());
		key(main.host.getScreen(), -6); // Retry
		TestHost.await(() -> main.listPanel.getSelectedIndex() == dialog("msgShare"));
		assertEquals("5551234", ((String[]) Connection.SENT.elementAt(0))[0]);
	}

	@Test
	public void telLinkAfterConfirmationAsksThePhoneToCallTheNumber() throws Exception {
		BrowserView view = visit("/tel.html");
		MicroEmulator host = MIDletBridge.getMicroEmulator();
		List<String> requests = new CopyOnWriteArrayList<String>();
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { MicroEmulator.class }, (proxy, method, args) -> {
					if (method.getName().equals("platformRequest")) {
						requests.add((String) args[0]);
						return Boolean.FALSE;
					}
					return method.invoke(host, args);
				}));
		try {
			key(view, -5); // the link
			assertEquals(0, requests.size()); // the phone is asked only once the user confirms
			TestHost.press(shown(), UiStrings.getString(0));
		} finally {
			MIDletBridge.setMicroEmulator(host);
		}
		assertEquals(Collections.singletonList("tel:5551234"), requests);
	}

	@Test
	public void fileChosenInFileBrowserIsPostedWithTheForm() throws Exception {
		File folder = new File(files, "c/upload");
		folder.mkdirs();
		Files.write(new File(folder, "note.txt").toPath(), "the file's text".getBytes("UTF-8"));
		BrowserView view = visit("/upload.html");
		key(view, -4); // to the file input's text
		key(view, -4); // to its Browse button
		key(view, -5);
		TestHost.await(() -> main.host.getScreen() instanceof FileBrowser);
		Screen browser = main.host.getScreen();
		key(browser, -5); // c/
		key(browser, -5); // upload/
		key(browser, -5); // note.txt
		key(view, -4); // to Send
		key(view, -5);

		String[] post = posts.poll(10, TimeUnit.SECONDS);
		assertTrue(post[0], post[0].startsWith("multipart/form-data; boundary="));
		String boundary = "--" + post[0].substring(post[0].indexOf('=') + 1);
		assertEquals(boundary + "\r\nContent-Disposition: form-data; name=\"who\"\r\n\r\nBob\r\n"
				+ boundary + "\r\nContent-Disposition: form-data; name=\"doc\"; filename=\"note.txt\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\nthe file's text\r\n" + boundary + "--\r\n", post[1]);
	}

	@Test
	public void fileMadeAfterFourOthersIsMadeToo() throws Exception {
		File folder = new File(files, "c/made");
		folder.mkdirs();
		for (int i = 0; i < 5; i++) {
			assertTrue(FileUtil.openOrCreate("f" + i + ".txt", "c/made/", Connector.READ_WRITE) > 0);
		}
		assertEquals(5, folder.list().length);
	}

	@Test
	public void backInFileBrowserShowsThePageAgain() throws Exception {
		new File(files, "c").mkdirs();
		main.listPanel.reset(); // no message box left from another test
		BrowserView view = visit("/browse.html");
		key(view, -4); // to the file input's text
		key(view, -4); // to its Browse button
		for (int pass = 0; pass < 2; pass++) {
			key(view, -5);
			TestHost.await(() -> main.host.getScreen() instanceof FileBrowser);
			main.host.keyReleased(-5); // the select key comes up: the file browser is drawn
			TestHost.await(() -> TestHost.screenShows(main));
			key(main.host.getScreen(), -5); // into c/ from the roots, or up from a folder (the browser opens where it was left)
			main.host.keyPressed(-7); // Back
			TestHost.await(() -> !(main.host.getScreen() instanceof FileBrowser) && TestHost.screenShows(main));
		}
	}
}
