package unnamed;

/**
 * One task of a page engine's task loop: kind says what to do (1 meta refresh, 2 WML card timer,
 * 3 a part of the page, 4 an image, 5 the linked style sheet), first and second are the objects it works on.
 */
final class BbPair {
	final int kind;
	/**
	 * Tasks whose page or request is no longer current are skipped.
	 */
	final Object first;
	/**
	 * Null for kinds 4 and 5 when the load failed.
	 */
	final Object second;

	BbPair(int kind, Object first, Object second) {
		this.kind = kind;
		this.first = first;
		this.second = second;
	}
}
