/*
 * Callbacks, each receiving the index of an item selected, removed or moved.
 */
package unnamed;

public interface ItemListener {
 void onItemSelected(int item);
 void onItemRemoved(int item);
 void onItemMoved(int item);
} //End class
