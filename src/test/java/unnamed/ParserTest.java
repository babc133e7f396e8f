package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The two parsers as the page engine drives them: made with the tab's BrowserView, started with
 * beginParse, then fed decoded text in parts (1 first, 2 middle, 3 last, 4 whole body). The
 * document they build is the view's page.
 */
public class ParserTest {

	private static AppController core;
	private BrowserView view;

	@BeforeClass
	public static void start() {
		javax.microedition.midlet.MIDlet midlet = TestHost.midlet();
		GameScreen.getInstance().setMidlet(midlet);
		Codec.init("ParserTest", 200);
		core = AppController.getInstance(TestHost.midlet(), new BrowserSettings(), new HttpCommunicator(1, 10));
		AppController.getRegistry().setBounds(0, 0, 240, 300);
	}

	@Before
	public void open() {
		ProtocolHandler handler = (ProtocolHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { ProtocolHandler.class },
				(proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.FALSE : null);
		view = new BrowserView(core, (short) 0, (short) 0, (short) 240, (short) 300, handler, 7);
	}

	@After
	public void close() {
		view.reset();
	}

	// The meta charset is the UTF-8 the text is decoded with, so at the end of the parse the engine
	// applies the inline style sheet and lays the page out.
	private static final String PAGE = "<html><head><title>Test &amp; page</title>\n"
			+ "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/>\n"
			+ "<style type=\"text/css\">.warn { color: red }</style></head>\n"
			+ "<body><p class=\"warn\">Alert <b>now</b></p>\n"
			+ "<a href=\"/one\">One</a> <a href=\"/two\">Two</a>\n"
			+ "<img src=\"logo.png\" alt=\"logo\"/>\n"
			+ "<form action=\"/submit\" method=\"post\">\n"
			+ "<input type=\"text\" name=\"q\" value=\"hi\"/>\n"
			+ "<select name=\"s\"><option value=\"1\">One</option><option value=\"2\" selected=\"selected\">Two</option></select>\n"
			+ "<input type=\"checkbox\" name=\"c\" checked=\"checked\"/>\n"
			+ "<textarea name=\"t\" rows=\"3\" cols=\"20\">text</textarea>\n"
			+ "<input type=\"submit\" value=\"Go\"/>\n"
			+ "</form><p style=\"color:#00ff00\">Green</p></body></html>";

	private static void preorder(Element node, List<Element> out) {
		for (; node != null; node = node.nextSibling) {
			out.add(node);
			preorder(node.firstChild, out);
		}
	}

	private static List<Element> nodes(XHTMLDocument doc) {
		List<Element> all = new ArrayList<Element>();
		preorder(doc.getRootNode(), all);
		return all;
	}

	private static String shape(XHTMLDocument doc) {
		StringBuilder out = new StringBuilder();
		for (Element n : nodes(doc)) {
			out.append(n.getClass().getSimpleName()).append(n.getKind()).append(' ').append(n.key).append(' ')
					.append(n.text).append(' ').append(n.tokens).append(' ')
					.append(n instanceof SegmentedItem ? new String(((SegmentedItem) n).chars) : "").append('\n');
		}
		return out.toString();
	}

	private XHTMLDocument parse(MarkupParser parser, String... parts) {
		parser.baseUrl = "http://127.0.0.1/page";
		parser.beginParse(false, false, parser.baseUrl, false, parser.baseUrl);
		for (int i = 0; i < parts.length; i++) {
			int part = parts.length == 1 ? 4 : i == 0 ? 1 : i == parts.length - 1 ? 3 : 2;
			if (parser instanceof HtmlParser2) {
				((HtmlParser2) parser).write(parts[i], part);
			} else {
				((HtmlParser) parser).parseChunk(parts[i], part);
			}
		}
		assertEquals(view.page.getTitle(), view.titleNode.text);
		return view.page;
	}

	@Test
	public void htmlPageGivesTitleFocusOrderFormAndRuleColour() {
		XHTMLDocument doc = parse(new HtmlParser(view), PAGE);

		assertEquals("Test & page", doc.getTitle());
		List<Integer> focusable = new ArrayList<Integer>();
		Element warn = null;
		Element green = null;
		for (Element n : nodes(doc)) {
			if (n.isValid()) {
				focusable.add(n.getKind());
			}
			if (n.getKind() == 506) {
				if (warn == null) {
					warn = n;
				} else {
					green = n;
				}
			}
		}
		assertEquals(Arrays.asList(246, 246, 503, -665, 111, -665, 438, -665), focusable);

		RequestForm form = (RequestForm) doc.formElements.elementAt(0);
		assertEquals("/submit", form.action);
		assertEquals(5, form.items.size());
		ElementNode select = (ElementNode) form.items.elementAt(1);
		assertEquals("s", select.text);
		assertEquals(1, select.depth);
		assertTrue(((ItemRecord) form.items.elementAt(2)).readOnly);
		assertEquals(1, doc.imageList.size());

		// The class rule of the inline <style> and the style attribute colour their paragraphs' text;
		// the blank before <b> stays in the text run.
		SegmentedItem alert = (SegmentedItem) warn.firstChild;
		assertEquals("Alert ", new String(alert.chars));
		assertEquals(0xFF0000, alert.style.color);
		assertEquals(0x00FF00, green.firstChild.style.color);
	}

	@Test
	public void pageInThreeChunksGivesTheSameTree() {
		int a = PAGE.indexOf("<inp") + 4;
		int b = PAGE.indexOf("value=\"2") + 8;
		String whole = shape(parse(new HtmlParser(view), PAGE));
		assertEquals(whole, shape(parse(new HtmlParser(view), PAGE.substring(0, a), PAGE.substring(a, b), PAGE.substring(b))));
	}

	@Test
	public void wmlDeckGivesCardsRequestAndTimer() {
		String deck = "<?xml version=\"1.0\"?>\n<wml>\n"
				+ "<card id=\"first\" title=\"First\" ontimer=\"#second\"><timer name=\"t\" value=\"50\"/>\n"
				+ "<p>Hello <a href=\"#second\">next</a></p>\n"
				+ "<do type=\"accept\" label=\"Send\"><go href=\"/post\" method=\"post\">"
				+ "<postfield name=\"user\" value=\"bob\"/></go></do></card>\n"
				+ "<card id=\"second\" title=\"Second\"><p>Bye</p></card>\n</wml>";
		XHTMLDocument doc = parse(new HtmlParser2(view), deck);

		// The engine shows the first card, which becomes the root; the second card follows it.
		AccountInfo first = (AccountInfo) doc.findNodeById(doc.getRootNode(), "first");
		AccountInfo second = (AccountInfo) doc.findNodeById(doc.getRootNode(), "second");
		assertEquals("#second", first.charset);
		assertNotNull(second);
		assertEquals("First", doc.getTitle());

		HttpRequestNode go = null;
		for (Element n : nodes(doc)) {
			if (n.getKind() == -492) {
				go = (HttpRequestNode) n;
			}
		}
		assertEquals("/post", go.url);
		assertEquals("post", go.method);
		TextRecord field = (TextRecord) go.firstChild;
		assertEquals("user", field.text);
		assertEquals("bob", field.text2);

		KeyValueStore timer = (KeyValueStore) doc.objectList.getItem(0);
		assertEquals("50", timer.value);
		assertEquals("first", ((AccountInfo) timer.parent).name);
	}

	@Test
	public void attributesWithoutValueEndTheirNameAndTheTag() {
		XHTMLDocument doc = parse(new HtmlParser(view), "<html><head><meta http-equiv=\"refresh\" content=\"5; URL=http://127.0.0.1/next\"/></head>"
				+ "<body><form action=\"/s\"><input type=checkbox checked name=c>"
				+ "<select name=s><option>a</option><option selected>b</option></select></form><p>after</p></body></html>");
		RequestForm form = (RequestForm) doc.formElements.elementAt(0);
		assertEquals(2, form.items.size());
		assertEquals("c", ((ItemRecord) form.items.elementAt(0)).text);
		assertTrue(((ItemRecord) form.items.elementAt(0)).readOnly); // checked
		assertEquals("after", new String(((SegmentedItem) nodes(doc).get(nodes(doc).size() - 1)).chars));
		assertEquals("http://127.0.0.1/next", doc.alternateUrl);

		XHTMLDocument deck = parse(new HtmlParser2(view), "<?xml version=\"1.0\"?><wml>"
				+ "<card ontimer id=\"first\" title=\"First\"><p>Hello</p></card><card id=\"second\" ontimer><p>Bye</p></card></wml>");
		assertNotNull(deck.findNodeById(deck.getRootNode(), "first"));
		assertNotNull(deck.findNodeById(deck.getRootNode(), "second"));
	}
}
