package unnamed;

/**
 * The target server's answer inside a relayed page: its header text ("HTTP/1.1 200 OK\nName:
 * value\n..."), the relay session key and the body length.
 */
public final class RelayHeader {
	public String httpHeaders;
	public String sessionKey;
	/**
	 * The body length only; the body itself is not held here.
	 */
	public int contentLength;
}
