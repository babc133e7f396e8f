/*
 * Turns a stream of markup chunks into a tree of typed nodes for the browser view given to the
 * constructor. write runs a character state machine whose position lives in fields (depth, state,
 * the text and tag buffers, the attribute map), so a tag, value or comment split between two calls
 * resumes where it stopped, and tagBuffer carries short undecided fragments into the next call.
 * Text runs go to handleText after entity decoding, and each completed tag goes to emitTag.
 * emitTag builds a node for the tag id, attaches it to the node on top of nodeStack and pushes it,
 * or pops the stack for a closing tag. Some nodes are also registered in the page lists held by
 * the callback.
 */
package unnamed;

import com.TextUtils;

public final class HtmlParser2 extends MarkupParser {

	public HtmlParser2(BrowserView browser) {
		// emitTag reads the page, its title node and the filter from this view, and registers
		// scripts and list entries with it.
		this.callback = browser;
	}

	/**
	 * Parses the next chunk of markup. Text left over from the
	 * previous chunk is prepended.
	 *
	 * @param y next chunk of input.
	 * @param i load state; 3 and 4 clear the node stack when done.
	 */
	public final void write(String y, int i) {
		// A fragment saved at the end of the previous chunk, such as "-" or "--" inside a comment,
		// is joined to this chunk so a sequence like "-->" split across calls is seen whole; the
		// buffer is replaced so the fragment is used only once.
		if (tagBuffer.length() != 0) {
			y = tagBuffer.toString() + y;
			tagBuffer = new StringBuffer();
		}

		// A null chunk with nothing carried over does nothing; this return comes before the try,
		// so the flags and the node stack are left as they are.
		if (y == null) {
			return;
		}

		char s[] = y.toCharArray();

		// cancelled is set for the length of a write and cleared in the finally block and by a
		// closing 493 tag, so finding it still set means this write overlaps another or follows
		// one that did not reset it; running then makes the tag-completion step clear the stack
		// and return at the next finished tag.
		if (cancelled) {
			running = true;
		}

		try {
			cancelled = true;

			// The index sometimes steps back so the same character is read again in the new state,
			// or jumps ahead past characters already matched; depth persists across calls, so each
			// chunk continues the previous one's state.
			for (int m = 0; m < s.length; m++) {

				switch(depth) {

				case 0:  // text

					switch(s[m]) {

					// Text before '<' is flushed as one decoded run, so handleText gets one call
					// per run between tags; a run that reaches the end of the chunk stays in
					// textBuffer until a later '<'.
					case '<':
						depth = 1;
						if (textBuffer.length() > 0) {
							handleText(TextUtils.decodeEntities(textBuffer.toString()));
							textBuffer.setLength(0);
						}
						break;

					default:
						textBuffer.append(s[m]);
						break;

					}

					break;

				case 1:  // tag start

					// A name-start character (an ASCII letter, ':', '_' or one of the listed code
					// point ranges) begins the tag name; the step back lets state 2 append this
					// same character.
					if ((s[m] >= 'a' && s[m] <= 'z')
							|| (s[m] >= 'A' && s[m] <= 'Z')
							|| s[m] == ':'
							|| s[m] == '_'
							|| (s[m] >= 0xC0 && s[m] <= 0xD6)
							|| (s[m] >= 0xD8 && s[m] <= 0xF6)
							|| (s[m] >= 0xF8 && s[m] <= 0xFF)
							|| (s[m] >= 0x370 && s[m] <= 0x37D)
							|| (s[m] >= 0x37F && s[m] <= 0x1FFF)
							|| (s[m] >= 0x200C && s[m] <= 0x200D)
							|| (s[m] >= 0x2070 && s[m] <= 0x218F)
							|| (s[m] >= 0x2C00 && s[m] <= 0x2FEF)
							|| (s[m] >= 0x3001 && s[m] <= 0xD7FF)
							|| (s[m] >= 0xF900 && s[m] <= 0xFDCF)
							|| (s[m] >= 0xFDF0 && s[m] <= 0xFFFD)) {
						depth = 2;
						--m;
						break;
					}

					// A '/' right after '<' only marks the tag as closing and keeps state 1;
					// characters that match no branch, such as blanks, are dropped here, so "<
					// /p>" still reads as a closing p.
					if (s[m] == '/') {
						state = 2;  // mark end tag
						break;
					}

					if (s[m] == '?') {
						depth = 8;
						break;
					}

					if (s[m] == '!') {
						depth = 9;
						break;
					}

					// '<>' reaches tag completion without a name being read; the step back makes
					// state 7 run on this '>' instead of on the character after it.
					if (s[m] == '>') {
						depth = 7;
						--m;
					}

					break;

				case 2:  // tag

					switch(s[m]) {

					// A blank ends the name, and the lower-cased characters collected so far
					// become tagName before attributes are read.
					case ' ':
					case '\t':
					case '\r':
					case '\n':
						depth = 3;
						tagName = textBuffer.toString();
						textBuffer.setLength(0);
						break;

					// The step back makes state 7 consume this '>' itself; without it state 7
					// would run on, and swallow, the first character after the tag.
					case '>':
						depth = 7;
						tagName = textBuffer.toString();
						textBuffer.setLength(0);
						--m;

						// Inside a comment a tag written as <mtt--> leaves the hyphens in its
						// name; they are cut off, and skipText tells state 10 that the comment
						// ends with this tag.
						if (inScript && tagName.endsWith("--")) {
							tagName = tagName.substring(0, tagName.length() - 2);
							skipText = true;
						}

						break;

					case '/':
						// The '/' is not added to the name; checkCommentEnd decides what it means.
						checkCommentEnd(s, m);
						break;

					default:
						textBuffer.append(Character.toLowerCase(s[m]));  // preserve case or not?
						break;

					}

					break;

				case 3:  // attribute start

					// Same name-start test as state 1; the step back lets state 4 collect the
					// first character of the attribute name.
					if ((s[m] >= 'a' && s[m] <= 'z')
							|| (s[m] >= 'A' && s[m] <= 'Z')
							|| s[m] == ':'
							|| s[m] == '_'
							|| (s[m] >= 0xC0 && s[m] <= 0xD6)
							|| (s[m] >= 0xD8 && s[m] <= 0xF6)
							|| (s[m] >= 0xF8 && s[m] <= 0xFF)
							|| (s[m] >= 0x370 && s[m] <= 0x37D)
							|| (s[m] >= 0x37F && s[m] <= 0x1FFF)
							|| (s[m] >= 0x200C && s[m] <= 0x200D)
							|| (s[m] >= 0x2070 && s[m] <= 0x218F)
							|| (s[m] >= 0x2C00 && s[m] <= 0x2FEF)
							|| (s[m] >= 0x3001 && s[m] <= 0xD7FF)
							|| (s[m] >= 0xF900 && s[m] <= 0xFDCF)
							|| (s[m] >= 0xFDF0 && s[m] <= 0xFFFD)) {
						depth = 4;
						--m;
						break;
					}

					if (s[m] == '/') {
						checkCommentEnd(s, m);
						break;
					}

					if (s[m] == '>') {
						depth = 7;
						--m;

						// After the step back, s[m] and s[m - 1] are the two characters before
						// '>', so this spots a comment-embedded tag ending in "-->"; for example
						// in "<mtt a -->" the hyphens were skipped here and skipText is set.
						if (inScript && m > 0 && s[m] == '-' &&
								s[m - 1] == '-') {
							skipText = true;
						}

						break;
					}

					// Any other character, blanks and stray hyphens included, is skipped, which is
					// how spaces between attributes leave no trace.
					break;

				case 4:  // attribute

					// An attribute enters the map as soon as its name ends, with a null value
					// until a value state fills it; currentTag holds its index so setValue reaches
					// that entry, and an empty name adds nothing.
					if (s[m] == '=') {
						depth = 5;
						// Cleared so state 5 treats blanks and quotes as leading characters rather
						// than as part of an unquoted value.
						inCdata = false;
						attrName = textBuffer.toString();

						if (attrName != null && attrName.length() > 0) {
							currentTag++;
							attributes.add(attrName, null);
						}

						textBuffer.setLength(0);
						break;
					}

					switch(s[m]) {

					case ' ':
					case '\t':
					case '\r':
					case '\n':
						// A blank ends a name without a value unless '=' follows it.
						if (nextNonBlank(s, m) == '=' || nextNonBlank(s, m) == 0) {
							// Staying in state 4 drops the blank without adding it to the name, so
							// "a = \"b\"" still yields name a; a result of 0 also keeps the name
							// open.
							break;
						}

					// Reached for '>' or by falling through from a blank: the name becomes an
					// attribute with value "", and the step back lets state 3 reread the blank or
					// '>'. For example "<input checked>" stores checked with "".
					case '>':
						depth = 3;
						attrName = textBuffer.toString();

						if (attrName != null && attrName.length() > 0) {
							currentTag++;
							attributes.add(attrName, null);
							attributes.setValue(currentTag, "");
						}

						textBuffer.setLength(0);
						--m;
						break;

					default:
						textBuffer.append(Character.toLowerCase(s[m]));
						break;

					}

					break;

				case 5:  // value start

					switch(s[m]) {

					case '\'':
					case '"':

						// Once an unquoted value has started, a quote is ordinary text, so a=it's
						// keeps the apostrophe.
						if (inCdata) {
							// a quote inside an unquoted value is kept as text
							textBuffer.append(s[m]);
							break;
						}

						quoteChar = s[m];
						depth = 6;
						break;

					case '>':
						depth = 7;
						// Unquoted values are stored as written, without the entity decoding
						// applied to quoted values in state 6; an empty value is stored as "".
						attrValue = textBuffer.toString();

						if (attrValue != null && attrValue.length() > 0) {
							attributes.setValue(currentTag, attrValue);
						}

						else {
							attributes.setValue(currentTag, "");
						}

						textBuffer.setLength(0);
						--m;

						// As in state 3, these are the two characters before '>', so an unquoted
						// value ending in "--" closes a comment-embedded tag.
						if (inScript && m > 0 && s[m] == '-' &&
								s[m - 1] == '-') {
							skipText = true;
						}

						break;

					case '/':
						checkCommentEnd(s, m);
						break;

					case ' ':
					case '\t':
					case '\r':
					case '\n':

						// A blank ends an unquoted value and returns to state 3; before any value
						// character a blank is skipped, so "a= b" reads the value b.
						if (inCdata) {
							depth = 3;
							attrValue = textBuffer.toString();

							if (attrValue != null && attrValue.length() > 0) {
								attributes.setValue(currentTag, attrValue);
							}

							else {
								attributes.setValue(currentTag, "");
							}

							textBuffer.setLength(0);
							inCdata = false;
						}

						break;

					default:
						// The first ordinary character starts an unquoted value; from then on
						// blanks end it and quotes are kept as text.
						inCdata = true;
						textBuffer.append(s[m]);
						break;

					}

					break;

				case 6:  // value

					// Only the quote that opened the value closes it, so title="it's" keeps the
					// apostrophe; the value may span chunks because textBuffer and quoteChar
					// persist between calls.
					if (s[m] == quoteChar) {
						depth = 3;

						attrValue = textBuffer.toString();
						attrValue = TextUtils.decodeEntities(attrValue);

						if (attrValue != null && attrValue.length() > 0) {
							attributes.setValue(currentTag, attrValue);
						}

						else {
							attributes.setValue(currentTag, "");
						}

						textBuffer.setLength(0);
						break;
					}

					// Everything else, blanks, '>' and newlines included, belongs to a quoted
					// value.
					textBuffer.append(s[m]);
					break;

				case 7:  // end tag
					// Name, attributes and the open/close marker are copied to locals and the
					// fields reset before emitTag runs; a new map is created instead of clearing
					// the old one because emitTag can keep that map inside a node as payload or
					// attributes.
					String t = tagName;
					AttributeMap a = attributes;
					short k = state;
					tagName = null;

					// inScript means state 10 found this tag inside a comment; the step back makes
					// state 10 look at this same '>' so a pending skipText can end the comment
					// there.
					if (inScript) {

						/**
						 * Tag found inside a comment, go back
						 * to skipping the comment
						 */
						depth = 10;
						--m;
					} else {

						// Only an opening script tag switches to state 13, whose body is scanned
						// but never sent to handleText; a closing one returns to text.
						if ((state & 1) > 0 && TextUtils.equalsIgnoreCase("script", TextUtils.trimControl(t))) {

							/**
							 * If it is <script> tag and is not
							 * end tag then skip its content
							 * up to the closing tag
							 */
							depth = 13;
							StringBuffer buffer = new StringBuffer();
						}

						else {
							depth = 0;
						}
					}

					// 1 is the default marker for the next tag; state 1 changes it to 2 on "</".
					state = 1;

					attributes = null;
					attributes = new AttributeMap();
					currentTag = -1;

					// Exceptions thrown in emitTag, such as a numeric attribute that fails to
					// parse, reach the catch block of this method.
					emitTag(t, a, k);

					// Set at entry when cancelled was already true: parsing stops at this tag
					// boundary after dropping the node stack, and the flags are reset before
					// returning.
					if (running) {
						nodeStack.removeAllElements();
						System.gc();
						cancelled = false;
						running = false;
						return;
					}

					break;

				case 8:  // processing intruction

					// A processing instruction is skipped up to the first '>' and emits nothing.
					if (s[m] == '>') {
						depth = 0;
					}

					break;

				case 9:

					// Declarations other than comments are skipped to '>' and emit nothing; '>'
					// sets trimWhitespace again, and it must still be set for "--" to open a
					// comment.
					if (s[m] == '>') {
						depth = 0;
						trimWhitespace = true;
					} else if (s[m] == '-' && s.length > m + 1 && s[m + 1] == '-' && trimWhitespace) {
						depth = 10;
						trimWhitespace = true;
						count = 0;
						// Both hyphens are consumed here, and count starts at 0 so state 10 can
						// match an embedded tag at the first comment character.
						++m;  // skip next hyphen
					} else if (s[m] == '-' && s.length == m + 1 && trimWhitespace && tagBuffer.length() == 0) {
						// first hyphen has been cut
						tagBuffer.append("-");
					} else {
						// Any other character, such as the D of "<!DOCTYPE", clears
						// trimWhitespace, so hyphens later in that declaration do not open a
						// comment.
						trimWhitespace = false;
					}

					// For example a chunk ending in "<!-" saves "-", the next write starts with
					// "-" plus its own text, and the "--" test succeeds in this still-active
					// state.
					break;

				case 10:

					// skipText is set when a tag inside the comment ended with "-->", so the
					// comment is over and parsing returns to text at this '>'.
					if (skipText) {
						skipText = false;
						inScript = false;
						depth = 0;
						break;
					} else if (s[m] == '-' && s.length > m + 2 && s[m + 1] == '-' && s[m + 2] == '>') {
						// m moves to the '>' of "-->" and the loop then steps past it; the tag
						// checks below never match a '>'.
						inScript = false;
						depth = 0;
						m += 2;  // skip rest of '-->'
					}

					// "/mtt" in any letter case at count 0 restarts tag parsing in state 2 as a
					// closing tag, with inScript marking it as inside a comment; the '/' is
					// consumed and the name letters follow.
					if (s.length > m + 3 &&
							s[m] == '/' &&
							(s[m + 1] == 'm' || s[m + 1] == 'M') &&
							(s[m + 2] == 't' || s[m + 2] == 'T') &&
							(s[m + 3] == 't' || s[m + 3] == 'T') &&
							count == 0) {
						depth = 2;
						state = 2;  // closing tag
						inScript = true;
					} else if (s.length > m + 2 &&
							(s[m] == 'm' || s[m] == 'M') &&
							(s[m + 1] == 't' || s[m + 1] == 'T') &&
							(s[m + 2] == 't' || s[m + 2] == 'T') &&
							count == 0) {
						// "mtt" at count 0 opens an embedded tag, and the step back lets state 2
						// collect the 'm'; for example "<!--mtt a -->" emits an opening mtt tag
						// with a set to "" and then, through skipText, ends the comment.
						depth = 2;
						state = 1;  // opening tag
						inScript = true;
						--m;
					} else if (s.length - 1 == m) {

						// cut tag

						switch (s[m]) {

						// At the last character of a chunk, a possible start of "-->", "/mtt" or
						// "mtt" is saved in tagBuffer so the next write sees the whole sequence.
						case '-':

							// A hyphen at index 0 is not saved; otherwise a hyphen before it is
							// saved too, so "--" at a chunk end plus ">" at the next start forms
							// "-->".
							if (m > 0) {

								if (s[m - 1] == '-') {
									tagBuffer.append("--");
								} else {
									tagBuffer.append("-");
								}
							}

							break;

						case '/':

							if (count == 0) {
								tagBuffer.append("/");
								count = -1;  // start over
							}

							break;

						case 'm':
						case 'M':

							if (count == 1 || count == 0) {
								tagBuffer.append("m");
								count = -1;
							}

							break;

						case 't':
						case 'T':

							if (m > 0 && (s[m - 1] == 'm' || s[m - 1] == 'M') &&
									(count == 1 || count == 0)) {
								tagBuffer.append("mt");
							}

							count = -1;  // start or end, in either case
							break;

						default:
							break;   // just skip it

						}

						// When something was saved, m moves past the chunk end so the loop stops,
						// and the count increment below is skipped.
						if (tagBuffer.length() > 0) {
							m += 2;
							break;
						}
					}

					// count grows by one per character in this state, and only count 0 allows an
					// embedded tag match.
					count++;

					break;

				case 13:   // inside script

					// inHead is true inside a quoted string in the script body and currChar holds
					// its quote, so "</" inside a string does not end the skip.
					if (!inHead) {

						if (s[m] == '"' || s[m] == '\'') {
							inHead = true;
							currChar = s[m];
						} else {
							// prevChar is the last non-blank character, so "</" or "< /" outside a
							// string hands the '/' back to state 1, which marks a closing tag; any
							// closing tag ends the skip, not only one named script.
							if (prevChar == '<') {
								if (s[m] == '/') {
									depth = 1;
									--m;
									prevChar = ' ';  //Space is passed has no value
									break;
								}
							}
						}
					} else {

						if (inHead) {
							if (prevChar != '\\') //If it is preceded by '\' - bypass
							{
								// A quote preceded by a backslash does not close the string, so
								// "a\"b" stays one string.
								if (s[m] == currChar)
									inHead = false;
							}
						}
					}

					if (s[m] != ' ' && s[m] != '\t' && s[m] != '\n' && s[m] != '\r') {

						//In general bypass spaces, line feeds, carriage
						//returns and tabs.
						prevChar = s[m];
					}

					break;

				default:
					break;

				}
			}

			return;

		} catch (Exception x) {
			// Any exception in the loop drops the open node stack and ends the document; the
			// finally block still runs after this.
			nodeStack.removeAllElements();
			System.gc();
			x.printStackTrace();

			endDocument();
			return;
		} finally {

			// Being in finally, this also runs after an early return or an exception.
			if (i == 3 || i == 4) {
				nodeStack.removeAllElements();
				System.gc();
			}

			// Both flags are reset on every exit from the try, so a later write starts with
			// cancelled false.
			cancelled = false;
			running = false;
		}
	}

