/*
 * Mutable holder with public fields for a key, value, label, width, height, size and enabled flag.
 */
package unnamed;

public final class ContentInfo {
    public String key = null;
    public String value = null;
    public int width = 0;
    public int height = 0;
    public String label = null;
    public int size = 0;
    public boolean enabled = false;
}
