package unnamed;

import java.util.Hashtable;

/**
 * Memory cache implementation using integer keys.
 */
final class ItemCache extends CacheDriver {

    /** Monotonically incrementing key counter */
    private int nextId;

    /** Hashtable mapping integer keys -> Persistable objects */
    private Hashtable items;

    /**
     * available counts down from capacity as items are stored and goes back up as they are
     * evicted.
     */
    ItemCache(int capacity) {
        nextId = 0;
        this.maxSize = capacity;
        this.available = capacity;
        this.items = new Hashtable();
    }

    /** assign a new integer key and store the item */
    protected final int sizeOf(Persistable item) {
        // Keys are never reused; after about 2^31 stores nextId wraps around to negative values.
        Integer key = new Integer(nextId++);
        items.put(key, item);
        available -= item.sizeInBytes();
        return key.intValue();
    }

    /** remove from hashtable */
    protected final void evict(ListNode node) {
        // The node's hits field holds the integer key, and its start field holds the byte size
        // that was credited back here.
        items.remove(new Integer(node.hits));
        available += node.start;
    }

    /** lookup by integer key */
    protected final Persistable toCacheable(ListNode node) {
        return (Persistable) items.get(new Integer(node.hits));
    }

    /** clear Hashtable and reset */
    protected final void clear() {
        // Dropping head.next detaches the whole list, so no evict calls run and available is reset
        // directly.
        head.next = null;
        items.clear();
        available = maxSize;
        System.gc();
    }
}
