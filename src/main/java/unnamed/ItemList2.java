/*
 * A ShortHolder whose value is set to 4100, carrying a public vector of items.
 */
package unnamed;

import java.util.Vector;

public final class ItemList2 extends ShortHolder {
  public Vector items;

  public ItemList2() {
    value = 4100;
  }
}
