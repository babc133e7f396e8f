package unnamed;

/**
 * Traffic counters for one host or URL, filled by UrlUtil.
 */
public final class StatItem {
	/**
	 * The host or URL these counters belong to.
	 */
	public String name;
	public int typeOne;
	public int typeTwo;
	public int typeThree;
	public int cost;
}
