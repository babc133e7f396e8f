package unnamed;

public final class Cookie {

	/** Cookie name */
	public String name;

	/** Cookie value */
	public String value;

	/** Expire attribute */
	public String expires;

	/** Max-Age attribute */
	public long maxAge = -1;

	/** Domain attribute */
	public String domain;

	/** Path attribute */
	public String path;

	/** Extra cookie attributes. */
	public String extra;

	/** The string value of this cookie, as would be used in a HTTP header. */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(name).append('=').append(value);
		if (domain != null)
			sb.append(';').append("Domain").append('=').append(domain);
		if (expires != null)
			sb.append(';').append("expires").append('=').append(expires);
		// The default -1 leaves Max-Age out, and 0 writes it.
		if (maxAge >= 0)
			sb.append(';').append("Max-Age").append('=').append(maxAge);
		if (path != null)
			sb.append(';').append("Path").append('=').append(path);
		// extra is appended as it stands, after a single ';'.
		if (extra != null)
			sb.append(';').append(extra);
		return sb.toString();
	}
}
