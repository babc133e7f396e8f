package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a chunked relay body: frames of an int length and that many bytes, ended by a length of 0
 * or by the end of the stream. getBytesRead counts payload bytes only.
 */
public final class ChunkedInputStream extends InputStream {
	private final DataInputStream in;
	private int remaining;
	private boolean finished;
	private long bytesRead;

	public ChunkedInputStream(DataInputStream in) {
		this.in = in;
	}

	public final long getBytesRead() {
		return bytesRead;
	}

	public final int read() throws IOException {
		byte[] one = new byte[1];
		// A result of 0 or -1 both end the read; the mask keeps byte 0xFF as 255, apart from -1.
		return read(one, 0, 1) <= 0 ? -1 : one[0] & 0xFF;
	}

	public final int read(byte[] b, int off, int len) throws IOException {
		if (finished) {
			return -1;
		}
		if (remaining == 0) {
			try {
				// The stream ending where a length is expected counts as a clean end, the same as
				// a length of 0.
				remaining = in.readInt();
			} catch (EOFException e) {
				remaining = 0;
			}
			// A negative length also ends the body instead of throwing.
			if (remaining <= 0) {
				finished = true;
				return -1;
			}
		}
		// Never reads past the current frame, so the next length int stays aligned.
		int n = in.read(b, off, len < remaining ? len : remaining);
		if (n < 0) {
			finished = true;
			return -1;
		}
		remaining -= n;
		bytesRead += n;
		return n;
	}
}
