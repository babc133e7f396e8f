package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class LruHashtableTest {

	@Test
	public void putPastTheSizeDropsTheLeastRecentlyUsedEntry() {
		LruHashtable table = new LruHashtable(4);
		table.put("a", "A");
		table.put("b", "B");
		table.put("c", "C");
		table.get("a");

		table.put("d", "D");

		assertNull(table.get("b"));
		assertEquals("A", table.get("a"));
		assertEquals("C", table.get("c"));
		assertEquals("D", table.get("d"));
	}
}
