package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.TextUtils;

/**
 * The page engine of one tab. A navigation becomes a history entry (HttpRequest) that the request
 * loop (MessageLoop) sends through the HttpCommunicator; the parts that come back, the images and
 * the timers are tasks (BbPair) that the task loop (QueueLoop) runs one at a time: decode, parse
 * into an XHTMLDocument (HtmlParser, or HtmlParser2 for WML), lay out with BrowserGraphics.
 * Keys, pointer events and painting come in on the UI thread; reports go to the ProtocolHandler
 * through the dispatcher, on the UI thread too.
 */
public final class BrowserView implements PairListener, MessageListener, Callback2 {

	/** The document shown, or being built by the parser (the parsers' callback.page). */
	public XHTMLDocument page = new XHTMLDocument();

	/** Its text is set by the parsers to the page title. */
	public Element titleNode = new Element();

	/** The "next page" link the parser found in the page. */
	public String linkUrl;

	/** The URL of the page being parsed. */
	public String baseUrl;

	/** Bits of the WML widgets (kind 196) this tab shows. */
	public int filter;

	public Scheduler scheduler = new Scheduler();

	/** The tab's identity hash, the id the reports carry. */
	public int windowId;

	public Dispatcher dispatcher;

	/** The entry the request loop sends next. */
	HttpRequest pendingRequest;

	AppController core;

	NavigationHistory history = new NavigationHistory(this);

	private ProtocolHandler handler;
	private BrowserGraphics graphics;

	private Object requestLock = new Object();
	private volatile boolean requestRunning = true;
	private boolean requestPending;
	private Object queueLock = new Object();
	private volatile boolean queueRunning = true;
	private Vector taskQueue = new Vector();

	/** The page request in flight, its history entry and its serial. */
	private volatile HttpRequest2 request;
	private HttpRequest entry;
	private int serial;

	/** Image requests in flight and the image element each one is for. */
	private Hashtable images = new Hashtable();
	private boolean relayoutPending;

	/** The page's linked style sheet in flight; the page is laid out once it has come. */
	private HttpRequest2 sheet;

	/** The request whose parts the parser is reading. */
	private HttpRequest2 parsed;
	private MarkupParser parser;
	private volatile boolean parsing;
	private String charset;
	private boolean reparse;

	/** The focused select element has its option list open. */
	private boolean optionsOpen;

	/** The Referer of the first request, given by the tab this one was opened from. */
	private String path;

	public BrowserView(AppController core, short left, short top, short width, short height, ProtocolHandler handler, int windowId) {
		this.core = core;
		this.handler = handler;
		this.windowId = windowId;
		dispatcher = new Dispatcher(handler);
		graphics = new BrowserGraphics(this, left, top, width, height);
		BrowserGraphics.lineSpacing = (short) core.config.lineSpacing;
		graphics.setFontSize(core.config.fontSize);
		graphics.setImagesEnabled(core.config.showImages);
		new Thread(new MessageLoop(this)).start();
		new Thread(new QueueLoop(this)).start();
	}

	static boolean isRequestRunning(BrowserView view) {
		return view.requestRunning;
	}

	static Object getRequestLock(BrowserView view) {
		return view.requestLock;
	}

	static void setRequestPending(BrowserView view, boolean pending) {
		view.requestPending = pending;
	}

	static boolean isQueueRunning(BrowserView view) {
		return view.queueRunning;
	}

	static Vector getTaskQueue(BrowserView view) {
		return view.taskQueue;
	}

	static Object getQueueLock(BrowserView view) {
		return view.queueLock;
	}

	static void runTask(BrowserView view, BbPair task) {
		view.perform(task);
	}

	public static String normalizeUrl(String url) {
		return UrlEncoder.normalizeUrl(url, true);
	}

	// ---- navigation (UI thread) ----

	/**
	 * Opens url: a GET, or a POST of body (a form's fields) when body is not null.
	 */
	public final void loadData(String url, byte[] body) {
		load(new HttpRequest(normalizeUrl(url), body, null, body == null ? null : "application/x-www-form-urlencoded", body == null ? "GET" : "POST"));
	}

	/**
	 * Opens the page a pushed request names.
	 */
	public final void loadModel(HttpRequest2 model) {
		loadData(model.getUrl(), model.getBody());
	}

	public final void reload() {
		if (history.current() != null) {
			load(history.current());
		}
	}

	public final boolean canGoBack() {
		return history.canGoBack();
	}

	public final void goBack() {
		saveState();
		history.moveBack();
		load(history.current());
	}

	public final boolean canGoForward() {
		return history.canGoForward();
	}

