package unnamed;

/**
 * A relay answer of type 4097: a page the relay fetched, converted to UTF-8 markup. The page body
 * follows it on the stream, framed by ChunkedInputStream when contentLength is positive.
 */
public final class EncodedResponse extends ShortHolder {
	public static final byte FORMAT_WML = 1;
	public static final byte FORMAT_WMLC = 2;
	public static final byte FORMAT_XHTML = 3;
	public static final byte FORMAT_HTML = 4;

	public byte format;
	public String encoding;
	public String relayInfo;
	public RelayHeader relayHeader = new RelayHeader();

	public EncodedResponse() {
		// 4097 marks this answer type in the ShortHolder value.
		value = 4097;
	}

	public final boolean isSupported() {
		// Only formats 1 through 4 count as supported.
		return format >= FORMAT_WML && format <= FORMAT_HTML;
	}

	/**
	 * A positive content length is the exact size of a chunked body.
	 */
	public final boolean isChunked() {
		// Zero or a negative length means the body is not read through chunk frames.
		return relayHeader.contentLength > 0;
	}
}
