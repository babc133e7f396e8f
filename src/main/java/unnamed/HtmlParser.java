package unnamed;

import com.TextUtils;

public final class HtmlParser extends MarkupParser {

	public HtmlParser(BrowserView callback) {
		this.callback = callback;
	}

	public final void parseChunk(String strPartial, int chunkNo) {

		char[] markupChars;
		System.currentTimeMillis();

		String strSegment = tagBuffer.length() == 0 ? strPartial : tagBuffer.toString() + strPartial;
		tagBuffer = new StringBuffer();
		if (strSegment == null) {
			return;
		}
		markupChars = strSegment.toCharArray();
		if (cancelled) {

			running = true;

		}
		try {

			cancelled = true;
			for (int charIndex = 0; charIndex < markupChars.length; charIndex++)

			{

				switch (depth) {
				case 0:

					switch (markupChars[charIndex])

					{
					case '<':
						depth = 1;
						// end of the current text sentence

						String string;

						if ((string = TextUtils.trimControl(textBuffer.toString())).length() > 0) {

							handleText(TextUtils.decodeEntities(textBuffer.toString()));
							textBuffer.setLength(0); // clear buffer

						}
						Element top;

						if (nodeStack.size() > 0 && (top = ((Element) nodeStack.peek())).getKind() == 438) {

							PageInfo page;

							(page = (PageInfo) top).extra = string;
							page.tag = page.extra;

						}
						continue;
					default:

						textBuffer.append(markupChars[charIndex]);
						continue;
					}

				case 1:

					if (markupChars[charIndex] >= 'a' && markupChars[charIndex] <= 'z'
							|| markupChars[charIndex] >= 'A' && markupChars[charIndex] <= 'Z'

							|| markupChars[charIndex] == 0x003A || markupChars[charIndex] == 0x005F
							|| markupChars[charIndex] >= 0x00C0 && markupChars[charIndex] <= 0x00D6
							|| markupChars[charIndex] >= 0x00D8 && markupChars[charIndex] <= 0x00F6
							|| markupChars[charIndex] >= 0x00F8 && markupChars[charIndex] <= 0x00FF
							|| markupChars[charIndex] >= 0x0370 && markupChars[charIndex] <= 0x037D
							|| markupChars[charIndex] >= 0x037F && markupChars[charIndex] <= 0x1FFF
							|| markupChars[charIndex] >= 0x200C && markupChars[charIndex] <= 0x200D
							|| markupChars[charIndex] >= 0x2070 && markupChars[charIndex] <= 0x218F
							|| markupChars[charIndex] >= 0x2C00 && markupChars[charIndex] <= 0x2FEF
							|| markupChars[charIndex] >= 0x3001 && markupChars[charIndex] <= 0xD7FF
							|| markupChars[charIndex] >= 0xF900 && markupChars[charIndex] <= 0xFDCF
							|| markupChars[charIndex] >= 0xFDF0 && markupChars[charIndex] <= 0xFFFD)

					{

						depth = 2;
						charIndex--;
						break;

					} else if (markupChars[charIndex] == '/') {
						state = 2; // closing tag
						break;

					} else if (markupChars[charIndex] == '?') {
						depth = 8; // encoding, filter
						scratch = new StringBuffer();
						break;

					} else if (markupChars[charIndex] == '!') {
						depth = 9; // comment
						break;

					} else if (markupChars[charIndex] == '>') {
						charIndex--;
						depth = 7; // end of tag with no attrs
						break;

					}
					break;

				case 2:

					if (markupChars[charIndex] == ' ' || markupChars[charIndex] == '\t' || markupChars[charIndex] == '\r'
							|| markupChars[charIndex] == '\n') /* ignore blanks but switch state */
					{
						depth = 3;
						tagName = textBuffer.toString();
						textBuffer.setLength(0); // clear the stream
						break;

					} else if (markupChars[charIndex] == '>') {
						depth = 7; // end of tag
						tagName = textBuffer.toString();
						textBuffer = new StringBuffer();
						charIndex--;
						if (inScript && tagName.endsWith("--")) {
							tagName = tagName.substring(0, tagName.length() - 2);
							skipText = true;
						}

						break;

					} // end of tag

					else if (markupChars[charIndex] == '/') {

						if (checkCommentEnd(markupChars, charIndex)) {
							charIndex += 5;
						}

						break;

					} else {

						textBuffer.append(markupChars[charIndex] >= 'A' && markupChars[charIndex] <= 'Z' ? (char) (markupChars[charIndex] + (char) 32) // toLower
								: markupChars[charIndex]);

						break;

					}

				case 3: // expect attr

					if (markupChars[charIndex] >= 'a' && markupChars[charIndex] <= 'z'
							|| markupChars[charIndex] >= 'A' && markupChars[charIndex] <= 'Z'

							|| markupChars[charIndex] == 0x003A || markupChars[charIndex] == 0x005F
							|| markupChars[charIndex] >= 0x00C0 && markupChars[charIndex] <= 0x00D6
							|| markupChars[charIndex] >= 0x00D8 && markupChars[charIndex] <= 0x00F6
							|| markupChars[charIndex] >= 0x00F8 && markupChars[charIndex] <= 0x00FF
							|| markupChars[charIndex] >= 0x0370 && markupChars[charIndex] <= 0x037D
							|| markupChars[charIndex] >= 0x037F && markupChars[charIndex] <= 0x1FFF
							|| markupChars[charIndex] >= 0x200C && markupChars[charIndex] <= 0x200D
							|| markupChars[charIndex] >= 0x2070 && markupChars[charIndex] <= 0x218F
							|| markupChars[charIndex] >= 0x2C00 && markupChars[charIndex] <= 0x2FEF
							|| markupChars[charIndex] >= 0x3001 && markupChars[charIndex] <= 0xD7FF
							|| markupChars[charIndex] >= 0xF900 && markupChars[charIndex] <= 0xFDCF
							|| markupChars[charIndex] >= 0xFDF0 && markupChars[charIndex] <= 0xFFFD)

					{

						depth = 4;
						charIndex--;
						break;

					} else if (markupChars[charIndex] == '/') {

						if (checkCommentEnd(markupChars, charIndex)) {
							charIndex += 4;
						}

						break;

					} else if (markupChars[charIndex] == '>') {

						depth = 7;
						charIndex--;
						if (inScript) {
							skipText = true;
						}

						break;

					} // end of tag
					break;

				case 4: // expect name

					if (markupChars[charIndex] == '=') {

						depth = 5;
						attrName = textBuffer.toString();
						if (attrName != null && attrName.length() > 0) {
							currentTag++;
							attributes.add(attrName, null);
						}

						textBuffer.setLength(0); // clear the stream
						break;

					} else if (markupChars[charIndex] == '>' || (markupChars[charIndex] == ' ' || markupChars[charIndex] == '\t' || markupChars[charIndex] == '\r'
							|| markupChars[charIndex] == '\n') && nextNonBlank(markupChars, charIndex) != '=' && nextNonBlank(markupChars, charIndex) != 0) {
						// name without value ends here; as in HTML, its value is its name
						attrName = textBuffer.toString();
						if (attrName != null && attrName.length() > 0) {
							currentTag++;
							attributes.add(attrName, null);
							attributes.setValue(currentTag, attrName);
						}
						textBuffer.setLength(0); // clear the stream
						depth = 3;
						charIndex--;
						break;

					} else if (markupChars[charIndex] == ' ' || markupChars[charIndex] == '\t' || markupChars[charIndex] == '\r'
							|| markupChars[charIndex] == '\n') {
						// switch state,ignore
						break; // blanks

					} else {

						textBuffer.append(markupChars[charIndex] >= 'A' && markupChars[charIndex] <= 'Z' ? (char) (markupChars[charIndex] + (char) 32) /* make lower */
								: markupChars[charIndex]);
						break;

					}

				case 5: // expect value

					if (markupChars[charIndex] == '\'' || markupChars[charIndex] == '"') {
						if (inCdata) {
							textBuffer.append(markupChars[charIndex]);

						} else {

							quoteChar = markupChars[charIndex];
							depth = 6; // set the expected quotation mark

							break;

						}

					} else if (markupChars[charIndex] == '>') {

						depth = 7; // end of attribute without quotation mark
						attrValue = textBuffer.toString();

						if (attrValue != null && attrValue.length() > 0) {
							attributes.setValue(currentTag, attrValue);
						} else {
							attributes.setValue(currentTag, "");
						}

						textBuffer.setLength(0); // clear the stream

						charIndex--;
						inCdata = false;
						if (inScript) {
							skipText = true;
						}

						break;

					} // end of tag

					else if (markupChars[charIndex] == '/') {

						if (checkCommentEnd(markupChars, charIndex)) {
							charIndex += 4;
						}

						break;

					}

					else if ((markupChars[charIndex] == ' ' || markupChars[charIndex] == '\t' || markupChars[charIndex] == '\r'
							|| markupChars[charIndex] == '\n')) { // blanks

						if (inCdata) {

							depth = 3;
							attrValue = textBuffer.toString();

							if (attrValue != null && attrValue.length() > 0) {
								attributes.setValue(currentTag, attrValue);
							} else {
								attributes.setValue(currentTag, "");
							}

							textBuffer.setLength(0); // clear stream
							inCdata = false;

						} else {
							break;
						}

					} else {

						inCdata = true;
						textBuffer.append(markupChars[charIndex]);
						break;

					}
					break;

				case 6: // compare quotes

					if (markupChars[charIndex] == quoteChar) {

						depth = 3; // check attr name

						attrValue = TextUtils.decodeEntities(textBuffer.toString());
						if (attrValue != null && attrValue.length() > 0) {
							attributes.setValue(currentTag, attrValue);
						} else {
							attributes.setValue(currentTag, "");
						}
						textBuffer.setLength(0); // clear stream
						break; // no more value
					}
					textBuffer.append(markupChars[charIndex]);
					break; // compose value

				case 7: // endtag

					processStartTag(TextUtils.trimControl(tagName), attributes, state);

					if (inScript) {
						depth = 10;
						charIndex--;
					} else {
						if ((state & 1) > 0 && TextUtils.equalsIgnoreCase("script", TextUtils.trimControl(tagName))) {
							depth = 13;
							new StringBuffer();

						} else {
							depth = 0;

						}

					}

					tagName = null;
					state = 1;
					attributes.clear(); // clear for the next tag
					currentTag = -1;

					if (running) {
						nodeStack.removeAllElements();
						System.gc();
						cancelled = false;
						running = false;
						return;
					}

					break;

				case 8: // encoding attribute

					scratch.append(markupChars[charIndex]);

					if (markupChars[charIndex] == '>') {
						int offset;
						int end;
						String strSchema;

						if ((offset = (strSchema = scratch.toString().toLowerCase())

								.indexOf("encoding=\"")) > 0) {
							offset += 10;
							if ((end = strSchema.indexOf('"', offset)) > 0 && (strSchema = strSchema

							.substring(offset, end)) != null && strSchema.length() > 0) {

								callback.setCharset("charset=" + strSchema.trim());

							}

						}
						depth = 0;
						scratch = null;

					}

					break;

				case 9: // filter for xml

					if (markupChars[charIndex] == '>') {

						depth = 0; // exit filter
						trimWhitespace = true;
						break;

					} else if (markupChars[charIndex] == '-' && markupChars.length > charIndex + 1 && markupChars[charIndex + 1] == '-'
							&& trimWhitespace) {

						depth = 10; // comment
						count = 0;
						trimWhitespace = true;
						charIndex++;
						break;

					} else if (markupChars[charIndex] == '-'

							&& markupChars.length == charIndex + 1 && trimWhitespace && tagBuffer.length() == 0) {

						tagBuffer.append("-"); // special sign

						break;

					}
					trimWhitespace = false;
					break;

				case 10: // script text
					if (skipText) {
						skipText = false;
						inScript = false;
						depth = 0;
						break;
					} else if (markupChars[charIndex] == '-' && markupChars.length > charIndex + 2 && markupChars[charIndex + 1] == '-'
							&& markupChars[charIndex + 2] == '>') {
						depth = 0;
						inScript = false;
						charIndex += 2;

					}
					if (markupChars.length > charIndex + 3 && markupChars[charIndex] == '/' && (markupChars[charIndex + 1] == 'm' || markupChars[charIndex + 1] == 'M') && (markupChars[charIndex + 2] == 't' || markupChars[charIndex + 2] == 'T')
							&& (markupChars[charIndex + 3] == 't' || markupChars[charIndex + 3] == 'T') && count == 0) {

						depth = 2;
						state = 2;
						inScript = true;

					}

					else if (markupChars.length > charIndex + 2 && (markupChars[charIndex] == 'm' || markupChars[charIndex] == 'M')

							&& (markupChars[charIndex + 1] == 't' || markupChars[charIndex + 1] == 'T') && ((markupChars[charIndex + 2] == 't' || markupChars[charIndex + 2] == 'T') && count == 0)) {

						depth = 2;
						state = 1;
						inScript = true;
						charIndex -= 1;

					} else if (markupChars.length - 1 == charIndex) {

						switch (markupChars[charIndex]) {
						case '-':
							if (charIndex > 0 && (markupChars[charIndex - 1] == '-')) {
								tagBuffer.append("--");

							} else if (charIndex > 0) {
								tagBuffer.append("-");
							}
							break;

						case 'M':
						case 'm':

							if (count == 1 || count == 0) {

								tagBuffer.append("m");
								count = -1;

							}

							break;

						case 'T':
						case 't':

							if (charIndex > 0 && (markupChars[charIndex - 1] == 'm' || markupChars[charIndex - 1] == 'M') && (count == 1 || count == 0)) {

								tagBuffer.append("mt");
								count = -1;

							}

							break;

						case '/':

							if (count == 1 || count == 0) {

								tagBuffer.append("/");
								count = -1;

							}

							break;

						}

						if (tagBuffer.length() > 0) {
							charIndex += 2;
							break;
						}

					}

					count++;
					break;

				case 13: // javascript

					if (inHead) {

						if (inHead && prevChar != '\\' && markupChars[charIndex] == currChar) {
							inHead = false;
						}

					} else {

						if (markupChars[charIndex] == '"' || markupChars[charIndex] == '\'') {

							inHead = true;
							currChar = markupChars[charIndex];

						} else if (prevChar == '<' && markupChars[charIndex] == '/') {
							depth = 1;
							charIndex--;
							prevChar = ' ';
							break;

						}

					}

					if (markupChars[charIndex] != ' ' && markupChars[charIndex] != '\t'

							&& markupChars[charIndex] != '\n' && markupChars[charIndex] != '\r') {
						prevChar = markupChars[charIndex];
					}

					break;

				}

			}

		} catch (Exception e) {

			nodeStack.removeAllElements();
			System.gc();

			e.printStackTrace();
			endDocument();

		} finally {

			if (chunkNo == 3 || chunkNo == 4) {

				nodeStack.removeAllElements();
				System.gc();

			}
			cancelled = false;
			running = false;

		}
		System.currentTimeMillis();

	}

