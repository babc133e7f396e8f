/*
 * Keeps a bounded back/forward list of HttpRequest entries with a cursor, like a browser history.
 * push appends at the cursor, dropping any forward entries, and drops the oldest entry once ten
 * are held; peekPrevious, current and peekNext read around the cursor, and moveBack and
 * moveForward shift it. When entries are dropped or cleared, their params lists are handed to the
 * owning BrowserView's release, and addUrl fills those lists while registering each url with the
 * owner's loader. update and detach store and clear per-entry view state, and a static helper
 * builds type signature strings.
 */
package unnamed;

import java.util.Vector;

import com.TextUtils;

public class NavigationHistory {
    private BrowserView owner;
    private static final int MAX_ENTRIES = 10;
    private Vector entries;
    /**
     * Cursor into entries, -1 when nothing is current.
     */
    private int index;

    public NavigationHistory(BrowserView parseContext) {
        // Starts with room for 5 entries and grows by 2 at a time.
        this.entries = new Vector(MAX_ENTRIES / 2, 2);
        this.index = -1;
        this.owner = parseContext;
    }

    public final synchronized HttpRequest peekPrevious() {
        int previous = this.index - 1;
        if (previous >= 0)
            return (HttpRequest) this.entries.elementAt(previous);
        return null;
    }

    /**
     * Moves the cursor without bounds checks or locking; canGoBack tells whether the result will
     * still point at an entry.
     */
    public final void moveBack() {
        this.index--;
    }

    public final synchronized HttpRequest current() {
        if (this.index >= 0)
            return (HttpRequest) this.entries.elementAt(this.index);
        return null;
    }

    /**
     * Same as moveBack in the other direction; check canGoForward first.
     */
    public final void moveForward() {
        this.index++;
    }

    public final synchronized HttpRequest peekNext() {
        int next = this.index + 1;
        if (next < this.entries.size())
            return (HttpRequest) this.entries.elementAt(next);
        return null;
    }

    /**
     * Scans from the newest entry and removes only the last one whose url and body both match,
     * releasing its params; the cursor then steps back by one, whatever position the match had.
     */
    public final synchronized void remove(HttpRequest httpRequest) {
        int i = this.entries.size();
        while (--i >= 0) {
            HttpRequest currentEntry = (HttpRequest) this.entries.elementAt(i);
            if (currentEntry.url.equals(httpRequest.url) && TextUtils.arrayEquals(currentEntry.body, httpRequest.body)) {
                this.removeAt(i);
                this.index--;
                return;
            }
        }
    }

    /**
     * Releases every entry's params list through the owner before emptying the list, then resets
     * the cursor to -1.
     */
    public final void clear() {
        for (int i = 0; i < this.entries.size(); i++) {
            HttpRequest currentEntry;
            if ((currentEntry = (HttpRequest) this.entries.elementAt(i)) != null && currentEntry.params != null) {
                this.owner.release(currentEntry.params);
            }
        }
        this.entries.removeAllElements();
        this.index = -1;
    }

    /**
     * Out-of-range positions and null slots are ignored; otherwise the entry's params go to
     * owner.release before removal. The cursor is left for callers to adjust.
     */
    private void removeAt(int position) {
        if (position < 0 || position > this.entries.size() - 1)
            return;
        Object obj;
        if ((obj = this.entries.elementAt(position)) == null)
            return;
        HttpRequest currentEntry = (HttpRequest) obj;
        if (currentEntry.params != null)
            this.owner.release(currentEntry.params);
        this.entries.removeElementAt(position);
    }

    /**
     * Example: with ten entries and the cursor at 9, the oldest is dropped and the cursor becomes
     * 8, nothing lies ahead, and the new entry lands at 9 again. With [A, B, C] and the cursor at
     * 0, pushing D first drops C and B, giving [A, D] with the cursor at 1.
     */
    public final synchronized void push(HttpRequest httpRequest) {
        int i = this.entries.size();
        if (i == MAX_ENTRIES) {
            this.removeAt(0);
            this.index--;
        }
        // Drops every entry ahead of the cursor, so a new push discards the forward history.
        while (this.index < this.entries.size() - 1) {
            this.removeAt(this.entries.size() - 1);
        }
        // Skips the push when the url matches the current entry ignoring case and either both
        // bodies are null or empty, or both are non-null and equal as strings ignoring case.
        if (this.index >= 0) {
            HttpRequest lastEntry = (HttpRequest) this.entries.elementAt(this.index);
            if (TextUtils.equalsIgnoreCase(lastEntry.url, httpRequest.url)) {
                if ((lastEntry.body == null || lastEntry.body.length == 0) && (httpRequest.body == null || httpRequest.body.length == 0)) {
                    return;
                }
                if (lastEntry.body != null && httpRequest.body != null && TextUtils.equalsIgnoreCase(new String(lastEntry.body), new String(httpRequest.body))) {
                    return;
                }
            }
        }
        this.entries.addElement(httpRequest);
        this.index++;
    }

    public final boolean canGoBack() {
        return this.index > 0;
    }

    public final boolean canGoForward() {
        return this.index < this.entries.size() - 1;
    }

