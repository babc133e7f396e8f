/*
 * Keeps a list of distinct suffixes and reports whether a trimmed URL ends with any of them; null,
 * empty or blank URLs never match.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class SuffixList {

    private Vector suffixes = new Vector();

    public final void add(String suffix) {
        if (!suffixes.contains(suffix)) {
            suffixes.addElement(suffix);
        }
    }

    public final boolean matchesSuffix(String url) {

        if (null == url) {
            return false;
        }

        url = url.trim();

        if (0 >= url.length()) {
            return false;
        }

        Enumeration e = suffixes.elements();
        while (true) {
            if (!e.hasMoreElements()) {
            	return false;
            }
			// endsWith is case-sensitive, so ".JPG" does not match a ".jpg" entry.
			if (url.endsWith((String) e.nextElement())) {
			    return true;
			}
        }
    }
}
