package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Cached raw bytes, written as their length then the bytes.
 */
public class ByteBlob implements Persistable {

	public byte[] data;

	public int sizeInBytes() {
		return data.length;
	}

	public void writeTo(DataOutputStream out) throws IOException {
		out.writeInt(data.length);
		out.write(data);
	}

	public void readFrom(DataInputStream in) throws IOException {
		// The length prefix sizes the array; readFully then throws EOFException if the stream ends
		// before that many bytes arrive.
		data = new byte[in.readInt()];
		in.readFully(data);
	}
}
