/*
 * Builds small node trees by hand and checks two things. First, that XHTMLDocument's serialize and
 * deserialize give back a tree that dumps the same way. Second, that sheets parsed by CssParser
 * colour nodes by class, descendant, id and inline-style rules. add and text set a node's kind and
 * hang it under a parent. dump prints a tree as indented text, using reflection, so two dumps can
 * be compared string to string. parseSheet catches the LayoutBox that the parser hands to its
 * listener, and apply runs that box over a node and everything below it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;

public class DocumentTest {

	/**
	 * The kind is set before the child is attached, and a null parent leaves the node as a root.
	 * The child comes back with its own type, so callers can set subclass fields on it directly.
	 */
	private static <T extends Element> T add(Element parent, T child, int kind) {
		child.setKind((short) kind);
		if (parent != null) {
			parent.addChild(child);
		}
		return child;
	}

	/**
	 * A leaf of kind -409 whose characters are kept in chars; dump prints them as a String.
	 */
	private static SegmentedItem text(Element parent, String s) {
		SegmentedItem t = add(parent, new SegmentedItem(), -409);
		t.chars = s.toCharArray();
		return t;
	}

	/** Class, kind, key, text, style colour and the subclass's own plain fields, for each node. */
	private static void dump(Element node, StringBuilder out, String indent) throws Exception {
		out.append(indent).append(node.getClass().getSimpleName()).append(' ').append(node.getKind())
				.append(" key=").append(node.key).append(" text=").append(node.text)
				.append(" color=").append(node.style == null ? "none" : Integer.toHexString(node.style.color));
		// Walks from the runtime class up to Element but not into it, so each subclass level adds
		// its own declared fields once. Element's fields appear only through the key, text and
		// colour printed above.
		for (Class<?> c = node.getClass(); c != Element.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				Class<?> t = f.getType();
				// Static fields and reference fields other than String and char[] are skipped.
				// This keeps links to other nodes and style objects out of the line; the children
				// are walked separately below.
				if (Modifier.isStatic(f.getModifiers()) || !(t.isPrimitive() || t == String.class || t == char[].class)) {
					continue;
				}
				f.setAccessible(true);
				Object v = f.get(node);
				// A char[] would print as an array reference, so it is turned into a String and
				// its contents are compared.
				out.append(' ').append(f.getName()).append('=').append(v instanceof char[] ? new String((char[]) v) : v);
			}
		}
		out.append('\n');
		// Each child is printed two spaces deeper than its parent, so the indentation records the
		// tree's shape and a moved node changes the dump.
		for (Element child = node.firstChild; child != null; child = child.nextSibling) {
			dump(child, out, indent + "  ");
		}
	}

	private static String dump(Element root) throws Exception {
		StringBuilder out = new StringBuilder();
		dump(root, out, "");
		return out.toString();
	}

	@Test
	public void serializedPageReadsBackAsTheSameTree() throws Exception {
		XHTMLDocument doc = new XHTMLDocument();
		Element root = add(null, new Element(), 474);
		NamedStringPair body = add(root, new NamedStringPair(), 374);
		body.label = "#000000";
		// One StyleRule object is given to both p and link; the assertSame after the round trip
		// checks that both still share one object.
		StyleRule shared = new StyleRule(new PropertyList("color:#ff0000"), (short) 10000);
		Element p = add(body, new Element(), 506);
		p.style = shared;
		text(p, "Hello");
		TextNode link = add(body, new TextNode(), 246);
		link.text5 = "http://example.com/next".toCharArray();
		link.style = shared;
		text(link, "next");
		RequestForm form = add(body, new RequestForm(), 259);
		form.action = "/go";
		form.method = "post";
		ItemRecord input = add(form, new ItemRecord(), -665);
		input.text = "q";
		input.description = "text";
		input.label = "hi";
		ElementNode select = add(form, new ElementNode(), 111);
		select.text = "s";
		select.depth = 1;
		SettingsRecord one = add(select, new SettingsRecord(), -356);
		one.value = "1";
		text(one, "one");
		SettingsRecord two = add(select, new SettingsRecord(), -356);
		two.value = "2";
		two.selected = true;
		text(two, "two");
		GameRecord img = add(body, new GameRecord(), 503);
		img.summary = "logo.png";
		doc.setRootNode(root);
		doc.currentIndex = 0;
		// The dump is taken now because serialize drops the root: getRootNode returns null until
		// deserialize runs.
		String before = dump(root);

		doc.serialize();
		assertTrue(doc.isSerialized());
		assertNull(doc.getRootNode());
		doc.deserialize();

		Element back = doc.getRootNode();
		assertEquals(before, dump(back));
		// The second node using a pooled style gets that style back, not none.
		Element backP = back.firstChild.firstChild;
		assertSame(backP.style, backP.nextSibling.style);
		// Focus order is rebuilt and the current node found again by its index.
		assertEquals(246, doc.currentNode.getKind());
		assertEquals(1, doc.formElements.size());
	}

	/**
	 * The parser reports its sheet through the listener, so a one-element array carries it out of
	 * the anonymous class. The result is null if the listener is never called.
	 */
	private static LayoutBox parseSheet(String css) {
		final LayoutBox[] sheet = new LayoutBox[1];
		new CssParser(new MessageListener() {
			public void onMessage(LayoutBox box) {
				sheet[0] = box;
			}
		}).parse(css.toCharArray(), (byte) 0);
		return sheet[0];
	}

	/**
	 * Each node is processed, then its children, then its next sibling, so every node in the
	 * subtree is visited once, parents before descendants.
	 */
	private static void apply(LayoutBox sheet, Element node) {
		for (; node != null; node = node.nextSibling) {
			sheet.process(node);
			apply(sheet, node.firstChild);
		}
	}

	@Test
	public void classAndDescendantRulesColourTheMatchingNodes() {
		// The leading comment and the trailing semicolon check that the parser skips both before
		// and after the rules.
		LayoutBox sheet = parseSheet("/* page */ .note { color: red } p b { color: #00f; }");
		Element body = add(null, new Element(), 374);
		Element note = add(body, new Element(), 506);
		// parseText gives note the value that the .note rule matches. bold sits under note and
		// takes the descendant rule; loose has bold's kind but not its parent and stays unstyled.
		note.parseText("note");
		Element bold = add(note, new Element(), 261);
		Element plain = add(body, new Element(), 506);
		Element loose = add(body, new Element(), 261);

		apply(sheet, body);

		assertEquals(0xFF0000, note.style.color);
		assertEquals(0x0000FF, bold.style.color);
		assertNull(plain.style);
		assertNull(loose.style);
	}

	@Test
	public void idRuleBeatsLaterClassRuleAndStyleAttributeBeatsBoth() {
		// top matches both rules. Red shows the id rule wins even though the class rule comes
		// later. inline carries its own style and keeps green. other matches only the class rule.
		LayoutBox sheet = parseSheet("#top { color: red } p.note { color: blue }");
		Element body = add(null, new Element(), 374);
		Element top = add(body, new Element(), 506);
		top.key = "top";
		top.parseText("note");
		Element inline = add(body, new Element(), 506);
		inline.key = "top";
		inline.style = new StyleRule(new PropertyList("color:#00ff00"), (short) 10000);
		Element other = add(body, new Element(), 506);
		other.parseText("note");

		apply(sheet, body);

		assertEquals(0xFF0000, top.style.color);
		assertEquals(0x00FF00, inline.style.color);
		assertEquals(0x0000FF, other.style.color);
	}

	@Test
	public void pageWithoutFocusReadsBackAndCanBePackedAgain() {
		XHTMLDocument doc = new XHTMLDocument();
		Element root = add(null, new Element(), 474);
		text(add(root, new Element(), 506), "Hello");
		doc.setRootNode(root);

		doc.serialize();
		doc.deserialize();
		assertFalse(doc.isSerialized());
		assertEquals(506, doc.getRootNode().firstChild.getKind());
		// A second serialize on a tree that was read back must succeed too, so the data read back
		// is complete enough to be packed again.
		doc.serialize();
		assertTrue(doc.isSerialized());
	}

	@Test
	public void pageThatCannotBePackedKeepsItsWholeTree() throws Exception {
		XHTMLDocument doc = new XHTMLDocument();
		Element root = add(null, new Element(), 474);
		Element p = add(root, new Element(), 506);
		text(p, "Hello");
		// Longer than writeUTF takes, so packing fails after p has been written.
		add(root, new Element(), 506).text = new String(new char[70000]).replace('\0', 'x');
		doc.setRootNode(root);
		String before = dump(root);

		doc.serialize();
		assertFalse(doc.isSerialized());
		// After the failed attempt, the same root object stays in place and dumps unchanged. p's
		// text child still points back to p, so the partial write left the parent links alone.
		assertSame(root, doc.getRootNode());
		assertEquals(before, dump(root));
		assertSame(p, p.firstChild.parent);
	}

	@Test
	public void rgbColourWithSpacesAndStyleWithAnEmptyPartAreRead() {
		LayoutBox sheet = parseSheet("p { color: rgb(255, 0, 0) }");
		Element p = add(null, new Element(), 506);
		apply(sheet, p);
		assertEquals(0xFF0000, p.style.color);
		// The empty part between the two semicolons is dropped, and toString ends each declaration
		// with a semicolon.
		assertEquals("color:red;font-weight:bold;", new PropertyList("color:red;;font-weight:bold").toString());
	}
}
