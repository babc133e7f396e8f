package unnamed;

import java.util.Vector;

/**
 * A parsed style sheet. CssParser adds each rule through a(); process() applies every rule whose
 * selector matches a node to that node's style. A selector's specificity is 1, plus 100 per id,
 * 10 per class and 1 per tag, so it stays below the 10000 of a style attribute.
 */
public final class LayoutBox {
	// the flag given to CssParser.parse, telling which sheet this is
	public byte a;
	// one RouteEntry per selector
	private Vector rules = new Vector();

	/**
	 * Adds one rule per selector of a group, all sharing decls. Selectors are split into
	 * compounds on blanks, '>' and '~'.
	 */
	public final void a(Vector selectors, PropertyList decls) {
		for (int i = 0; i < selectors.size(); i++) {
			String text = (String) selectors.elementAt(i);
			LinkedEntry chain = null;
			// Starts at 1, so "p" gives 2, ".a" gives 11 and "#x .a" gives 111.
			int specificity = 1;
			char combinator = ' ';
			StringBuffer buf = new StringBuffer();
			// Runs one position past the end with a blank, so the last compound is flushed.
			for (int j = 0; j <= text.length(); j++) {
				char c = j < text.length() ? text.charAt(j) : ' ';
				if (c == ' ' || c == '\t' || c == '\r' || c == '\n' || c == '>' || c == '~') {
					if (buf.length() > 0) {
						LinkedEntry entry = new LinkedEntry();
						specificity += parseCompound(buf.toString(), entry);
						entry.combinator = combinator;
						// The list is built right to left: the last compound becomes the head, and
						// it is matched against the node itself.
						entry.next = chain;
						chain = entry;
						buf.setLength(0);
						// Blanks around '>' or '~' leave the combinator alone; only a finished
						// compound resets it.
						combinator = ' ';
					}
					if (c == '>' || c == '~') {
						combinator = c;
					}
				} else {
					buf.append(c);
				}
			}
			// A selector made only of blanks or combinators adds no rule.
			if (chain != null) {
				this.rules.addElement(new RouteEntry(chain, decls, (short) specificity));
			}
		}
	}

	/**
	 * Fills entry from one compound such as "p.note#top" and returns its specificity.
	 */
	private static int parseCompound(String s, LinkedEntry entry) {
		int specificity = 0;
		int start = 0;
		char type = 't';
		for (int j = 0; j <= s.length(); j++) {
			// A trailing '.' flushes the last part.
			char c = j < s.length() ? s.charAt(j) : '.';
			if (c == '.' || c == '#') {
				String part = s.substring(start, j);
				if (type == 't') {
					// A '*' or an empty leading part matches any tag and adds nothing.
					if (part.length() > 0 && !part.equals("*")) {
						entry.tag = part.toLowerCase();
						specificity += 1;
					}
				} else if (type == '#') {
					// A second '#' replaces the id but still adds 100.
					entry.id = part;
					specificity += 100;
				} else {
					if (entry.classes == null) {
						entry.classes = new Vector(1);
					}
					entry.classes.addElement(part);
					specificity += 10;
				}
				type = c;
				start = j + 1;
			}
		}
		return specificity;
	}

	public final void process(Element node) {
		for (int i = 0; i < this.rules.size(); i++) {
			RouteEntry rule = (RouteEntry) this.rules.elementAt(i);
			if (matches(rule.track, node)) {
				// Only nodes that some rule matches get a style.
				if (node.style == null) {
					node.style = new StyleRule();
				}
				// Every matching rule is applied, in the order the rules were added.
				node.style.applyRule(rule);
			}
		}
	}

	private static boolean matches(LinkedEntry entry, Element node) {
		if (entry.tag != null && !entry.tag.equals(node.getKindName())) {
			return false;
		}
		if (entry.id != null && !entry.id.equals(node.key)) {
			return false;
		}
		if (entry.classes != null) {
			for (int i = 0; i < entry.classes.size(); i++) {
				// Every class in the compound must be on the node.
				if (node.tokens == null || !node.tokens.contains(entry.classes.elementAt(i))) {
					return false;
				}
			}
		}
		if (entry.next == null) {
			return true;
		}
		switch (entry.combinator) {
		case '>':
			// '>' checks the parent only.
			return node.parent != null && matches(entry.next, node.parent);
		case '~':
			if (node.parent != null) {
				// '~' tries each earlier sibling and stops at the node itself.
				for (Element sibling = node.parent.firstChild; sibling != null && sibling != node; sibling = sibling.nextSibling) {
					if (matches(entry.next, sibling)) {
						return true;
					}
				}
			}
			return false;
		default:
			// A blank tries every ancestor up to the root.
			for (Element ancestor = node.parent; ancestor != null; ancestor = ancestor.parent) {
				if (matches(entry.next, ancestor)) {
					return true;
				}
			}
			return false;
		}
	}

	public final void release() {
		this.rules.removeAllElements();
	}
}