	public final void goForward() {
		saveState();
		history.moveForward();
		load(history.current());
	}

	/**
	 * Cancels the page load and the image loads in flight; the images not loaded stay empty.
	 */
	public final void abort() {
		synchronized (requestLock) {
			pendingRequest = null;
			if (request != null) {
				core.playback.cancelRequest(serial);
				request = null;
			}
		}
		Enumeration e = images.keys();
		while (e.hasMoreElements()) {
			HttpRequest2 image = (HttpRequest2) e.nextElement();
			core.playback.cancelRequest(image.getSerial());
			((GameRecord) images.get(image)).enabled = true;
		}
		images.clear();
	}

	/**
	 * Closes the tab: stops the loads, the timers and both loops.
	 */
	public final void reset() {
		abort();
		scheduler.cancel();
		history.clear();
		requestRunning = false;
		queueRunning = false;
		synchronized (requestLock) {
			requestLock.notify();
		}
		synchronized (queueLock) {
			queueLock.notify();
		}
	}

	/**
	 * Records the scroll, focus and open blocks of the page in its history entry.
	 */
	public final void saveState() {
		if (page.getRootNode() != null) {
			Vector blocks = new Vector();
			for (int i = 0; i < page.forms.size(); i++) {
				blocks.addElement(new Integer(((BlockElement) page.forms.elementAt(i)).visible ? 1 : 0));
			}
			history.update(page, new ByteBuffer(page.scrollX, page.zoom), blocks, null);
		}
	}

	/**
	 * Packs the page away while the tab is not shown (not while it is loading).
	 */
	public final void rebuild() {
		saveState();
		if (request == null && !parsing) {
			page.serialize();
		}
	}

	/**
	 * Unpacks the page when the tab is shown again.
	 */
	public final void revert() {
		if (page.isSerialized()) {
			page.deserialize();
			relayout();
		}
	}

	/**
	 * Lays the page out again (not while a new one is being parsed), with the line spacing, font
	 * size and images setting of now.
	 */
	public final void relayout() {
		BrowserGraphics.lineSpacing = (short) core.config.lineSpacing;
		graphics.setFontSize(core.config.fontSize);
		graphics.setImagesEnabled(core.config.showImages);
		if (!parsing) {
			graphics.layoutWithRequest(page, null);
		}
	}

	public final String getPath() {
		return page.url != null ? page.url : path;
	}

	public final void setPath(String path) {
		this.path = path;
	}

	public final void setMode(short mode) {
		filter = mode;
	}

	private void load(HttpRequest next) {
		synchronized (requestLock) {
			pendingRequest = next;
			requestPending = true;
			requestLock.notify();
		}
	}

	/**
	 * Request loop: sends the entry as the page request, in place of the one in flight.
	 */
	final void handleRequest(HttpRequest next) {
		HttpRequest2 req = new HttpRequest2(next.url, next.body, this);
		req.setBody(next.body);
		req.setMethod(next.method);
		if (next.contentType != null) {
			req.setHeader("Content-Type", next.contentType);
		}
		String referer = getPath();
		if (referer != null) {
			req.setHeader("Referer", referer);
		}
		synchronized (requestLock) {
			if (request != null) {
				core.playback.cancelRequest(serial);
			}
			entry = next;
			request = req;
		}
		serial = core.playback.addRequest(req);
	}

	/**
	 * Ends the page request if req is still the one in flight (a newer one may have taken its
	 * place meanwhile); tells whether it was.
	 */
	private boolean finish(HttpRequest2 req) {
		synchronized (requestLock) {
			if (request != req) {
				return false;
			}
			request = null;
			return true;
		}
	}

	/**
	 * A redirect goes on to the target as it is, normalized.
	 */
	public final String resolveUrl(String url) {
		return normalizeUrl(url);
	}

	// ---- HttpCommunicator callbacks (worker threads) ----

	public final boolean matches(HttpRequest2 req, HttpRequest2 response, int state) {
		if (req == request) {
			if (state == 1) {
				dispatcher.post(windowId, 51);
			} else if (state == 3) {
				dispatcher.post(windowId, 54);
			}
		}
		return false;
	}

	public final void onAdd(HttpRequest2 req, HttpRequest2 part) {
		if (req == request) {
			addTask(new BbPair(3, req, part));
		} else if (images.containsKey(req)) {
			addTask(new BbPair(4, req, part));
		} else if (req == sheet) {
			addTask(new BbPair(5, req, part));
		}
	}

