/*
 * Holds one element's resolved style: a text color, a background record, flags, a mode value and
 * an enabled switch in a TaskProgress, and a visibility byte. Properties arrive as key/value
 * strings, from a PropertyList through applyRule or the second constructor, and applyProperty maps
 * keys and values through TagIds.idOf to numeric ids before switching on them. Each setting except
 * visibility records the specificity it was set with, and a new value is taken only when its
 * specificity is strictly higher, so among equal ranks the first one applied wins. mergeFrom
 * combines two rules by the same test, and read and writeTo give the rule a binary form.
 */
package unnamed;

import com.TextUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class StyleRule implements Reader {
	/**
	 * Lazily created shared instances: every caller gets the same object, so a change made through
	 * one caller is seen by all.
	 */
	private static StyleRule defaultInstance;
	private static StyleRule inlineInstance;
	public StyleRecord background;
	/**
	 * -1 when unset or when parseColor fails; priority holds the specificity this color was set
	 * with.
	 */
	public int color;
	public TaskProgress metrics;
	public short priority;
	public byte visibility;
    
	static { 
		inlineInstance = null;
		defaultInstance = null;
	}
	
	/**
	 * Starts with color -1 and priority 0, so any positive specificity can set the color.
	 */
	public StyleRule() {
		this.visibility = (byte) 0;
		this.metrics = new TaskProgress();
		this.color = -1;
		this.priority = (short) 0;
		this.background = null;
	}

	/**
	 * Built on first call with an empty background record and seed 8 in its metrics.
	 */
	public static StyleRule defaultStyle() {
		if (defaultInstance == null) {
			defaultInstance = new StyleRule();
			defaultInstance.background = new StyleRecord();
			defaultInstance.metrics.seed = 8;
			defaultInstance.metrics.flags = 0;
		}
		return defaultInstance;
	}

	/**
	 * On creation the background record is reset and flags are cleared; after that only seed
	 * changes from call to call.
	 */
	public static StyleRule withDisplay(int display) {
		if (inlineInstance == null) {
			inlineInstance = new StyleRule();
			inlineInstance.background = new StyleRecord();
			inlineInstance.background.reset();
			inlineInstance.metrics.flags = 0;
		}
		// Set on every call, so a later call changes the seed of the object an earlier caller
		// still holds.
		inlineInstance.metrics.seed = display;
		return inlineInstance;
	}

	/**
	 * Only color and the four metrics groups are merged; background and visibility are left as
	 * they are.
	 */
	public final void mergeFrom(StyleRule other) {
		// Each group is copied only when the other rule's specificity is strictly higher, the same
		// test applyProperty uses.
		if (this.priority < other.priority) {
			this.color = other.color;
			this.priority = other.priority;
		}

		TaskProgress mine = this.metrics;
		TaskProgress theirs = other.metrics;

		// Flag bits 1 and 2 are only ever set here, never cleared, when the other side's value
		// wins.
		if (mine.bonusB < theirs.bonusB) {
			if ((theirs.flags & 2) != 0) {
				mine.flags |= 2;
			}
			mine.bonusB = theirs.bonusB;
		}
		if (mine.bonusA < theirs.bonusA) {
			if ((theirs.flags & 1) != 0) {
				mine.flags |= 1;
			}
			mine.bonusA = theirs.bonusA;
		}
		if (mine.counter < theirs.counter) {
			mine.enabled = theirs.enabled;
			mine.counter = theirs.counter;
		}
		if (mine.bonusC < theirs.bonusC) {
			mine.seed = theirs.seed;
			mine.bonusC = theirs.bonusC;
		}
	}

	public StyleRule(PropertyList props, short sourceRank) {
		this.visibility = (byte) 0;
		this.metrics = new TaskProgress();
		this.color = -1;
		this.priority = (short) 0;
		this.background = null;

		int count = props.size();
		for (int i = 0; i < count; i++) {
			StringPair entry = props.get(i);
			// Every property is applied at specificity 10000; since ties are rejected, later
			// applyProperty calls at 10000 or below cannot change these values.
			applyProperty(entry.key, entry.value, (short) 10000);
		}
	}

	/**
	 * Keys are lowercased before lookup; values for 76, 85, 84 and 452 are lowercased too, while
	 * 440 and the tokens of 120 are matched as given. Unknown keys or values change nothing.
	 */
	public final void applyProperty(String key, String value, short specificity) {
		String v;

		switch (TagIds.idOf(key.toLowerCase())) {
		case 76:
			// Equal specificity is rejected as well, so the first declaration at a given rank is
			// kept.
			if (specificity <= metrics.bonusA)
				return;
			v = value.toLowerCase();
			switch (TagIds.idOf(v)) {
			case 154:
			case 171:
				metrics.flags |= 1;
				metrics.bonusA = specificity;
				break;

			case 406:
			case 467:
				if ((metrics.flags & 1) != 0)
					metrics.flags &= ~1;
				metrics.bonusA = specificity;
				break;
			}
			break;

		// Shorthand: each whitespace-separated token is classified on its own, and
		// background.fontSize serves as the specificity of both this property and 141.
		case 120:
			if (background == null)
				background = new StyleRecord();
			if (specificity <= background.fontSize)
				return;
			for (String token : TextUtils.splitWhitespace(value)) {
				int startIdx, endIdx;
				switch (TagIds.idOf(token)) {
				case 51:
				case 146:
				case 369:
				case 398:
				case 480:
					// The first position keyword fills alignX and the second fills alignY; any
					// further ones are ignored.
					if (background.alignX == StyleRecord.ALIGN_DEFAULT) {
						background.alignX = StyleRecord.ALIGN_CENTER;
					} else if (background.alignY == StyleRecord.ALIGN_DEFAULT) {
						background.alignY = StyleRecord.ALIGN_MIDDLE;
					}
					break;

				case 219:
					background.fontStyle = StyleRecord.STYLE_BOLD;
					break;

				case 234:
					background.fontName = null;
					break;

				case 291:
					background.fontStyle = StyleRecord.STYLE_PLAIN;
					break;

				default:
					// E.g. url(a.png) gives startIdx 3 and endIdx 9, so fontName becomes a.png;
					// with no closing parenthesis endIdx is -1 and nothing is stored. continue
					// moves on to the next token.
					if (token.toLowerCase().startsWith("url(")) {
						startIdx = token.indexOf('(');
						endIdx = token.indexOf(')');
						if (startIdx > 0 && endIdx > 0) {
							background.fontName = token.substring(startIdx + 1, endIdx);
						}
						continue;
					}
					// A token that is not a color still stores -1 in colorValue but leaves the
					// specificity unchanged; only a parsed color records it.
					int col = parseColor(token);
					if (col == -1) {
						background.colorValue = col;
					} else {
						background.colorValue = col;
						background.fontSize = specificity;
					}
					break;

				case 453:
					background.fontStyle = StyleRecord.STYLE_ITALIC;
					break;

				case 593:
					background.fontStyle = StyleRecord.STYLE_UNDERLINED;
					break;

				case 311:
				case 365:
					break;
				}
			}
			break;

		case 141:
			if (background == null)
				background = new StyleRecord();
			if (specificity <= background.fontSize)
				return;
			// Stores -1 when the value does not parse, and records the specificity either way.
			background.colorValue = parseColor(value);
			background.fontSize = specificity;
			break;

		case 85:
			if (specificity <= metrics.bonusB)
				return;
			v = value.toLowerCase();
			switch (TagIds.idOf(v)) {
			case 406:
				if ((metrics.flags & 2) != 0)
					metrics.flags &= ~2;
				metrics.bonusB = specificity;
				break;

			case 442:
			case 581:
				metrics.flags |= 2;
				metrics.bonusB = specificity;
				break;
			}
			break;

		case 84:
			// seed takes the values 0, 8 or 16 in this property; defaultStyle starts it at 8.
			if (specificity <= metrics.bonusC)
				return;
			v = value.toLowerCase();
			switch (TagIds.idOf(v)) {
			case 46:
				metrics.seed = 0;
				metrics.bonusC = specificity;
				break;

			// Relative values step seed from its current value: 147 moves 16 to 0 and 0 to 8; at 8
			// nothing changes, not even bonusC.
			case 147:
				switch (metrics.seed) {
				case 0:
					metrics.seed = 8;
					metrics.bonusC = specificity;
					break;
				case 16:
					metrics.seed = 0;
					metrics.bonusC = specificity;
					break;
				}
				break;

			case 175:
			case 273:
			case 297:
				metrics.seed = 16;
				metrics.bonusC = specificity;
				break;

			// 186 moves 8 to 0 and 0 to 16; at 16 nothing changes.
			case 186:
				switch (metrics.seed) {
				case 0:
					metrics.seed = 16;
					metrics.bonusC = specificity;
					break;
				case 8:
					metrics.seed = 0;
					metrics.bonusC = specificity;
					break;
				}
				break;

			case 220:
			case 393:
			case 487:
				metrics.seed = 8;
				metrics.bonusC = specificity;
				break;
			}
			break;

		// These properties are recognised but ignored.
		case 92:
		case 225:
		case 81:
		case 82:
		case 96:
		case 102:
		case 178:
			break;

		case 452:
			// No specificity check: visibility only ever becomes 1 here and is never set back to
			// 0.
			switch (TagIds.idOf(value.toLowerCase())) {
			case 234:
				this.visibility = (byte) 1;
				break;
			}
			break;

		case 315:
			if (specificity <= this.priority)
				return;
			this.color = parseColor(value);
			this.priority = specificity;
			break;

		case 440:
			if (specificity <= metrics.counter)
				return;
			switch (TagIds.idOf(value)) {
			case 234:
				metrics.enabled = false;
				metrics.counter = specificity;
				break;

			case 384:
				metrics.enabled = true;
				metrics.counter = specificity;
				break;
			}
			break;
		}
	}

	/**
	 * Returns a 0xRRGGBB value, or -1 for null, empty or unparsable input. It accepts #rgb,
	 * #rrggbb, rgb(...) and color names.
	 */
	private static int parseColor(String input) {
		if (input == null || input.equals(""))
			return -1;

		/* hex color */
		if (input.charAt(0) == '#') {
			switch (input.length()) {
			// The short form doubles each digit: #1a3 becomes 11aa33, that is 0x11AA33.
			case 4:
				StringBuffer retval = new StringBuffer(8);
				retval.append(input.charAt(1));
				retval.append(input.charAt(1));
				retval.append(input.charAt(2));
				retval.append(input.charAt(2));
				retval.append(input.charAt(3));
				retval.append(input.charAt(3));
				try {
					return Integer.parseInt(retval.toString(), 16);
				} catch (Exception e) {
				}
				break;
			// Other lengths, or digits that Integer.parseInt rejects, end at the -1 below.
			case 7:
				try {
					return Integer.parseInt(
							input.substring(1, input.length()), 16);
				} catch (Exception e) {
				}
			}
			return -1;
		}

		/* rgb() */
		if (input.startsWith("rgb(")) {
			int r, g, b;
			String rgb[] = { null, null, null };
			int index = 0;
			StringBuffer buff = new StringBuffer();
			// Splits the text after rgb( on commas and the closing parenthesis, trimming each
			// part; e.g. rgb(255, 0, 10) gives 255, 0 and 10 and returns 0xFF000A. The prefix is
			// matched case-sensitively.
			for (int i = 4; i < input.length(); i++) {
				if ((',' != input.charAt(i)) && (')' != input.charAt(i))) {
					buff.append(input.charAt(i));
				} else {
					if (index < 3)
						rgb[index++] = buff.toString().trim();
					buff.setLength(0);
				}
			}

			// Fewer than three parts leave a null entry, and an empty part has no last character;
			// either throws and returns -1.
			try {
				// If any part ends in %, all three lose their last character and are scaled by
				// 255/100; e.g. rgb(50%,0%,100%) gives 127, 0 and 255.
				if (('%' == rgb[0].charAt(rgb[0].length() - 1))
						|| ('%' == rgb[1].charAt(rgb[1].length() - 1))
						|| ('%' == rgb[2].charAt(rgb[2].length() - 1))) {
					r = (255 * Integer.parseInt(rgb[0].substring(0, rgb[0]
							.length() - 1), 10)) / 100;
					g = (255 * Integer.parseInt(rgb[1].substring(0, rgb[1]
							.length() - 1), 10)) / 100;
					b = (255 * Integer.parseInt(rgb[2].substring(0, rgb[2]
							.length() - 1), 10)) / 100;
				} else {
					r = Integer.parseInt(rgb[0], 10);
					g = Integer.parseInt(rgb[1], 10);
					b = Integer.parseInt(rgb[2], 10);
				}
			} catch (Exception e) {
				return -1;
			}
			return (r << 16) | (g << 8) | b;
		}

		/* named colors */
		switch (TagIds.idOf(input.toLowerCase())) {
		// Color names are resolved through TagIds.idOf on the lowercased input; a name with no
		// case here returns -1.
		case -2142812598:
			return 0x191970;
		case -2060319511:
			return 0xFFFFF0;
		case -1988397842:
			return 0xFA8072;
		case -1977561956:
			return 0xFAFAD2;
		case -1969971728:
			return 0xFFFACD;
		case -1926656520:
			return 0xCD853F;
		case -1893872906:
			return 0xFFC0CB;
		case -1888797060:
			return 0x708090;
		case -1882706076:
			return 0xF5F5DC;
		case -1868629196:
			return 0xDDA0DD;
		case -1867344354:
			return 0xFDF5E6;
		case -1819941787:
			return 0xDB7093;
		case -1793062230:
			return 0x6B8E23;
		case -1772232994:
			return 0xFFEBCD;
		case -1769933796:
			return 0xD2691E;
		case -1765313185:
			return 0xDC143C;
		case -1749985674:
			return 0xFFDAB9;
		case -1744286934:
			return 0x8FBC8B;
		case -1742641869:
			return 0xB0E0E6;
		case -1714536069:
			return 0x87CEEB;
		case -1667534426:
			return 0x228B22;
		case -1654686389:
			return 0x696969;
		case -1635994117:
			return 0xF0FFF0;
		case -1617987181:
			return 0x66CDAA;
		case -1588922065:
			return 0x5F9EA0;
		case -1583164482:
			return 0xDCDCDC;
		case -1545022829:
			return 0x6A5ACD;
		case -1543569179:
			return 0x4682B4;
		case -1467370094:
			return 0x4B0082;
		case -1453244431:
			return 0xFF7F50;
		case -1438953506:
			return 0xDAA520;
		case -1413337785:
			return 0xF5DEB3;
		case -1388120563:
			return 0xC0C0C0;
		case -1379045399:
			return 0xFFFFFF;
		case -1374826628:
			return 0x800080;
		case -1340489544:
			return 0xBA55D3;
		case -1337924459:
			return 0x1E90FF;
		case -1272490930:
			return 0xFFA500;
		case -1187669573:
			return 0xF08080;
		case -1186337361:
			return 0x9ACD32;
		case -1154267421:
			return 0xFF4500;
		case -1104576707:
			return 0xC71585;
		case -1069806086:
			return 0xF8F8FF;
		case -1058811466:
			return 0x00FF7F;
		case -1026589055:
			return 0xFFF5EE;
		case -1021780511:
			return 0x40E0D0;
		case -930640476:
			return 0xFFA07A;
		case -877073407:
			return 0xF4A460;
		case -779917409:
			return 0x000000;
		case -721320011:
			return 0x00FF00;
		case -699625131:
			return 0xD3D3D3;
		case -651227780:
			return 0x00FFFF;
		case -622352651:
			return 0x9400D3;
		case -527133283:
			return 0x6495ED;
		case -524528930:
			return 0x7B68EE;
		case -356113296:
			return 0xADD8E6;
		case -328365965:
			return 0x8B008B;
		case -302830876:
			return 0xE9967A;
		case -279785280:
			return 0xFFD700;
		case -274388458:
			return 0xA52A2A;
		case -255722333:
			return 0x808080;
		case -253371263:
			return 0x00FA9A;
		case -208439942:
			return 0xFAF0E6;
		case -186128861:
			return 0xFF69B4;
		case -131732067:
			return 0x7FFF00;
		case -112661207:
			return 0x3CB371;
		case -105278917:
			return 0x8B0000;
		case -52979047:
			return 0xFFE4B5;
		case -1286612:
			return 0x48D1CC;
		case 54786457:
			return 0xDEB887;
		case 57403927:
			return 0xADFF2F;
		case 70641473:
			return 0x4169E1;
		case 75396442:
			return 0xF0F8FF;
		case 88051898:
			return 0x0000FF;
		case 89473632:
			return 0xF5FFFA;
		case 105984725:
			return 0xFFFAF0;
		case 152522218:
			return 0x20B2AA;
		case 160002735:
			return 0xD8BFD8;
		case 163641131:
			return 0xB22222;
		case 226413977:
			return 0xA9A9A9;
		case 239245635:
			return 0xDA70D6;
		case 259699819:
			return 0xFFE4E1;
		case 281644614:
			return 0x778899;
		case 377062397:
			return 0xFFF8DC;
		case 413076036:
			return 0xFF8C00;
		case 478970370:
			return 0xFFEFD5;
		case 479604976:
			return 0x800000;
		case 489261827:
			return 0xFFFAFA;
		case 498673908:
			return 0xFFFF00;
		case 523001902:
			return 0x32CD32;
		case 530561497:
			return 0xE0FFFF;
		case 565301805:
			return 0x006400;
		case 570188208:
			return 0x00008B;
		case 585018575:
			return 0xF0FFFF;
		case 614551225:
			return 0xFFF0F5;
		case 626872495:
			return 0xB0C4DE;
		case 637698983:
			return 0xE6E6FA;
		case 657975070:
			return 0x7FFFD4;
		case 735809143:
			return 0x7CFC00;
		case 774352758:
			return 0x000080;
		case 872849160:
			return 0xDB7093;
		case 914249285:
			return 0x87CEFA;
		case 937640130:
			return 0xFF1493;
		case 948437169:
			return 0xFF0000;
		case 964697793:
			return 0xD2B48C;
		case 974726691:
			return 0x00FFFF;
		case 995614982:
			return 0x2F4F4F;
		case 1044669859:
			return 0x008000;
		case 1168041135:
			return 0x00BFFF;
		case 1194577084:
			return 0x008080;
		case 1203248842:
			return 0xFAEBD7;
		case 1216854875:
			return 0x808000;
		case 1310244717:
			return 0x90EE90;
		case 1339389213:
			return 0x483D8B;
		case 1340405489:
			return 0x9370DB;
		case 1443558163:
			return 0xBC8F8F;
		case 1445458536:
			return 0xB8860B;
		case 1456863001:
			return 0x008B8B;
		case 1475096774:
			return 0xFFDEAD;
		case 1529351642:
			return 0xCD5C5C;
		case 1556431274:
			return 0xFFFFE0;
		case 1558966260:
			return 0xEEE8AA;
		case 1580001836:
			return 0xBDB76B;
		case 1618201238:
			return 0x7FFF00;
		case 1672201970:
			return 0xA0522D;
		case 1693986868:
			return 0x2E8B57;
		case 1756050886:
			return 0xF5F5F5;
		case 1758093999:
			return 0x0000CD;
		case 1854458553:
			return 0x8A2BE2;
		case 1862631531:
			return 0x00CED1;
		case 1917849968:
			return 0xC71585;
		case 1924812601:
			return 0x9932CC;
		case 1956929196:
			return 0xFFB6C1;
		case 1976139255:
			return 0xAFEEEE;
		case 1987047679:
			return 0xEE82EE;
		case 2006576245:
			return 0xFFE4C4;
		case 2059369890:
			return 0xF0E68C;
		case 2059384879:
			return 0x8B4513;
		case 2094717881:
			return 0x98FB98;
		case 2097266921:
			return 0xFF00FF;
		case 2098396158:
			return 0x556B2F;
		case 2134384682:
			return 0xFF6347;
		}
		return -1;
	}

	/**
	 * Applies the owner's properties using the entry's index as specificity; a null owner applies
	 * nothing.
	 */
	public final void applyRule(RouteEntry routeEntry) {
		PropertyList props = routeEntry.owner;
		short sourceRank = routeEntry.index;

		if (props != null) {
			int count = props.size();
			for (int i = 0; i < count; i++) {
				StringPair prop = props.get(i);
				applyProperty(prop.key, prop.value, sourceRank);
			}
		}
	}
	
	/**
	 * Fields must be read in the order writeTo writes them. A false presence flag leaves the
	 * current background or metrics untouched rather than clearing it.
	 */
	public final void read(DataInputStream inStream) throws IOException {
		if (inStream.readBoolean()) {
			this.background = new StyleRecord();
			this.background.read(inStream);
		}

		if (inStream.readBoolean()) {
			this.metrics = new TaskProgress();
			this.metrics.read(inStream);
		}

		this.color = inStream.readInt();
		this.priority = inStream.readShort();
		this.visibility = inStream.readByte();
	}

	/**
	 * Layout: a presence flag and record for background, the same for metrics, then color as int,
	 * priority as short and visibility as byte.
	 */
	public final void writeTo(DataOutputStream outStream) throws IOException {
		if (this.background != null) {
			outStream.writeBoolean(true);
			this.background.writeTo(outStream);
		} else
			outStream.writeBoolean(false);

		if (this.metrics != null) {
			outStream.writeBoolean(true);
			this.metrics.writeTo(outStream);
		} else
			outStream.writeBoolean(false);

		outStream.writeInt(this.color);
		outStream.writeShort(this.priority);
		outStream.writeByte(this.visibility);
	}

	/**
	 * Compares every field. Two null metrics or backgrounds count as equal; otherwise equality is
	 * decided by the records' own sameAs, tried from either side.
	 */
	public final boolean sameAs(StyleRule other) {
		if (other == null)
			return false;
		else if (this.color != other.color)
			return false;
		else if (this.priority != other.priority)
			return false;
		else if (!(((this.metrics == null) && (other.metrics == null))
				|| ((this.metrics != null) && this.metrics.sameAs(other.metrics))
				|| ((other.metrics != null) && other.metrics.sameAs(this.metrics))))
			return false;
		else if (!(((this.background == null) && (other.background == null))
				|| ((this.background != null) && this.background.sameAs(other.background))
				|| ((other.background != null) && other.background.sameAs(this.background))))
			return false;
		else if (this.visibility != other.visibility)
			return false;
		return true;
	}

}