	/**
	 * Used to emit token to parser by type.
	 *
	 * @param tag element name.
	 * @param attributes element attributes.
	 * @param kind associated token kind.
	 */
	private void emitTag(String tag, AttributeMap attributes, short kind) {
		// The TagIds id picks the node type; opening (bit 1) and closing (bit 2) are handled
		// separately, so a kind with both bits builds a node and then pops it.
		int ident = TagIds.lookup(tag);

		// build nodes
		if ((kind & 1) > 0) {

			// The parent is the node on top of the stack; with an empty stack currentNode keeps
			// its previous value.
			if (!nodeStack.empty()) {
				currentNode = (Element)nodeStack.peek();
			}

			switch (ident) {

			// Every branch pushes exactly one entry, a new node or the parent again, so each
			// opening tag leaves one entry for its closing tag to pop; container branches like
			// this one also make the new node currentNode.
			case 67:
				Element e67 = new Element();
				e67.setKind((short)-67);
				if (currentNode != null) {
					currentNode.addChild(e67);
				}
				currentNode = e67;
				nodeStack.push(e67);
				break;

			case 138:
				Element e138 = new Element();
				e138.setKind((short)-138);
				if (currentNode != null) {
					currentNode.addChild(e138);
				}
				currentNode = e138;
				nodeStack.push(e138);
				break;

			case 261:
				Element e261 = new Element();
				e261.setKind((short)-261);
				if (currentNode != null) {
					currentNode.addChild(e261);
				}
				currentNode = e261;
				nodeStack.push(e261);
				break;

			// Tag 265 builds a node of the same kind as tag 67.
			case 265:
				Element e265 = new Element();
				e265.setKind((short)-67);
				if (currentNode != null) {
					currentNode.addChild(e265);
				}
				currentNode = e265;
				nodeStack.push(e265);
				break;

			case 266:
				Element e266 = new Element();
				e266.setKind((short)-266);
				if (currentNode != null) {
					currentNode.addChild(e266);
				}
				currentNode = e266;
				nodeStack.push(e266);
				break;

			case 220:
				Element e220 = new Element();
				e220.setKind((short)-220);
				if (currentNode != null) {
					currentNode.addChild(e220);
				}
				currentNode = e220;
				nodeStack.push(e220);
				break;

			case 367:
				Element e367 = new Element();
				e367.setKind((short)-367);
				if (currentNode != null) {
					currentNode.addChild(e367);
				}
				currentNode = e367;
				nodeStack.push(e367);
				break;

			case 456:
				Element e456 = new Element();
				e456.setKind((short)-456);
				if (currentNode != null) {
					currentNode.addChild(e456);
				}
				currentNode = e456;
				nodeStack.push(e456);
				break;

			case 596:
				Element e596 = new Element();
				e596.setKind((short)-596);
				if (currentNode != null) {
					currentNode.addChild(e596);
				}
				currentNode = e596;
				nodeStack.push(e596);
				break;

			// This branch and 727 push the new node but leave currentNode on the parent.
			case 1074:
				Element e1074 = new Element();
				e1074.setKind((short)-1074);
				if (currentNode != null) {
					currentNode.addChild(e1074);
				}
				nodeStack.push(e1074);
				break;

			case 727:
				Element e727 = new Element();
				e727.setKind((short)-727);
				if (currentNode != null) {
					currentNode.addChild(e727);
				}
				nodeStack.push(e727);
				break;

			// Attribute keys are looked up through TagIds as well; keys it maps to no listed id
			// fall to the default branch, where needupdate and updateurl are matched by name.
			case 39:
				AccountInfo d39 = new AccountInfo();
				d39.setKind((short)-39);
				if (attributes != null) {
					for (int f = 0; f < attributes.getCount(); f++) {

						switch (TagIds.lookup(attributes.getKey(f))) {

						case 194:
							d39.description = attributes.getValue(f);
							break;

						case 195:
							d39.keywords = attributes.getValue(f);
							break;

						case 215:
							d39.url = attributes.getValue(f);

							// Only the first card title becomes the page title. Later ones are stored
							// on their card only.
							if (callback.page.getTitle() == null) {
								callback.page.setTitle(d39.url);
							}

							// The title node is refreshed on every such attribute and always shows
							// the page title, which may come from an earlier tag.
							callback.titleNode.text = callback.page.getTitle();
							break;

						case 357:
							d39.charset = attributes.getValue(f).trim();
							break;

						case 417:
							d39.name = attributes.getValue(f);
							// The name also gives an in-page anchor: name top yields anchor #top.
							d39.anchor = "#" + attributes.getValue(f);
							break;

						default:
							if (attributes.getKey(f) != null && attributes.getKey(f).equalsIgnoreCase("needupdate")) {
								d39.needUpdate = "true".equalsIgnoreCase(attributes.getValue(f));
							} else if (attributes.getKey(f) != null && attributes.getKey(f).equalsIgnoreCase("updateurl")) {
								d39.updateUrl = attributes.getValue(f);
							}
							break;

						}
					}
				}

				if (currentNode != null) {
					currentNode.addChild(d39);
				}

				// The node is listed in the page's linkList even when there is no parent to attach
				// it to.
				callback.page.linkList.addItem(d39);
				nodeStack.push(d39);
				break;

			case 74:
				LabelElement e74 = new LabelElement();
				e74.setKind((short)-74);
				if (attributes != null) {
					for (int f = 0; f < attributes.getCount(); f++) {

						switch (TagIds.lookup(attributes.getKey(f))) {

						case 32:
							e74.summary = attributes.getValue(f);
							break;

						case 309:
							e74.title = attributes.getValue(f);
							break;

						case 690:
							e74.footer = attributes.getValue(f);
							break;

						}
					}
				}

				if (currentNode != null) {
					currentNode.addChild(e74);
				}

				nodeStack.push(e74);
				break;

			case 224:
				NamedElement n224 = new NamedElement();
				n224.setKind((short)-224);
				// The node keeps the tag name and the whole attribute map, which is why write
				// hands emitTag a map it no longer uses.
				n224.name = tag;
				n224.payload = attributes;

				if (currentNode != null) {
					currentNode.addChild(n224);
				}

				currentNode = n224;
				nodeStack.push(n224);
				break;

			case 111:
				ElementNode e111 = new ElementNode();
				e111.setKind((short)-111);
				if (attributes != null) {
					for (int f = 0; f < attributes.getCount(); f++) {

						switch (TagIds.lookup(attributes.getKey(f))) {

						case 309:
							e111.text = attributes.getValue(f);
							break;

						case 215:
							e111.value = attributes.getValue(f);
							break;

						case 133:
							// The value true in any case gives true and any other value false;
							// without the attribute the field keeps its constructed value.
							e111.enabled = "true".equalsIgnoreCase(attributes.getValue(f));
							break;

						case 430:
							e111.text6 = attributes.getValue(f);
							break;

						}
					}
				}

				if (currentNode != null) {
					currentNode.addChild(e111);
				}

				callback.page.elementList.addItem(e111);
				nodeStack.push(e111);
				break;

			case 121:
				OptionNode o121 = new OptionNode();
				o121.setKind((short)121);
				if (attributes != null) {
					for (int f = 0; f < attributes.getCount(); f++) {

						switch (TagIds.lookup(attributes.getKey(f))) {

						case 327:
							String chars = attributes.getValue(f);
							// The attribute string is stored as a char array; a null value stays
							// null.
							o121.chars = chars == null? null: chars.toCharArray();
							break;

						case 430:
							o121.value = attributes.getValue(f);
							break;

						case 739:
							o121.text = attributes.getValue(f);
							break;

						}
					}
				}

				// There is no null check here, so this branch expects an enclosing node on the
				// stack.
				currentNode.addChild(o121);
				nodeStack.push(o121);
				break;

			case 137:
				PairRecord2 p137 = new PairRecord2();
				p137.setKind((short)137);
				if (attributes != null) {
					for (int f = 0; f < attributes.getCount(); f++) {

						switch (TagIds.lookup(attributes.getKey(f))) {

						case 215:
							p137.url = attributes.getValue(f);
							break;

						case 739:
							p137.name = attributes.getValue(f);
							break;

						case 327:
							String chars = attributes.getValue(f);
							p137.chars = chars == null? null: chars.toCharArray();
							break;

						}
					}
				}

				currentNode.addChild(p137);
				nodeStack.push(p137);
				break;

			case 235:
				KeyValueStore b235 = new KeyValueStore();
				b235.setKind((short)-235);

				if (attributes != null) {
					for (int f = 0; f < attributes.getCount(); f++) {

						switch (TagIds.lookup(attributes.getKey(f))) {

						case 309:
							b235.text = attributes.getValue(f);
							break;

						case 430:
							b235.value = attributes.getValue(f);
							break;

						}
					}
				}

				if (currentNode != null) {
					currentNode.addChild(b235);
				}

				callback.page.objectList.addItem(b235);
				nodeStack.push(b235);
				break;

			case 591:
			case 411:
				Setting e411 = new Setting();
				// Tags 591 and 411 share this branch and differ only in the kind they set.
				e411.setKind(ident == 591? (short)-591: (short)-411);
				if (attributes != null) {
					for (int f = 0; f < attributes.getCount(); f++) {
						switch (TagIds.lookup(attributes.getKey(f))) {
						case 215:
							e411.key3 = attributes.getValue(f);
							break;
						}
					}
				}

				if (currentNode != null) {
					currentNode.addChild(e411);
				}

				currentNode = e411;
				nodeStack.push(e411);
				break;

			case 493:
				ScriptNode s493 = new ScriptNode();
				s493.setKind((short)-493);
				// The script node is registered with the view before it is attached; its closing
				// tag, with the same id 493, ends the document in the closing part below.
				callback.addScript(s493);
				if (currentNode != null) {
					currentNode.addChild(s493);
				}
				nodeStack.push(s493);
				break;

			case 503:
				GameRecord g503 = new GameRecord();
				g503.setKind((short)-503);
				if (attributes != null) {
					for (int f = 0; f < attributes.getCount(); f++) {
						switch (TagIds.lookup(attributes.getKey(f))) {
						case 93:
							// Backslashes become forward slashes and are written back into the map
							// before the trimmed value is stored, so a\b.png becomes a/b.png.
							attributes.setValue(f, attributes.getValue(f).replace('\\', '/'));
							g503.summary = attributes.getValue(f).trim();
							break;

						case 223:
							g503.title = attributes.getValue(f);
							break;
						}
					}
				}
				if (currentNode != null) {
					currentNode.addChild(g503);
				}
				callback.page.imageList.addItem(g503);
				nodeStack.push(g503);
				break;

			case 213:
			case 665:
				ItemRecord i665 = new ItemRecord();
				// Tags 213 and 665 build the same node with kind -665.
				i665.setKind((short)-665);
				if (attributes != null) {
					for (int f = 0; f < attributes.getCount(); f++) {
						switch (TagIds.lookup(attributes.getKey(f))) {

						case 166:
							i665.code = attributes.getValue(f);
							break;

						case 274:
							i665.description = attributes.getValue(f);

							// The type word is compared in lower case and mapped to a state: text
							// 9, button 0, checkbox 1, file 2, hidden 3, image 4, password 5,
							// radio 6, reset 7, submit 8; any other word leaves state unchanged.
							if (attributes.getValue(f).toLowerCase().equals("text")) {
								i665.state = 9;
							} else if (attributes.getValue(f).toLowerCase().equals("button")) {
								i665.state = 0;
							} else if (attributes.getValue(f).toLowerCase().equals("checkbox")) {
								i665.state = 1;
							} else if (attributes.getValue(f).toLowerCase().equals("file")) {
								i665.state = 2;
							} else if (attributes.getValue(f).toLowerCase().equals("hidden")) {
								i665.state = 3;
							} else if (attributes.getValue(f).toLowerCase().equals("image")) {
								i665.state = 4;
							} else if (attributes.getValue(f).toLowerCase().equals("password")) {
								i665.state = 5;
							} else if (attributes.getValue(f).toLowerCase().equals("radio")) {
								i665.state = 6;
							} else if (attributes.getValue(f).toLowerCase().equals("reset")) {
								i665.state = 7;
							} else if (attributes.getValue(f).toLowerCase().equals("submit")) {
								i665.state = 8;
							}

							break;

						case 309:
							i665.text = attributes.getValue(f);
							break;

						case 223:
							i665.title = attributes.getValue(f);
							break;

						case 215:
							i665.name = attributes.getValue(f);
							break;

						case 93:
							i665.extra = i665.mode2 = attributes.getValue(f);
							break;

						case 327:
							// Attributes 327 and 430 both write prefix, so whichever comes later
							// in the tag wins.
							i665.prefix = attributes.getValue(f);
							break;

						case 430:
							i665.prefix = attributes.getValue(f);
							break;

						case 54:
							// A value that is not a whole number throws NumberFormatException,
							// which ends the parse through the catch in write.
							i665.timestamp = Long.parseLong(attributes.getValue(f));
							break;

						case 724:
							i665.size = Long.parseLong(attributes.getValue(f));
							break;

						case 818:
							i665.hash = attributes.getValue(f);
							break;

						case 437:
							i665.path = attributes.getValue(f);
							break;
						}
					}
				}

				// With no label set, the prefix chosen above becomes the label.
				if (i665.label == null || i665.label.length() == 0) {
					if (i665.prefix != null) {
						i665.label = i665.prefix;
					}
				}

				if (currentNode != null) {
					currentNode.addChild(i665);
				}

				callback.page.elementList.addItem(i665);
				nodeStack.push(i665);
				break;

			case 376:
				StringRecord2 s376 = new StringRecord2();
				s376.setKind((short)-376);
				if (attributes != null) {
					for (int f = 0; f < attributes.getCount(); f++) {
						switch (TagIds.lookup(attributes.getKey(f))) {

						case 309:
							s376.text = attributes.getValue(f);
							break;

						case 430:
							s376.text9 = attributes.getValue(f);
							break;
						}
					}
				}

				if (currentNode != null) {
					currentNode.addChild(s376);
				}

				nodeStack.push(s376);
				break;

			case 251:
				OptionNode b251 = new OptionNode();
				b251.setKind((short)251);
				if (attributes != null) {
					for (int f = 0; f < attributes.getCount(); f++) {
						switch (TagIds.lookup(attributes.getKey(f))) {
						case 739:
							b251.text = attributes.getValue(f);
							break;
						case 430:
							b251.value = attributes.getValue(f);
							break;
						case 327:
							String chars = attributes.getValue(f);
							b251.chars = chars == null? null: chars.toCharArray();
							break;
						}
					}
				}

				currentNode.addChild(b251);
				nodeStack.push(b251);
				break;

			case 83:
				CopyableRecord c83 = new CopyableRecord();
				c83.setKind((short)83);
				if (attributes != null) {
					for (int f = 0; f < attributes.getCount(); f++) {
						switch (TagIds.lookup(attributes.getKey(f))) {
						case 327:
							String chars = attributes.getValue(f);
							c83.chars = chars == null? null: chars.toCharArray();
							break;
						}
					}
				}

				currentNode.addChild(c83);
				nodeStack.push(c83);
				break;

			case 27:
				SegmentedItem s27 = new SegmentedItem();
				// Tag 27 builds a node whose kind is -409.
				s27.setKind((short)-409);
				if (attributes != null) {
					for (int f = 0; f < attributes.getCount(); f++) {
						if (TagIds.lookup(attributes.getKey(f)) == 327) {
							String chars = attributes.getValue(f);
							s27.chars = chars == null? null: chars.toCharArray();
						}
					}
				}

				currentNode.addChild(s27);
				nodeStack.push(s27);
				break;

			case 232:
				BooleanRecord b232 = new BooleanRecord();
				b232.setKind((short)232);
				if (attributes != null) {
					for (int f = 0; f < attributes.getCount(); f++) {
						if (TagIds.lookup(attributes.getKey(f)) == 327) {
							String chars = attributes.getValue(f);
							b232.chars = chars == null? null: chars.toCharArray();
						}
					}
				}

				currentNode.addChild(b232);
				nodeStack.push(b232);
				break;

			case 506:
				NamedStrings n506 = new NamedStrings();
				n506.setKind((short)-506);
				if (attributes != null) {
					for (int f = 0; f < attributes.getCount(); f++) {
						switch (TagIds.lookup(attributes.getKey(f))) {
						case 49:
							n506.detail = attributes.getValue(f);
							break;

						case 475:
							n506.label = attributes.getValue(f);
							break;
						}
					}
				}

				if (currentNode != null) {
					currentNode.addChild(n506);
				}

				nodeStack.push(n506);
				break;

			case 504:
				TextRecord t504 = new TextRecord();
				t504.setKind((short)-504);
				if (attributes != null) {
					for (int f = 0; f < attributes.getCount(); f++) {
						switch (TagIds.lookup(attributes.getKey(f))) {
						case 430:
							t504.text2 = attributes.getValue(f);
							break;
						case 309:
							t504.text = attributes.getValue(f);
							break;
						}
					}
				}

				if (currentNode != null) {
					currentNode.addChild(t504);
				}

				nodeStack.push(t504);
				break;

			case 512:
				SingleRecord t512 = new SingleRecord();
				t512.setKind((short)-512);
				if (attributes != null) {
					for (int f = 0; f < attributes.getCount(); f++) {
						if (TagIds.lookup(attributes.getKey(f)) == 274) {
							t512.type = attributes.getValue(f);
						}
					}
				}

				if (currentNode != null) {
					currentNode.addChild(t512);
				}

				nodeStack.push(t512);
				callback.page.linkList.addItem(t512);
				break;

			case 286:
				PairRecord p286 = new PairRecord();
				p286.setKind((short)286);
				if (attributes != null) {
					for (int f = 0; f < attributes.getCount(); f++) {
						switch (TagIds.lookup(attributes.getKey(f))) {

						case 739:
							p286.value = attributes.getValue(f);
							break;

						case 430:
							p286.name = attributes.getValue(f);
							break;

						case 327:
							String chars = attributes.getValue(f);
							p286.chars = chars == null? null: chars.toCharArray();
							break;

						}
					}
				}

				currentNode.addChild(p286);
				nodeStack.push(p286);
				break;

			case 246:
				TextNode t246 = new TextNode();
				t246.setKind((short)-246);
				if (attributes != null) {
					for (int f = 0; f < attributes.getCount(); f++) {
					    if (TagIds.lookup(attributes.getKey(f)) == 739) {
							String value = attributes.getValue(f);
							t246.text5 = value == null? null: value.toCharArray();
						}
					}
				}

				if (currentNode != null) {
					currentNode.addChild(t246);
				}

				nodeStack.push(t246);
				break;

			case 196:
				TypedStringRecord t196 = new TypedStringRecord();
				t196.setKind((short)196);

				if (attributes != null) {
					for (int f = 0; f < attributes.getCount(); f++) {
						switch (TagIds.lookup(attributes.getKey(f))) {

						case 430:
							t196.url = attributes.getValue(f);
							break;

						case 513:
							// A non-numeric kind2 throws NumberFormatException and ends the parse;
							// without the attribute kind2 keeps its constructed value for the
							// filter test below.
							t196.kind2 = Short.parseShort(attributes.getValue(f));
							break;

						case 18:
							t196.title = attributes.getValue(f);
							break;

						case 327:
							String chars = attributes.getValue(f);
							t196.chars = chars == null? null: chars.toCharArray();
							break;

						}
					}
				}

				// The node is added only if its kind2 has a bit in common with the browser filter.
				// For example, filter 6 and kind2 2 keeps it, but kind2 1 drops it. A dropped node
				// is never pushed; the parent is pushed again so its closing tag pops that entry.
				if((callback.filter & t196.kind2) != 0) {
					currentNode.addChild(t196);
					nodeStack.push(t196);
				} else {
					nodeStack.push(currentNode);
				}
				break;

			case 132:
				BlockElement b132 = new BlockElement();
				b132.setKind((short)132);

				if (attributes != null) {
					for (int f = 0; f < attributes.getCount(); f++) {

						// non-standard
						if (TextUtils.equalsIgnoreCase("showvalue", attributes.getKey(f))) {
							b132.title = attributes.getValue(f);
						} else if (TextUtils.equalsIgnoreCase("srcl", attributes.getKey(f))) {
							b132.tag = attributes.getValue(f);
						} else {
							switch(TagIds.lookup(attributes.getKey(f))) {

							case 274:
								b132.subtitle = attributes.getValue(f);
								break;

							case 336:
								// Only the exact lower-case value true makes the block visible.
								b132.visible = attributes.getValue(f).equals("true");
								break;
							}
						}
					}
				}

				// While page.hidden is set, the node is not added to the tree, the stack or the
				// page's block list; the parent is pushed again so the closing tag pops that entry.
				if (!callback.page.hidden) {
					currentNode.addChild(b132);
					nodeStack.push(b132);

					if (callback != null && callback.page != null) {
						callback.page.forms.addElement(b132);
					}
				} else {
					nodeStack.push(currentNode);
				}
				break;

			case 202:
				NameRecord n202 = new NameRecord();
				n202.setKind((short)-202);
				if (attributes != null) {
					for (int f = 0; f < attributes.getCount(); f++) {
						switch (TagIds.lookup(attributes.getKey(f))) {
						case 274:
							n202.title = attributes.getValue(f);
							break;

						case 425:
							n202.text7 = attributes.getValue(f);
							break;

						case 309:
							n202.text = attributes.getValue(f);
							break;
						}
					}
				}

				if (currentNode != null) {
					currentNode.addChild(n202);
				}

				nodeStack.push(n202);
				break;

			case 492:
				HttpRequestNode h492 = new HttpRequestNode();
				h492.setKind((short)-492);
				if (attributes != null) {
					for (int f = 0; f < attributes.getCount(); f++) {
						switch (TagIds.lookup(attributes.getKey(f))) {

						case 56:
							// true in any case enables redirects; every other value disables them.
							if (TextUtils.equalsIgnoreCase(attributes.getValue(f), "true")) {
								h492.followRedirects = true;
							} else {
								h492.followRedirects = false;
							}
							break;

						case 331:
							h492.method = attributes.getValue(f);
							break;

						case 739:
							h492.url = attributes.getValue(f);
							break;
						}
					}
				}

				if (currentNode != null) {
					currentNode.addChild(h492);
				}

				nodeStack.push(h492);
				break;

			case 356:
				SettingsRecord s356 = new SettingsRecord();
				s356.setKind((short)-356);
				if (attributes != null) {
					for (int f = 0; f < attributes.getCount(); f++) {
						switch (TagIds.lookup(attributes.getKey(f))) {

						case 215:
							s356.title = attributes.getValue(f);
							break;

						case 430:
							s356.value = attributes.getValue(f);
							break;

						case 496:
							s356.url = attributes.getValue(f);
							break;
						}
					}
				}

				if (currentNode != null) {
					currentNode.addChild(s356);
				}

				nodeStack.push(s356);

				// When the record is selected and its parent is a -111 node, the parent's depth
				// becomes the index of this newly added last child. For example, a parent with 3
				// children gets depth 2.
				if (s356.selected) {
					Element parent = s356.getParent();

					if (parent.getKind() == (short)-111) {
						((ElementNode)parent).depth = ((ElementNode)parent).getChildCount() - 1;
					}
				}
				break;

			default:
				// unknown tags keep their name and attributes
				LabeledRequest generic = new LabeledRequest();
				// Unknown tags get the positive kind 725 and become the current parent, so their
				// content nests under them.
				generic.setKind((short)725);
				generic.setTagName(tag);
				generic.attributes = attributes;

				if (currentNode != null) {
					currentNode.addChild(generic);
				}

				currentNode = generic;
				nodeStack.push(generic);
				break;
			}
		}

		if ((kind & 2) > 0) {

			// The pop is guarded by syncLock and never removes the last entry, so the bottom node
			// stays as root; a stray closing tag with only the root on the stack pops nothing.
			synchronized(syncLock) {

				if (nodeStack.size() > 1) {
					nodeStack.pop();
				}
			}

			// A closing 493 tag clears cancelled and ends the document.
			if (TagIds.lookup(tag) == 493) {
				cancelled = false;
				endDocument();
			}
		}
	}
}
