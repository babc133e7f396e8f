package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Keeps cached items by key in a primary cache that spills over into a
 * secondary cache.
 */
public class CacheManager {

    private Log log;
    private CacheDriver primaryCache;
    private CacheDriver secondaryCache;
    /**
     * Maps each key to its ListNode in whichever cache holds it. ensureCapacity removes the keys
     * of dropped items and keeps the same node when an item moves, so entries stay valid.
     */
    private Hashtable items;

    private static CacheManager instance;

    private CacheManager(int primaryCacheSize, boolean isNullCache) {
        log = Log.getInstance((byte) 0);
        items = new Hashtable();
        primaryCache = new ItemCache(primaryCacheSize);

        if (isNullCache) {
            secondaryCache = new NullProcessor();
        } else {
            secondaryCache = new RmsCacheDriver();
        }
        // ensureCapacity moves items pushed out of a cache into that cache's parent, so items
        // leaving the primary cache go to the secondary one.
        primaryCache.parent = secondaryCache;
    }

    public static CacheManager getInstance(int primaryCacheSize, boolean isNullCache) {
        // Only the first call's arguments take effect; later calls return the existing instance
        // unchanged.
        if (instance == null) {
            instance = new CacheManager(primaryCacheSize, isNullCache);
        }

        return instance;
    }

    /** The instance made by getInstance(int,boolean), or null. */
    public static CacheManager getInstance() {
        return instance;
    }

    /**
     * Adds an item to the cache, replacing an item with the same key. Items
     * with a priority of 3 or more are put into the primary cache when it has
     * room, others go to the secondary cache.
     *
     * @param uri the key of the item.
     * @param sp the object to store.
     * @param weight the priority of the item.
     * @param size the reference count of the item.
     * @return true if the item was added.
     */
    public final synchronized boolean addItem(Object uri, Persistable sp, int weight, int size) {

        if (Log.isEnabled()) {
            log.debug(
                "CacheManager", "addItem",
                "addItem, key = " + uri
                + ", safeSize = " + sp.sizeInBytes()
                + ", priority = " + weight);
        }

        boolean result = false;

        // A replaced item keeps the old item's reference count, not the size argument. The key is
        // removed first, so the recursive call takes the insert path below.
        if (items.containsKey(uri)) {
            ListNode node = (ListNode)items.get(uri);
            CacheDriver owner = node.owner;
            owner.removeItem(node);
            items.remove(uri);

            return addItem(uri, sp, weight, node.size);
        }

        // If the primary cache cannot make room, a high-priority item still falls back to the
        // secondary cache.
        if (weight >= 3
            && ensureCapacity(primaryCache, sp.sizeInBytes(), weight)) {

            putItem(primaryCache, uri, sp, weight, size);
            result = true;
        } else if (ensureCapacity(secondaryCache, sp.sizeInBytes(), weight)) {

            putItem(secondaryCache, uri, sp, weight, size);
            result = true;
        }

        if (!result && Log.isEnabled()) {
            log.info("CacheManager", "addItem","add fail");
        }

        return result;
    }

    /**
     * expireTime is compared with System.currentTimeMillis() in getItem. An unknown key returns
     * false and nothing is stored.
     */
    public final synchronized boolean setExpireTime(Object uri, long expireTime) {
        if (items.containsKey(uri)) {
            ListNode node = (ListNode)items.get(uri);
            node.expiry = expireTime;

            return true;
        }

        return false;
    }

    private void putItem(CacheDriver cache, Object uri, Persistable sp, int weight, int size) {
        ListNode node = cache.addItem(sp, uri, weight);
        // The reference count lives on the node, so releaseItem can drop the item when the count
        // reaches zero.
        node.size = size;
        items.put(uri, node);
    }

    /**
     * Adds a reference to the item with the given key.
     */
    public final void addReference(String uri) {
        ListNode node = (ListNode)items.get(uri);
        // Unknown keys are ignored.
        if (node != null) node.size++;
    }

    static long timeDiff(ListNode node1, ListNode node2) {
        // Compares nodes by their end field first and lastUsed second. ensureCapacity also passes
        // start and end as size and priority when it moves a node.
        return weightedDiff(node1.end, node1.lastUsed, node2.end, node2.lastUsed);
    }

    static long weightedDiff(int s1, long t1, int s2, long t2) {
        // One unit of difference in s outweighs 300000 of t: s1=2, s2=1, t1-t2=-100000 gives
        // 200000, which is positive. The product is computed in int, so |s1 - s2| must stay at or
        // below 7158.
        return (t1 - t2) + (s1 - s2) * 300000;
    }

    public final Class getItemClass(Object uri) {
        ListNode node = (ListNode)items.get(uri);

        if (node == null) {
            return null;
        }

        return node.type;
    }