	public final void onRemove(HttpRequest2 req, HttpRequest2 response) {
		if (finish(req)) {
			dispatcher.post(windowId, 58);
			dispatcher.postError(windowId, response.statusCode);
		} else if (images.containsKey(req)) {
			addTask(new BbPair(4, req, null));
		} else if (req == sheet) {
			addTask(new BbPair(5, req, null));
		}
	}

	final void addTask(BbPair task) {
		synchronized (queueLock) {
			taskQueue.addElement(task);
			queueLock.notify();
		}
	}

	// ---- task loop ----

	private void perform(BbPair task) {
		switch (task.kind) {
			case 1:
				if (task.first == page && page.alternateUrl != null) {
					loadData(resolve(page.alternateUrl), null);
				}
				break;
			case 2:
				if (task.first == page && task.second == page.getRootNode() && page.getRootNode().getKind() == -39) {
					Element card = page.getRootNode();
					if (((AccountInfo) card).charset != null) {
						follow(((AccountInfo) card).charset);
					} else {
						runEvent(card, "ontimer");
					}
				}
				break;
			case 3:
				parsePart((HttpRequest2) task.first, (HttpRequest2) task.second);
				break;
			case 4: {
				GameRecord image = (GameRecord) images.remove(task.first);
				if (image != null) {
					// A failed load (no part) or bytes that are not an image leave the element
					// marked as having none.
					try {
						byte[] data = ((HttpRequest2) task.second).getData();
						image.icon = Image.createImage(data, 0, data.length);
						page.cacheImage(((HttpRequest2) task.first).getUrl(), image.icon);
					} catch (Exception e) {
						image.enabled = true;
					}
					relayoutPending = true;
				}
				break;
			}
			case 5:
				// The linked sheet (none when its load failed) is added to the page's own.
				if (task.first == sheet) {
					sheet = null;
					if (task.second != null && ((HttpRequest2) task.second).getData() != null) {
						new CssParser(this).parse(decode(((HttpRequest2) task.second).getData()).toCharArray(), (byte) 1);
					}
					show();
				}
				break;
		}
	}

	/**
	 * Once the images asked for have all come, the page is laid out again with them.
	 */
	final void onQueueIdle() {
		if (relayoutPending && images.isEmpty()) {
			relayoutPending = false;
			graphics.layoutWithRequest(page, null);
		}
	}

	private void parsePart(HttpRequest2 req, HttpRequest2 part) {
		if (req != request) {
			return;
		}
		String type = part.getHeader("content-type");
		if (type == null) {
			type = "";
		}
		if (parsed != req) {
			parsed = req;
			if (type.length() > 0 && !type.startsWith("text/") && type.indexOf("xml") < 0) {
				core.playback.cancelRequest(serial);
				finish(req);
				dispatcher.post(windowId, 58);
				dispatcher.postDownload(windowId, req.getUrl());
				return;
			}
			int i = type.indexOf("charset=");
			charset = i < 0 ? null : type.substring(i + 8).trim();
			reparse = false;
			startParser(type.indexOf("wml") >= 0, req);
			if (history.current() != entry) {
				history.push(entry);
			}
		}
		boolean last = part.partState == 3 || part.partState == 4;
		if (last) {
			finish(req);
		}
		byte[] data = part.getData();
		feed(data, part.partState);
		if (reparse) {
			reparse = false;
			startParser(parser instanceof HtmlParser2, req);
			page.charsetName = charset;
			feed(data, part.partState);
		}
		if (last && parsing) {
			parser.endDocument();
		}
	}

	private void startParser(boolean wml, HttpRequest2 req) {
		parser = wml ? (MarkupParser) new HtmlParser2(this) : new HtmlParser(this);
		parser.baseUrl = req.getUrl();
		parser.data = entry.body;
		parser.beginParse(false, false, entry.url, false, req.getUrl());
		if (charset != null) {
			page.charsetName = charset;
		}
	}

	private void feed(byte[] data, int state) {
		String text = decode(data);
		if (parser instanceof HtmlParser2) {
			((HtmlParser2) parser).write(text, state);
		} else {
			((HtmlParser) parser).parseChunk(text, state);
		}
	}

	private String decode(byte[] data) {
		try {
			return new String(data, charset == null ? "UTF-8" : charset);
		} catch (UnsupportedEncodingException e) {
			return new String(data);
		}
	}

	// ---- parser callbacks (task loop) ----

	/**
	 * A new page begins: url is where it came from, data the body posted for it, entryUrl the URL
	 * of its history entry.
	 */
	public final void onParseStart(boolean secureRedirect, String url, byte[] data, boolean xmlBase, String entryUrl, boolean baseRedirect, String base) {
		page = new XHTMLDocument();
		page.url = url;
		page.referrer = entryUrl;
		page.rawBytes = data;
		baseUrl = url;
		linkUrl = null;
		sheet = null;
		optionsOpen = false;
		parsing = true;
	}

