/*
 * Walks a hash table's bucket array from the last slot down, following each bucket's chain through
 * next, and yields either keys or values. hasMoreElements moves to the next non-empty bucket and
 * caches its head in nextEntry; nextElement returns that entry and steps along its chain.
 */
package unnamed;

import java.util.Enumeration;
import java.util.NoSuchElementException;

final class HashtableEnumerator implements Enumeration {

	private HashEntry[] table;
	private int index;
	private HashEntry nextEntry;
	private boolean returnKeys;

	public final boolean hasMoreElements() {
		if (nextEntry != null)
			return true;

		while (index-- > 0) {
			if ((nextEntry = table[index]) != null)
				return true;
		}
		return false;
	}

	public final Object nextElement() {

		if (nextEntry == null) {
			while ((index-- > 0) && ((nextEntry = table[index]) == null)) ;
		}

		if (nextEntry != null) {
			HashEntry result = nextEntry;

			nextEntry = result.next;

			// return either key or value
			return returnKeys ? result.key : result.value;

		} else
			throw new NoSuchElementException("HashtableEnumerator");
	}

	HashtableEnumerator(LruHashtable owner, HashEntry[] table, boolean keys) {
		this.table = table;
		returnKeys = keys;
		index = table.length;
	}

}
