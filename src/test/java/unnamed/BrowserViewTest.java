/*
 * Drives a BrowserView against an in-process HTTP server on a loopback port and records each call
 * the view makes on its ProtocolHandler as a text report in a queue. A test loads a page, waits
 * for the progress reports, then checks the title, text, request bodies the server received,
 * history, layout or painting. The server, codec, communicator and AppController are set up once
 * per class. Each test gets a new view, and the view is reset after it. The seen map and the
 * reports queue are shared between the server threads, the view's threads and the test thread.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/** The page engine of a tab, as ComponentHandle creates it, against a loopback server. */
public class BrowserViewTest {

	private static HttpServer server;
	private static String base;
	private static AppController core;
	/** What the server saw, by path: the request body. */
	private static final Map<String, String> seen = new ConcurrentHashMap<String, String>();
	/**
	 * Long enough that a 240-wide page must wrap it over several lines.
	 */
	private static final String LONG = "A long paragraph of words that cannot fit on one line of a small phone screen, "
			+ "so the layout has to break it into several lines within the width of the page.";

	/** The reports the view sends to its ProtocolHandler, as "onProgress 58", "onSize 404"... */
	private final BlockingQueue<String> reports = new LinkedBlockingQueue<String>();
	/**
	 * Set per test in open; the handler proxy reads it when a payload comes back.
	 */
	private BrowserView view;