	/**
	 * The page is parsed: its inline style sheet is read, and its linked one asked for; the page
	 * is shown once that has come.
	 */
	public final void onParseEnd() {
		parsing = false;
		if (reparse) {
			return;
		}
		if (page.getRootNode() == null) {
			dispatcher.post(windowId, 58);
			return;
		}
		if (page.listeners != null) {
			StringBuffer css = new StringBuffer();
			for (int i = 0; i < page.listeners.size(); i++) {
				Element text = ((Element) page.listeners.elementAt(i)).firstChild;
				if (text != null && text.getKind() == -409) {
					css.append(((SegmentedItem) text).chars);
				}
			}
			new CssParser(this).parse(css.toString().toCharArray(), (byte) 0);
		}
		if (page.parser != null) {
			sheet = new HttpRequest2(resolve(page.parser.title), null, this);
			core.playback.addRequest(sheet);
		} else {
			show();
		}
	}

	/**
	 * A WML deck shows its first card; a page gets its style sheets applied and is laid out,
	 * which reports it shown (58) and lets its images load.
	 */
	private void show() {
		Element root = page.getRootNode();
		page.loading = true;
		page.frozen = graphics.getImagesEnabled();
		if (root.getKind() == -493) {
			for (Element card = root.firstChild; card != null; card = card.nextSibling) {
				if (card.getKind() == -39) {
					showCard(card);
					return;
				}
			}
		}
		graphics.applyStyles(page);
		graphics.layoutWithRequest(page, entry);
	}

	/**
	 * The root of a WML deck.
	 */
	public final void addScript(Element root) {
		page.setRootNode(root);
	}

	/**
	 * The page names its charset ("charset=X"); a charset other than the one the text was decoded
	 * with makes the part parse again.
	 */
	public final void setCharset(String value) {
		String name = value.substring(value.indexOf('=') + 1).trim();
		page.charsetName = name;
		if (!name.equalsIgnoreCase(charset == null ? "UTF-8" : charset)) {
			charset = name;
			reparse = true;
		}
	}

	/**
	 * A style sheet of the page: flag 0 is its inline one, any other its linked one.
	 */
	public final void onMessage(LayoutBox sheet) {
		if (sheet.a == 0) {
			page.rootBox = sheet;
		} else {
			page.auxBox = sheet;
		}
	}

	/**
	 * Shows a card of the WML deck: it starts the card's timer and runs its onenterforward.
	 */
	private void showCard(Element card) {
		page.setRootNode(card);
		page.currentNode = null;
		page.currentIndex = -1;
		page.ready = false;
		page.zoom = 0;
		graphics.layoutWithRequest(page, null);
		for (Element child = card.firstChild; child != null; child = child.nextSibling) {
			if (child.getKind() == -235) {
				scheduler.schedule(Integer.parseInt(((KeyValueStore) child).value.trim()) * 100, child.hashCode(), '\u0002', this);
			}
		}
		if (((AccountInfo) card).description != null) {
			follow(((AccountInfo) card).description);
		} else {
			runEvent(card, "onenterforward");
		}
	}

	/**
	 * Runs the go of the card's onevent of that type, if the card has one.
	 */
	private void runEvent(Element card, String type) {
		for (Element child = card.firstChild; child != null; child = child.nextSibling) {
			if (child.getKind() == -512 && type.equals(((SingleRecord) child).type)) {
				runGo(child);
			}
		}
	}

	/**
	 * Follows the first go inside node: its href with the postfields, by GET or POST.
	 */
	private void runGo(Element node) {
		for (Element child = node.firstChild; child != null; child = child.nextSibling) {
			if (child.getKind() == -492) {
				HttpRequestNode go = (HttpRequestNode) child;
				StringBuffer query = new StringBuffer();
				for (Element field = go.firstChild; field != null; field = field.nextSibling) {
					if (field.getKind() == -504) {
						addField(query, null, substitute(field.text), substitute(((TextRecord) field).text2));
					}
				}
				String url = substitute(go.url);
				if ("post".equalsIgnoreCase(go.method)) {
					loadData(resolve(url), TextUtils.toUtf8(query.toString()));
				} else if (query.length() > 0) {
					follow(url + (url.indexOf('?') < 0 ? '?' : '&') + query);
				} else {
					follow(url);
				}
				return;
			}
		}
	}

