package unnamed;

import com.TextUtils;
import java.util.Stack;

/**
 * HTML/XML parser that builds an Element tree from the markup.
 */
public abstract class MarkupParser {

    /** Parser state */
    short state = 1;

    /** Nesting depth counter */
    short depth = 0;

    /** Attributes of current parsed element */
    AttributeMap attributes = new AttributeMap();

    /** Current tag code, -1 when none */
    short currentTag = -1;

    /** Whether we are inside a <script> block */
    boolean inScript = false;

    /** Accumulating text content buffer */
    StringBuffer textBuffer = new StringBuffer();

    /** Whether whitespace should be trimmed */
    boolean trimWhitespace = true;

    /** Current character being processed */
    char currChar;

    /** Previous character */
    char prevChar;

    /** Scratch StringBuffer for pattern matching */
    StringBuffer scratch;

    /** Scratch StringBuffer for tag accumulation */
    StringBuffer tagBuffer = new StringBuffer();

    /** Whether to skip text content */
    boolean skipText = false;

    /** Whether we are inside a <head> element */
    boolean inHead = false;

    /** Current tag name */
    String tagName = null;

    /** Current attribute name */
    String attrName = null;

    /** Current attribute value */
    String attrValue = null;

    /** Whether inside CDATA section */
    boolean inCdata = false;

    /** Quote character used for current attribute value */
    char quoteChar = '"';

    /** Input data bytes */
    byte[] data;

    /** Document URL */
    String baseUrl;

    /** Current element being built */
    Element currentNode;

    /** Stack of ancestor elements for nesting */
    final Stack nodeStack = new Stack();

    /** Thread synchronization lock */
    final int[] syncLock = new int[0];

    /** Whether parser is currently running */
    volatile boolean running = false;

    /** Whether parser was cancelled */
    volatile boolean cancelled = false;

    /** Whether parsing finished normally */
    public boolean finished = false;

    /** Whether href values are URL-decoded; nothing sets it */
    boolean flags = false;

    /** Callback for parse events */
    BrowserView callback;

    /**
     * startTime and endTime only feed the parse duration that endDocument logs.
     */
    private long startTime = 0;
    private long endTime = 0;
    int count = 0;
    private int lastLevel = 0;

    /**
     * Notify the callback that parsing is beginning.
     */
    public final void beginParse(boolean secureRedirect,  boolean xmlBase, 
            String markupURL, boolean baseRedirect, String baseURL) {
        // Start time is taken here, so the logged cost covers the whole run from beginParse to
        // endDocument.
        startTime = System.currentTimeMillis();
        this.callback.onParseStart(secureRedirect, this.baseUrl, 
                this.data,  xmlBase,  markupURL,  baseRedirect,  baseURL);
    }

    /**
     * Notify the callback that the document ended.
     */
    public final void endDocument() {
        // The pop is done under syncLock, which guards nodeStack against other threads.
        synchronized (this.syncLock) {
            if (this.nodeStack.size() > 0) {
                this.nodeStack.pop();
            }
        }

        this.endTime = System.currentTimeMillis();

        if (Log.isEnabled()) {
            Log.getInstance((byte) 0).debug("PageParser", "endDocument",
                    "parse XML/HTML success. costTime =" + (this.endTime - this.startTime) + ", url=" + this.baseUrl);
        }

        this.callback.onParseEnd();
        // reset runs after onParseEnd, so the callback still sees the built tree and parser state.
        this.reset();
    }

    /**
     * Reset the parser state for reuse.
     */
    public final void reset() {
        // finished is not cleared here, and neither are data, baseUrl or callback, so they stay
        // set across reuse.
        this.currentNode = null;
        this.lastLevel = 0;
        this.nodeStack.removeAllElements();
        this.running = false;
        this.cancelled = false;
        this.inCdata = false;
        this.inScript = false;
        this.trimWhitespace = true;
        this.quoteChar = '\"';
        this.state = 1;
        this.depth = 0;
        this.textBuffer = new StringBuffer();
        this.tagBuffer = new StringBuffer();
        this.skipText = false;
    }