	private PairRecord3 createRoot() {
		PairRecord3 root;
		(root = new PairRecord3()).setKind((short) 474);
		callback.page.setRootNode(root);
		nodeStack.push(root);
		currentNode = (Element) nodeStack.peek();
		return root;

	}

	private static String getAttributeValue(String strModule, String strAttr) {

		String strValue = null;

		if (strModule == null || strAttr == null) {
			return null;
		}

		String lowerModule = strModule.toLowerCase();
		String strKey = (strAttr = strAttr.toLowerCase()).indexOf('=') > 0 ? strAttr : new StringBuffer(String.valueOf(strAttr)).append('=').toString();
		int offset;

		if ((offset = lowerModule.indexOf(strKey)) > 0) {

			offset += strKey.length();
			int end;
			if ((end = strModule.indexOf(';', offset)) < 0) {
				end = strModule.length();
			}
			if ((strValue = strModule.substring(offset, end).trim()) != null && strValue.length() <= 0) {
				strValue = null;
			}

		}

		return strValue;

	}

	private void addElement(short kind, AttributeMap attrs) {

		Element origin;

		(origin = new Element()).setKind(kind);
		if (attrs != null) {

			for (int deep = 0; deep < attrs.getCount(); deep++) {

				switch (TagIds.lookup(attrs.getKey(deep))) {

				case 270: // style
					origin.style = new StyleRule(new PropertyList(attrs.getValue(deep)), (short) 10000);
					break;

				case 417:
					origin.key = attrs.getValue(deep);
					break;

				case 295:
					origin.parseText(attrs.getValue(deep).trim());
					break;

				}

			}

		}

		currentNode.addChild(origin);

		nodeStack.push(origin);
	}

