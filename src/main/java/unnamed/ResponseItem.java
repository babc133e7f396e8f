package unnamed;

/**
 * The one entry of a relay list answer (type 4100): the target's header text, its URL and a
 * priority.
 */
public final class ResponseItem {
	/** The header in relayed header text that names the page's real URL. */
	public static final String URL_HEADER = "X-Relay-Url";

	/**
	 * Header text as received; URL_HEADER, when present, names the real URL.
	 */
	public String headers;
	public String url;
	public int priority;
}
