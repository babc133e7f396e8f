/*
 * Keeps cache entries as records in a device record store named "cache". sizeOf serializes a
 * Persistable, adds it as a record and returns its id; toCacheable rebuilds an object of the
 * node's type from that id; evict deletes the record. Every open deletes any earlier "cache"
 * store, so a new driver or clear() starts empty. Store calls run under storeLock, and the
 * inherited available field is recomputed after each open, add and delete.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

final class RmsCacheDriver extends CacheDriver {

	private Log log = Log.getInstance((byte) 0);

	private RecordStore store = null;

	private RecordStoreTrimmer cleaner = new RecordStoreTrimmer(this);

	/**
	 * Empty arrays used only as monitors: evict notifies on spaceLock after freeing a record, and
	 * storeLock guards the record store calls in this class.
	 */
	Object spaceLock = new int[0];

	Object storeLock = new int[0];

	RmsCacheDriver() {
		this.reopenStore();
		this.cleaner.start();
	}

	private void reopenStore() {
		synchronized (this.storeLock) {
			try {
				// MIDP refuses to delete a record store that is still open, so it is closed first.
				if (this.store != null) {
					this.store.closeRecordStore();
				}
				if (RecordStoreUtil.hasStore("cache")) {
					RecordStore.deleteRecordStore("cache");
				}
				this.store = RecordStore.openRecordStore("cache", true);
				this.updateAvailableSize();
				if (Log.isEnabled()) {
					this.log.info("RmsCacheDriver", "init",
							"Init success. RMS AvailableSize="
									+ this.store.getSizeAvailable());
				}
			} catch (Exception error) {
				if (Log.isEnabled()) {
					this.log.logException("RmsCacheDriver", "init",
							"Init fail. Exception: ", error);
				}
			}
		}
	}

	/**
	 * Store the item as a new record
	 * 
	 * @return the record id, or -1 if it could not be stored
	 */
	protected final int sizeOf(Persistable persistent) {
		// Stays -1 when the store is null or any step throws; toCacheable and evict treat a node
		// whose hits is -1 as having no record.
		int key = -1;
		if (Log.isEnabled()) {
			this.log.debug("RmsCacheDriver", "realAddItem",
					"Add to rms, available = " + this.available);
		}
		if (this.store != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			try {
				persistent.writeTo(dos);
				dos.flush();
				byte[] bytes = baos.toByteArray();
				// Serialization runs outside the lock; only addRecord holds storeLock.
				synchronized (this.storeLock) {
					key = this.store.addRecord(bytes, 0, bytes.length);
				}
				this.updateAvailableSize();
			} catch (Exception error) {
				if (Log.isEnabled()) {
					this.log.error("RmsCacheDriver", "realAddItem",
							"RMSCacheDriver realAddItem ERROR"
									+ error.getMessage());
				}
				error.printStackTrace();
			}
		}
		return key;
	}

	/**
	 * Get the object from cache
	 * 
	 * @return null if not cached
	 */
	protected final Persistable toCacheable(ListNode node) {
		// return data from RMS
		Persistable persistent = null;
		try {
			if (node == null || node.hits == -1) {
				return null;
			}
			// node.hits is the record id read below. The instance is created first, so a null
			// store returns it unread, and an exception after creation returns it as far as it was
			// filled.
			persistent = (Persistable) node.type.newInstance();
			if (this.store != null) {
				byte[] bytes = null;
				synchronized (this.storeLock) {
					bytes = this.store.getRecord(node.hits);
				}
				ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
				DataInputStream dis = new DataInputStream(bais);
				persistent.readFrom(dis);
			}
		} catch (Exception error) {
			if (Log.isEnabled()) {
				this.log.error("RmsCacheDriver", "realGetItem",
						"RMSCacheDriver realGetItem" + error.getMessage());
				error.printStackTrace();
			}
		}
		return persistent;
	}

	/**
	 * Evict a cache entry
	 */
	protected final void evict(ListNode node) {
		try {
			if (node == null || node.hits == -1) {
				return;
			}
			if (this.store != null) {
				synchronized (this.storeLock) {
					this.store.deleteRecord(node.hits);
				}
				// node.start is counted as the bytes freed by this delete and added to the
				// trimmer's pendingBytes.
				this.cleaner.pendingBytes += node.start;
				this.updateAvailableSize();
				synchronized (this.spaceLock) {
					this.spaceLock.notifyAll();
				}
			}
		} catch (Exception error) {
			if (Log.isEnabled()) {
				this.log.error("RMSCacheDriver", "realRemove", error);
			}
		}
	}

	/**
	 * Update available size in the RMS, keeping 30 KB in reserve.
	 */
	private void updateAvailableSize() {
		try {
			synchronized (this.storeLock) {
				// Example: 100000 bytes free gives 100000 - 30720 = 69280, while 20000 free gives
				// -10720, which is clamped to 0. Any exception, a null store included, also yields
				// 0.
				this.available = Math.max(0,
						this.store.getSizeAvailable() - 30 * 1024);
			}
		} catch (Exception e) {
			this.available = 0;
		}
	}

	/**
	 * Clear the cache and recreate the record store
	 */
	public final void clear() {
		// Asks for a collection before deleting and recreating the store.
		System.gc();
		this.reopenStore();
	}

	static RecordStore getStore(RmsCacheDriver driver) {
		return driver.store;
	}

	static void refreshAvailableSize(RmsCacheDriver driver) {
		driver.updateAvailableSize();
	}

	static void setStore(RmsCacheDriver driver, RecordStore store) {
		driver.store = store;
	}
}