    /**
     * Finds the newest entry whose url equals the document's referrer and whose body matches its
     * raw bytes. It stores the buffer's end coordinates, the vector, the view state and two
     * document indexes on that entry; a null document or no match changes nothing.
     */
    public final synchronized void update(XHTMLDocument xhtmlDocument, ByteBuffer byteBuffer, Vector vector, ViewState viewState) {
        if (xhtmlDocument == null) {
            return;
        }
        int i = this.entries.size();
        while (--i >= 0) {
            HttpRequest httpRequest;
            if ((httpRequest = (HttpRequest) this.entries.elementAt(i)).url.equals(xhtmlDocument.referrer) && TextUtils.arrayEquals(httpRequest.body, xhtmlDocument.rawBytes)) {
                httpRequest.writer.endX = byteBuffer.endX;
                httpRequest.writer.endY = byteBuffer.endY;
                httpRequest.retryCount = xhtmlDocument.currentIndex;
                httpRequest.headers = vector;
                httpRequest.cookies = xhtmlDocument.nodeIndex;
                httpRequest.response = viewState;
                return;
            }
        }
    }

    /**
     * Clears the response of every entry whose response is a different object than viewState, so
     * only entries holding that exact view state keep it.
     */
    public final synchronized void detach(ViewState viewState) {
        HttpRequest httpRequest;
        int i = this.entries.size();
        while (--i >= 0) {
            if ((httpRequest = (HttpRequest) this.entries.elementAt(i)).response != viewState) {
                httpRequest.response = null;
            }
        }
    }

    /**
     * Records url once in the current entry's params and adds a reference to its item in the
     * owner's cache; nothing happens when there is no current entry.
     */
    public final synchronized void addUrl(String url) {
        HttpRequest httpRequest;
        if ((httpRequest = this.current()) != null) {
            if (httpRequest.params == null) {
                    httpRequest.params = new Vector();
            }
            // Because duplicates are skipped, each url enters an entry's list, and the loader's
            // references, at most once per entry.
            if (!(httpRequest.params).contains(url)) {
                (httpRequest.params).addElement(url);
                this.owner.core.loader.addReference(url);
            }
        }
    }

    /**
     * Leaves owner and entries null and the cursor at 0; methods that touch entries need the other
     * constructor.
     */
    public NavigationHistory() {}

    /**
     * Maps Java type names to JCE type names in place and joins them into one
     * generic type signature such as list<int32>.
     */
    public static String toJceTypeName(Vector typeNames) {
        StringBuffer buffer = new StringBuffer();
        int count = typeNames.size();
        // First pass: replaces each Java class or primitive name with its JCE name, throws on
        // java.lang.Character, and keeps unknown names as they are. Example: [java.util.List,
        // java.lang.Integer] becomes [list, int32].
        for (int i = 0; i < count; i++) {
            String name = (String) typeNames.elementAt(i);
            String jceName;
            if (name.equals("java.lang.Integer") || name.equals("int")) {
                jceName = "int32";
            } else if (name.equals("java.lang.Boolean") || name.equals("boolean")) {
                jceName = "bool";
            } else if (name.equals("java.lang.Byte") || name.equals("byte")) {
                jceName = "char";
            } else if (name.equals("java.lang.Double") || name.equals("double")) {
                jceName = "double";
            } else if (name.equals("java.lang.Float") || name.equals("float")) {
                jceName = "float";
            } else if (name.equals("java.lang.Long") || name.equals("long")) {
                jceName = "int64";
            } else if (name.equals("java.lang.Short") || name.equals("short")) {
                jceName = "short";
            } else if (name.equals("java.lang.Character")) {
                throw new IllegalArgumentException("can not support java.lang.Character");
            } else if (name.equals("java.lang.String")) {
                jceName = "string";
            } else if (name.equals("java.util.List")) {
                jceName = "list";
            } else if (name.equals("java.util.Map")) {
                jceName = "map";
            } else {
                jceName = name;
            }
            typeNames.setElementAt(jceName, i);
        }
        Vector reversed = HttpRequest.reverse(typeNames);
        // For each list, map or Array marker, the element just before it gets an opening angle
        // bracket, and map also adds a comma after that element. The element at position 0 gets a
        // closing bracket.
        for (int i = 0; i < reversed.size(); i++) {
            String name = (String) reversed.elementAt(i);
            if (name.equals("list")) {
                reversed.setElementAt(new StringBuffer("<").append(reversed.elementAt(i - 1)).toString(), i - 1);
                reversed.setElementAt(new StringBuffer().append(reversed.elementAt(0)).append(">").toString(), 0);
            } else if (name.equals("map")) {
                reversed.setElementAt(new StringBuffer("<").append(reversed.elementAt(i - 1)).append(",").toString(), i - 1);
                reversed.setElementAt(new StringBuffer().append(reversed.elementAt(0)).append(">").toString(), 0);
            } else if (name.equals("Array")) {
                reversed.setElementAt(new StringBuffer("<").append(reversed.elementAt(i - 1)).toString(), i - 1);
                reversed.setElementAt(new StringBuffer().append(reversed.elementAt(0)).append(">").toString(), 0);
            }
        }
        // The result of reverse is passed through reverse again, and its elements are concatenated
        // with no separators to form the returned string.
        Vector restored = HttpRequest.reverse(reversed);
        int restoredCount = restored.size();
        for (int i = 0; i < restoredCount; i++) {
            buffer.append(restored.elementAt(i));
        }
        return buffer.toString();
    }
}