	/**
	 * Puts the values of the WML inputs and selects in place of $(name) (or $(name:escape)).
	 */
	private String substitute(String text) {
		int start;
		while (text != null && (start = text.indexOf("$(")) >= 0 && text.indexOf(')', start) > 0) {
			int end = text.indexOf(')', start);
			String name = text.substring(start + 2, end);
			if (name.indexOf(':') >= 0) {
				name = name.substring(0, name.indexOf(':'));
			}
			String value = "";
			for (int i = 0; i < page.elementList.items.size(); i++) {
				Element field = (Element) page.elementList.items.elementAt(i);
				if (field.getKind() == -665 && name.equals(field.text) && ((ItemRecord) field).label != null) {
					value = ((ItemRecord) field).label;
				} else if (field instanceof ElementNode && name.equals(((ElementNode) field).text) && optionValue((ElementNode) field) != null) {
					value = optionValue((ElementNode) field);
				}
			}
			text = text.substring(0, start) + value + text.substring(end + 1);
		}
		return text;
	}

	// ---- images (asked for by BrowserGraphics while it paints) ----

	/**
	 * Loads the image of the element, once; when it has come the page is laid out again.
	 */
	public final void loadImage(GameRecord image, XHTMLDocument doc) {
		if (image.summary == null || images.contains(image)) {
			return;
		}
		String url = resolve(image.summary);
		Image cached = doc.getCachedImage(url);
		if (cached != null) {
			image.icon = cached;
			return;
		}
		HttpRequest2 req = new HttpRequest2(url, null, this);
		images.put(req, image);
		core.playback.addRequest(req);
		dispatcher.post(windowId, 57);
	}

	/**
	 * Paints again: the page has been laid out, scrolled or changed.
	 */
	public final void refresh() {
		AppController.getRegistry().reset();
		GameScreen.getInstance().repaintAll();
	}

	// ---- UI thread: painting and input ----

	public final void setBounds(short left, short top, short width, short height) {
		graphics.setBounds(left, top, width, height);
	}

	public final void paint(Graphics g) {
		graphics.paintPage(page, g);
		graphics.paintPageTop(page, g);
		if (optionsOpen) {
			graphics.paintOptionList(page, g, 0);
		}
	}

	public final boolean handleKey(int key) {
		return keyAction(key, GameScreen.getInstance().getGameAction(key));
	}

	/**
	 * Keys (257), and pointer press (260, selects) and release (262, selects and activates).
	 */
	public final boolean handleEvent(MessageEvent event) {
		switch (event.getEType()) {
			case 257:
				return keyAction(event.wParam, event.lParam);
			case 260:
			case 262:
				optionsOpen = false;
				if (page.getRootNode() != null && graphics.selectAtPoint(event, page)) {
					if (event.getEType() == 262) {
						activate(page.currentNode);
					}
					refresh();
					return true;
				}
		}
		return false;
	}

	/**
	 * Up/down/left/right move the focus, fire activates the focused element; '1'/'4' scroll a page
	 * up/down, '3'/'6' go to the top/bottom. An open option list takes the keys first.
	 */
	private boolean keyAction(int key, int action) {
		if (page.getRootNode() == null) {
			return false;
		}
		boolean done;
		if (optionsOpen) {
			ElementNode list = (ElementNode) page.currentNode;
			if (action == 1) {
				BrowserGraphics.selectPreviousOption(page);
			} else if (action == 6) {
				BrowserGraphics.selectNextOption(page);
			} else if (list.enabled && action == 8) {
				if (list.getChild(list.focusIndex).getKind() == -356) {
					((SettingsRecord) list.getChild(list.focusIndex)).selected = !((SettingsRecord) list.getChild(list.focusIndex)).selected;
				}
			} else if (action == 8 || GameScreen.getInstance().matchesLeft(key)) {
				if (!list.enabled) {
					list.index = list.focusIndex;
				}
				optionsOpen = false;
			} else if (GameScreen.getInstance().matchesRight(key)) {
				if (list.enabled) {
					for (int i = 0; i < list.getChildCount(); i++) {
						if (list.getChild(i).getKind() == -356) {
							((SettingsRecord) list.getChild(i)).selected = false;
						}
					}
				}
				optionsOpen = false;
			}
			refresh();
			return true;
		}
		switch (key) {
			case 49:
				done = graphics.scrollPageBottom(page);
				break;
			case 52:
				done = graphics.scrollPageTop(page);
				break;
			case 51:
				done = graphics.resetScroll(page);
				break;
			case 54:
				done = graphics.scrollToEnd(page);
				break;
			default:
				switch (action) {
					case 1:
						done = graphics.scrollPageUpStep(page);
						break;
					case 6:
						done = graphics.scrollPageDown(page);
						break;
					case 2:
						done = graphics.scrollPageUpSmall(page);
						break;
					case 5:
						done = graphics.scrollPageDownStep(page);
						break;
					case 8:
						done = page.currentNode != null;
						activate(page.currentNode);
						break;
					default:
						done = false;
				}
		}
		if (done) {
			refresh();
		}
		return done;
	}

