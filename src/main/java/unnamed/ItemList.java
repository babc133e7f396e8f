package unnamed;

import java.util.Vector;

public final class ItemList {

    Vector items;

    public ItemList() {
        items = new Vector();
    }

    public final Element getItem(int index) {

    	if (items == null) return null;

		// elementAt throws for an index outside 0 to size() - 1.
		return (Element) items.elementAt(index);
    }

    /** Add an element to the list. */
    public final void addItem(Element element) {
		items.addElement(element);
    }

    /** @return an integer, greater than or equal to zero. */
    public final int size() {
		return items.size();
    }

}
