/*
 * Holds the portal settings in static state: a table of eleven URL slots, each a Condition with
 * parallel name and URL arrays, plus a list of next-page link words, a list of domain patterns and
 * an optional backup list. load must run first: it builds the default slots, points slot 9 at two
 * configurable servers, and reads the word, backup and domain lists from stored resources, with
 * built-in lists as the fallback. save and restore then write and read the slots not flagged
 * important under resource resX. Getters look slots up by index and give null, false or an empty
 * string when the index is out of range.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

public final class PortalConfig {
    public static String serverUrl = "http://mq.3g.portal.example/b";
    public static boolean enabled = false;
    public static boolean ready = false;
    public static boolean dirty = false;
    /**
     * Slots are indexed 0 to 10 by position; putEntry and readEntries replace slots in place but
     * never add or remove them.
     */
    private static Vector entries;
    private static Vector nextPageWords;
    private static Vector domains;
    private static Vector backupEntries;
    /**
     * The relay of slot 10. This and the two servers of slot 9 are fixed addresses; a run points
     * them elsewhere with the system properties relay.url, rpc.url1 and rpc.url2.
     */
    static final String RELAY_URL = address("relay.url", "http://203.0.113.47:8080");

    /**
     * Returns the system property when it is set and the fixed address otherwise, so a run can
     * redirect a server without touching the defaults.
     */
    static String address(String property, String fixed) {
        String value = System.getProperty(property);
        return value != null ? value : fixed;
    }

    public static void load() {
        entries = createDefaultEntries();
        // Slot 9 is replaced with a non-important entry, so save writes its two servers out in
        // full and restore can later overwrite them with stored ones.
        setEntry(9, new String[]{"", ""}, new String[]{address("rpc.url1", "http://203.0.113.16:28000"), address("rpc.url2", "http://203.0.113.20:28000")});
        byte[] _data;
        if ((_data = Codec.load(ResourceIds.resUpperC)) != null && _data.length > 0) {
            DataInputStream _inputStream = new DataInputStream(new ByteArrayInputStream(_data));
            try {
                // The stored layout is an int count followed by that many UTF strings. A read
                // failure part-way keeps the words already read, and only a missing or empty list
                // falls back to the built-in words.
                int _length = _inputStream.readInt();
                nextPageWords = new Vector(_length);
                for (int i = 0; i < _length; i++) {
                    nextPageWords.addElement(_inputStream.readUTF());
                }
                _inputStream.close();
            } catch (IOException e) {
                try {
                    _inputStream.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
                e.printStackTrace();
            }
            // Covers both a stored count of zero and a failure before the first word was read.
            if (nextPageWords == null || nextPageWords.size() == 0) {
                initNextPageWords();
            }
        } else {
            initNextPageWords();
        }
        loadBackupEntries();
        loadDomains();
    }

    public static void save() {
        // If writing fails, this empty array is saved, and restore skips empty data, so the next
        // start keeps the slots exactly as load built them.
        byte[] _data = new byte[0];
        try {
            ByteArrayOutputStream _outputStream = new ByteArrayOutputStream();
            writeEntries(new DataOutputStream(_outputStream));
            _data = _outputStream.toByteArray();
            _outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Codec.save(ResourceIds.resX, _data);
    }

    public static void restore() {
        byte[] _data;
        // Must run after load, because readEntries replaces elements of the existing slot table
        // and cannot add new ones.
        if ((_data = Codec.load(ResourceIds.resX)) != null && _data.length > 0) {
            try {
                readEntries(new DataInputStream(new ByteArrayInputStream(_data)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void initDomains() {
        domains = new Vector(3);
        domains.addElement("3g.portal.example");
        domains.addElement("mail.portal.example");
        domains.addElement("z.portal.example");
    }

    private static void initNextPageWords() {
        nextPageWords = new Vector(4);
        nextPageWords.addElement("下一页");
        nextPageWords.addElement("下页");
        nextPageWords.addElement("下一章");
        nextPageWords.addElement("下章");
    }

    private static void loadBackupEntries() {
        byte[] _data;
        // Unlike the other lists, this one has no built-in fallback: without stored data,
        // backupEntries stays as it was, which is null on a first load.
        if ((_data = Codec.load(ResourceIds.resUpperG)) != null && _data.length > 0) {
            DataInputStream _inputStream = new DataInputStream(new ByteArrayInputStream(_data));
            try {
                int _count = _inputStream.readInt();
                backupEntries = new Vector(_count);
                for (int i = 0; i < _count; i++) {
                    backupEntries.addElement(_inputStream.readUTF());
                }
                _inputStream.close();
            } catch (IOException e2) {
                try {
                    _inputStream.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
                e2.printStackTrace();
            }
        }
    }

    private static void loadDomains() {
        byte[] _data;
        // At least four bytes are needed to hold the count. A count outside 1 to 1000 switches to
        // the built-in domains instead of reading any strings.
        if ((_data = Codec.load(ResourceIds.resUpperE)) != null && _data.length >= 4) {
            DataInputStream _inputStream = new DataInputStream(new ByteArrayInputStream(_data));
            try {
                int _length;
                if ((_length = _inputStream.readInt()) <= 0 || _length > 1000) {
                    initDomains();
                    return;
                }
                domains = new Vector(_length);
                for (int i = 0; i < _length; i++) {
                    domains.addElement(_inputStream.readUTF());
                }
                _inputStream.close();
            } catch (IOException e2) {
                try {
                    _inputStream.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
                e2.printStackTrace();
            }
            // An empty list, including one left empty by a read failure, is replaced here by the
            // built-in domains.
            if (domains == null || domains.size() == 0) {
                initDomains();
            }
        } else {
            initDomains();
        }
    }

    public static String[] getNextPageWords() {
        if (nextPageWords != null && nextPageWords.size() != 0) {
            String[] _arrayOfWord = new String[nextPageWords.size()];
            // copyInto gives callers a fresh array, so changing that array does not alter the
            // stored words.
            nextPageWords.copyInto(_arrayOfWord);
            return _arrayOfWord;
        } else {
            return null;
        }
    }

    /**
     * Matches when str contains any domain as a substring. A leading asterisk is dropped first, so
     * "*.portal.example" matches any text containing ".portal.example". str must not be null while
     * any domain is held.
     */
    public static boolean matchesDomain(String str) {
        if (domains != null && domains.size() != 0) {
            int _count = domains.size();
            for (int i = 0; i < _count; i++) {
                String _str;
                if ((_str = (String) domains.elementAt(i)) != null) {
                    if (_str.startsWith("*")) {
                        _str = _str.substring(1);
                    }
                    if (str.indexOf(_str) >= 0) {
                        return true;
                    }
                }
            }
            return false;
        } else {
            return false;
        }
    }

    public static Vector getBackupEntries() {
        // Returns the held Vector itself, and a later setBackupEntries empties that Vector before
        // replacing it.
        return backupEntries;
    }

    /**
     * Builds the eleven built-in slots, 0 to 10, all flagged important and each numbered with its
     * own index. Both load and removeUrl take their defaults from here.
     */
    private static Vector createDefaultEntries() {
        Vector _entries = new Vector();
        _entries.addElement(createEntry(0, new String[]{"搜搜", "谷歌", "百度", "易查"}, new String[]{"http://wap.soso.com/search?t=input&type=web&g_f=882&key=", "http://www.google.com.hk/m?gl=cn&hl=zh-CN&q=", "http://wap.baidu.com/s?pn=0&bd_page_type=0&word=", "http://tt.yicha.cn/p/ps.do?key="}, true));
        _entries.addElement(createEntry(1, new String[]{""}, new String[]{"http://active.3g.portal.example/active/MTT/channels/kqb/"}, true));
        _entries.addElement(createEntry(2, new String[]{"体育直播室", "新闻", "QQ宠物", "便民服务", "交友社区"}, new String[]{"http://3g.portal.example/forward.jsp?from=portal_UA_2008b1_0&bid=87", "http://3g.portal.example/forward.jsp?from=portal_UA_2008b1_0&bid=1", "http://3g.portal.example/forward.jsp?from=portal_UA_2008b1_0&bid=84&f=08BR", "http://3g.portal.example/forward.jsp?from=portal_UA_2008b1_0&bid=45&f=08BR", "http://3g.portal.example/forward.jsp?from=portal_UA_2008b1_1&bid=61"}, true));
        _entries.addElement(createEntry(3, new String[]{""}, new String[]{"http://fwd.3g.portal.example:8080/forward.jsp?bid=165"}, true));
        _entries.addElement(createEntry(4, new String[]{""}, new String[]{"http://fwd.3g.portal.example:8080/forward.jsp?bid=164"}, true));
        _entries.addElement(createEntry(5, new String[]{""}, new String[]{"http://kiss.3g.portal.example/active/browser_log.jsp", "http://kiss2.3g.portal.example/active/browser_log.jsp", "http://kiss3.3g.portal.example/active/browser_log.jsp", "http://kiss4.3g.portal.example/active/browser_log.jsp"}, true));
        _entries.addElement(createEntry(6, new String[]{""}, new String[]{"http://kiss.3g.portal.example/active/MTT/help/xy.xhtml"}, true));
        _entries.addElement(createEntry(7, new String[]{""}, new String[]{"http://active.3g.portal.example/active/upgrade.jsp"}, true));
        _entries.addElement(createEntry(8, new String[]{""}, new String[]{"http://bs.3g.portal.example:20000"}, true));
        _entries.addElement(createEntry(9, new String[]{""}, new String[]{"http://mtt.3g.portal.example:28000"}, true));
        _entries.addElement(createEntry(10, new String[]{""}, new String[]{RELAY_URL}, true));
        return _entries;
    }

    public static void setEntry(int index, String[] names, String[] urls) {
        // Entries set here are not important, so save writes them and restore can bring them back.
        // putEntry ignores an index outside the table.
        putEntry(index, createEntry(index, names, urls, false));
    }

    private static void putEntry(int index, Condition entry) {
        if (index < entries.size() && index >= 0) {
            entries.setElementAt(entry, index);
        }
    }

    public static void setNextPageWords(Vector words) {
        // The old Vector is emptied, so any reference obtained earlier sees no elements after the
        // replacement.
        if (nextPageWords != null) {
            nextPageWords.removeAllElements();
        }
        nextPageWords = words;
    }

    public static void setDomains(Vector words) {
        if (domains != null) {
            domains.removeAllElements();
        }
        domains = words;
    }

    public static void setBackupEntries(Vector words) {
        if (backupEntries != null) {
            backupEntries.removeAllElements();
        }
        backupEntries = words;
    }

    /**
     * Picks one URL of the slot at random. For example, with four URLs a nextInt of -7 gives 7 % 4
     * = 3, which selects the fourth URL. An index outside the table gives an empty string.
     */
    public static String randomUrl(int id) {
        if (id >= 0 && id < entries.size()) {
            if (entries.size() > 1) {
                Condition _entry = (Condition) entries.elementAt(id);
                int _random = (new Random()).nextInt();
                _random = Math.abs(_random) % _entry.values.length;
                return _entry.values[_random];
            } else {
                return ((Condition) entries.elementAt(id)).values[0];
            }
        } else {
            return "";
        }
    }

    public static String[] getUrls(int id) {
        // Returns the slot's own array, so changes made by a caller alter the stored slot.
        return id >= 0 && id < entries.size() ? ((Condition) entries.elementAt(id)).values : null;
    }

    public static String[] getNames(int id) {
        return id >= 0 && id < entries.size() ? ((Condition) entries.elementAt(id)).names : null;
    }

    /**
     * True for the built-in slots, which save records only as a flag. False for slots set through
     * setEntry or read back by restore, and for indexes out of range.
     */
    public static boolean isPersistent(int id) {
        return id >= 0 && id < entries.size() ? ((Condition) entries.elementAt(id)).important : false;
    }

    private static Condition createEntry(int numbers, String[] names, String[] urls, boolean important) {
        Condition _result = new Condition();
        // The slot index is kept in weight. writeEntries stores it as a single byte, and
        // readEntries uses it to pick which slot to replace.
        _result.weight = numbers;
        _result.names = names;
        _result.values = urls;
        _result.important = important;
        return _result;
    }

    // Only entries that are not flagged important are written out in full.
    private static void writeEntries(DataOutputStream os) throws IOException {
        // Each slot writes a boolean. A non-important slot adds its index byte, an int count and
        // that many name and URL pairs, so names must be at least as long as values. For slot 9
        // after load this gives false, 9, 2, then two pairs of an empty name and a server URL.
        for (int i = 0; i < entries.size(); i++) {
            Condition _condition = (Condition) entries.elementAt(i);
            os.writeBoolean(_condition.important);
            if (!_condition.important) {
                os.writeByte(_condition.weight);
                os.writeInt(_condition.values.length);
                for (int j = 0; j < _condition.values.length; j++) {
                    os.writeUTF(_condition.names[j]);
                    os.writeUTF(_condition.values[j]);
                }
            }
        }
    }

    public static boolean containsUrl(int id, String url) {
        // Compares exact strings against the slot's URLs; the result is false when the index is
        // out of range or the table holds a single slot.
        if (id >= 0 && id < entries.size()) {
            if (entries.size() > 1) {
                Condition _entry = (Condition) entries.elementAt(id);
                for (int i = 0; i < _entry.values.length; i++) {
                    if (url.equals(_entry.values[i])) {
                        return true;
                    }
                }
                return false;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public static void removeUrl(String url) {
        // Works only on slot 9, the server list set by load or restore.
        if (entries.size() > 9) {
            Condition _entry = (Condition) entries.elementAt(9);
            int _num = _entry.values.length;
            if (1 >= _num) {
                // Last url left: fall back to the default entry
                Vector _entries = createDefaultEntries();
                // The default slot is important, so after this reset save no longer writes slot
                // 9's URLs, and restore leaves the reset slot in place.
                putEntry(9, (Condition) _entries.elementAt(9));
                _entries.removeAllElements();
                return;
            }

            // Every copy of url goes; an absent url leaves the slot as it is.
            String[] _urls = new String[_num];
            int _pos = 0;
            for (int _count = 0; _count < _num; _count++) {
                if (!url.equals(_entry.values[_count])) {
                    _urls[_pos++] = _entry.values[_count];
                }
            }
            // For example, URLs {A, B, A} with url A leave _pos at 1, so the slot becomes {B}.
            // With url C, _pos reaches 3, which equals _num, so nothing changes.
            if (_pos == _num) {
                return;
            }
            _entry.values = new String[_pos];
            System.arraycopy(_urls, 0, _entry.values, 0, _pos);
        }
    }

    /**
     * Works only on slot 10 and, unlike removeUrl, never resets it. Returns 1 when nothing was
     * removed (missing slot, last URL or a URL it does not hold), and 2 after removal.
     */
    public static int removeUrlFromEntry10(String url) {
        if (entries.size() > 10) {
            Condition _entry = (Condition) entries.elementAt(10);
            int _num = _entry.values.length;
            if (1 >= _num) {
                return 1;
            }

            // Survivors are gathered in order, so the remaining URLs keep their relative
            // positions.
            String[] _urls = new String[_num];
            int _pos = 0;
            for (int _count = 0; _count < _num; _count++) {
                if (!url.equals(_entry.values[_count])) {
                    _urls[_pos++] = _entry.values[_count];
                }
            }
            if (_pos == _num) {
                return 1;
            }
            _entry.values = new String[_pos];
            System.arraycopy(_urls, 0, _entry.values, 0, _pos);
            return 2;
        } else {
            return 1;
        }
    }

    private static void readEntries(DataInputStream is) throws IOException {
        // Reads exactly eleven records, matching the slot count that createDefaultEntries builds
        // and writeEntries writes. An important record carries only its flag and leaves the slot
        // that load built.
        for (int i = 0; i < 11; i++) {
            boolean _important;
            if (!(_important = is.readBoolean())) {
                int _id = is.readByte();
                int _count = is.readInt();
                String[] _names = new String[_count];
                String[] _urls = new String[_count];
                for (int j = 0; j < _count; j++) {
                    _names[j] = is.readUTF();
                    _urls[j] = is.readUTF();
                }
                Condition _entry = createEntry(_id, _names, _urls, false);
                // The stored index, not the loop counter, chooses the slot. A record written from
                // a setEntry slot holds its own slot number, so the two agree.
                entries.setElementAt(_entry, _id);
            }
        }
    }
}