	/**
	 * What fire does on the focused element: follow a link or a WML anchor, open a select's option
	 * list, open or close a block, edit a textarea, or use a form input.
	 */
	private void activate(Element node) {
		if (node == null) {
			return;
		}
		switch (node.getKind()) {
			case 246:
			case -246:
				follow(new String(((TextNode) node).text5));
				break;
			case -591:
			case -411:
				runGo(node);
				break;
			case 111:
			case -111: {
				ElementNode list = (ElementNode) node;
				list.focusIndex = list.index < 0 ? list.depth : list.index;
				list.scrollTop = -1;
				optionsOpen = true;
				break;
			}
			case 132:
				((BlockElement) node).visible = !((BlockElement) node).visible;
				graphics.layoutWithRequest(page, null);
				break;
			case 438:
				handler.onPair(page.title, ((PageInfo) node).extra);
				break;
			case -665:
				useInput((ItemRecord) node);
				break;
		}
	}

	/**
	 * Checkbox and radio toggle, submit and image send the form, reset restores it, a text input
	 * opens the editor (ProtocolHandler.onUserInfo).
	 */
	private void useInput(ItemRecord input) {
		switch (input.state) {
			case 0:
			case 2:
				break;
			case 10:
				fileInput = input.next;
				handler.setCallback(this);
				break;
			case 1:
				input.readOnly = !input.readOnly;
				break;
			case 6:
				if (input.owner != null) {
					for (int i = 0; i < input.owner.items.size(); i++) {
						Element item = (Element) input.owner.items.elementAt(i);
						if (item.getKind() == -665 && ((ItemRecord) item).state == 6 && TextUtils.equalsIgnoreCase(item.text, input.text)) {
							((ItemRecord) item).readOnly = false;
						}
					}
				}
				input.readOnly = true;
				break;
			case 4:
			case 8:
				submit(input);
				break;
			case 7:
				if (input.owner != null) {
					for (int i = 0; i < input.owner.items.size(); i++) {
						Element item = (Element) input.owner.items.elementAt(i);
						if (item.getKind() == -665) {
							((ItemRecord) item).label = ((ItemRecord) item).prefix;
							((ItemRecord) item).readOnly = ((ItemRecord) item).hidden;
						}
					}
				}
				break;
			default:
				handler.onUserInfo(windowId, input.title, input.label, input.state == 5, input.format, (int) input.size, input.description);
		}
	}

	/**
	 * The text input of the file input whose Browse button opened FileBrowser.
	 */
	private ItemRecord fileInput;

	/**
	 * FileBrowser's choice: the file's folder and name become the file input's text.
	 */
	public final void onResult(String name, String folder, int code) {
		fileInput.label = folder + name;
		graphics.layoutWithRequest(page, null);
	}

	/**
	 * FileBrowser's Back: the page is painted again, with the file input as it was.
	 */
	public final void onFinish() {
		refresh();
	}

	/**
	 * Sends the button's form: its named fields, by GET on the action URL's query or by POST; a
	 * POST form of enctype multipart/form-data sends them as parts, with the chosen files.
	 */
	private void submit(ItemRecord button) {
		RequestForm form = button.owner;
		if (form == null) {
			return;
		}
		StringBuffer query = new StringBuffer();
		String boundary = "post".equalsIgnoreCase(form.method) && "multipart/form-data".equalsIgnoreCase(form.encoding) ? BOUNDARY : null;
		Vector files = new Vector();
		for (int i = 0; i < form.items.size(); i++) {
			Element item = (Element) form.items.elementAt(i);
			if (item.getKind() == -665) {
				ItemRecord input = (ItemRecord) item;
				switch (input.state) {
					case 0:
					case 2:
					case 7:
					case 10:
						break;
					case 1:
					case 6:
						if (input.readOnly) {
							addField(query, boundary, input.text, input.label == null ? "on" : input.label);
						}
						break;
					case 4:
					case 8:
						if (input == button) {
							addField(query, boundary, input.text, input.label);
						}
						break;
					case 11:
						if (boundary != null) {
							files.addElement(input);
							break;
						}
					default:
						addField(query, boundary, input.text, input.label);
				}
			} else if (item.getKind() == 438) {
				addField(query, boundary, ((PageInfo) item).iconPath, ((PageInfo) item).extra);
			} else if (item instanceof ElementNode) {
				ElementNode list = (ElementNode) item;
				if (list.enabled) {
					for (int j = 0; j < list.getChildCount(); j++) {
						if (list.getChild(j).getKind() == -356 && ((SettingsRecord) list.getChild(j)).selected) {
							addField(query, boundary, list.text, optionText(list.getChild(j)));
						}
					}
				} else {
					addField(query, boundary, list.text, optionValue(list));
				}
			}
		}
		String action = form.action == null ? page.url : resolve(form.action);
		if (boundary != null) {
			load(new HttpRequest(normalizeUrl(action), withFiles(query, files), null, "multipart/form-data; boundary=" + BOUNDARY, "POST"));
		} else if ("post".equalsIgnoreCase(form.method)) {
			loadData(action, TextUtils.toUtf8(query.toString()));
		} else {
			int q = action.indexOf('?');
			loadData((q < 0 ? action : action.substring(0, q)) + '?' + query, null);
		}
	}