    public final boolean containsItem(Object uri) {
        ListNode node = (ListNode)items.get(uri);

        // Expired items still count as present here; only getItem checks expiry.
        if (node != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Get the item from the cache. An expired item is released and not
     * returned unless the expiry is ignored.
     *
     * @param uri the key of the item to find.
     * @param ingnoreExpire true to return the item even if it has expired.
     * @return the item, or null if it is missing or expired.
     */
    public final synchronized Persistable getItem(Object uri, boolean ingnoreExpire) {
        if (items.containsKey(uri)) {
            ListNode node = (ListNode)items.get(uri);

            // An item is still returned when its expiry equals the current time.
            if (ingnoreExpire || node.expiry >= System.currentTimeMillis()) {
                Persistable item = node.owner.getItem(node);
                node.owner.unlinkItem(node);

                return item;
            } else {
                // This drops only one reference. Null is returned even if other references keep
                // the item cached.
                releaseItem(uri);     //remove expired data
            }
        } else {
            if (Log.isEnabled()) {
                log.info("CacheManager", "getItem", "Item key = " + uri + " not be found.");
            }
        }

        return null;
    }

    /**
     * Release a reference to the item. The item is removed from the cache
     * when no references are left.
     *
     * @see #addReference
     */
    private synchronized void releaseItem(Object uri) {
        ListNode node = (ListNode)items.get(uri);

        if (node != null) {
            node.size--;

            // A count already at zero or below also removes the item.
            if (node.size <= 0) {
                items.remove(uri);
                node.owner.removeItem(node);
            }
        }
    }

    /**
     * Release all items in a group.
     *
     * @param names the Vector of names of items to release.
     */
    public final void releaseItems(Vector names) {

        for (int i = 0; i < names.size(); i++) {
            releaseItem(names.elementAt(i));
        }
    }

    /**
     * Makes room for an item of the given size and priority in the given
     * cache. Items pushed out are moved to the parent cache when it has room,
     * otherwise they are dropped.
     *
     * @param cache the cache to make room in.
     * @param nNeeded the size needed.
     * @param weight the priority of the new item.
     * @return true if the room was made.
     */
    private boolean ensureCapacity(CacheDriver cache, int nNeeded, int weight) {

        boolean result = false;

        // findItem returns the head when nothing must be evicted, null when room cannot be made,
        // and otherwise the last node to evict. That node must be reachable from the head.
        ListNode node = cache.findItem(nNeeded, weight);

        // We get the head if we can meet the requirement without
        // expiring anything in the cache itself.  Likewise, if we
        // can't make room, we get null.
        if (node == cache.head) {
            result = true;
        } else if (node != null) {

            if (Log.isEnabled()) {
                log.info("CacheManager", "ensureCapacity", "Need remove someone unlucky enough.");
            }

            CacheDriver backup = cache.parent;

            ListNode ptr = cache.head;
            ListNode end = null;

            // Detach the nodes after the head up to the found one,
            // collecting them in reverse order.
            do {
                // Reversing puts the found node first, so evicted items are handled from it back
                // toward the head.
                ListNode next = ptr.next;
                ptr.next = ptr.next.next;
                next.next = end;
                end = next;
            } while (end != node);

            ptr = end;

            while (end != null) {

                Persistable item = cache.getItem(end);

                cache.removeItem(end);

                // Moving an item may push items out of the parent in turn. When the parent is null
                // or has no room, the item is dropped.
                if (backup != null
                    && ensureCapacity(backup, end.start, end.end)) {

                    if (Log.isEnabled()) {
                        log.info("CacheManager", "ensureCapacity",
                                 "Move " + item + " to backup cache database.");
                    }

                    // Advance before addExistingItem, which reuses the node and may change its
                    // next link.
                    end = end.next;
                    backup.addExistingItem(item, ptr);
                    ptr = end;
                } else {

                    if (Log.isEnabled()) {
                        log.info("CacheManager", "ensureCapacity",
                                 "send " + item + " to heaven.");
                    }

                    // A moved node keeps its map entry, so only dropped items lose their key here.
                    items.remove(ptr.value);
                    end = end.next;
                    ptr = end;
                }
            }

            // Room is reported even when evicted items were dropped rather than moved.
            result = true;

        }

        if (Log.isEnabled()) {
            log.info("CacheManager", "ensureCapacity",
                     "result=" + result + ", " + "need size=" + nNeeded);
        }

        return result;
    }

    public final synchronized void clear() {
        // The map and both caches are cleared together, so no key is left without its node.
        items.clear();
        primaryCache.clear();
        secondaryCache.clear();
        if (Log.isEnabled()) {
            log.info("CacheManager", "clearCache", "clear all cacheItem success.");
        }
    }

    public final void close() {
        clear();
    }

    /**
     * Leaves every field null and does not set the instance that getInstance() returns.
     */
    public CacheManager() {}
}
