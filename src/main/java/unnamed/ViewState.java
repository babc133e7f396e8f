/*
 * A mutable holder of a view's state: current and pending elements, load and visibility flags,
 * selection indices, an item list, title, URL and level.
 */
package unnamed;

import java.util.Vector;

public final class ViewState {

    public ViewState() {
        element = null;
        loaded = false;
        visible = true;
        owner = null;
        pending = null;
        // Both indices start at -2, and count, not set here, starts at 0.
        lastIndex = -2;
        selectedIndex = -2;
        items = null;
        title = null;
        enabled = false;
        level = 0;
        hidden = false;
        url = null;
    }
    public Element element;
    public boolean loaded;
    public boolean visible;
    public BoundsRecord owner;
    public Element pending;
    public int lastIndex;
    public int selectedIndex;
    public int count;
    public Vector items;
    public String title;
    public boolean enabled;
    public int level;
    public boolean hidden;
    public String url;
}