	private void registerFormControl(Element form) {

		if (callback.page.formElements.size() > 0) {
			((RequestForm) callback.page.formElements.lastElement()).addItem(form);

		}

	}

	private void processStartTag(String tag, AttributeMap attrs, short state) {

		if ((state & 1) > 0) {
			if (currentNode == null && !TextUtils.equalsIgnoreCase(tag, "html")) {
				createRoot();

			}

			if (!nodeStack.empty()) {

				int hashValue = TagIds.lookup(tag);
				Element top = ((Element) nodeStack.peek());

				if (hashValue == 374 && top.getKind() == 224

						|| hashValue == 356 && top.getKind() == -356

						|| hashValue == 506 && top.getKind() == 506

						|| hashValue == 282 && top.getKind() == 282

						|| hashValue == 12 && top.getKind() == 12

						|| hashValue == 17 && top.getKind() == 17) {

					nodeStack.pop();

				}

			}

			if (!nodeStack.empty()) {
				currentNode = (Element) nodeStack.peek();

			}

			switch (TagIds.lookup(tag)) {

			case 12:
				addElement((short) 12, attrs);
				break;

			case 17:
				addElement((short) 17, attrs);
				break;

			case 29:
				addElement((short) 29, attrs);
				break;

			case 34:
				addElement((short) 34, attrs);
				break;

			case 53:
				addElement((short) 53, attrs);
				break;

			case 67:
				addElement((short) 67, attrs);
				nodeStack.pop();
				break;

			case 69:
				addElement((short) 69, attrs);
				break;

			case 71: { // input

				ItemRecord input;
				(input = new ItemRecord()).setKind((short) -665);

				if (attrs != null) {

					for (int deep = 0; deep < attrs.getCount(); deep++) {

						switch (TagIds.lookup(attrs.getKey(deep))) {

						case 72: // checked
							input.readOnly = "checked".equalsIgnoreCase(attrs.getValue(deep));
							break;

						case 209: // checked
							input.readOnly = "checked".equalsIgnoreCase(attrs.getValue(deep));
							break;

						case 215:
							input.name = attrs.getValue(deep);
							break;

						case 223:
							input.title = attrs.getValue(deep);
							break;

						case 270: // style
							input.style = new StyleRule(new PropertyList(attrs.getValue(deep)), (short) 10000);
							break;

						case 274: // type
							input.description = attrs.getValue(deep);

							if (attrs.getValue(deep).toLowerCase().equals("button")) {
								input.state = 0;

							} else if (attrs.getValue(deep).toLowerCase().equals("reset")) {
								input.state = 7;
							}

							else if (attrs.getValue(deep).toLowerCase().equals("submit")) {

								input.state = 8;
							}

							break;

						case 295:
							input.parseText(attrs.getValue(deep).trim());
							break;

						case 309:
							input.text = attrs.getValue(deep);
							break;

						case 417:
							input.key = attrs.getValue(deep);
							break;

						case 430:
							input.label = attrs.getValue(deep);
							break;

						case 444:
							input.target2 = attrs.getValue(deep);
							break;

						case 586:
							input.group = attrs.getValue(deep);
							break;

						case 724:
							try {
								input.size = Long.parseLong(TextUtils.trimControl(attrs.getValue(deep)));

							} catch (Exception e) {
								new StringBuffer("input maxLength error! ").append(attrs.getKey(deep)).append(":").append(attrs.getValue(deep)).toString();
								e.printStackTrace();
								input.size = 10;
							}
							break;

						case 54:
							try {

								input.timestamp = Long.parseLong(TextUtils.trimControl(attrs.getValue(deep)));

							} catch (Exception e) {
								new StringBuffer("input maxLength error! ").append(attrs.getKey(deep)).append(":").append(attrs.getValue(deep)).toString();
								e.printStackTrace();
								input.timestamp = 10;
							}
							break;

						case 49:
							input.format = attrs.getValue(deep);
							break;

						case 93:
							input.extra = attrs.getValue(deep);
							break;

						case 421:
							try {
								input.width = Integer.parseInt(attrs.getValue(deep));

							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							break;

						case 610:
							try {

								input.height = Integer.parseInt(attrs.getValue(deep));

							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							break;

						}

					}

				}

				if (input.description == null) {

					input.state = 8;
				}

				currentNode.addChild(input);
				callback.page.elementList.addItem(input);
				registerFormControl(input);

				break;

			}

			case 74: { // meta

				MetaElement meta;
				(meta = new MetaElement()).setKind((short) 74);

				if (attrs != null) {

					for (int deep = 0; deep < attrs.getCount(); deep++) {

						switch (TagIds.lookup(attrs.getKey(deep))) {

						case 32:
							meta.content = attrs.getValue(deep);
							break;

						case 690:
							meta.httpEquiv = attrs.getValue(deep);
							break;

						case 309:
							meta.text = attrs.getValue(deep);
							break;

						}

					}

					if ("Content-Type".equalsIgnoreCase(meta.httpEquiv)) {

						String charset;
						if ((charset = getAttributeValue(meta.content, "charset")) != null && callback.page.charsetName == null) {
							callback.setCharset("charset=" + charset);
						}

					} else if ("Refresh".equalsIgnoreCase(meta.httpEquiv) && meta.content != null) {
						String[] strArr = TextUtils.split(meta.content, ";");
						String strUrl;
						int time = 0;
						if (strArr.length > 0) {

							try {

								time = Integer.parseInt(strArr[0]);

							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							time = time * 1000;

						}

						if (strArr.length >= 2) {

							if (strArr[1].trim().toLowerCase().startsWith("url=")) {
								strUrl = strArr[1].trim().substring(4);
							} else {
								strUrl = strArr[1];
							}

							if (strUrl == null) {
								strUrl = ((BrowserView) callback).baseUrl;
							}

						} else {
							strUrl = ((BrowserView) callback).baseUrl;

						}

						callback.page.alternateUrl = strUrl;
						callback.scheduler.schedule(time, meta.hashCode(), '\u0001', callback);

					}

				}

				currentNode.addChild(meta);
				nodeStack.push(meta);

			}
				break;

			case 107:
				addElement((short) 107, attrs);
				break;

			case 108:
				addElement((short) 108, attrs);
				break;

			case 111: { // select

				ElementNode field;
				(field = new ElementNode()).setKind((short) 111);

				if (attrs != null) {

					for (int deep = 0; deep < attrs.getCount(); deep++) {

						switch (TagIds.lookup(attrs.getKey(deep))) {

						case 270: // style
							field.style = new StyleRule(new PropertyList(attrs.getValue(deep)), (short) 10000);
							break;

						case 295:
							field.parseText(attrs.getValue(deep).trim());
							break;

						case 309:
							field.text = attrs.getValue(deep);
							break;

						case 417:
							field.key = attrs.getValue(deep);
							break;

						case 430:
							field.text6 = attrs.getValue(deep);
							break;

						case 133: // multiple
							field.enabled = "multiple".equalsIgnoreCase(attrs.getValue(deep));
							break;

						case 215:
							field.value = attrs.getValue(deep);
							break;

						}

					}

				}

				currentNode.addChild(field);

				registerFormControl(field);

				nodeStack.push(field);

			}
				break;

			case 127:
				addElement((short) 127, attrs);
				break;

			case 132: {

				BlockElement img;
				(img = new BlockElement()).setKind((short) 132);

				if (attrs != null) {

					for (int deep = 0; deep < attrs.getCount(); deep++) {

						if (TextUtils.equalsIgnoreCase("srcl", attrs.getKey(deep))) {

							img.tag = attrs.getValue(deep);

						}
						else if (TextUtils.equalsIgnoreCase("showvalue", attrs.getKey(deep))) {

							img.title = attrs.getValue(deep);

						} else {

							switch (TagIds.lookup(attrs.getKey(deep))) {

							case 274: // type
								img.subtitle = attrs.getValue(deep);
								break;

							case 336:
								img.visible = attrs.getValue(deep).equals("true");
								break;

							}

						}

					}

				}

				if (callback.page.hidden) {

					break;
				}

				currentNode.addChild(img);
				nodeStack.push(img);

			}
				break;

			case 138:
				addElement((short) 138, attrs);
				break;

			case 149: {

				FlaggedEntry entry;
				(entry = new FlaggedEntry()).setKind((short) 149);

				if (attrs != null) {

					for (int deep = 0; deep < attrs.getCount(); deep++) {

						switch (TagIds.lookup(attrs.getKey(deep))) {

						case 323:
							entry.tag = attrs.getValue(deep);
							break;

						case 739:
							entry.title = attrs.getValue(deep);
							break;

						case 274: // type
							entry.url = attrs.getValue(deep);
							break;

						}

					}

					if ("text/css".equalsIgnoreCase(entry.url) && entry.title != null) {

						callback.page.setLoadable(false);
						callback.page.parser = entry;

					}

				}

				currentNode.addChild(entry);
				nodeStack.push(entry);

			}
				break;

			case 158: {

				TextElement area;
				(area = new TextElement()).setKind((short) 158);

				if (attrs != null) {

					for (int deep = 0; deep < attrs.getCount(); deep++) {

						switch (TagIds.lookup(attrs.getKey(deep))) {

						case 270: // style
							area.style = new StyleRule(new PropertyList(attrs.getValue(deep)), (short) 10000);
							break;

						case 417:
							area.key = attrs.getValue(deep);
							break;

						case 295:
							area.parseText(attrs.getValue(deep).trim());
							break;

						case 215:
							area.text3 = attrs.getValue(deep);
							break;

						}

					}

				}

				currentNode.addChild(area);
				nodeStack.push(area);

			}
				break;

			case 177: {

				TaggedRecord table;
				(table = new TaggedRecord()).setKind((short) 177);

				if (attrs != null) {

					for (int deep = 0; deep < attrs.getCount(); deep++) {

						switch (TagIds.lookup(attrs.getKey(deep))) {

						case 270: // style
							table.style = new StyleRule(new PropertyList(attrs.getValue(deep)), (short) 10000);
							break;

						case 417:
							table.key = attrs.getValue(deep);
							break;

						case 295:
							table.parseText(attrs.getValue(deep).trim());
							break;

						case 475:
							table.label = attrs.getValue(deep);
							break;

						}

					}

				}

				currentNode.addChild(table);
				nodeStack.push(table);

			}
				break;

			case 180: {

				NamedEntry td;
				(td = new NamedEntry()).setKind((short) 180);

				if (attrs != null) {

					for (int deep = 0; deep < attrs.getCount(); deep++) {

						switch (TagIds.lookup(attrs.getKey(deep))) {

						case 417:
							td.value = attrs.getValue(deep);
							break;

						case 93:
							td.extra = attrs.getValue(deep);
							break;

						case 309:
							td.name = attrs.getValue(deep);
							break;

						}

					}

				}

				currentNode.addChild(td);
				nodeStack.push(td);

			}
				break;

			case 187:
				addElement((short) 187, attrs);
				break;

			case 192:
				addElement((short) 192, attrs);
				break;

			case 197:
				addElement((short) 197, attrs);
				break;

			case 199: {

				BodyElement body;
				(body = new BodyElement()).setKind((short) 199);

				if (attrs != null) {

					for (int deep = 0; deep < attrs.getCount(); deep++) {

						switch (TagIds.lookup(attrs.getKey(deep))) {

						case 739:
							body.text = attrs.getValue(deep);
							break;

						}

					}

				}

				currentNode.addChild(body);
				nodeStack.push(body);

			}
				break;

			case 207: {

				StringElement option;
				(option = new StringElement()).setKind((short) 207);

				if (attrs != null) {

					for (int deep = 0; deep < attrs.getCount(); deep++) {

						switch (TagIds.lookup(attrs.getKey(deep))) {

						case 270: // style
							option.style = new StyleRule(new PropertyList(attrs.getValue(deep)), (short) 10000);
							break;

						case 417:
							option.key = attrs.getValue(deep);
							break;

						case 295:
							option.parseText(attrs.getValue(deep).trim());
							break;

						case 315:
							option.text4 = attrs.getValue(deep);
							break;

						}

					}

				}

				currentNode.addChild(option);
				nodeStack.push(option);

			}
				break;

			case 215: {

				Element node;
				(node = new Element()).setKind((short) 215);

				currentNode.addChild(node);
				nodeStack.push(node);

			}
				break;

			case 217:
				addElement((short) 217, attrs);
				break;

			case 220:
				addElement((short) 220, attrs);
				break;

			case 222:
				addElement((short) 222, attrs);
				break;

			case 224: {

				Element node;
				(node = new Element()).setKind((short) 224);

				currentNode.addChild(node);
				nodeStack.push(node);

			}
				break;

			case 227: {

				IntPairRecord dl;
				(dl = new IntPairRecord()).setKind((short) 227);

				if (attrs != null) {

					for (int deep = 0; deep < attrs.getCount(); deep++) {

						switch (TagIds.lookup(attrs.getKey(deep))) {

						case 555:
							String strValue, subString, strSubValue;
							int index;

							if ((index = (strValue = attrs.getValue(deep)).indexOf('-')) > 0) {

								subString = strValue.substring(0, index);
								strSubValue = strValue.substring(index + 1, strValue.length());

								try {

									dl.tag = Integer.parseInt(subString);
									dl.weight = Integer.parseInt(strSubValue);

								} catch (Exception e) {
									dl.tag = 0;
									dl.weight = 0;

								}

							}

							break;

						}

					}

				}

				if (currentNode != null) {
					currentNode.addChild(dl);
				}

				nodeStack.push(dl);

			}
				break;

			case 237:
				addElement((short) 237, attrs);
				break;

			case 242: {

				FlagItem heading;
				(heading = new FlagItem()).setKind((short) 242);

				if (attrs != null) {

					for (int deep = 0; deep < attrs.getCount(); deep++) {

						switch (TagIds.lookup(attrs.getKey(deep))) {

						case 417:
							heading.key = attrs.getValue(deep);
							break;

						case 270: // style
							heading.style = new StyleRule(new PropertyList(attrs.getValue(deep)), (short) 10000);
							break;

						case 295:
							heading.parseText(attrs.getValue(deep).trim());
							break;

						case 50:
							String strLevel = attrs.getValue(deep);
							int level;
							try {

								level = Integer.parseInt(strLevel);
							}

							catch (Exception e) {
								level = 1;
							}

							if (level < 0) {
								level = 1;
							}
							heading.level = level;

							break;

						}

					}

				}

				currentNode.addChild(heading);
				nodeStack.push(heading);

			}
				break;

			case 246: {

				TextNode font;
				(font = new TextNode()).setKind((short) 246);

				if (attrs != null) {

					for (int deep = 0; deep < attrs.getCount(); deep++) {

						String value;

						switch (TagIds.lookup(attrs.getKey(deep))) {

						case 255:
							font.styleName = attrs.getValue(deep);
							break;

						case 270: // style
							font.style = new StyleRule(new PropertyList(attrs.getValue(deep)), (short) 10000);
							break;

						case 309:
							font.text = attrs.getValue(deep);
							break;

						case 444:
							font.name = attrs.getValue(deep);
							break;

						case 417:
							font.key = attrs.getValue(deep);
							break;

						case 739:
							value = attrs.getValue(deep);
							if (flags) {
								value = TextUtils.decodeUrlChars(value);
							}
							font.text5 = value == null ? null : value.toCharArray();

							break;

						case 209:
							font.className = attrs.getValue(deep);
							break;

						case 325:
							font.value = attrs.getValue(deep);
							break;

						case 295:
							font.parseText(attrs.getValue(deep).trim());
							break;

						}

					}

				}

				currentNode.addChild(font);
				nodeStack.push(font);
			}

				break;

			case 258:
				addElement((short) 258, attrs);
				break;

			case 259: { // form

				RequestForm form;
				(form = new RequestForm()).setKind((short) 259);

				if (attrs != null) {

					for (int deep = 0; deep < attrs.getCount(); deep++) {

						switch (TagIds.lookup(attrs.getKey(deep))) {

						case 270: // style
							form.style = new StyleRule(new PropertyList(attrs.getValue(deep)), (short) 10000);
							break;

						case 417:
							form.key = attrs.getValue(deep);
							break;

						case 295:
							form.parseText(attrs.getValue(deep).trim());
							break;

						case 332:
							form.encoding = attrs.getValue(deep);
							break;

						case 431:
							form.action = attrs.getValue(deep);
							form.action = TextUtils.stripXhtmlPrefix(form.action);
							break;

						case 331:
							form.method = attrs.getValue(deep);
							break;

						}

					}

				}

				currentNode.addChild(form);

				callback.page.formElements.addElement(form);
				nodeStack.push(form);

			}
				break;

			case 261:
				addElement((short) 261, attrs);
				break;

			case 266:
				addElement((short) 266, attrs);
				break;

			case 270:
				PairItem twins;
				(twins = new PairItem()).setKind((short) 270);

				if (attrs != null) {

					for (int deep = 0; deep < attrs.getCount(); deep++) {

						switch (TagIds.lookup(attrs.getKey(deep))) {

						case 274: // type
							twins.firstText = attrs.getValue(deep);
							break;

						case 240:
							twins.secondText = attrs.getValue(deep);
							break;

						}

					}

				}

				currentNode.addChild(twins);
				nodeStack.push(twins);

				callback.page.setLoadable(false);
				callback.page.addListener(twins);
				break;

			case 282: {

				SpanElement span;
				(span = new SpanElement()).setKind((short) 282);

				if (attrs != null) {

					for (int deep = 0; deep < attrs.getCount(); deep++) {

						switch (TagIds.lookup(attrs.getKey(deep))) {

						case 270: // style
							span.style = new StyleRule(new PropertyList(attrs.getValue(deep)), (short) 10000);
							break;

						case 417:
							span.key = attrs.getValue(deep);
							break;

						case 295:
							span.parseText(attrs.getValue(deep).trim());
							break;

						case 430:
							int value;
							try {
								value = Integer.parseInt(attrs.getValue(deep));

							} catch (Exception e) {
								value = -1;
							}
							span.span = value;
							break;

						}

					}

				}

				currentNode.addChild(span);
				nodeStack.push(span);

			}
				break;

			case 284: {

				TextRecord3 label;
				(label = new TextRecord3()).setKind((short) 284);

				if (attrs != null) {

					for (int deep = 0; deep < attrs.getCount(); deep++) {

						switch (TagIds.lookup(attrs.getKey(deep))) {

						case 270: // style
							label.style = new StyleRule(new PropertyList(attrs.getValue(deep)), (short) 10000);
							break;

						case 417:
							label.key = attrs.getValue(deep);
							break;

						case 295:
							label.parseText(attrs.getValue(deep).trim());
							break;

						case 223:
							label.label = attrs.getValue(deep);
							break;

						case 351:
							label.value = attrs.getValue(deep);
							break;

						case 444:
							label.name = attrs.getValue(deep);
							break;

						case 739:
							label.comment = attrs.getValue(deep);
							break;

						case 185:
							label.category = attrs.getValue(deep);
							break;

						}

					}

				}

				currentNode.addChild(label);
				nodeStack.push(label);

			}
				break;

			case 300:
				addElement((short) 300, attrs);
				break;

			case 313: {

				Element node;
				(node = new Element()).setKind((short) 313);

				if (attrs != null) {

					for (int deep = 0; deep < attrs.getCount(); deep++) {

						switch (TagIds.lookup(attrs.getKey(deep))) {

						case 270: // style
							node.style = new StyleRule(new PropertyList(attrs.getValue(deep)), (short) 10000);
							break;

						case 295:
							node.parseText(attrs.getValue(deep).trim());
							break;

						case 309:
							node.text = attrs.getValue(deep);
							break;

						case 417:
							node.key = attrs.getValue(deep);
							break;

						}

					}

				}

				currentNode.addChild(node);

				nodeStack.push(node);

			}
				break;

			case 343: {

				LabelItem label;
				(label = new LabelItem()).setKind((short) 343);

				if (attrs != null) {

					for (int deep = 0; deep < attrs.getCount(); deep++) {

						switch (TagIds.lookup(attrs.getKey(deep))) {

						case 425:
							label.firstText = attrs.getValue(deep);
							break;

						case 215:
							label.secondText = attrs.getValue(deep);
							break;

						case 270: // style
							label.style = new StyleRule(new PropertyList(attrs.getValue(deep)), (short) 10000);
							break;

						case 417:
							label.key = attrs.getValue(deep);
							break;

						case 295:
							label.parseText(attrs.getValue(deep).trim());
							break;

						}

					}

				}

				currentNode.addChild(label);
				nodeStack.push(label);

			}
				break;

			case 356: {

				SettingsRecord wml;
				(wml = new SettingsRecord()).setKind((short) -356);

				if (attrs != null) {

					for (int deep = 0; deep < attrs.getCount(); deep++) {

						switch (TagIds.lookup(attrs.getKey(deep))) {

						case 270: // style
							wml.style = new StyleRule(new PropertyList(attrs.getValue(deep)), (short) 10000);
							break;

						case 215:
							wml.title = attrs.getValue(deep);
							break;

						case 417:
							wml.key = attrs.getValue(deep);
							break;

						case 295:
							wml.parseText(attrs.getValue(deep).trim());
							break;

						case 430:
							wml.value = attrs.getValue(deep);
							break;

						case 496:
							wml.url = attrs.getValue(deep);
							break;

						case 118:
							wml.selected = !"false".equalsIgnoreCase(attrs.getValue(deep));
							break;

						}

					}

				}

				currentNode.addChild(wml);
				nodeStack.push(wml);

				Element tmp;
				if (wml.selected && (tmp = wml.getParent()).getKind() == 111) {

					((ElementNode) tmp).depth = ((ElementNode) tmp).getChildCount() - 1;

				}

			}
				break;

			case 367:
				addElement((short) 367, attrs);
				break;

			case 374: {

				NamedStringPair p;
				(p = new NamedStringPair()).setKind((short) 374);

				if (attrs != null) {

					for (int deep = 0; deep < attrs.getCount(); deep++) {

						switch (TagIds.lookup(attrs.getKey(deep))) {

						case 270: // style
							p.style = new StyleRule(new PropertyList(attrs.getValue(deep)), (short) 10000);
							break;

						case 417:
							p.key = attrs.getValue(deep);
							break;

						case 295:
							p.parseText(attrs.getValue(deep).trim());
							break;

						case 315:
							p.label = attrs.getValue(deep);
							break;

						case 120:
							p.detail = attrs.getValue(deep);
							break;

						}

					}

				}

				currentNode.addChild(p);
				nodeStack.push(p);

			}
				break;

			case 381:
				addElement((short) 381, attrs);
				break;

			case 382:
				addElement((short) 382, attrs);
				break;

			case 383:
				addElement((short) 383, attrs);
				break;

			case 389:
				addElement((short) 389, attrs);
				break;

			case 425: {

				StringRecord p;
				(p = new StringRecord()).setKind((short) 425);

				if (attrs != null) {

					for (int deep = 0; deep < attrs.getCount(); deep++) {

						switch (TagIds.lookup(attrs.getKey(deep))) {

						case 270: // style
							p.style = new StyleRule(new PropertyList(attrs.getValue(deep)), (short) 10000);
							break;

						case 417:
							p.key = attrs.getValue(deep);
							break;

						case 88:
							p.text8 = attrs.getValue(deep);
							break;

						case 295:
							p.parseText(attrs.getValue(deep).trim());
							break;

						}

					}

				}

				currentNode.addChild(p);
				nodeStack.push(p);

			}
				break;

			case 435:
				Element td;
				(td = new Element()).setKind((short) 435);

				if (attrs != null) {

					for (int deep = 0; deep < attrs.getCount(); deep++) {

						switch (TagIds.lookup(attrs.getKey(deep))) {

						case 417:
							td.key = attrs.getValue(deep);
							break;

						case 270: // style
							td.style = new StyleRule(new PropertyList(attrs.getValue(deep)), (short) 10000);
							break;

						case 307:
							if (td.style == null) {
								td.style = new StyleRule();
							}
							td.style.applyProperty("background-color", attrs.getValue(deep), (short) 10000);
							break;

						case 295:
							td.parseText(attrs.getValue(deep).trim());
							break;

						}

					}

				}

				currentNode.addChild(td);

				nodeStack.push(td);

				break;

			case 438: {

				PageInfo info;
				(info = new PageInfo()).setKind((short) 438);

				if (attrs != null) {

					for (int deep = 0; deep < attrs.getCount(); deep++) {

						switch (TagIds.lookup(attrs.getKey(deep))) {

						case 270: // style
							info.style = new StyleRule(new PropertyList(attrs.getValue(deep)), (short) 10000);
							break;

						case 295:
							info.parseText(attrs.getValue(deep).trim());
							break;

						case 417:
							info.key = attrs.getValue(deep);
							break;

						case 444:
							info.title = attrs.getValue(deep);
							break;

						case 586:
							info.url = attrs.getValue(deep);
							break;

						case 609:
							info.scale = attrs.getValue(deep);
							break;

						case 49:
							info.thumbnailUrl = attrs.getValue(deep);
							break;

						case 309:
							info.iconPath = attrs.getValue(deep);
							break;

						case 724:
							try {
								info.flags2 = Integer.parseInt(attrs.getValue(deep));

							} catch (NumberFormatException e) {
								info.flags2 = 4000;
							}
							break;

						case 364:
							info.sizeText = attrs.getValue(deep);
							break;

						}

					}

				}

				currentNode.addChild(info);

				nodeStack.push(info);

				registerFormControl(info);
			}
				break;

			case 447:
				addElement((short) 447, attrs);
				break;

			case 474: {

				PairRecord3 card = createRoot();
				if (attrs != null) {

					for (int deep = 0; deep < attrs.getCount(); deep++) {

						switch (TagIds.lookup(attrs.getKey(deep))) {

						case 410:

							card.alias = attrs.getValue(deep);
							break;

						case 392:

							card.name = attrs.getValue(deep);
							break;

						}

					}

				}

			}

				break;

			case 484:
				addElement((short) 484, attrs);
				break;

			case 503: {

				GameRecord anchor;
				(anchor = new GameRecord()).setKind((short) 503);

				if (attrs != null) {

					for (int deep = 0; deep < attrs.getCount(); deep++) {

						switch (TagIds.lookup(attrs.getKey(deep))) {

						case 270: // style
							anchor.style = new StyleRule(new PropertyList(attrs.getValue(deep)), (short) 10000);
							break;

						case 417:
							anchor.key = attrs.getValue(deep);
							break;

						case 295:
							anchor.parseText(attrs.getValue(deep).trim());
							break;

						case 223:
							anchor.title = attrs.getValue(deep);
							break;

						case 93:
							String value;
							if ((value = attrs.getValue(deep)) != null) {
								value = value.replace('\\', '/').trim();
							}
							attrs.setValue(deep, value);
							anchor.summary = value;
							if (anchor.summary == null || anchor.summary.length() <= 0) {
								anchor.enabled = true;
							}

							break;

						case 606:
							anchor.target = attrs.getValue(deep);
							break;

						case 475:
							anchor.source = attrs.getValue(deep);
							break;

						}

					}

				}

				currentNode.addChild(anchor);
				callback.page.imageList.addItem(anchor);

			}

				break;

			case 505: {

				TripleRecord quote;
				(quote = new TripleRecord()).setKind((short) 505);

				if (attrs != null) {

					for (int deep = 0; deep < attrs.getCount(); deep++) {

						switch (TagIds.lookup(attrs.getKey(deep))) {

						case 417:
							quote.key = attrs.getValue(deep);
							break;

						case 309:
							quote.text = attrs.getValue(deep);
							break;

						case 274: // type
							quote.first = attrs.getValue(deep);
							break;

						case 434:
							quote.third = attrs.getValue(deep);
							break;

						case 430:
							quote.second = attrs.getValue(deep);
							break;

						}

					}

				}

				currentNode.addChild(quote);

				nodeStack.push(quote);

			}
				break;

			case 506:
				addElement((short) 506, attrs);
				break;

			case 510: {

				ExtendedItem entry;
				(entry = new ExtendedItem()).setKind((short) 510);

				if (attrs != null) {

					for (int deep = 0; deep < attrs.getCount(); deep++) {

						switch (TagIds.lookup(attrs.getKey(deep))) {

						case 270: // style
							entry.style = new StyleRule(new PropertyList(attrs.getValue(deep)), (short) 10000);
							break;

						case 295:
							entry.parseText(attrs.getValue(deep).trim());
							break;

						case 309:
							entry.text = attrs.getValue(deep);
							break;

						case 444:
							entry.key2 = attrs.getValue(deep);
							break;

						case 421:
							entry.summary = attrs.getValue(deep);
							break;

						case 610:
							entry.author = attrs.getValue(deep);
							break;

						case 371:
							entry.title = attrs.getValue(deep);
							break;

						case 417:
							entry.key = attrs.getValue(deep);
							break;

						case 96:
							entry.label = attrs.getValue(deep);
							break;

						case 93:
							entry.imageUrl = attrs.getValue(deep);
							break;

						case 274: // type
							entry.link = attrs.getValue(deep);
							break;

						case 475:
							entry.value = attrs.getValue(deep);
							break;

						case 401:
							entry.genre = attrs.getValue(deep);
							break;

						}

					}

				}

				currentNode.addChild(entry);

				nodeStack.push(entry);

			}
				break;

			case 532:
				addElement((short) 532, attrs);
				break;

			case 571: {

				TextRecord2 link;
				(link = new TextRecord2()).setKind((short) 571);

				if (attrs != null) {

					for (int deep = 0; deep < attrs.getCount(); deep++) {

						switch (TagIds.lookup(attrs.getKey(deep))) {

						case 274: // type
							link.owner = attrs.getValue(deep);
							break;

						case 270: // style
							link.style = new StyleRule(new PropertyList(attrs.getValue(deep)), (short) 10000);
							break;

						case 417:
							link.key = attrs.getValue(deep);
							break;

						case 295:
							link.parseText(attrs.getValue(deep).trim());
							break;

						case 371:
							link.category = attrs.getValue(deep);
							break;

						case 475:
							link.url = attrs.getValue(deep);
							break;

						case 64:
							link.path = attrs.getValue(deep);
							break;

						case 444:
							link.title = attrs.getValue(deep);
							break;

						case 421:
							link.email = attrs.getValue(deep);
							break;

						case 309:
							link.text = attrs.getValue(deep);
							break;

						case 610:
							link.remark = attrs.getValue(deep);
							break;

						case 401:
							link.label = attrs.getValue(deep);
							break;

						case 96:
							link.host = attrs.getValue(deep);
							break;

						case 212:
							link.group = attrs.getValue(deep);
							break;

						}

					}

				}

				currentNode.addChild(link);

				nodeStack.push(link);

			}
				break;

			case 596:
				addElement((short) 596, attrs);
				break;

			case 665: { // input

				ItemRecord input;
				(input = new ItemRecord()).setKind((short) -665);

				if (attrs != null) {

					for (int deep = 0; deep < attrs.getCount(); deep++) {

						switch (TagIds.lookup(attrs.getKey(deep))) {

						case 72: // checked
							input.readOnly = "checked".equalsIgnoreCase(attrs.getValue(deep));
							input.hidden = input.readOnly;
							break;

						case 209: // checked
							input.readOnly = "checked".equalsIgnoreCase(attrs.getValue(deep));
							break;

						case 215:
							input.name = attrs.getValue(deep);
							break;

						case 223:
							input.title = attrs.getValue(deep);
							break;

						case 270: // style
							input.style = new StyleRule(new PropertyList(attrs.getValue(deep)), (short) 10000);
							break;

						case 295:
							input.parseText(attrs.getValue(deep).trim());
							break;

						case 309:
							input.text = attrs.getValue(deep);
							break;

						case 417:
							input.key = attrs.getValue(deep);
							break;

						case 430:
							input.label = attrs.getValue(deep);
							input.prefix = input.label;
							break;

						case 444:
							input.target2 = attrs.getValue(deep);
							break;

						case 586:
							input.group = attrs.getValue(deep);
							break;

						case 724:
							try {
								input.size = Long.parseLong(TextUtils.trimControl(attrs.getValue(deep)));

							} catch (Exception e) {
								new StringBuffer("input maxLength error! ").append(attrs.getKey(deep)).append(":")
										.append(attrs.getValue(deep)).toString();
								e.printStackTrace();
								input.size = 10;
							}
							break;

						case 54:
							try {

								input.timestamp = Long.parseLong(TextUtils.trimControl(attrs.getValue(deep)));

							} catch (Exception e) {
								new StringBuffer("input maxLength error! ").append(attrs.getKey(deep)).append(":").append(attrs.getValue(deep)).toString();
								e.printStackTrace();
								input.timestamp = 10;
							}
							break;

						case 49:
							input.format = attrs.getValue(deep);
							break;

						case 93:
							attrs.setValue(deep, attrs.getValue(deep).replace('\\', '/'));
							input.extra = attrs.getValue(deep);
							input.summary = attrs.getValue(deep).trim();
							break;

						case 421:
							try {
								input.width = Integer.parseInt(attrs.getValue(deep));

							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							break;

						case 610:
							try {

								input.height = Integer.parseInt(attrs.getValue(deep));

							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							break;

						case 274: // type
							input.description = attrs.getValue(deep);

							if (attrs.getValue(deep).toLowerCase().equals("text")) {

								input.state = 9;

							} else if (attrs.getValue(deep).toLowerCase().equals("button")) {
								input.state = 0;
							}
							else if (attrs.getValue(deep).toLowerCase().equals("checkbox")) {
								input.state = 1;

							} else if (attrs.getValue(deep).toLowerCase().equals("file")) {
								input.state = 2;

							} else if (attrs.getValue(deep).toLowerCase().equals("hidden")) {

								input.state = 3;
							}

							else if (attrs.getValue(deep).toLowerCase().equals("image")) {

								input.state = 4;
							}

							else if (attrs.getValue(deep).toLowerCase().equals("password")) {
								input.state = 5;
							}
							else if (attrs.getValue(deep).toLowerCase().equals("radio")) {
								input.state = 6;

							} else if (attrs.getValue(deep).toLowerCase().equals("reset")) {
								input.state = 7;

							} else if (attrs.getValue(deep).toLowerCase().equals("submit")) {
								input.state = 8;

							}

							break;
						}

					}

				}

				if (TextUtils.equalsIgnoreCase(input.description, "image")) {

					callback.page.imageList.addItem(input);

				}

				if (TextUtils.equalsIgnoreCase(input.description, "file")) {

					ItemRecord text;

					(text = new ItemRecord()).setKind((short) -665);

					text.text = input.text;
					text.label = input.label;
					text.prefix = input.prefix;
					text.description = "filetext";
					text.state = 11;

					ItemRecord button;
					(button = new ItemRecord()).setKind((short) -665);

					button.description = "filesubmit";
					button.text = input.text;
					button.state = 10;
					button.linkNext(text);

					currentNode.addChild(text);
					callback.page.elementList.addItem(text);

					currentNode.addChild(button);
					callback.page.elementList.addItem(button);

					registerFormControl(text);
					break;
				}

				currentNode.addChild(input);
				callback.page.elementList.addItem(input);

				registerFormControl(input);

			}
				break;

			case 713:
				addElement((short) 713, attrs);
				break;

			default:

				if (!nodeStack.empty()) {
					currentNode = (Element) nodeStack.peek();

				}

			}

		}

		if (callback != null && callback.page.currentNode != null && callback.page.currentNode.key != null) {

			for (int deep = 1; deep < callback.page.currentNode.key.length(); deep++) {

				char ch;

				if ((ch = callback.page.currentNode.key.charAt(deep)) == '_'

						|| ch == '-' || ch == ':' || ch == '.'

						|| ch <= '9' && ch >= '0'

						|| ch >= 'a' && ch <= 'z'

						|| ch >= 'A' && ch <= 'Z') {

					continue;

				}

				callback.page.currentNode.key = null;
				break;

			}

		}

		if ((state & 2) > 0) {
			unwind: {
				if (nodeStack.size() > 1 &&

						(!TextUtils.equalsIgnoreCase(tag, "img") && !TextUtils.equalsIgnoreCase(tag, "br") && !TextUtils.equalsIgnoreCase(tag, "input"))) {
					Element top;
					if ((top = ((Element) nodeStack.peek())).getKindName() == tag || top.getKindName().equals(tag)) {

						nodeStack.pop();

					} else {

						for (int i = nodeStack.size(); --i >= 0;)

						{

							Element tmp;
							if (top.getKindName() == tag || (tmp = ((Element) nodeStack.elementAt(i))).getKindName().equals(tag)) {

								int offset = nodeStack.size() - i;
								while (--offset >= 0) {

									nodeStack.pop();

								}

								break unwind;

							}

						}

					}

				}

			}
			String value;

			if (TextUtils.equalsIgnoreCase(tag, "title")) {

				for (Element child = currentNode.firstChild; child != null; child = child.nextSibling) {

					if (child.getKind() == -409) {
						value = ((SegmentedItem) child).chars == null ? null
								: new String(((SegmentedItem) child).chars).trim();

						if (callback.page.getTitle() == null) {
							callback.page.setTitle(value);
						}

						callback.titleNode.text = callback.page.getTitle();
						((SegmentedItem) child).chars = new char[0];

					}

				}

			}

			if (TextUtils.equalsIgnoreCase(tag, "html")) {
				endDocument();

			}

		}

	}

}
