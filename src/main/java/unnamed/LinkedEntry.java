package unnamed;

import java.util.Vector;

/**
 * One compound selector of a CSS rule, such as "p.note" or "#top", linked to the compound on its
 * left. combinator tells how that left compound relates: ' ' ancestor, '>' parent, '~' earlier
 * sibling.
 */
public final class LinkedEntry {
	public String tag = null;      // null matches any tag
	public String id = null;
	public Vector classes = null;
	/**
	 * The tail compound's combinator is never read, because matching stops when next is null.
	 */
	public char combinator = ' ';
	public LinkedEntry next = null;
}
