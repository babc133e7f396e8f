/*
 * Plain data holder with public fields, no methods and no validation.
 */
package unnamed;

public final class ServerEntry {

	public String name;
	public String host;
	public byte protocol;
	public int port;
	public String path;
	public int weight;
}
