package unnamed;

/**
 * A bucket entry of LruHashtable.
 */
final class HashEntry {
	int hash;
	Object key;
	Object value;
	int accessTime;
	int hitCount;
	/**
	 * Links entries that share a bucket.
	 */
	HashEntry next;
}
