/*
 * Checks RecordStoreUtil against the emulated record stores that TestHost starts. clearStores on
 * an upgrade keeps only some stores and copies an old GUID into guid_db. clearStores on a first
 * run deletes all of them. restoreState rebuilds a DownloadManager queue from a downDB record
 * written by hand. stores() sorts the names and turns a null list into an empty array, so results
 * compare no matter what order the stores come in.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class RecordStoreUtilTest {

	@BeforeClass
	public static void host() {
		TestHost.start();
	}

	private static void create(String name) throws Exception {
		RecordStore.openRecordStore(name, true).closeRecordStore();
	}

	private static String[] stores() {
		String[] names = RecordStore.listRecordStores();
		names = names == null ? new String[0] : names;
		Arrays.sort(names);
		return names;
	}

	@Test
	public void upgradeKeepsVersionBookmarksAndGuidAndCarriesTheOldGuidOver() throws Exception {
		byte[] legacyGuid = { 0, 0, 0, 2, 9, 8, 0, 0, 0, 0, 0, 0, 0, 42 };
		Codec.init("MTT", 200);
		// The GUID is saved through Codec and the codec is closed, so clearStores must find it in
		// the old store and copy it unchanged into record 1 of guid_db.
		Codec.save(ResourceIds.resI, legacyGuid);
		Codec.clear();
		create("rmsver");
		create("D1");
		create("cache");

		RecordStoreUtil.clearStores(false);

		assertArrayEquals(new String[] { "D1", "guid_db", "rmsver" }, stores());
		assertArrayEquals(legacyGuid, RecordStoreUtil.readRecord("guid_db", 1));
	}

	@Test
	public void downloadQueueIsRestoredFromItsStore() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(1);
		out.writeInt(10); // written
		out.writeInt(99); // total
		out.writeInt(0); // waiting
		for (String s : new String[] { "a.txt", "http://example.com/a.txt", "file:///c/" }) {
			// Each string is written as an int length, then writeChars at two bytes per character.
			out.writeInt(s.length());
			out.writeChars(s);
		}
		RecordStoreUtil.writeRecord(bytes.toByteArray(), "downDB", 1);
		DownloadManager downloads = new DownloadManager();

		assertTrue(RecordStoreUtil.restoreState(downloads));
		Field tasks = DownloadManager.class.getDeclaredField("tasks");
		tasks.setAccessible(true);
		ContentInfo task = (ContentInfo) ((Vector) tasks.get(downloads)).elementAt(0);
		assertEquals("http://example.com/a.txt", task.value);
		// The total of 99 from the record ends up in width.
		assertEquals(99, task.width);
	}

	@Test
	public void firstRunDeletesEveryStore() throws Exception {
		create("rmsver");
		create("MTT");
		create("guid_db");

		RecordStoreUtil.clearStores(true);

		assertEquals(0, stores().length);
	}
}
