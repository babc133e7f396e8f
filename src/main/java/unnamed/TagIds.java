package unnamed;

import java.util.Hashtable;

/**
 * One vocabulary for the tag, attribute, CSS property, CSS value and input-type names that the
 * parsers, StyleRule and BrowserGraphics switch on. A name in the table gives its id; any other
 * name gives its sdbm hash, which is how StyleRule's colour names are matched. Names arrive
 * lower-cased. Only ids some switch uses are listed; a name is left out where the code gives no
 * hint of it, so that tag or attribute is handled as unknown.
 */
public final class TagIds {

	// name, id pairs. HTML tags are positive kinds, WML tags the same ids negated.
	private static final String[] NAMES = {
		// document
		"html", "head", "body", "title", "meta", "base", "link", "style",
		// flow and text
		"br", "p", "li", "ol", "div", "hr", "h1", "h2", "h3", "h4", "h5", "h6",
		"small", "b", "big", "i", "em", "u",
		// forms
		"form", "input", "button", "select", "option", "optgroup", "textarea", "label",
		// links and media
		"a", "img", "area", "map", "param",
		// WML
		"wml", "card", "do", "go", "postfield", "setvar", "onevent", "timer", "anchor",
		// attributes
		"id", "class", "name", "value", "type", "href", "src", "alt", "content", "http-equiv",
		"multiple", "checked", "selected", "bgcolor", "background", "color", "method", "action",
		"enctype", "rows", "cols", "maxlength", "size", "width", "height", "for", "media", "rel",
		"coords", "shape", "valuetype", "target", "align", "start", "format", "onpick",
		"sendreferer", "emptyok", "tabindex", "accesskey", "localsrc", "onenterforward",
		"onenterbackward", "ontimer",
		// CSS properties
		"font-weight", "font-size", "font-style", "background-color", "text-decoration",
		"display",
		// CSS values
		"medium", "smaller", "larger", "x-small", "xx-small", "large", "x-large", "xx-large",
		"bold", "bolder", "normal", "lighter", "italic", "oblique", "none", "underline",
		"left", "center", "right", "top", "bottom", "repeat", "no-repeat", "repeat-x",
		"repeat-y", "scroll", "fixed",
		// input types
		"submit", "reset", "checkbox", "radio", "image", "filesubmit", "mttsearch", "mtturl"
	};

	/**
	 * IDS[i] is the id of NAMES[i]. Both arrays must keep the same length and order, or init
	 * throws or pairs names wrongly.
	 */
	private static final short[] IDS = {
		474, 224, 374, 215, 74, 199, 149, 270,
		67, 506, 282, 242, 127, 207, 217, 222, 237, 187, 192, 138,
		220, 261, 266, 596, 367, 456,
		259, 665, 71, 111, 356, 343, 438, 425,
		246, 503, 284, 313, 505,
		493, 39, 202, 492, 504, 376, 512, 235, 591,
		417, 295, 309, 430, 274, 739, 93, 223, 32, 690,
		133, 72, 118, 307, 120, 315, 331, 431,
		332, 609, 364, 724, 54, 421, 610, 88, 240, 323,
		351, 185, 434, 444, 475, 50, 49, 496,
		56, 166, 818, 437, 606, 194,
		195, 357,
		76, 84, 85, 141, 440,
		452,
		46, 147, 186, 393, 487, 175, 273, 297,
		154, 171, 406, 467, 442, 581, 234, 384,
		51, 146, 369, 398, 480, 219, 291, 453,
		593, 311, 365,
		321, 275, 368, 515, 495, 160, 226, 459
	};

	private static Hashtable ids;

	private static Hashtable names;

	/**
	 * Filled by the first idOf or nameOf call.
	 */
	private static void init() {
		ids = new Hashtable(NAMES.length * 2);
		names = new Hashtable(NAMES.length * 2);
		for (int i = 0; i < NAMES.length; i++) {
			Integer id = new Integer(IDS[i]);
			ids.put(NAMES[i], id);
			// A duplicated name keeps the id listed last, and a duplicated id keeps the name
			// listed last.
			names.put(id, NAMES[i]);
		}
	}

	/**
	 * The same as idOf.
	 */
	public static int lookup(String name) {
		return idOf(name);
	}

	public static int idOf(String name) {
		if (ids == null) {
			init();
		}
		// An exact, case-sensitive match.
		Integer id = (Integer) ids.get(name);
		if (id != null) {
			return id.intValue();
		}
		// sdbm: h = c + (h << 6) + (h << 16) - h
		int h = 0;
		for (int i = 0; i < name.length(); i++) {
			// Int arithmetic wraps at 32 bits. "ab" gives 97, then 98 + 6208 + 6356992 - 97 =
			// 6363201.
			h = name.charAt(i) + (h << 6) + (h << 16) - h;
		}
		// Hashes are never entered in names, so nameOf gives "" for them.
		return h;
	}

	/**
	 * Returns "" for an id that has no name.
	 */
	public static String nameOf(int id) {
		if (names == null) {
			init();
		}
		String name = (String) names.get(new Integer(id));
		return name == null ? "" : name;
	}
}
