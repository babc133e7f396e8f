package unnamed;

/**
 * A cache entry in a CacheDriver's list. start is the item's byte size, end its priority, hits
 * the driver's key for it (-1 when not stored) and size its reference count.
 */
final class ListNode {
	ListNode next;
	CacheDriver owner;
	Class type;
	Object value;
	int start;
	int end;
	int hits;
	int size;
	long lastUsed;
	/**
	 * Starts at Long.MAX_VALUE, later than any real time.
	 */
	long expiry = Long.MAX_VALUE;
}
