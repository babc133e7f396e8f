package unnamed;

import com.TextUtils;

/**
 * URL helpers: percent encoding, normalizing, splitting into host and path, and resolving links
 * against a base URL.
 */
public final class UrlEncoder {

	private static final String HEX = "0123456789ABCDEF";
	/** Characters kept as they are by encode: unreserved and reserved ones, and '%'. */
	private static final String SAFE = "-_.!~*'();/?:@&=+$,#%[]";

	/**
	 * Percent-encodes the UTF-8 bytes (or, when utf8 is false, the platform bytes) of every
	 * character except letters, digits and SAFE, so a whole URL keeps its structure.
	 */
	public static String encode(String s, boolean utf8) {
		return encode(s, utf8, SAFE);
	}

	/**
	 * Percent-encodes one form field name or value (UTF-8): only letters, digits and "-_.!~*'()"
	 * stay, so '&', '=', '+', '%' and '#' in it survive the query.
	 */
	public static String encodeValue(String s) {
		return encode(s, true, "-_.!~*'()");
	}

	private static String encode(String s, boolean utf8, String safe) {
		byte[] bytes = utf8 ? TextUtils.toUtf8(s) : s.getBytes();
		StringBuffer sb = new StringBuffer(bytes.length);
		for (int i = 0; i < bytes.length; i++) {
			// The mask gives 0..255. Bytes of 0x80 and above fail the next test, so they are
			// always escaped.
			int b = bytes[i] & 0xFF;
			// b > ' ' sends space and control bytes to the escape branch, e.g. a space becomes
			// "%20".
			if (b < 0x80 && b > ' ' && (Character.isDigit((char) b) || Character.isLowerCase((char) b)
					|| Character.isUpperCase((char) b) || safe.indexOf(b) >= 0)) {
				sb.append((char) b);
			} else {
				// The high nibble comes first, e.g. 'é' in UTF-8 is C3 A9, which gives "%C3%A9".
				sb.append('%').append(HEX.charAt(b >> 4)).append(HEX.charAt(b & 0xF));
			}
		}
		return sb.toString();
	}

