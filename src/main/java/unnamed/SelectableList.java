/*
 * Screen holding an ordered list of TitledScreen items with at most one selected, where -1 means
 * none. Adding or removing items keeps the selection on the same item by shifting the index. A new
 * selection calls update on the chosen item, and back presses and bounds updates go on to the
 * selected item.
 */
package unnamed;

import java.util.Vector;

public abstract class SelectableList extends Screen {
 private Vector items;
 private int selectedIndex;

  public final synchronized void clearItems(){
   items.removeAllElements();
   selectedIndex = -1;
  }

  public final synchronized int addItem(TitledScreen item){
   // Duplicates are refused: addItem returns -1, and insertItem returns without change.
   if(items.contains(item)) return -1;
   items.addElement(item);
   item.setMenu(this);
   return items.size() - 1;
  }

  public final synchronized void insertItem(TitledScreen item, int index){
   if(items.contains(item)) return;
   items.insertElementAt(item, index);
   item.setMenu(this);
   if(selectedIndex < 0) return;
   // Keeps the same item selected: with 2 selected, inserting at 1 moves the selection to 3.
   if(index <= selectedIndex) selectIndex(selectedIndex + 1);
  }

  public final synchronized boolean removeItem(int index){
   if(index < 0 || index > getItemCount() - 1) return false;
   items.removeElementAt(index);
   // Removing an earlier item shifts the selection down; removing the selected one leaves none
   // selected.
   if(index < selectedIndex) selectIndex(selectedIndex - 1);
   else if(index == selectedIndex) selectedIndex = -1;
   return true;
  }

  public boolean selectIndex(int index){
   TitledScreen page;
   int old;
   old = selectedIndex;
   synchronized(this){
    if(index < 0 || index > getItemCount() - 1) return false;
    getSelectedItem();
    selectedIndex = index;
    page = getSelectedItem();
   }
   // update runs outside the lock and only when the index changed.
   if(old != index)
    if(page != null) page.update();
   return true;
  }

  public final int getSelectedIndex(){
   if(selectedIndex >= 0 && selectedIndex <= getItemCount() - 1)
    return selectedIndex;
   return -1;
  }

  public final synchronized TitledScreen getSelectedItem(){
   if(selectedIndex >= 0 && selectedIndex <= getItemCount() - 1)
    return (TitledScreen)items.elementAt(selectedIndex);
   return null;
  }

  public final synchronized int getItemCount(){
   return items.size();
  }

  public final synchronized TitledScreen getItem(int index){
   if(index >= 0 && index <= getItemCount() - 1)
    return (TitledScreen)items.elementAt(index);
   return null;
  }

  public void onBackPressed(){
   TitledScreen page;
   if((page = getSelectedItem()) != null)
    page.onBackPressed();
  }

  public final void updateBounds(boolean broadcast){
   super.updateBounds(broadcast);
   TitledScreen page;
   if((page = getSelectedItem()) != null)
    page.updateBounds(broadcast);
  }

  public SelectableList(GameScreen parent){
   super(parent);
   items = new Vector(5);
   selectedIndex = -1;
  }
} //End class
