/*
 * Holds one loaded page: its element tree, the lists built from it (nodes, forms, form inputs,
 * images, links, objects), per-URL image and data caches, and page state flags. serialize writes
 * the tree to a byte array, releases it and empties those lists. deserialize reads the bytes back,
 * sets the result as root, and restoreCurrent walks it with registerNode to refill the lists and
 * reselect the current node by index. deserialize does nothing unless serialize succeeded first.
 * clearUnusedMemory frees layout boxes, listeners and node tokens, at most once per document.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import com.TextUtils;

public final class XHTMLDocument {
	public int mode = 0;
    public Element currentNode;
    private Element rootNode;
    public boolean dirty;
    /**
     * flushPending reads each key as an Integer index into nodeList.
     */
    public Hashtable nodeIndex;
    public Vector forms;
    public Vector nodeList;
    public Vector formElements;
    /**
     * Position of currentNode in nodeList, with -1 meaning none. serialize leaves it untouched, so
     * restoreCurrent can pick the node at the same position after the tree is read back.
     */
    public int currentIndex;
    private boolean loadable;
    public boolean useAlternateUrl;
    public String lastError;
    public boolean hidden;
    public int kind;
    public boolean ready;
    public boolean enabled;
    public int scrollX;
    public int zoom;
    public LayoutBox rootBox;
    public LayoutBox auxBox;
    public String title;
    /**
     * Holds the bytes written by serialize until deserialize reads them back; it is set to null
     * once the new root is in place.
     */
    private byte[] serializedData;
    private boolean serialized;
    public Vector listeners;
    public boolean loading;
    public boolean scriptsEnabled;
    public boolean frozen;
    private boolean busy;
    /**
     * Set at the start of the first clearUnusedMemory call, so every later call returns at once.
     */
    private boolean memoryCleared;
    private Log log;
    public FlaggedEntry parser;
    public ItemList imageList;
    public ItemList elementList;
    public ItemList linkList;
    public ItemList objectList;
    public int loadCount;
    public String referrer;
    public String url;
    public byte[] rawBytes;
    /**
     * When set, it must be a TextNode, because registerNode casts it. Together with lastEntry it
     * selects which kind -409 item lastEntry points to after a rebuild.
     */
    public Element searchKey;
    public SegmentedItem lastEntry;
	public String charsetName;
    private Hashtable imageCache;
    private Hashtable dataCache;
    public String alternateUrl;
    private String baseHref;

    public XHTMLDocument() {
        this.currentNode = null;
        this.rootNode = null;
        this.dirty = false;
        this.nodeIndex = new Hashtable();
        this.forms = new Vector();
        this.nodeList = new Vector();
        this.formElements = new Vector();
        this.currentIndex = -1;
        this.loadable = true;
        this.useAlternateUrl = false;
        this.lastError = null;
        this.hidden = false;
        this.ready = false;
        this.enabled = true;
        this.scrollX = 0;
        this.rootBox = null;
        this.auxBox = null;
        this.title = null;
        this.serialized = false;
        this.loading = false;
        this.scriptsEnabled = true;
        this.frozen = false;
        this.busy = false;
        this.memoryCleared = false;
        this.log = Log.getInstance((byte) 0);
        this.imageList = null;
        this.elementList = null;
        this.linkList = null;
        this.objectList = null;
        this.loadCount = 0;
        this.referrer = null;
        this.url = null;
        this.rawBytes = null;
        this.searchKey = null;
        this.lastEntry = null;
        this.alternateUrl = null;
        this.baseHref = null;
        this.imageList = new ItemList();
        this.elementList = new ItemList();
        this.linkList = new ItemList();
        this.objectList = new ItemList();
    }

    /**
     * Unlike the no-arg constructor, this one leaves imageList, elementList, linkList and
     * objectList null; the no-arg constructor leaves zoom at 0.
     */
    public XHTMLDocument(int zoom) {
        this.currentNode = null;
        this.rootNode = null;
        this.dirty = false;
        this.nodeIndex = new Hashtable();
        this.forms = new Vector();
        this.nodeList = new Vector();
        this.formElements = new Vector();
        this.currentIndex = -1;
        this.loadable = true;
        this.useAlternateUrl = false;
        this.lastError = null;
        this.hidden = false;
        this.ready = false;
        this.enabled = true;
        this.scrollX = 0;
        this.rootBox = null;
        this.auxBox = null;
        this.title = null;
        this.serialized = false;
        this.loading = false;
        this.scriptsEnabled = true;
        this.frozen = false;
        this.busy = false;
        this.memoryCleared = false;
        this.log = Log.getInstance((byte) 0);
        this.imageList = null;
        this.elementList = null;
        this.linkList = null;
        this.objectList = null;
        this.loadCount = 0;
        this.referrer = null;
        this.url = null;
        this.rawBytes = null;
        this.searchKey = null;
        this.lastEntry = null;
        this.alternateUrl = null;
        this.baseHref = null;
        this.zoom = zoom;
    }

    public final boolean isLoadable() {
        return this.loadable;
    }

    public final void setLoadable(boolean loadable) {
        this.loadable = loadable;
    }

    public final boolean isBusy() {
        return this.busy;
    }

    public final void setBusy(boolean busy) {
        this.busy = busy;
    }

    /**
     * Rejects null with a NullPointerException, so rootNode is null only before the first call or
     * after serialize.
     */
    public final void setRootNode(Element rootNode) {
        if (rootNode == null) {
            throw new NullPointerException();
        }
        this.rootNode = rootNode;
    }

    public final Element getRootNode() {
        return this.rootNode;
    }

    /**
     * The table is created on the first call even when url is null; a null url stores nothing.
     * Hashtable rejects a null image with a NullPointerException.
     */
    public final void cacheImage(String url, Image image) {
        if (this.imageCache == null) {
            this.imageCache = new Hashtable();
        }
        if (url != null) {
            this.imageCache.put(url, image);
        }
    }

    public final Image getCachedImage(String url) {
        if (this.imageCache == null || url == null) {
            return null;
        }
        Image image = (Image) this.imageCache.get(url);
        return image;
    }

    /**
     * Same pattern as cacheImage: the table is created lazily, null urls are ignored, and a null
     * array is rejected by Hashtable.
     */
    public final void cacheData(String url, byte[] data) {
        if (this.dataCache == null) {
            this.dataCache = new Hashtable();
        }
        if (url != null) {
            this.dataCache.put(url, data);
        }
    }

    public final byte[] getCachedData(String url) {
        if (this.dataCache == null || url == null) {
            return null;
        }
        byte[] data = (byte[]) this.dataCache.get(url);
        return data;
    }

    /**
     * Runs only while the data cache holds at least one entry. It then drops icon and banner from
     * every imageList item, each cast to GameRecord, and empties the image cache; the data cache
     * itself keeps its entries.
     */
    public final void clearCaches() {
        if (this.dataCache != null && this.dataCache.size() > 0) {
            if (this.imageList != null) {
                for (int j = 0; j < this.imageList.items.size(); j++) {
                    GameRecord item = (GameRecord) this.imageList.getItem(j);
                    item.icon = null;
                    item.banner = null;
                }
            }
            if (this.imageCache != null) {
                this.imageCache.clear();
            }
        }
    }

    public final ItemList getImageList(short ruleId) {
        return this.imageList;
    }

    public final void setBaseHref(String baseHref) {
        this.baseHref = baseHref;
    }

    public final String getBaseHref() {
        return this.baseHref;
    }

    /**
     * Each node's children are visited before removeAllChildren runs on it, so firstChild and
     * nextSibling are read before that call.
     */
    private void releaseNodes(Element node) {
        if (node == null) {
            return;
        }
        Element child = node.firstChild;
        while (child != null) {
            releaseNodes(child);
            child = child.nextSibling;
        }
        node.removeAllChildren();
    }

    /**
     * Preorder search over node, its descendants, then its later siblings. A kind -39 node matches
     * on its name; any node matches on key or text. The first match in document order wins, and
     * null means none was found.
     */
    public final Element findNodeById(Element node, String id) {
        while (node != null) {
            AccountInfo info;
            if (node.getKind() == -39) {
                info = (AccountInfo) node;
                if (info != null && info.name != null && info.name.equals(id)) {
                    return info;
                }
            }
            if ((node.key != null && node.key.equals(id)) || (node.text != null && node.text.equals(id))) {
                return node;
            }
            Element result = findNodeById(node.firstChild, id);
            if (result != null) {
                return result;
            }
            node = node.nextSibling;
        }
        return null;
    }

    /**
     * Returns the first node in the same preorder whose isValid() is true, or null.
     */
    public final Element findFirstUnloaded(Element node) {
        while (node != null) {
            if (node.isValid()) {
                return node;
            }
            Element result = findFirstUnloaded(node.firstChild);
            if (result != null) {
                return result;
            }
            node = node.nextSibling;
        }
        return null;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getTitle() {
        return this.title;
    }

    /**
     * Every indexed node is cast to TextNode and locked. The loop stops at the first index past
     * the end of nodeList or at the first exception, so later keys are skipped; Hashtable gives
     * keys in no set order.
     */
    public final void flushPending() {
        if (this.nodeList == null || this.nodeIndex == null || this.nodeList.size() == 0) {
            return;
        }
        Enumeration keys = this.nodeIndex.keys();
        while (keys.hasMoreElements()) {
            int index = ((Integer) keys.nextElement()).intValue();
            if (index >= this.nodeList.size()) {
                return;
            }
            try {
                Element node = (Element) this.nodeList.elementAt(index);
                if (node.getKind() == 246) {
                    ((TextNode) node).lock(true);
                } else {
                    ((TextNode) node).lock(true);
                }
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * Created lazily with room for one; clearUnusedMemory sets it back to null.
     */
    public final void addListener(PairItem l) {
        if (this.listeners == null) {
            this.listeners = new Vector(1);
        }
        this.listeners.addElement(l);
    }

    /**
     * Rebuilds nodeList from the restored tree and reselects the current node by position. Before
     * this runs, nodeList must be empty (serialize() clears it). currentIndex selects a node only
     * when it is a valid index into the rebuilt list; otherwise currentNode stays null.
     */
    private void restoreCurrent() {
        this.registerNode(this.rootNode);
        if (this.currentIndex >= 0 && this.currentIndex < this.nodeList.size()) {
            this.currentNode = (Element) this.nodeList.elementAt(this.currentIndex);
        }
    }

    /**
     * Sorts one node into the collections by its kind, then decides whether it joins nodeList,
     * then recurses into its children in sibling order. nodeList therefore ends up in document
     * preorder, the order currentIndex is counted in. Each cast below throws ClassCastException if
     * a node's class does not fit its kind.
     */
    private void registerNode(Element node) {
        if (node == null) {
            return;
        }
        // Kinds 503 and -503 go to imageList as GameRecord.
        if ((node.kind == -503) || (node.kind == 503)) {
            this.imageList.addItem((GameRecord) node);
        } else {
            // A kind -409 item is examined only while both searchKey and lastEntry are set. It
            // replaces lastEntry when its parent has kind 246 or -246 and the same text as
            // searchKey, and its own chars equal lastEntry's. Example: with searchKey text "abc"
            // and lastEntry chars "x", an item with chars "x" under a TextNode with text "abc"
            // becomes the new lastEntry.
            if ((node.kind == -409) && (this.searchKey != null) && (this.lastEntry != null) && (node.kind == -409)) {
                SegmentedItem text = (SegmentedItem) node;
                Element textNode = text.getParent();
                if (textNode != null && (textNode.kind == 246 || textNode.kind == -246)) {
                    TextNode parent = (TextNode) textNode;
                    TextNode search = (TextNode) this.searchKey;
                    if (parent != null && search != null && search.text5 != null) {
                        String searchText = new String(search.text5);
                        String lastText = new String(this.lastEntry.chars);
                        if (parent.text5 != null && text.chars != null) {
                            String parentText = new String(parent.text5);
                            String textText = new String(text.chars);
                            if (parentText.equals(searchText) && textText.equals(lastText)) {
                                this.lastEntry = text;
                            }
                        }
                    }
                }
            } else {
                // Kind 259 forms are collected in formElements so that later kind -665 inputs
                // attach to the most recently seen form.
                if (node.kind == 259) {
                    RequestForm form = (RequestForm) node;
                    this.formElements.addElement(form);
                } else {
                    if (node.kind == -665) {
                        ItemRecord inputElement = (ItemRecord) node;
						this.elementList.addItem(inputElement);
                        // An input met before any form is kept only in elementList.
                        if (this.formElements.size() > 0) {
                            RequestForm lastForm = (RequestForm) this.formElements.lastElement();
                            lastForm.addItem(inputElement);
                        }
                        // Inputs whose description is "image", in any case, also join imageList.
                        if (TextUtils.equalsIgnoreCase(inputElement.description, "image")) {
                            this.imageList.addItem(inputElement);
                        }
                    } else {
                        // These kind 132 blocks also decide, through visible, whether their valid
                        // children join nodeList below.
                        if (node.kind == 132) {
                            BlockElement formElement = (BlockElement) node;
                            this.forms.addElement(formElement);
                        } else {
                            if (node.kind == -512) {
                                SingleRecord anchor = (SingleRecord) node;
								this.linkList.addItem(anchor);
                            } else {
                                if (node.kind == -235) {
                                    KeyValueStore embedElement = (KeyValueStore) node;
									this.objectList.addItem(embedElement);
                                }
                            }
                        }
                    }
                }
            }
        }
        // A valid node joins nodeList and is enabled only if its parent is not a hidden kind 132
        // block and its style is not display:none. Valid nodes are assumed to have a parent. Other
        // nodes join only if they carry text or a key and are already enabled.
        if (node.isValid()) {
            Element parent = node.getParent();
            if ((parent.kind != 132 || ((BlockElement) parent).visible) && (node.style == null || (node.style != null && node.style.visibility != 1))) {
                node.setEnabled(true);
                this.nodeList.addElement(node);
            }
        } else {
            if ((node.text != null || node.key != null) && node.isEnabled()) {
                this.nodeList.addElement(node);
            }
        }
        Element child = node.firstChild;
        while (child != null) {
            this.registerNode(child);
            child = child.nextSibling;
        }
    }

    public final boolean isSerialized() {
        return this.serialized;
    }

    /**
     * Does nothing without a root or when already serialized. If writing throws, nothing has been
     * released and the document stays unserialized.
     */
    public final void serialize() {
        Element root = this.rootNode;
        if (root != null && !this.serialized) {
            try {
                long time = 0;
                if (Log.isEnabled()) {
                    time = System.currentTimeMillis();
                }
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(byteStream);
                // The same resetPool and clearPool pair surrounds read in deserialize.
                Element.resetPool();
                root.writeTo(dos);
                Element.clearPool();
                this.serializedData = byteStream.toByteArray();
                byteStream.close();
                dos.close();
                // The tree is released and the lists are emptied only after the bytes are
                // captured.
                this.releaseNodes(root);
                this.nodeList.removeAllElements();
                this.elementList.items.removeAllElements();
                this.formElements.removeAllElements();
                this.forms.removeAllElements();
                this.imageList.items.removeAllElements();
                this.linkList.items.removeAllElements();
                this.objectList.items.removeAllElements();
                // currentNode is dropped but currentIndex is kept for restoreCurrent.
                this.currentNode = null;
                this.rootNode = null;
                this.serialized = true;
                if (Log.isEnabled()) {
                    long now = System.currentTimeMillis();
                    this.log.debug("XHTMLDocument", "serialize", "serialize success. costTime=" + (now - time) + ", url=" + this.url);
                }
            } catch (Throwable error) {
                if (Log.isEnabled()) {
                    error.printStackTrace();
                }
            }
        }
    }

    /**
     * If reading throws, serialized stays true and serializedData is kept, so a later call can try
     * again.
     */
    public final void deserialize() {
        if (this.serializedData == null || !this.serialized) {
            return;
        }
        try {
            long time = 0;
            if (Log.isEnabled()) {
                time = System.currentTimeMillis();
            }
            ByteArrayInputStream byteStream = new ByteArrayInputStream(this.serializedData);
            DataInputStream dis = new DataInputStream(byteStream);
            // The root is always read into a base Element, whatever subclass wrote it.
            Element root = new Element();
            Element.resetPool();
            root.read(dis);
            Element.clearPool();
            this.setRootNode(root);
            byteStream.close();
            dis.close();
            this.serializedData = null;
            // Runs only after the new root is set, since registerNode walks from rootNode;
            // nodeList was emptied by serialize.
            this.restoreCurrent();
            this.serialized = false;
            if (Log.isEnabled()) {
                long now = System.currentTimeMillis();
                this.log.debug("XHTMLDocument", "deserialize", "deserialize success. costTime=" + (now - time) + ", url=" + this.url);
            }
        } catch (Throwable error) {
            if (Log.isEnabled()) {
                error.printStackTrace();
            }
        }
    }

    /**
     * The flag is set before any work, so even a failed attempt is not repeated. Layout boxes are
     * released and nulled, listeners dropped, and node tokens freed across the tree; the tree and
     * its lists stay.
     */
    public final void clearUnusedMemory() {
        if (this.memoryCleared) {
            return;
        }
        this.memoryCleared = true;
        try {
            if (this.rootBox != null) {
                this.rootBox.release();
                this.rootBox = null;
            }
            if (this.auxBox != null) {
                this.auxBox.release();
                this.auxBox = null;
            }
            if (this.listeners != null) {
                this.listeners.removeAllElements();
                this.listeners = null;
            }
            this.releaseNodeData(this.rootNode);
            if (Log.isEnabled()) {
                this.log.debug("XHTMLDocument", "clearUnusedMemory", "clear Unused Memory success. url=" + this.url);
            }
        } catch (Exception e) {
            if (Log.isEnabled()) {
                this.log.logException("XHTMLDocument", "clearUnusedMemory", "Exception: ", e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Preorder walk that empties and nulls each node's tokens. A null root does nothing, which
     * covers a serialized document whose rootNode is null.
     */
    private void releaseNodeData(Element node) {
        if (node == null) {
            return;
        }
        if (node.tokens != null) {
            node.tokens.removeAllElements();
            node.tokens = null;
        }
        Element child = node.firstChild;
        while (child != null) {
            this.releaseNodeData(child);
            child = child.nextSibling;
        }
    }

    /**
     * Returns alternateUrl whenever useAlternateUrl is set, even if alternateUrl is null.
     */
    public final String getEffectiveUrl() {
        String url;
        if (this.useAlternateUrl) {
            url = this.alternateUrl;
        } else {
            url = this.url;
        }
        return url;
    }
}