	private static final String BOUNDARY = "----FormBoundary0x7E3a";

	/**
	 * Adds the field as name=value, or as a form-data part when a boundary is given.
	 */
	private static void addField(StringBuffer query, String boundary, String name, String value) {
		if (name == null || name.length() == 0) {
			return;
		}
		if (boundary != null) {
			query.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(name)
					.append("\"\r\n\r\n").append(value == null ? "" : value).append("\r\n");
			return;
		}
		if (query.length() > 0) {
			query.append('&');
		}
		query.append(UrlEncoder.encodeValue(name)).append('=').append(UrlEncoder.encodeValue(value == null ? "" : value));
	}

	/**
	 * The multipart body: the field parts, a part with each file input's file, and the end line.
	 */
	private static byte[] withFiles(StringBuffer parts, Vector files) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < files.size(); i++) {
			ItemRecord input = (ItemRecord) files.elementAt(i);
			String path = input.label == null ? "" : input.label;
			parts.append("--").append(BOUNDARY).append("\r\nContent-Disposition: form-data; name=\"").append(input.text)
					.append("\"; filename=\"").append(path.substring(path.lastIndexOf('/') + 1))
					.append("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
			byte[] head = TextUtils.toUtf8(parts.toString());
			out.write(head, 0, head.length);
			parts.setLength(0);
			byte[] data = FileUtil.readFile(path, "");
			if (data != null) {
				out.write(data, 0, data.length);
			}
			parts.append("\r\n");
		}
		byte[] tail = TextUtils.toUtf8(parts.append("--").append(BOUNDARY).append("--\r\n").toString());
		out.write(tail, 0, tail.length);
		return out.toByteArray();
	}

	/**
	 * The value of the chosen option of a single select.
	 */
	private static String optionValue(ElementNode list) {
		Element option = list.getChild(list.index < 0 ? list.depth : list.index);
		return option == null || option.getKind() != -356 ? null : optionText(option);
	}

	/**
	 * An option's value, or its text when it has none.
	 */
	private static String optionText(Element option) {
		if (((SettingsRecord) option).value != null) {
			return ((SettingsRecord) option).value;
		}
		StringBuffer text = new StringBuffer();
		appendText(option.firstChild, text);
		return text.toString().trim();
	}

	/**
	 * Opens a link: "#id" shows that card of the deck, tel: and wtai://wp/mc; ask to call, sms:
	 * opens the message form, anything else goes to the handler as a new page (onPayload), which
	 * records it and loads it back into this tab through loadModel.
	 */
	private void follow(String href) {
		String lower = href.toLowerCase();
		if (href.startsWith("#")) {
			Element card = page.findNodeById(page.getRootNode().getParent(), href.substring(1));
			if (card != null && card.getKind() == -39) {
				showCard(card);
			}
		} else if (lower.startsWith("tel:")) {
			handler.onNamedText(windowId, href.substring(4));
		} else if (lower.startsWith("wtai://wp/mc;")) {
			handler.onNamedText(windowId, href.substring(13));
		} else if (lower.startsWith("sms:")) {
			int q = href.indexOf('?');
			handler.onDetail(windowId, href.substring(4, q < 0 ? href.length() : q), q < 0 ? "" : UrlEncoder.decode(TextUtil.getQueryParam("body", href.substring(q + 1)), true));
		} else {
			handler.onPayload(windowId, new HttpRequest2(resolve(href), null, null));
		}
	}

	private String resolve(String href) {
		return UrlEncoder.resolveUrl(href, UrlEncoder.urlType(href), page.url);
	}

	// ---- page state (UI thread) ----

	/**
	 * The page: title, url, alternateUrl, getEffectiveUrl(), hidden.
	 */
	public final XHTMLDocument getCurrentState() {
		return page;
	}

	/**
	 * The focused element, for the popup and copy menus.
	 */
	public final PageState getConfig() {
		PageState state = new PageState();
		Element node = page.currentNode;
		if (node == null) {
			return state;
		}
		if (node.getLayout() != null) {
			state.x = node.getLayout().left + graphics.bounds.left;
			state.y = node.getLayout().bottom + page.zoom + graphics.bounds.top;
		}
		switch (node.getKind()) {
			case 246:
			case -246: {
				state.kind = 1;
				state.link = resolve(new String(((TextNode) node).text5));
				StringBuffer text = new StringBuffer();
				appendText(node.firstChild, text);
				state.text = text.toString().trim();
				break;
			}
			case 503:
			case -503:
				state.kind = 2;
				if (((GameRecord) node).summary != null) {
					state.link = resolve(((GameRecord) node).summary);
				}
				state.altText = state.link;
				state.text = ((GameRecord) node).title;
				break;
			case 438:
				state.kind = 4;
				state.text = ((PageInfo) node).extra;
				break;
			case -665:
				if (isTextInput(node)) {
					state.kind = 4;
					state.text = ((ItemRecord) node).label;
				}
				break;
		}
		return state;
	}

	private static boolean isTextInput(Element node) {
		int state = ((ItemRecord) node).state;
		return state == 5 || state == 9 || state == 11;
	}

	/**
	 * The text of the focused text input or textarea, or null.
	 */
	public final String getTitle() {
		Element node = page.currentNode;
		if (node != null && node.getKind() == 438) {
			return ((PageInfo) node).extra;
		}
		if (node != null && node.getKind() == -665 && isTextInput(node)) {
			return ((ItemRecord) node).label;
		}
		return null;
	}

	/**
	 * Puts the text into the focused text input or textarea.
	 */
	public final void setText(String text) {
		Element node = page.currentNode;
		if (node != null && node.getKind() == 438) {
			((PageInfo) node).extra = text;
		} else if (node != null && node.getKind() == -665) {
			((ItemRecord) node).label = text;
		}
		graphics.layoutWithRequest(page, null);
	}

	/**
	 * Whether text can be pasted into the focused input: it is a text input with room for it.
	 */
	public final boolean canPaste(String text) {
		String value = getTitle();
		if (value == null) {
			return page.currentNode != null && page.currentNode.getKind() == -665 && isTextInput(page.currentNode);
		}
		long max = page.currentNode.getKind() == 438 ? ((PageInfo) page.currentNode).flags2 : ((ItemRecord) page.currentNode).size;
		return max <= 0 || value.length() + text.length() <= max;
	}

	/**
	 * Whether the focused element is shown focused, so its text can be copied.
	 */
	public final boolean canUndo() {
		return page.currentNode != null && page.currentNode.isMarked();
	}

	/**
	 * The text the page shows.
	 */
	public final String getName() {
		StringBuffer text = new StringBuffer();
		appendText(page.getRootNode(), text);
		return text.toString();
	}

	private static void appendText(Element node, StringBuffer text) {
		for (; node != null; node = node.nextSibling) {
			if (node.getKind() == -409 && ((SegmentedItem) node).chars != null && ((SegmentedItem) node).chars.length > 0) {
				text.append(((SegmentedItem) node).chars).append(' ');
			}
			if (node.getKind() != 270) { // a style sheet's rules are not shown
				appendText(node.firstChild, text);
			}
		}
	}

	public final boolean isVisible() {
		return page.getRootNode() != null && page.getRootNode().getLayout() != null;
	}

	public final boolean applyFlag(boolean visible) {
		return graphics.setFocusVisible(visible);
	}

	/**
	 * An option list is open: the page takes every key.
	 */
	public final boolean isPlaying() {
		return optionsOpen;
	}

	/**
	 * A single select's list is open (soft keys Select / Cancel).
	 */
	public final boolean isDirty() {
		return optionsOpen && !((ElementNode) page.currentNode).enabled;
	}

	/**
	 * A multiple select's list is open (soft keys OK / Clear).
	 */
	public final boolean isLocked() {
		return optionsOpen && ((ElementNode) page.currentNode).enabled;
	}

	/**
	 * NavigationHistory gives back the cache keys its dropped entries held.
	 */
	final void release(Vector keys) {
		core.loader.releaseItems(keys);
	}
}
