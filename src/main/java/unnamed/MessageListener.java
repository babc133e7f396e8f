/*
 * Callback contract with one method that receives a LayoutBox.
 */
package unnamed;

public interface MessageListener {

	void onMessage(LayoutBox param);
}
