/*
 * Keeps HTTP cookies in memory, grouped by domain, and persists them encrypted in the RMS record
 * store "C1". The constructor loads stored cookies. handleCookies and applyHeaderCookies parse
 * Set-Cookie and Set-QCookie values into Cookie objects and merge them into a NameGroup per
 * domain. Ordinary cookies go to the group's items and Q cookies to its values. getCookies walks
 * the request host's parent domains to build the "Cookie" and "QCookie" request header values.
 * close writes every group back to the store, keeping only cookies that carry an expires value,
 * then empties the map. The public mutators are synchronized on the single shared instance.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import com.TextUtils;

public final class CookieManager2 
{
	
	private boolean opened = false;
    /**
     * Keys are lookup domains: a dotted name such as ".example.com", or a bare IP address. In each
     * group, items holds Set-Cookie entries (stored as type byte 0) and values holds Set-QCookie
     * entries (type byte 1).
     */
    private Hashtable cookiesByDomain; // {String domain, NameGroup group}
    
    /**
     * Scratch buffer reused for every record that writeCookies serializes; it is reset before each
     * record, so only one record's bytes are held at a time.
     */
    private ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
    private DataOutputStream dataOut = new DataOutputStream(this.byteBuffer);
    /**
     * Created lazily before loading or saving; loadCookies sets both back to null in its finally
     * block, so close must build them again before writing.
     */
    private CookieCipher cipher = null;
    private byte[] key = null;
    
    /**
     * Lazily created singleton; the constructor is private, so getInstance is the only way to
     * obtain the manager.
     */
    private static CookieManager2 instance = null;
    private Log logger = Log.getInstance((byte) 0);
    
    
    /**
     * Marks the manager open so close will run once, then fills the map from the record store.
     */
    private CookieManager2() 
    {
        opened = true;
        reset();
    }
    
    public static CookieManager2 getInstance() 
    {
        if (instance == null) {
            instance = new CookieManager2();
        }

        return instance;
    }

    /**
     * Empties the map, reusing it when it already exists, and reloads from RMS, so after
     * clearCookies deletes the store the map ends up empty.
     */
    private void reset() 
    {
        if (this.cookiesByDomain != null) {
            this.cookiesByDomain.clear();
        } else {
            this.cookiesByDomain = new Hashtable();
        }

        loadCookies();
    }
    
    /**
     * Appends "name=value; " for each live cookie whose path fits the request path, and prunes
     * expired cookies from the shared vector in place. Callers use the mutated buffer, not the
     * return value.
     */
    private String appendCookies(StringBuffer buffer, Vector cookies, String path) {
    	
    	Cookie cookieItem = null;
    	for (int i = 0; i < cookies.size(); ++i) 
    	{
    		cookieItem = (Cookie)cookies.elementAt(i);
    		if (isExpired(cookieItem)) 
    		{
    			// Removing shifts later elements down, so i is stepped back to examine the element
    			// that moved into this slot.
    			cookies.removeElementAt(i);
    			--i;
    		} 
    		else if (cookieItem.path != null && path != null && path.indexOf(cookieItem.path) < 0) 
    		{
    			// 路径不匹配，跳过
    		} 
    		else {
    			// A cookie is sent when it has no path, when the request has no path, or when its
    			// path occurs anywhere inside the request path (indexOf, not a prefix test).
    			buffer.append(cookieItem.name).append("=").append(cookieItem.value).append("; ");
    		}
    	}

        // The trailing "; " is left in place; getCookies strips it once all domains have been
        // visited.
        return buffer.toString();
    }
    
	  // 获取某个 URL 的 Cookies 字符串
	    // 输入：URL 字符串地址，
	    // 返回：{请求头名, Cookies 字符串} 表
	    public final synchronized Hashtable getCookies(String url) 
	    {
	    	// Items cookies go to the "Cookie" entry and values cookies to the "QCookie" entry of
	    	// the returned table. A key is present only if at least one cookie matched, and the
	    	// table is empty on any failure.
	    	Hashtable result = new Hashtable();
	        StringBuffer buffer = new StringBuffer(30);
	        StringBuffer cookieBuffer = new StringBuffer();
	        StringBuffer qCookieBuffer = new StringBuffer();
	        NameGroup g = null;
	        String[] sa = null;
	        String domain = null;
	        String path = null;
	        String seg = null;
	        boolean isIp = false;
	        int nSegs = 0;
	        int nDot = 1;
	        try {
	            // splitUrl returns null for URLs it cannot split; index 1 is used as the host and
	            // index 2 as the path.
	            sa = UrlEncoder.splitUrl(url);
	            if (sa == null) 
	            {
	                return result;
	            }

	            domain = sa[1];
	            path = sa[2];
	            seg = null;
	            String[] segments = null;
	            // An IP host is looked up once, exactly as given; a name host is split on dots so
	            // its parent domains can be tried.
	            if (!(isIp = UrlEncoder.isIpAddress(domain))) {
	                segments = TextUtils.split(domain, ".");
	                nSegs = segments.length;
	            }

	            do {
	                if (!isIp) {
	                    buffer.setLength(0);
	                    buffer.append('.');

	                    for (int i = nDot; i < nSegs; ++i) {
	                        buffer.append(segments[i]).append('.');
	                    }

	                    // Removes the dot appended after the last label, so ".example.com."
	                    // becomes ".example.com".
	                    buffer.deleteCharAt(buffer.length() - 1);
	                    seg = buffer.toString();
	                } else {
	                    seg = domain;
	                }

	                // Cookies from every matching ancestor domain are added to the same buffers,
	                // so one header can combine several groups.
	                if (this.cookiesByDomain.containsKey(seg)) 
	                {
	                    g = (NameGroup) this.cookiesByDomain.get(seg);
	                    if (g.items != null && g.items.size() > 0) {
	                        appendCookies(cookieBuffer, g.items, path);
	                    }

	                    if (g.values != null && g.values.size() > 0) {
	                        appendCookies(qCookieBuffer, g.values, path);
	                    }
	                }
	            } while (!isIp && nDot++ < nSegs - 2);

	            if (cookieBuffer.length() > 0) {
	                // Deletes the final "; " that appendCookies left after the last cookie.
	                cookieBuffer.delete(cookieBuffer.length() - 2, cookieBuffer.length());
	                result.put("Cookie", cookieBuffer.toString());
	                if (Log.isEnabled()) {
	                    seg = (new StringBuffer("domain=")).append(domain).append(", path=")
	                            .append(path).append(", ").append("Cookie").append(":")
	                            .append(cookieBuffer.toString()).toString();
	                    this.logger.debug("CookieHandler", "getCookies", seg);
	                }
	            }

	            if (qCookieBuffer.length() > 0) {
	                qCookieBuffer.delete(qCookieBuffer.length() - 2, qCookieBuffer.length());
	                result.put("QCookie", qCookieBuffer.toString());
	                if (Log.isEnabled()) {
	                    seg = (new StringBuffer("domain=")).append(domain).append(", path=")
	                            .append(path).append(", ").append("QCookie").append(":")
	                            .append(qCookieBuffer.toString()).toString();
	                    this.logger.debug("CookieHandler", "getCookies", seg);
	                }
	            }
	        } catch (Exception e) {
	            // Errors are swallowed; the caller still gets whatever entries were put before the
	            // failure, possibly none.
	            if (Log.isEnabled()) {
	                this.logger.error("CookieHandler", "getCookies", e.toString());
	                e.printStackTrace();
	            }
	        }

	        return result;
	    }

    
	   // 从 RMS 中读取 Cookies
	    private void loadCookies() 
	    {
	        // Reads every record of store "C1" into the map. A missing store is created empty,
	        // since openRecordStore is called with create set to true.
	        RecordStore recordStoreConfigFile = null;
	        RecordEnumeration re = null;
	        try {
	            // The same cipher and key are needed here to decrypt records that close encrypted.
	            if (this.cipher == null) 
	            {
	                this.cipher = new CookieCipher();
	            }

	            if (this.key == null) 
	            {
	                this.key = getKey(this.cipher);
	            }
	            recordStoreConfigFile = RecordStore.openRecordStore("C1", true);
	            // Record order is not significant: records for the same domain and type simply
	            // replace the earlier list.
	            re = recordStoreConfigFile.enumerateRecords(null, null, true);

	            while (re.hasNextElement()) 
	            {
	                int nid = re.nextRecordId();
	                byte[] data = recordStoreConfigFile.getRecord(nid);
	                if (data != null && data.length > 0) 
	                {
	                    // Mode 0 decrypts; writeCookies encrypts with mode 1 and the same key.
	                    data = this.cipher.process(this.key, data, 0);
	                    ByteArrayInputStream bais = new ByteArrayInputStream(data);
	                    DataInputStream dis = new DataInputStream(bais);
	                    // Record layout is: type byte, UTF domain, int count, then per cookie
	                    // name, value, expires, long maxAge, path, extra and domain, in exactly
	                    // the order writeCookies writes them.
	                    byte b_type = dis.readByte();

	                    String domain = dis.readUTF();
	                    NameGroup ng;
	                    // A domain can have two records, one per type, so an existing group is
	                    // reused rather than replaced.
	                    if (this.cookiesByDomain.containsKey(domain)) 
	                    {
	                        ng = (NameGroup) this.cookiesByDomain.get(domain);
	                    } 
	                    else 
	                    {
	                        ng = new NameGroup(domain);
	                        this.cookiesByDomain.put(domain, ng);
	                    }

	                    int nCookies = dis.readInt();
	                    Vector cookies = new Vector();
	                    
	                    for (int i = 0; i < nCookies; ++i) 
	                    {
	                        Cookie cookie = new Cookie();
	                        // A truncated record stops filling this cookie; it keeps the fields
	                        // already read and is still added if not expired.
	                        try 
	                        {
	                            cookie.name = CssParser.readString(dis);
	                            cookie.value = CssParser.readString(dis);
	                            cookie.expires = CssParser.readString(dis);
	                            cookie.maxAge = dis.readLong();
	                            cookie.path = CssParser.readString(dis);
	                            cookie.extra = CssParser.readString(dis);
	                            cookie.domain = CssParser.readString(dis);
	                        } 
	                        catch (IOException ioe) 
	                        {
	                            // 读取不完整时保留已读出的字段
	                        }
	                        // Cookies that expired while stored are dropped here and are therefore
	                        // not written back by the next close.
	                        if (!isExpired(cookie)) 
	                        {
	                            cookies.addElement(cookie);
	                        }
	                    }

	                    // A type byte other than 0 or 1 leaves the group unchanged, so those
	                    // cookies are discarded.
	                    if (b_type == 1) 
	                    {
	                        ng.values = cookies;
	                    } 
	                    else if (b_type == 0) 
	                    {
	                        ng.items = cookies;
	                    }

	                    if (Log.isEnabled()) 
	                    {
	                        StringBuffer sbf = new StringBuffer();
	                        for (int i = 0; i < cookies.size(); ++i) 
	                        {
	                            Cookie cookieitem = (Cookie) cookies.elementAt(i);
	                            if (i < cookies.size() - 1) 
	                            {
	                                sbf.append(cookieitem.toString()).append(" | ");
	                            } else 
	                            {
	                                sbf.append(cookieitem.toString());
	                            }
	                        }

	                        StringBuffer strbuf = new StringBuffer();
	                        strbuf.append("cookieType=").append(b_type).append(", domain=")
	                                .append(domain).append(", cookie: ").append(sbf.toString());
	                        this.logger.debug("CookieHandler", "loadCookiesFromRMS", strbuf.toString());
	                    }
	                }
	            }
	        } catch (Exception e) {
	            this.logger.logException("CookieHandler", "loadCookiesFromRMS",
	                    "load cookies fail!", e);
	        } finally 
	        {
	            // Clearing here means the key bytes are not held in memory between load and save.
	            this.cipher = null;
	            this.key = null;
	        }

	        // Closing is done after the finally block and its own failure is ignored, so a close
	        // error cannot undo the load.
	        try {
	            if (recordStoreConfigFile != null) 
	            {
	                recordStoreConfigFile.closeRecordStore();
	            }
	        } catch (Exception e) 
	        {
	            // 关闭 RMS 异常
	        }

	    }

	    /**
	     * Serializes one vector of a group as a single encrypted record. Cookies without an
	     * expires value are session cookies and are skipped, and a group with none left writes no
	     * record.
	     */
	    private void writeCookies(RecordStore rs, NameGroup g, boolean isValues) {
	        byte b_type;
	        Vector cookies = null;
	        int nCookies = 0;
	        try {
	        	
	            // Uses the cipher and key that close has already set; this method does not create
	            // them.
	            if (g == null) {
	                return;
	            }

	            if (isValues) {
	                cookies = g.values;
	                b_type = 1;
	            } else {
	                cookies = g.items;
	                b_type = 0;
	            }

	            if (cookies != null && cookies.size() > 0) {
	                nCookies = cookies.size();

	                Cookie cookie;
	                int i;
	                // The count written to the header must equal the number of cookies written
	                // below, so session cookies are subtracted first. Example: 3 cookies, 1
	                // without expires, gives a count of 2.
	                for (i = 0; i < cookies.size(); ++i) {
	                    cookie = (Cookie) cookies.elementAt(i);
	                    if (cookie.expires == null) {
	                        --nCookies;
	                    }
	                }

	                // All cookies are session cookies, so nothing is stored for this type and
	                // domain.
	                if (nCookies <= 0) {
	                    return;
	                }

	                // The buffer is shared across calls, so it is cleared before each record.
	                this.byteBuffer.reset();
	                this.dataOut.writeByte(b_type);
	                this.dataOut.writeUTF(g.name);
	                this.dataOut.writeInt(nCookies);

	                for (i = 0; i < cookies.size(); ++i) {
	                    cookie = (Cookie) cookies.elementAt(i);
	                    if (cookie.expires != null) 
	                    {
	                        try 
	                        {
	                            CssParser.writeString(this.dataOut, cookie.name);
	                            CssParser.writeString(this.dataOut, cookie.value);
	                            CssParser.writeString(this.dataOut, cookie.expires);
	                            this.dataOut.writeLong(cookie.maxAge);
	                            CssParser.writeString(this.dataOut, cookie.path);
	                            CssParser.writeString(this.dataOut, cookie.extra);
	                            CssParser.writeString(this.dataOut, cookie.domain);
	                        } 
	                        catch (IOException ioe) 
	                        {
	                            // 单个 Cookie 写入失败时忽略
	                        }
	                    }
	                }

	                byte[] data = this.byteBuffer.toByteArray();
	                // Mode 1 encrypts the serialized bytes before they are added as a new record.
	                byte[] encData = this.cipher.process(this.key, data, 1);
	                if (data != null && data.length > 0) 
	                {
	                    rs.addRecord(encData, 0, encData.length);
	                }
	            }
	        } catch (Throwable t) 
	        {
	            // Any failure, including a checked RecordStoreException, escapes to close, which
	            // stops saving the remaining domains.
	            throw rethrow(t);
	        }
	    }


    
	    // 解析 HTTP 请求头中的 Cookies，
	    // 输入：HttpConnection 连接，
	    // 返回：[Cookies，QCookies]
	    private Vector[] parseCookieHeaders(String sURL, HttpConnection connection) 
	    {
	        // Element 0 holds Set-Cookie cookies and element 1 holds Set-QCookie cookies. Both
	        // stay null if reading headers throws an IOException, which handleCookies checks for.
	        Vector[] cookies = new Vector[2];
	        Vector cookieList = new Vector();
	        Vector qCookieList = new Vector();
	        try 
	        {
	            sURL = UrlEncoder.normalizeUrl(sURL, true);
	            int index = "http://".length();
	            int after_index = sURL.indexOf('/', index);
	            String sHost = null;
	            if (after_index < 0) 
	            {
	                sHost = sURL.substring(index);
	            } 
	            else 
	            {
	                sHost = sURL.substring(index, after_index);
	                sURL.substring(after_index);
	            }

	            // Removes any port, so "example.com:8080" becomes "example.com" before domain
	            // matching.
	            if ((index = sHost.indexOf(':')) > 0) 
	            {
	                sHost = sHost.substring(0, index);
	            }

	            after_index = 0;

	            // getHeaderFieldKey returns null past the last header, which ends the scan; sURL
	            // is reused here to hold each header key.
	            while ((sURL = connection.getHeaderFieldKey(after_index)) != null) 
	            {
	                boolean isQQCookie = false;
	                // Only Set-Cookie and Set-QCookie are read, compared without regard to case;
	                // every other header is skipped.
	                if (sURL.equalsIgnoreCase("Set-Cookie")) 
	                {
	                    isQQCookie = false;
	                } 
	                else 
	                {
	                    if (!sURL.equalsIgnoreCase("Set-QCookie")) 
	                    {
	                        ++after_index;
	                        continue;
	                    }
	                    isQQCookie = true;
	                }

	                sURL = connection.getHeaderField(after_index);
	                if (sURL != null && sURL.length() > 0) 
	                {
	                    Cookie cookie = new Cookie();
	                    // A value like "id=5; Path=/; Domain=.example.com" splits into three
	                    // parts.
	                    String[] as = TextUtils.split(sURL, ";");

	                    for (int j = 0; j < as.length; ++j) 
	                    {
	                        // Attribute names are trimmed but values are not.
	                        if ((index = as[j].indexOf("=")) > 0) 
	                        {
	                            String key = as[j].substring(0, index).trim();
	                            String value = as[j].substring(index + 1);
	                            // The first "=" part is always the cookie name and value, even if
	                            // its name looks like an attribute.
	                            if (j == 0) 
	                            {
	                                cookie.name = key;
	                                cookie.value = value;
	                            } 
	                            else if (key.equalsIgnoreCase("expires")) 
	                            {
	                                cookie.expires = value;
	                            } 
	                            else if (key.equalsIgnoreCase("Domain")) 
	                            {
	                                cookie.domain = value;
	                            } 
	                            else if (key.equalsIgnoreCase("Max-Age")) 
	                            {
	                                // A non-numeric Max-Age throws NumberFormatException, which is
	                                // not an IOException, so it leaves this method and is logged
	                                // by handleCookies.
	                                cookie.maxAge = Integer.parseInt(value);
	                            } 
	                            else if (key.equalsIgnoreCase("Path")) 
	                            {
	                                cookie.path = value;
	                            }
	                        } 
	                        else 
	                        {
	                            // A part without "=", such as "HttpOnly", is stored as extra; with
	                            // several such parts only the last is kept.
	                            cookie.extra = as[j];
	                        }
	                    }

	                    // The index must advance before the continue statements below, or the same
	                    // header would be read again forever.
	                    ++after_index;
	                    if (cookie.domain != null && cookie.domain.length() > 0) 
	                    {
	                        if (!domainMatches(sHost, cookie.domain) || cookie.domain.indexOf('.', 1) <= 0 ||
	                                ".com.cn".equals(cookie.domain) ||
	                                "com.cn".equals(cookie.domain)) 
	                        {
	                            continue;
	                        }
	                    }

	                    if (isQQCookie) 
	                    {
	                        qCookieList.addElement(cookie);
	                        continue;
	                    }

	                    cookieList.addElement(cookie);
	                    continue;
	                }

	                ++after_index;
	            }

	            cookies[0] = cookieList;
	            cookies[1] = qCookieList;
	            if (Log.isEnabled()) 
	            {
	                if (cookieList.size() > 0) 
	                {
	                    StringBuffer sbf = new StringBuffer();

	                    for (index = 0; index < cookieList.size(); ++index) 
	                    {
	                        Cookie strbuf = (Cookie) cookieList.elementAt(index);
	                        if (index < cookieList.size() - 1) 
	                        {
	                            sbf.append(strbuf.toString()).append(" | ");
	                        } 
	                        else 
	                        {
	                            sbf.append(strbuf.toString());
	                        }
	                    }

	                    StringBuffer strbuf1 = new StringBuffer();
	                    strbuf1.append("HTTP Cookie.URL=").append(connection.getURL())
	                            .append(", cookie: ").append(sbf.toString());
	                    this.logger.debug("CookieHandler", "readCookieFromHTTPHeader",
	                            strbuf1.toString());
	                }

	                if (qCookieList.size() > 0) 
	                {
	                    StringBuffer qSbf = new StringBuffer();

	                    for (index = 0; index < qCookieList.size(); ++index) 
	                    {
	                        Cookie strbuf2 = (Cookie) qCookieList.elementAt(index);
	                        if (index < qCookieList.size() - 1) 
	                        {
	                            qSbf.append(strbuf2.toString()).append(" | ");
	                        } 
	                        else 
	                        {
	                            qSbf.append(strbuf2.toString());
	                        }
	                    }

	                    StringBuffer qMessage = new StringBuffer();
	                    qMessage.append("QQ Cookie.URL=").append(connection.getURL())
	                            .append(", cookie: ").append(qSbf.toString());
	                    this.logger.debug("CookieHandler", "readCookieFromHTTPHeader",
	                            qMessage.toString());
	                }
	            }
	        } catch (IOException e) 
	        {
	            // On an IOException the partial lists are not returned, because cookies[0] and
	            // cookies[1] were never assigned.
	            if (Log.isEnabled()) {
	                this.logger.error("CookieHandler", "readCookieFromHTTPHeader",
	                        (new StringBuffer("get cookie from HTTP header error.")).append(
	                                e).toString());
	            }
	        }

	        return cookies;
	    }

	    /**
	     * Merges parsed cookies into the group for each cookie's own domain, or into the given
	     * domain when the cookie has none. isValues selects the values vector instead of the items
	     * vector.
	     */
	    private void mergeCookies(String domain, Vector cookies, boolean isValues) {
	        Cookie matchedCookie = null;
	        if (cookies != null && cookies.size() > 0) 
	        {
	            int i;
	            for (i = 0; i < cookies.size(); ++i) 
	            {
	                String key;
	                NameGroup ng;
	                Vector targetCookies;
	                // A cookie domain gains a leading dot unless it is an IP address, so
	                // "example.com" is stored under ".example.com", the form getCookies looks up.
	                if ((matchedCookie = (Cookie) cookies.elementAt(i)) != null &&
	                        matchedCookie.domain != null) {
	                    key = matchedCookie.domain;
	                    if (key.length() > 0 && key.charAt(0) != '.' && !UrlEncoder.isIpAddress(key)) {
	                        key = "." + key;
	                    }
	                } else {
	                    key = domain;
	                }

	                boolean found = false;
	                if (this.cookiesByDomain.containsKey(key)) {
	                    ng = (NameGroup) this.cookiesByDomain.get(key);
	                    if (isValues) 
	                    {
	                        targetCookies = ng.values;
	                    } else 
	                    {
	                        targetCookies = ng.items;
	                    }

	                    // A group loaded with only one type has no vector for the other type, so
	                    // one is created and attached here.
	                    if (targetCookies == null) 
	                    {
	                        targetCookies = new Vector(1, 1);
	                        if (isValues) {
	                            ng.values = targetCookies;
	                        } else {
	                            ng.items = targetCookies;
	                        }
	                    }

	                    // A cookie counts as a deletion when Max-Age is 0 or its expires date has
	                    // passed.
	                    boolean e = isExpired(matchedCookie);

	                    for (int j = 0; j < targetCookies.size(); ++j) 
	                    {
	                        boolean isMatched = false;
	                        Cookie existCookie = (Cookie) targetCookies.elementAt(j);
	                        if (matchedCookie != null) 
	                        {
	                            // Two cookies are the same when name and path both match, ignoring
	                            // case, with null matching only null.
	                            isMatched = (existCookie.name != null &&
	                                    existCookie.name.equalsIgnoreCase(matchedCookie.name)) ||
	                                    existCookie.name == null && matchedCookie.name == null;
	                            isMatched &= existCookie.path != null &&
	                                    existCookie.path.equalsIgnoreCase(matchedCookie.path) ||
	                                    existCookie.path == null && matchedCookie.path == null;
	                        }

	                        if (isMatched) 
	                        {
	                            found = true;
	                            // An expired update removes the stored cookie. The loop then
	                            // breaks, so the index shift from the removal does no harm.
	                            if (e) {
	                                targetCookies.removeElementAt(j);
	                            } else {
	                                Cookie newCookie = matchedCookie;
	                                if (newCookie != null) 
	                                {
	                                    // Path and name are left as they are because they were the
	                                    // match keys; all other fields take the new values.
	                                    existCookie.value = newCookie.value;
	                                    existCookie.expires = newCookie.expires;
	                                    existCookie.maxAge = newCookie.maxAge;
	                                    existCookie.extra = newCookie.extra;
	                                    existCookie.domain = newCookie.domain;
	                                }

	                                targetCookies.setElementAt(existCookie, j);
	                            }
	                            break;
	                        }
	                    }

	                    // An unmatched cookie is appended even when expired; getCookies prunes
	                    // expired entries when it reads the vector.
	                    if (!found) {
	                        targetCookies.addElement(matchedCookie);
	                    }
	                } else {
	                    // A new group receives only the vector of the requested type; the other
	                    // stays null.
	                    ng = new NameGroup(key);
	                    if (isValues) {
	                        if (ng.values == null) {
	                            ng.values = new Vector(1, 1);
	                        }

	                        ng.values.addElement(matchedCookie);
	                    } else {
	                        if (ng.items == null) {
	                            ng.items = new Vector(1, 1);
	                        }

	                        ng.items.addElement(matchedCookie);
	                    }

	                    this.cookiesByDomain.put(key, ng);
	                }
	            }
	        }

	    }

	    // 更新某个连接的 HTTP 头部中的 Cookies 数据
	    public final synchronized void handleCookies(String sURL,
	            HttpConnection connection) 
	    {
	        // Parses the connection's cookie headers and merges them. The fallback domain is
	        // splitUrl element 0, or element 1 when that is an IP address.
	        Vector[] cookiesVector = null;
	        try {
	            String[] e = UrlEncoder.splitUrl(sURL);
	            String domain = null;
	            if (e == null) {
	                return;
	            }

	            domain = e[0];
	            if (UrlEncoder.isIpAddress(e[1])) {
	                domain = e[1];
	            }

	            // The URL is parsed again here for the host used in domain checks, apart from
	            // splitUrl above.
	            cookiesVector = parseCookieHeaders(sURL, connection);
	            if (cookiesVector == null || cookiesVector.length < 2) {
	                return;
	            }

	            if (cookiesVector[0] != null && cookiesVector[0].size() > 0) {
	                mergeCookies(domain, cookiesVector[0], false);
	            }

	            if (cookiesVector[1] != null && cookiesVector[1].size() > 0) {
	                mergeCookies(domain, cookiesVector[1], true);
	            }
	        } catch (Exception ex) {
	            if (Log.isEnabled()) {
	                this.logger.error("CookieHandler", "handleCookies", ex);
	            }
	        }

	    }

    
    // 清除内存和 RMS 中的 Cookie
    public final synchronized void clearCookies() 
    {
        // Deleting the store first means the reload in reset finds no records. If deletion throws,
        // reset is skipped and memory is not cleared.
        try {
            if (RecordStoreUtil.hasStore("C1")) 
            {
                RecordStore.deleteRecordStore("C1");
            }

            reset();
            if (Log.isEnabled()) {
                this.logger.info("CookieHandler", "clearCookies", "clear Cookies success.");
            }
        } catch (RecordStoreException e) 
        {
        
        }
    }

    // host 以 domain 结尾，且结尾处位于域名分段边界
    private static boolean domainMatches(String host, String domain) 
    {
        // Requires a non-empty domain, since charAt(0) is read; both callers check the length
        // first.
        if (domain.charAt(0) == '.' && host.equals(domain.substring(1))) 
        {
            return true;
        }
        // Example: host "a.example.com" with "example.com" gives start 2, and host[1] is '.', so
        // it matches. "badexample.com" gives start 3 with host[2] 'd' and no leading dot, so it
        // fails.
        if (!host.endsWith(domain)) 
        {
            return false;
        }
        int start = host.length() - domain.length();
        return start == 0 || domain.charAt(0) == '.' || host.charAt(start - 1) == '.';
    }

    /**
     * Max-Age 0 always means expired. Otherwise a cookie without expires never expires, and one
     * with it expires once the parsed date is before the current time.
     */
    private static boolean isExpired(Cookie cookie) 
    {
        if (cookie == null) 
        {
            return false;
        } 
        else if (cookie.maxAge == 0L) 
        {
            return true;
        } 
        else if (cookie.expires == null) 
        {
            return false;
        } 
        else 
        {
            // The expires text is parsed by TextUtils.parseDate into milliseconds to compare with
            // System.currentTimeMillis.
            long dt = TextUtils.parseDate(cookie.expires);
            return dt >= System.currentTimeMillis() ? false : true;
        }
    }

    // 生成 RMS 中 Cookie 加解密所用的密钥
    private static byte[] getKey(CookieCipher cipher) 
    {
        // Derives the key by encrypting one fixed byte string with another as the key, so the same
        // key results on every run and stored records can be read back.
        byte[] key = null;
        byte[] imsi = "MiniBrowser.Vendor".getBytes();
        key = cipher.process("COOKIE_KEY_PLACEHOLDER".getBytes(), imsi, 1);
        return key;
    }

    // 将内存中的 Cookie 加密保存到 RMS，然后清空内存
    public final synchronized void close() 
    {
        // Runs only once: the opened flag is cleared first, so later calls return immediately and
        // the manager stays empty afterwards.
        try {
            if (!this.opened) 
            {
                return;
            }

            this.opened = false;
            RecordStore e = null;

            try 
            {
                // The cipher and key may have been cleared by loadCookies, so they are rebuilt
                // before any record is written.
                if (this.cipher == null) 
                {
                    this.cipher = new CookieCipher();
                }

                if (this.key == null) 
                {
                    this.key = getKey(this.cipher);
                }
                //清除 RMS 旧的 Cookie
                if (RecordStoreUtil.hasStore("C1")) 
                {
                    RecordStore.deleteRecordStore("C1");
                }

                //保存当前内存中的 Cookie
                e = RecordStore.openRecordStore("C1", true);
                // The store was deleted and recreated empty, so it ends up holding exactly the
                // current groups, up to two records per domain.
                Enumeration ek = this.cookiesByDomain.keys();
                //遍历保存 Cookie
                while (ek.hasMoreElements()) 
                {
                    String key = (String) ek.nextElement();
                    NameGroup ng = (NameGroup) this.cookiesByDomain.get(key);
                    //保存普通 Cookie
                    writeCookies(e, ng, false);
                    //保存 QQ Cookie
                    writeCookies(e, ng, true);
                }

                if (Log.isEnabled()) 
                {
                    this.logger.info("CookieHandler", "saveCookiesToRMS", "save cookies success!");
                }
            } 
            catch (Exception saveError) 
            {
                if (Log.isEnabled()) 
                {
                    this.logger.logException("CookieHandler", "saveCookiesToRMS",
                            "save cookies fail!", saveError);
                }
            }

            // The store is closed even when saving failed part way, since e is set as soon as it
            // opens.
            try 
            {
                if (e != null) 
                {
                    e.closeRecordStore();
                }
            } 
            catch (Exception closeError) 
            {
              // 关闭 RMS 异常
            }

            // Memory is emptied even if saving failed, so unsaved cookies are lost at this point.
            if (this.cookiesByDomain != null) 
            {
                this.cookiesByDomain.clear();
            }

            if (Log.isEnabled()) 
            {
                this.logger.info("CookieHandler", "close", "close success!");
            }
        } catch (Exception ex) 
        {
            if (Log.isEnabled()) 
            {
                this.logger.logException("CookieHandler", "close", "close fail!", ex);
            }
        }

    }


	// 解析给定的 Cookie / QCookie 字符串，按 host 过滤后合并到内存
	public final void applyHeaderCookies(String url,
            Vector[] cookies) 
	{
        // Each element of cookies is a vector of raw Set-Cookie style strings. Index 0 holds
        // ordinary cookies and every higher index is treated as Q cookies. Parsing and host
        // filtering match parseCookieHeaders.
        Vector[] cs = new Vector[2];
        Vector js = new Vector();
        Vector is = new Vector();
        int cookieUrl = 0;
        // The host is taken from the seventh character on and the port is stripped, the same way
        // parseCookieHeaders does it.
        String normalizedUrl = UrlEncoder.normalizeUrl(url, true);
        cookieUrl = "http://".length();
        int slashIndex = normalizedUrl.indexOf('/', cookieUrl);
        String scurhost = null;
        
        if (slashIndex < 0) 
        {
            scurhost = normalizedUrl.substring(cookieUrl);
        }
        else 
        {
            scurhost = normalizedUrl.substring(cookieUrl, slashIndex);
            normalizedUrl.substring(slashIndex);
        }

        if ((cookieUrl = scurhost.indexOf(':')) > 0) 
        {
            scurhost = scurhost.substring(0, cookieUrl);
        }
        //遍历cookie信息
        boolean isQQCookie = false;
        // isQQCookie is never reset, so any list after index 1 is also stored as Q cookies.
        for (int listIndex = 0; listIndex < cookies.length; ++listIndex) 
        {
            if (listIndex == 1) 
            {
                isQQCookie = true;
            }

            int as = cookies[listIndex].size();
            
            for (int c = 0; c < as; ++c) 
            {
                // Elements are cast to String, so each list must contain only strings; null or
                // empty entries are skipped.
                String sn = (String) cookies[listIndex].elementAt(c);
                if (sn != null && sn.length() > 0) 
                {
                    //对cookie进行解析获取name value domain等信息
                    Cookie k = new Cookie();
                    String[] cs0 = TextUtils.split(sn, ";");

                    for (int index = 0; index < cs0.length; ++index) 
                    {
                        String s = null;
                        if ((cookieUrl = cs0[index].indexOf("=")) > 0) 
                        {
                            s = cs0[index].substring(0, cookieUrl).trim();
                            String value = cs0[index].substring(cookieUrl + 1);
                            if (index == 0) 
                            {
                                k.name = s;
                                k.value = value;
                            } 
                            else if (s.equalsIgnoreCase("expires")) 
                            {
                                k.expires = value;
                            } 
                            else if (s.equalsIgnoreCase("Domain")) 
                            {
                                k.domain = value;
                            } 
                            else if (s.equalsIgnoreCase("Max-Age")) 
                            {
                                k.maxAge = (long) Integer.parseInt(value);
                            } 
                            else if (s.equalsIgnoreCase("Path")) 
                            {
                                k.path = value;
                            }
                        } 
                        else 
                        {
                            k.extra = cs0[index];
                        }
                    }
                  //end 解析cookie
                    
                  //带 domain 的 cookie 按 host 过滤，符合则记录，否则丢弃
                    if (k.domain != null && k.domain.length() > 0) 
                    {
                        // Same rejection rule as parseCookieHeaders: no host match or no dot after
                        // the first character drops the cookie. Example: ".com" has indexOf('.',
                        // 1) of -1.
                        if (!domainMatches(scurhost, k.domain) || k.domain.indexOf('.', 1) <= 0) 
                        {
                            continue;
                        }

                        if (".com.cn".equals(k.domain) || "com.cn".equals(k.domain)) 
                        {
                            continue;
                        }
                    }
                    //记录解析好的cookie
                    if (isQQCookie) 
                    {
                        is.addElement(k);
                    } 
                    else 
                    {
                        js.addElement(k);
                    }
                }
            }
        }

        cs[0] = js;
        cs[1] = is;
        if (Log.isEnabled()) {
            if (js.size() > 0) {
                StringBuffer cs1 = new StringBuffer();

                for (cookieUrl = 0; cookieUrl < js.size(); ++cookieUrl) {
                    Cookie cookieItem = (Cookie) js.elementAt(cookieUrl);
                    if (cookieUrl < js.size() - 1) {
                        cs1.append(cookieItem.toString()).append(" | ");
                    } else {
                        cs1.append(cookieItem.toString());
                    }
                }

                StringBuffer message = new StringBuffer();
                message.append("HTTP Cookie.URL=").append(url).append(", cookie: ").append(cs1.toString());
                this.logger.debug("CookieHandler", "readCookieFromHTTPHeader", message.toString());
            }

            if (is.size() > 0) {
                StringBuffer qCs = new StringBuffer();

                for (cookieUrl = 0; cookieUrl < is.size(); ++cookieUrl) {
                    Cookie qCookieItem = (Cookie) is.elementAt(cookieUrl);
                    if (cookieUrl < is.size() - 1) {
                        qCs.append(qCookieItem.toString()).append(" | ");
                    } else {
                        qCs.append(qCookieItem.toString());
                    }
                }

                StringBuffer qMessage = new StringBuffer();
                qMessage.append("QQ Cookie.URL=").append(url).append(", cookie: ").append(qCs.toString());
                this.logger.debug("CookieHandler", "readCookieFromHTTPHeader", qMessage.toString());
            }
        }

        // Merging happens under the lock taken by applyCookies; the parsing above runs
        // unsynchronized.
        applyCookies(url, cs);
    }
	
	/**
	 * Same fallback-domain rule and merge order as handleCookies, but for cookies that are already
	 * parsed: items first, then values.
	 */
	private synchronized void applyCookies(String url, Vector[] cookies) 
	{
        try 
        {
            String[] e = UrlEncoder.splitUrl(url);
            String domain = null;
            if (e == null) 
            {
                return;
            }

            domain = e[0];
            if (UrlEncoder.isIpAddress(e[1])) 
            {
                domain = e[1];
            }

            if (cookies == null || cookies.length < 2) 
            {
                return;
            }

            if (cookies[0] != null && cookies[0].size() > 0) 
            {
                mergeCookies(domain, cookies[0], false);
            }

            if (cookies[1] != null && cookies[1].size() > 0) 
            {
                mergeCookies(domain, cookies[1], true);
            }
        } 
        catch (Exception ex) 
        {
            if (Log.isEnabled()) 
            {
                this.logger.error("CookieHandler", "handleCookies", ex);
            }
        }
    }

	// 在不声明受检异常的方法中原样抛出任意异常
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T 
	{
        // At the call site T is inferred as RuntimeException, so the compiler allows a checked
        // exception to be thrown without declaring it. The declared return type lets callers write
        // "throw rethrow(t)".
        throw (T) thrown;
    }

}