	/**
	 * Turns %XX into bytes and '+' into a space, then reads the bytes as UTF-8 (or one char per
	 * byte when utf8 is false). A '%' without two hex digits is kept.
	 */
	public static String decode(String s, boolean utf8) {
		// Sized for up to three bytes per input char, the most a non-ASCII char takes here.
		byte[] bytes = new byte[s.length() * 3];
		int n = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			int hi, lo;
			if (c == '+') {
				// '+' is a space only in form data, so a literal plus must reach this method as
				// %2B.
				bytes[n++] = ' ';
			} else if (c == '%' && i + 2 < s.length() && (hi = Character.digit(s.charAt(i + 1), 16)) >= 0
					&& (lo = Character.digit(s.charAt(i + 2), 16)) >= 0) {
				// E.g. "%41" gives byte 0x41. The two digits are skipped below.
				bytes[n++] = (byte) (hi << 4 | lo);
				i += 2;
			} else if (c < 0x80) {
				bytes[n++] = (byte) c;
			} else {
				// A literal non-ASCII char is stored as UTF-8 bytes, so it mixes with %XX bytes in
				// one UTF-8 stream.
				byte[] u = TextUtils.toUtf8(String.valueOf(c));
				System.arraycopy(u, 0, bytes, n, u.length);
				n += u.length;
			}
		}
		if (utf8) {
			return TextUtils.readUtfBytes(bytes, 0, n);
		}
		char[] chars = new char[n];
		for (int i = 0; i < n; i++) {
			chars[i] = (char) (bytes[i] & 0xFF);
		}
		return new String(chars);
	}

	/**
	 * Accepts page:// and hotpre:// addresses, and http:// or bare addresses whose host is
	 * localhost or a dotted name of letters, digits and '-', with an optional numeric port.
	 */
	public static boolean isValidUrl(String url) {
		if (url == null) {
			return false;
		}
		url = url.trim();
		int p = url.indexOf("://");
		if (p >= 0) {
			String scheme = url.substring(0, p).toLowerCase();
			if (scheme.equals("page") || scheme.equals("hotpre")) {
				return url.length() > p + 3;
			}
			if (!scheme.equals("http")) {
				return false;
			}
			url = url.substring(p + 3);
		}
		String host = hostOf(url);
		int colon = host.indexOf(':');
		if (colon >= 0) {
			String port = host.substring(colon + 1);
			host = host.substring(0, colon);
			// "host:" with an empty port is rejected.
			if (port.length() == 0) {
				return false;
			}
			for (int i = 0; i < port.length(); i++) {
				if (!Character.isDigit(port.charAt(i))) {
					return false;
				}
			}
		}
		if (host.length() == 0 || host.startsWith(".") || host.endsWith(".")) {
			return false;
		}
		for (int i = 0; i < host.length(); i++) {
			char c = host.charAt(i);
			if (!(Character.isDigit(c) || Character.isLowerCase(c) || Character.isUpperCase(c) || c == '-' || c == '.')) {
				return false;
			}
		}
		// A host needs a dot after its first char or must be localhost, so a single word like
		// "intranet" fails.
		return host.indexOf('.') > 0 || host.toLowerCase().equals("localhost");
	}

	/**
	 * Trims, adds "http://" when addScheme is set and there is no scheme, lowercases the scheme
	 * and host, drops the fragment and escapes spaces.
	 */
	public static String normalizeUrl(String url, boolean addScheme) {
		url = url.trim();
		int p = url.indexOf("://");
		if (p < 0 && addScheme) {
			url = "http://" + url;
			p = 4;
		}
		int hash = url.indexOf('#');
		if (hash >= 0) {
			url = url.substring(0, hash);
		}
		if (p >= 0) {
			int end = p + 3 + hostOf(url.substring(p + 3)).length();
			url = url.substring(0, end).toLowerCase() + url.substring(end);
		}
		StringBuffer sb = new StringBuffer(url.length());
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			if (c == ' ') {
				sb.append("%20");
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Returns "scheme://host[:port]" (or host[:port] of a URL without a scheme).
	 */
	public static String getHostPart(String url) {
		int p = url.indexOf("://");
		int start = p < 0 ? 0 : p + 3;
		return url.substring(0, start) + hostOf(url.substring(start));
	}

	/**
	 * The host part of the normalized URL.
	 */
	public static String normalize(String url) {
		return getHostPart(normalizeUrl(url, true));
	}

	/**
	 * Splits an http URL into {domain key, host, path and query}. The host is lowercase without
	 * port; the key is the host from its first dot on (".example.com" for "www.example.com"), or
	 * "" for a host without a dot. Returns null for other schemes.
	 */
	public static String[] splitUrl(String url) {
		url = normalizeUrl(url, true);
		if (!url.startsWith("http://")) {
			return null;
		}
		String rest = url.substring(7);
		String host = hostOf(rest);
		// The path is cut before the port is removed, because host.length() must still include the
		// port.
		String path = rest.substring(host.length());
		if (path.length() == 0) {
			path = "/";
		}
		int colon = host.indexOf(':');
		if (colon >= 0) {
			host = host.substring(0, colon);
		}
		int dot = host.indexOf('.');
		return new String[] { dot < 0 ? "" : host.substring(dot), host, path };
	}

	/**
	 * True for a dotted IPv4 address: four numbers from 0 to 255.
	 */
	public static boolean isIpAddress(String host) {
		return UrlUtil.getIpType(host) == 1;
	}

	/**
	 * The kind of a link: 1 http, 5 https, 4 another scheme, 3 "//host...", 2 "/path", 0 a
	 * relative path.
	 */
	public static short urlType(String url) {
		String lower = url.trim().toLowerCase();
		if (lower.startsWith("http://")) {
			return 1;
		}
		if (lower.startsWith("https://")) {
			return 5;
		}
		if (lower.startsWith("//")) {
			return 3;
		}
		if (lower.startsWith("/")) {
			return 2;
		}
		int colon = lower.indexOf(':');
		if (colon > 0) {
			int i = 0;
			// Only a scheme made of lowercase letters counts, so "mailto:x" gives 4 and "c1:x"
			// gives 0.
			while (i < colon && Character.isLowerCase(lower.charAt(i))) {
				i++;
			}
			if (i == colon) {
				return 4;
			}
		}
		return 0;
	}

	/**
	 * Resolves href of the given kind (urlType) against base. Absolute URLs come back as they
	 * are; "." and ".." path segments of relative ones are removed.
	 */
	public static String resolveUrl(String href, short type, String base) {
		href = href.trim();
		switch (type) {
			case 3:
				// A "//host" link always gets http, whatever the scheme of base.
				return "http:" + href;
			case 2:
				return getHostPart(base) + removeDots(href);
			case 0:
				break;
			default:
				return href;
		}
		// The base fragment is always dropped. An empty href or "#frag" keeps the base query.
		int hash = base.indexOf('#');
		if (hash >= 0) {
			base = base.substring(0, hash);
		}
		if (href.length() == 0 || href.startsWith("#")) {
			return base + href;
		}
		// A "?q" link or a relative path replaces the base query.
		int query = base.indexOf('?');
		if (query >= 0) {
			base = base.substring(0, query);
		}
		if (href.startsWith("?")) {
			return base + href;
		}
		String host = getHostPart(base);
		String path = base.substring(host.length());
		int slash = path.lastIndexOf('/');
		path = slash < 0 ? "/" : path.substring(0, slash + 1);
		return host + removeDots(path + href);
	}

	/**
	 * Removes "." and ".." segments from a path that starts with '/', leaving the query alone.
	 */
	private static String removeDots(String path) {
		String query = "";
		int q = path.indexOf('?');
		if (q >= 0) {
			query = path.substring(q);
			path = path.substring(0, q);
		}
		String[] segments = TextUtils.split(path, "/");
		String[] out = new String[segments.length];
		int n = 0;
		for (int i = 0; i < segments.length; i++) {
			String s = segments[i];
			boolean last = i == segments.length - 1;
			if (s.equals(".")) {
				if (last) {
					// A trailing "." leaves an empty last segment, so the result ends with '/'.
					out[n++] = "";
				}
			} else if (s.equals("..")) {
				// The first kept segment is never removed, so ".." stops at the root.
				if (n > 1) {
					n--;
				}
				if (last) {
					out[n++] = "";
				}
			} else {
				out[n++] = s;
			}
		}
		StringBuffer sb = new StringBuffer(path.length());
		for (int i = 0; i < n; i++) {
			if (i > 0) {
				sb.append('/');
			}
			sb.append(out[i]);
		}
		// The result always starts with '/', even when every segment was removed.
		if (sb.length() == 0 || sb.charAt(0) != '/') {
			sb.insert(0, '/');
		}
		return sb.append(query).toString();
	}

	/**
	 * The text up to the first '/', '?' or '#'.
	 */
	private static String hostOf(String rest) {
		int end = rest.length();
		for (int i = 0; i < rest.length(); i++) {
			char c = rest.charAt(i);
			if (c == '/' || c == '?' || c == '#') {
				end = i;
				break;
			}
		}
		return rest.substring(0, end);
	}
}