	@BeforeClass
	public static void start() throws Exception {
		TestHost.start();
		GameScreen.getInstance().setMidlet(TestHost.midlet());
		// Port 0 lets the system pick a free port, so base is built from the actual address after
		// start.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", BrowserViewTest::serve);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		Codec.init("ViewTest", 200);
		HttpCommunicator communicator = new HttpCommunicator(1, 10);
		communicator.startThreads();
		core = AppController.getInstance(TestHost.midlet(), new BrowserSettings(), communicator);
		core.playback = communicator; // the engine core is shared; an earlier test may have made it
		// 240 wide, the same width the wrap test checks every line against.
		AppController.getRegistry().setBounds(0, 0, 240, 300);
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	/**
	 * Stores the request body under its path before answering, so a test can check exactly what a
	 * POST sent; a GET stores "".
	 */
	static void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String body = new String(HttpCommunicatorTest.readAll(ex.getRequestBody()), "UTF-8");
		seen.put(path, body);
		String type = "text/html; charset=UTF-8";
		String page;
		if (path.equals("/a.html")) {
			// The style and script text must not reach the page text: the title test expects only
			// "Hello page Next ".
			page = "<html><head><title>First</title><style>.red{color:#ff0000}</style></head><body><script>var s = 1;</script><p>Hello page</p><a href=\"b.html\">Next</a></body></html>";
		} else if (path.equals("/b.html")) {
			page = "<html><head><title>Second</title></head><body><form action=\"/post\" method=\"post\">"
					+ "<input type=\"text\" name=\"q\" value=\"x\"/><input type=\"submit\" name=\"go\" value=\"Send\"/></form></body></html>";
		} else if (path.equals("/post")) {
			// Echoes the received body into the page so the test can also find it in the view's
			// text.
			page = "<html><head><title>Posted</title></head><body><p>got " + body + "</p></body></html>";
		} else if (path.equals("/img.html")) {
			page = "<html><body><img src=\"/pic.png\" alt=\"pic\"/></body></html>";
		} else if (path.equals("/ta.html")) {
			page = "<html><body><form><textarea name=\"t\" rows=\"2\">hello world, hello world, hi</textarea></form></body></html>";
		} else if (path.equals("/long.html")) {
			page = "<html><body><p>" + LONG + "</p></body></html>";
		} else if (path.equals("/deck.wml")) {
			type = "text/vnd.wap.wml; charset=UTF-8";
			// The entity &amp; gives the field the value "A&B", and $(n) in the postfield takes
			// that value, hence "n=A%26B" on the server.
			page = "<?xml version=\"1.0\"?><wml><card id=\"c\" title=\"Deck\"><p><input name=\"n\" value=\"A&amp;B\"/></p>"
					+ "<p><anchor>Go<go href=\"next.wml\" method=\"post\"><postfield name=\"n\" value=\"$(n)\"/></go></anchor></p></card></wml>";
		} else if (path.equals("/next.wml")) {
			type = "text/vnd.wap.wml; charset=UTF-8";
			page = "<?xml version=\"1.0\"?><wml><card id=\"n\" title=\"Next card\"><p>arrived</p></card></wml>";
		} else if (path.equals("/pic.png")) {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
			ex.getResponseHeaders().add("Content-Type", "image/png");
			ex.sendResponseHeaders(200, png.size());
			ex.getResponseBody().write(png.toByteArray());
			ex.close();
			return;
		} else {
			// A length of -1 sends the 404 with no body.
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		byte[] bytes = page.getBytes("UTF-8");
		ex.getResponseHeaders().add("Content-Type", type);
		ex.sendResponseHeaders(200, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	@Before
	public void open() {
		// Each report is the method name followed by the arguments from index 1 on; argument 0 is
		// left out, so onProgress(x, 58) becomes "onProgress 58".
		ProtocolHandler handler = (ProtocolHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { ProtocolHandler.class }, (proxy, method, args) -> {
					StringBuilder report = new StringBuilder(method.getName());
					for (int i = 1; args != null && i < args.length; i++) {
						report.append(' ').append(args[i]);
					}
					reports.add(report.toString());
					if (method.getName().equals("onPayload")) {
						view.loadModel((HttpRequest2) args[1]); // a new page comes back, as BrowserController hands it
					}
					// Methods returning boolean must get a Boolean here, since a null cannot be
					// unboxed to a primitive; all others get null.
					return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
				});
		view = new BrowserView(core, (short) 0, (short) 0, (short) 240, (short) 300, handler, 7);
	}

	@After
	public void close() {
		view.reset();
	}

	/** Waits for the report, skipping the others. */
	private void await(String report) throws InterruptedException {
		// Each poll waits up to 10 s, and the wait restarts with every report. Reports that do not
		// match are dropped, so the order of calls to await must follow the order of the reports.
		for (String r; (r = reports.poll(10, TimeUnit.SECONDS)) != null;) {
			if (r.equals(report)) {
				return;
			}
		}
		throw new AssertionError("no " + report);
	}

	/** Waits until a page that was asked for is connected to and shown. */
	private void awaitPage() throws InterruptedException {
		// 51 must come before 58; a 58 that arrives before 51 is skipped and the wait goes on.
		await("onProgress 51");
		await("onProgress 58");
	}

	private void show(String path) throws InterruptedException {
		view.loadData(base + path, null);
		awaitPage();
	}

	private void press(int action) throws InterruptedException {
		MessageEvent key = new MessageEvent(257);
		key.wParam = -100;
		key.lParam = action;
		// The key is sent as an action in lParam, and the view must report it as handled.
		assertTrue(view.handleEvent(key));
	}

	@Test
	public void pageLoadsWithTitleAndText() throws Exception {
		show("/a.html");
		assertEquals("First", view.getCurrentState().title);
		assertEquals("Hello page Next ", view.getName());
	}

	@Test
	public void linkIsFollowedThenBackAndForward() throws Exception {
		show("/a.html");
		// FIRE on the first focus target follows the link to b.html, resolved against a.html.
		press(Canvas.FIRE);
		awaitPage();
		assertEquals("Second", view.getCurrentState().title);
		view.goBack();
		awaitPage();
		assertEquals("First", view.getCurrentState().title);
		assertTrue(view.canGoForward());
		view.goForward();
		awaitPage();
		assertEquals(base + "/b.html", view.getCurrentState().url);
	}

	@Test
	public void postedFormSendsItsFieldsAndShowsTheAnswer() throws Exception {
		show("/b.html");
		// a&b=c+d é: after encoding, & becomes %26, = becomes %3D, + becomes %2B, space becomes
		// %20, and é becomes the UTF-8 pair %C3%A9.
		view.setText("a&b=c+d é");
		// RIGHT moves the focus from the text field to the submit button, whose name and value add
		// "&go=Send".
		press(Canvas.RIGHT);
		press(Canvas.FIRE);
		awaitPage();
		assertEquals("q=a%26b%3Dc%2Bd%20%C3%A9&go=Send", seen.get("/post"));
		assertTrue(view.getName().contains("got q=a%26b%3Dc%2Bd%20%C3%A9&go=Send"));
	}

	@Test
	public void pageImageIsRequested() throws Exception {
		show("/img.html");
		// The image is only fetched once the page is painted, so reports 57 and 58 follow the
		// paint.
		view.paint(Image.createImage(240, 300).getGraphics());
		await("onProgress 57");
		await("onProgress 58");
		assertNotNull(seen.get("/pic.png"));
		assertNotNull(((GameRecord) view.getCurrentState().imageList.getItem(0)).icon);
	}

	@Test
	public void missingPageEndsInTheErrorCallback() throws Exception {
		view.loadData(base + "/missing", null);
		await("onSize 404");
	}

	@Test
	public void wmlAnchorPostsItsGo() throws Exception {
		show("/deck.wml");
		assertEquals("Deck", view.getCurrentState().title);
		// Moves the focus from the input to the anchor, whose go posts the field.
		press(Canvas.RIGHT);
		press(Canvas.FIRE);
		awaitPage();
		assertEquals("n=A%26B", seen.get("/next.wml"));
		assertTrue(view.getName().contains("arrived"));
	}

	@Test
	public void longParagraphWrapsToThePageWidthAndPaints() throws Exception {
		show("/long.html");
		Element node = view.getCurrentState().getRootNode();
		// Goes down the first-child chain only, so the node of kind -409 must lie on that chain.
		while (node.getKind() != -409) {
			node = node.firstChild;
		}
		SegmentedItem text = (SegmentedItem) node;
		assertTrue(text.rects.size() > 1);
		for (int i = 0; i < text.rects.size(); i++) {
			int[] line = (int[]) text.rects.elementAt(i);
			// For each line rectangle, entries 2 and 3 added together must not exceed the 240
			// width.
			assertTrue(line[2] + line[3] <= 240);
		}
		Image image = Image.createImage(240, 300);
		view.paint(image.getGraphics());
		int[] pixels = new int[240 * 300];
		image.getRGB(pixels, 0, 240, 0, 0, 240, 300);
		// The bottom-right pixel is taken as the background; the test passes once any pixel
		// differs from it.
		int background = pixels[pixels.length - 1];
		boolean drawn = false;
		for (int i = 0; i < pixels.length && !drawn; i++) {
			drawn = pixels[i] != background;
		}
		assertTrue(drawn);
	}

	@Test
	public void textAreaShowsItsTextToTheLastChar() throws Exception {
		show("/ta.html");
		Element node = view.getCurrentState().getRootNode();
		while (node.getKind() != 438) {
			// Descends through first children and otherwise moves to the next sibling, without
			// going back up.
			node = node.firstChild != null ? node.firstChild : node.nextSibling;
		}
		StringBuilder shown = new StringBuilder();
		Vector rows = ((PageInfo) node).children;
		for (int i = 0; i < rows.size(); i++) {
			shown.append(rows.elementAt(i));
		}
		// Joining the rows in order must give back the whole text, so no char is lost where a row
		// breaks.
		assertEquals("hello world, hello world, hi", shown.toString());
	}
}
