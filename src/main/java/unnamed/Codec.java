package unnamed;

import java.io.IOException;

import javax.microedition.rms.RecordStore;

/**
 * Values keyed by int slot in one record store. Record 1 is the index: one big-endian u16 record
 * id per slot, 0 for none; each value is its own record. Writes stay in memory until flush().
 */
public final class Codec {
	private static int next;
	private static RecordStore store;
	private static byte[][] values;
	private static int[] recIds;
	private static boolean[] dirty;

	/** Slot ids in call order; works before init. */
	public static synchronized int nextId() {
		return next++;
	}

	public static synchronized void init(String name, int capacity) {
		values = new byte[capacity][];
		recIds = new int[capacity];
		dirty = new boolean[capacity];
		try {
			store = RecordStore.openRecordStore(name, true);
			if (store.getNumRecords() == 0) {
				// A new store gets a zeroed index first, so the index becomes record 1, the id
				// every later read and flush uses.
				store.addRecord(new byte[capacity * 2], 0, capacity * 2);
			} else {
				byte[] index = store.getRecord(1);
				for (int i = 0; i < capacity; i++) {
					// Each id takes two bytes, high byte first; for example, bytes 0x01 0x02 give
					// record 258.
					recIds[i] = ((index[i * 2] & 0xff) << 8) | (index[i * 2 + 1] & 0xff);
					if (recIds[i] != 0) {
						values[i] = store.getRecord(recIds[i]);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	public static synchronized boolean hasKey(int id) {
		// id must be below the capacity given to init.
		return values[id] != null;
	}

	public static synchronized byte[] load(int id) {
		return values[id];
	}

	public static synchronized void save(int id, byte[] data) {
		// The array is kept as given, so changing it afterwards changes what flush writes.
		values[id] = data;
		dirty[id] = true;
	}

	public static long readLong(int id) {
		byte[] b = load(id);
		long v = 0;
		for (int i = 0; b != null && i < 8; i++) {
			// Big-endian; a slot never saved reads as 0, and a slot holding fewer than 8 bytes,
			// such as a boolean, throws.
			v = (v << 8) | (b[i] & 0xff);
		}
		return v;
	}

	public static void writeLong(int id, long v) {
		byte[] b = new byte[8];
		// The lowest byte goes last: 258 becomes 00 00 00 00 00 00 01 02.
		for (int i = 7; i >= 0; i--, v >>= 8) {
			b[i] = (byte) v;
		}
		save(id, b);
	}

	public static int readInt(int id) {
		// Keeps the low 32 bits of the stored long.
		return (int) readLong(id);
	}

	public static void writeInt(int id, int v) {
		// Ints are stored sign-extended as 8-byte longs, so readInt gives back the same value.
		writeLong(id, v);
	}

	public static boolean readBoolean(int id) {
		byte[] b = load(id);
		// An unsaved slot reads as false; any nonzero first byte is true.
		return b != null && b[0] != 0;
	}

	public static void writeBoolean(int id, boolean v) {
		save(id, new byte[] { (byte) (v ? 1 : 0) });
	}

	/** Writes the changed slots to the store, and the index when a slot got its first record. */
	public static synchronized void flush() {
		try {
			boolean added = false;
			for (int i = 0; i < values.length; i++) {
				if (dirty[i]) {
					// The new record id reaches the store only through the index rewrite below.
					if (recIds[i] == 0) {
						recIds[i] = store.addRecord(values[i], 0, values[i].length);
						added = true;
					} else {
						store.setRecord(recIds[i], values[i], 0, values[i].length);
					}
					// Cleared only after the write returned, so a slot whose write throws stays
					// dirty for the next flush.
					dirty[i] = false;
				}
			}
			if (added) {
				byte[] index = new byte[recIds.length * 2];
				for (int i = 0; i < recIds.length; i++) {
					index[i * 2] = (byte) (recIds[i] >> 8);
					index[i * 2 + 1] = (byte) recIds[i];
				}
				// The index covers every slot, so it is rewritten whole.
				store.setRecord(1, index, 0, index.length);
			}
		} catch (Exception e) {
		}
	}

	/** Commits, then closes the store; the data stays. */
	public static synchronized void clear() {
		flush();
		try {
			// Values stay readable in memory afterwards; writing them again needs init to reopen
			// the store.
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/** Storage encoding of strings: UTF-8. */
	public static byte[] encode(String s) throws IOException {
		return s.getBytes("UTF-8");
	}

	public static byte[] decode(byte[] data, int off, int len) {
		byte[] out = new byte[len];
		// Copies len bytes starting at off into a new array.
		System.arraycopy(data, off, out, 0, len);
		return out;
	}
}
