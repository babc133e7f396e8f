/*
 * Keeps an identifier byte array and its creation time in record 1 of store "guid_db", plus a data
 * blob cached in memory and saved in Codec slot dataSlot. load restores both from storage, or on
 * first run creates a 16-byte identifier, stamps the time and stores an empty blob. save writes a
 * length-prefixed identifier followed by the time, and deserialize reads the same layout.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class GuidStore {
	public final static int guidSlot = ResourceIds.guidRecord;
	public final static int dataSlot = ResourceIds.dataRecord;
	public static byte[] guid;
	public static String guidText = "0";
	public static long guidTime = 0;
	private static byte[] cachedData;
	public final static byte[] keyMaterial = new byte[] { 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	public final static byte[] keySalt = new byte[] { 0, 0, 0, 0, 0, 0, 0,
		0 };
	public final static byte[] keyIv = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };

	public final static byte[] keyPad = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0 };

	public static void load() {
		byte[] buffer;
		// 首次运行，没有存档
		if ((buffer = RecordStoreUtil.readRecord("guid_db", 1)) == null) {
			guid = new byte[16];
			reset();
		}
		//从旧存档中恢复
		else {
			deserialize(buffer);
			loadData();
		}
	}

	/**
	 * The time is in seconds since the epoch; the current guid is kept, and the stored data is
	 * replaced with an empty array.
	 */
	public static void reset() {
		guidTime = System.currentTimeMillis() / 1000;
		save();
		storeData(new byte[0]);
	}

	/**
	 * The layout is an int length, that many bytes, then a long time; any exception is printed and
	 * swallowed.
	 */
	public static void save() {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			int len = guid.length;
			dos.writeInt(len);
			if (len > 0) {
				dos.write(guid);
			}
			dos.writeLong(GuidStore.guidTime);
			byte[] buffer;
			buffer = baos.toByteArray();
			dos.close();
			baos.close();
			RecordStoreUtil.writeRecord(buffer, "guid_db", 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void deserialize(byte[] data) {
		if (data != null && data.length > 0) {
			try {
				DataInputStream dis;
				int len;
				dis = new DataInputStream(new ByteArrayInputStream(data));
				len = dis.readInt();
				if (len > 0) {
					guid = new byte[len];
					dis.read(guid);
				} else {
					guid = new byte[0];
				}
				GuidStore.guidTime = dis.readLong();
				dis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The cache is updated before saving, so getData returns the new array even if Codec.save
	 * throws; null input is ignored.
	 */
	public static void storeData(byte[] gzip) {
		if (gzip != null) {
			cachedData = gzip;
			try {
				Codec.save(dataSlot, gzip);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private synchronized static void loadData() {
		byte[] gzip = Codec.load(dataSlot);
		if (gzip == null || gzip.length <= 0)
			cachedData = new byte[0];
		else {
			try {
				cachedData = gzip;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Arrays shorter than 2 bytes are reported as empty; otherwise the cached array itself is
	 * returned.
	 */
	public synchronized static byte[] getData() {
		return (cachedData == null || cachedData.length < 2) ? new byte[0] : cachedData;
	}

	/**
	 * The input is copied, so later changes to the caller's array do not reach guid, then the
	 * result is saved.
	 */
	public static void setGuid(byte[] data) {
		if (data == null) {
			return;
		}
		guid = new byte[data.length];
		System.arraycopy(data, 0, guid, 0, data.length);
		save();
	}

	/**
	 * Gives the user its own copy of guid as sessionKey; guid must already be set, as load does.
	 */
	public static void copyTo(UserBase user) {
		user.sessionKey = new byte[guid.length];
		System.arraycopy(guid, 0, user.sessionKey, 0, guid.length);
	}
}
