/*
 * Carries a typed record: one constructor takes type, length and payload bytes, the other only
 * type and id, leaving the remaining fields zero or null.
 */
package unnamed;

final class Chunk {
	byte type;
	int length;
	byte[] data;
	short id;
	
	public Chunk(RecordStoreManager sess, byte type, int length, byte[] data) {
		super();
		this.type = 0;
		this.length = 0;
		this.data = null;
		this.id = 0;

		this.type = type;
		this.length = length;
		this.data = data;
	}

	public Chunk(RecordStoreManager sess, byte type, short id) {
		super();
		this.type = 0;
		this.length = 0;
		this.data = null;
		this.id = 0;

		this.type = type;
		this.id = id;
	}

}
