package unnamed;

/**
 * A name and value pair written into a relay request as two length-prefixed UTF-8 strings.
 */
public final class SizedText {
	public String first;
	public String second;

	/**
	 * Writes both strings at off and returns the number of bytes written.
	 */
	public final int layout(GrowableByteBuffer buffer, int off) {
		int n = PacketCodec.writeUtfAt(buffer, first, off);
		// The second string starts right after the first: if first takes 7 bytes at off 10, second
		// is written at 17.
		return n + PacketCodec.writeUtfAt(buffer, second, off + n);
	}
}
