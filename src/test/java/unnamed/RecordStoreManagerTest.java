/*
 * Checks that lists saved through the record store manager come back after it is closed and loaded
 * again. A list of two byte arrays returns in its order, an empty list returns empty, and list 3,
 * which this test never saves, also reads as empty.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class RecordStoreManagerTest {

	@BeforeClass
	public static void host() {
		TestHost.start();
	}

	@Test
	public void savedListsAreLoadedAfterReopening() {
		RecordStoreManager manager = RecordStoreManager.getInstance();
		Vector bookmarks = new Vector();
		bookmarks.addElement(new byte[] { 1, 2 });
		bookmarks.addElement(new byte[] { 3 });
		// A return of 0 is what the test takes as a successful save.
		assertEquals(0, manager.saveDataList((byte) 2, bookmarks));
		manager.saveDataList((byte) 1, new Vector());
		manager.close();
		manager.load();

		Vector loaded = manager.loadDataList((byte) 2);
		assertEquals(2, loaded.size());
		assertArrayEquals(new byte[] { 1, 2 }, (byte[]) loaded.elementAt(0));
		assertArrayEquals(new byte[] { 3 }, (byte[]) loaded.elementAt(1));
		assertEquals(0, manager.loadDataList((byte) 1).size());
		assertEquals(0, manager.loadDataList((byte) 3).size());
	}
}
