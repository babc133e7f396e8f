/*
 * Parses, stores and prints an ordered list of StringPair entries written as "key:value;". A later
 * put for a matching key replaces the stored value in place instead of appending, so each key
 * appears once. toString writes the same form, so its output can be parsed back, minus any
 * whitespace.
 */
package unnamed;

import java.util.Vector;

import com.TextUtils;

/**
 * <p>
 * Manages a list of name-value-pairs.
 * </p>
 */
public final class PropertyList {
    /**
     * Starts with a capacity of 0 and grows one slot at a time.
     */
    Vector entries = new Vector(0, 1);

    public PropertyList() {
    }

    /**
     * <p>
     * Instantiates a new list with the given content. The input
     * should be in the format "key1:value1;key2:value2".
     * </p>
     */
    public PropertyList(String input) {
        StringPair pair;
        char[] chars = input.toCharArray();
        int i = 0, l = chars.length;
        char c;
        String tmpKey = null, tmpValue = null;
        StringBuffer buff = new StringBuffer();
        // Runs a small state machine: ':' closes a key, ';' closes a value, and other characters
        // collect in buff.
        while (i < l) {
            switch (c = chars[i]) {
                case ':':
                    // A second ':' in the same segment replaces the key. For example, "a:b:c;"
                    // stores key "b" with value "c".
                    tmpKey = buff.toString();
                    buff.setLength(0);
                    break;
                case ';':
                    // A segment with no key, such as "x;", is discarded. An empty value, as in
                    // "a:;", stores "".
                    if (tmpKey != null) {
                        tmpValue = buff.toString();
                    }
                    buff.setLength(0);
                    break;
                case ' ':
                case '\t':
                case '\n':
                case '\r':
                    // Whitespace is skipped.
                    break;
                default:
                    buff.append(chars[i]);
                    break;
            }
            i++;
            // Once both parts are known, the pair is stored and the parser resets for the next
            // segment.
            if (tmpKey != null && tmpValue != null) {
                pair = new StringPair();
                pair.key = tmpKey;
                pair.value = tmpValue;
                put(pair);
                tmpKey = null;
                tmpValue = null;
            }
        }
        // Handles a final pair with no closing ';', so "a:1;b:2" yields two pairs. A trailing "b:"
        // with nothing after it is dropped.
        if (tmpKey != null && tmpValue == null && buff.length() > 0) {
            tmpValue = buff.toString();
            buff.setLength(0);
            pair = new StringPair();
            pair.key = tmpKey;
            pair.value = tmpValue;
            put(pair);
        }
    }

    /**
     * <p>
     * Instantiates a new list and copies content from the given
     * list.
     * </p>
     */
    public PropertyList(PropertyList src) {
        StringPair orig, newbie;
        int l = src.entries.size();
        for (int i = 0; i < l; i++) {
            orig = (StringPair) src.entries.elementAt(i);
            newbie = new StringPair();
            // Copies the strings into new String objects, so the new list shares no StringPair
            // with src.
            newbie.key = new String(orig.key);
            newbie.value = new String(orig.value);
            entries.addElement(newbie);
        }
    }

    public void put(StringPair entry) {
        StringPair e;
        final int size = entries.size();
        for (int i = 0; i < size; i++) {
            // Keys are matched through TextUtils.equalsIgnoreCase. On a match, the existing pair
            // keeps its key spelling and position and only takes the new value. Otherwise the
            // caller's own pair object is appended.
            if (TextUtils.equalsIgnoreCase((e = (StringPair) entries.elementAt(i)).key, entry.key)) {
                e.value = entry.value;
                return;
            }
        }
        entries.addElement(entry);
    }

    public int size() {
        return entries.size();
    }

    public StringPair get(int i) {
        return (StringPair) entries.elementAt(i);
    }

    public String toString() {
        StringPair entry;
        StringBuffer result = new StringBuffer();
        int entryCount = entries.size();
        for (int i = 0; i < entryCount; i++) {
            entry = (StringPair) entries.elementAt(i);
            result.append(entry.key);
            result.append(":");
            result.append(entry.value);
            // Every entry, including the last, ends with ';'. An empty list gives "".
            result.append(";");
        }
        return result.toString();
    }
}
