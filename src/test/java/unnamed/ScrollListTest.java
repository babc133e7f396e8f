/*
 * Checks that pressing up on the first of three rows wraps the selection to the last row, and that
 * removing that selected last row moves the selection to index 1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScrollListTest {

	@Test
	public void upOnFirstRowWrapsToLastAndRemovalKeepsSelectionInList() {
		TestHost.start();
		ScrollList list = new ScrollList(null, 100, WidgetPainter.rowHeight * 2);
		list.addItem("a");
		list.addItem("b");
		list.addItem("c");
		list.select(0);

		list.handleKey('2', 1); // UP
		assertEquals(2, list.getSelected());

		list.removeItem(2);
		assertEquals(1, list.getSelected());
	}
}