    /**
     * Handle a '/' at the given position. A following ">" or "-->" sets the
     * state to 3; a partial sequence at the end of the chunk is kept in tagBuffer.
     * @param chars     character array
     * @param position  position of the '/'
     * @return true if a partial sequence was buffered
     */
    final boolean checkCommentEnd(char[] chars, int position) {
        // "/>" or "/-->"
        if (chars.length > position + 1
                && chars[position + 1] == '>' || chars.length > position + 3
                && chars[position + 1] == '-' && chars[position + 2] == '-' && chars[position + 3] == '>') {
            // Because && binds tighter than ||, this branch covers "/>" or "/-->" starting at
            // position, each with its own bounds check.
            this.state = 3;
            return false;
        } else if (chars.length == position + 3 && chars[position + 1] == '-' && chars[position + 2] == '-') {
            // chunk ends with "/--"
            this.tagBuffer.append("/--");
            // Returning true tells the caller the chunk ended partway through a closing sequence;
            // the next chunk has to finish it from tagBuffer.
            return true;
        } else if (chars.length == position + 2 && chars[position + 1] == '-') {
            // chunk ends with "/-"
            this.tagBuffer.append("/-");
            return true;
        } else if (chars.length == position + 1) {
            // chunk ends with "/"
            this.tagBuffer.append("/");
            return true;
        }
        return false;
    }

    /**
     * The first char after index that is not a blank, or 0 when the chunk ends first.
     */
    static char nextNonBlank(char[] chars, int index) {
        for (int i = index + 1; i < chars.length; i++) {
            if (chars[i] != ' ' && chars[i] != '\t' && chars[i] != '\r' && chars[i] != '\n') {
                return chars[i];
            }
        }
        return 0;
    }

    /**
     * Called when a text character segment is found.
     * @param text  text found
     */
    protected final void handleText(String text) {
        // Text that is empty after trimControl adds no node, so empty or whitespace-only segments
        // are dropped.
        if (TextUtils.trimControl(text).length() == 0) {
            return;
        }
        // 1. Add text node to node tree. Blanks at either end become one space, the one between
        // this run and its neighbours ("Hello <b>world</b>").
        String value = TextUtils.trimControl(text);
        String run = value;
        if (text.charAt(0) <= ' ') {
            run = " " + run;
        }
        if (text.charAt(text.length() - 1) <= ' ') {
            run = run + " ";
        }

        if (!nodeStack.empty()) {
            // The top of the stack becomes the parent; when the stack is empty, the last
            // currentNode is reused.
            this.currentNode = (Element) nodeStack.peek();
        }
        if (this.currentNode != null) {
            SegmentedItem node = new SegmentedItem();
            node.setKind((short) -409);
            node.chars = run.toCharArray();
            int level;
            // For parent kinds 246 and -246, a positive indexOfName level updates the link only
            // when it is the first one or not deeper than the last; for example levels 3, 2, 4
            // update on 3 and 2 but not on 4.
            if ((this.currentNode.getKind() == 246
                    || this.currentNode.getKind() == -246)
                    && (level = TextUtils.indexOfName(value)) > 0
                    && (lastLevel == 0 || level <= lastLevel)) {
                lastLevel = level;

                // The cast assumes that nodes of these kinds are TextNode instances.
                char[] href = ((TextNode) currentNode).text5;
                String hrefText = href == null ? null : new String(href);
                short urlKind = UrlEncoder.urlType(hrefText);

                String currentHref = UrlEncoder.resolveUrl(hrefText, urlKind,
                        callback.page != null && callback.page.url != null
                                ? callback.page.getEffectiveUrl() : "http://3g.qq.com/");
                currentHref = BrowserView.normalizeUrl(currentHref);

                this.callback.linkUrl = currentHref;

                // callback.page is dereferenced here without the null check used above.
                callback.page.searchKey = currentNode;
                callback.page.lastEntry = node;
            }
            currentNode.addChild(node);
        }
    }
}
