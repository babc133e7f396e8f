package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A class to wrap another input stream to provides the ability to gzip or zlib
 * inflate the input stream data. 
 */
public final class InflateInputStream extends InputStream {

	/* auxiliary data begin */

	// Mapping of length code index to number of extra bits.
	private static final int[] extraBitsLength = new int[31];
	// Mapping of length code index to base length value.
	private static final int[] lengthBase = new int[31];
	// Mapping of distance code to number of extra bits.
	private static final int[] distExtraBits = new int[30];
	// Mapping of distance code to base distance value.
	private static final int[] distBase;
	// Order of code length alphabet bit lengths.
	private static final int[] codeLengthOrder = new int[19];

	static {
		// Length codes 0-7 and 28 take no extra bits and keep the default 0. Codes 29 and 30 are
		// rejected before lookup, so their 99 entries are never read.
		extraBitsLength[8] = extraBitsLength[9] =
			extraBitsLength[10] = extraBitsLength[11] = 1;
		extraBitsLength[12] = extraBitsLength[13] = 
			extraBitsLength[14] = extraBitsLength[15] = 2;
		extraBitsLength[16] = extraBitsLength[17] =
			extraBitsLength[18] = extraBitsLength[19] = 3;
		extraBitsLength[20] = extraBitsLength[21] =
			extraBitsLength[22] = extraBitsLength[23] = 4;
		extraBitsLength[24] = extraBitsLength[25] =
			extraBitsLength[26] = extraBitsLength[27] = 5;
		extraBitsLength[29] = extraBitsLength[30] = 99;

		lengthBase[0] = 3;
		lengthBase[1] = 4;
		lengthBase[2] = 5;
		lengthBase[3] = 6;
		lengthBase[4] = 7;
		lengthBase[5] = 8;
		lengthBase[6] = 9;
		lengthBase[7] = 10;
		lengthBase[8] = 11;
		lengthBase[9] = 13;
		lengthBase[10] = 15;
		lengthBase[11] = 17;
		lengthBase[12] = 19;
		lengthBase[13] = 23;
		lengthBase[14] = 27;
		lengthBase[15] = 31;
		lengthBase[16] = 35;
		lengthBase[17] = 43;
		lengthBase[18] = 51;
		lengthBase[19] = 59;
		lengthBase[20] = 67;
		lengthBase[21] = 83;
		lengthBase[22] = 99;
		lengthBase[23] = 115;
		lengthBase[24] = 131;
		lengthBase[25] = 163;
		lengthBase[26] = 195;
		lengthBase[27] = 227;
		lengthBase[28] = 258;

		// Distance codes 0-3 keep the default of 0 extra bits.
		distExtraBits[4] = distExtraBits[5] = 1;
		distExtraBits[6] = distExtraBits[7] = 2;
		distExtraBits[8] = distExtraBits[9] = 3;
		distExtraBits[10] = distExtraBits[11] = 4;
		distExtraBits[12] = distExtraBits[13] = 5;
		distExtraBits[14] = distExtraBits[15] = 6;
		distExtraBits[16] = distExtraBits[17] = 7;
		distExtraBits[18] = distExtraBits[19] = 8;
		distExtraBits[20] = distExtraBits[21] = 9;
		distExtraBits[22] = distExtraBits[23] = 10;
		distExtraBits[24] = distExtraBits[25] = 11;
		distExtraBits[26] = distExtraBits[27] = 12;
		distExtraBits[28] = distExtraBits[29] = 13;

		// Codes 30 and 31, which the fixed codes can produce, fall outside this array and are
		// rejected when decoded.
		distBase = new int[] {
			1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129, 193,
			257, 385, 513, 769, 1025, 1537, 2049, 3073, 4097, 6145, 8193,
			12289, 16385, 24577
		};

		codeLengthOrder[0] = 16;
		codeLengthOrder[1] = 17;
		codeLengthOrder[2] = 18;
		// Index 3 keeps its default 0, which is the code length symbol sent fourth.
		codeLengthOrder[4] = 8;
		codeLengthOrder[5] = 7;
		codeLengthOrder[6] = 9;
		codeLengthOrder[7] = 6;
		codeLengthOrder[8] = 10;
		codeLengthOrder[9] = 5;
		codeLengthOrder[10] = 11;
		codeLengthOrder[11] = 4;
		codeLengthOrder[12] = 12;
		codeLengthOrder[13] = 3;
		codeLengthOrder[14] = 13;
		codeLengthOrder[15] = 2;
		codeLengthOrder[16] = 14;
		codeLengthOrder[17] = 1;
		codeLengthOrder[18] = 15;
	}

	/* auxiliary data end */
	

	/** The inflated data. */
	private byte[] buffer;
	/** The current read position in the buffer. */
	private int bufferPos;
	/** All compressed data read so far. */
	private byte[] compressed;
	/** The current position in the compressed data. */
	private int compressedPos;
	/** The stream of compressed data to be read. */
	private InputStream source;
	/** 1 if the data starts with a gzip header, 0 if it starts with a zlib header. */
	private int zlibHeaderRead;
	/** 0 before the header, 1 while inflating blocks, 2 while reading the trailer, 3 when done. */
	private int state;
	/** Bit buffer. */
	private int bitBuffer;
	/** Number of bits already taken from the bit buffer. */
	private int bitCount;
	/** All compressed bytes read from the source. */
	private ByteArrayOutputStream copy;
	/** The single byte value used to hold read input. */
	private byte[] oneByte;
	/** Position in the inflated output where the next byte goes. */
	private int windowPos;
	/** A backup of the last compressed position */
	private int lastCompressedPos;
	/** A backup of the last bit buffer */
	private int lastBitBuffer;
	/** A backup of the last bit count */
	private int lastBitCount;

	/**
	 * Create an input stream based on another, inflating that stream as used.
	 * @param stream the non-null stream containing compressed data.
	 */
	public InflateInputStream(InputStream stream) {

		this.buffer = new byte[0];
		this.bufferPos = 0;
		this.source = null;
		this.zlibHeaderRead = 0;
		this.state = 0;
		this.oneByte = new byte[1];

		// copy keeps every compressed byte and buffer every inflated byte for the life of the
		// stream. Each new chunk re-reads the whole input from the saved position.
		compressed = null;
		copy = new ByteArrayOutputStream();
		source = stream;
	}

	/* Private shared utility functions. */

	// Read n bits from the compressed data.
	private int readBits(byte[] data, int n) {

		// Bits are taken least significant first. bitCount counts the bits already used from
		// bitBuffer, and a new byte is loaded when it is 0. Example: bitCount 5 and n 6 take 3
		// bits from the current byte and 3 from the next, leaving bitCount 3. Running past the
		// data throws ArrayIndexOutOfBoundsException, which read() takes to mean more input is
		// needed.
		int bits = bitCount == 0 ? (bitBuffer = data[compressedPos++] & 0xFF)
			: (bitBuffer >> bitCount);

		for (int i = 8 - bitCount; i < n; i += 8) {
			bits |= (bitBuffer = data[compressedPos++] & 0xFF) << i;
		}

		bitCount = (bitCount + n) & 7;

		return bits & ((1 << n) - 1);
	}

	// Decode a symbol, using the supplied Huffman tree.
	// The position of the compressed data stream is
	// advanced to the next value.
	private int decodeSymbol(byte[] data, int[] tree) {

		int value = tree[0];

		while (value >= 0) {

			if (bitCount == 0) {
				bitBuffer = data[compressedPos++] & 0xFF;
			}

			// A 0 bit follows the child index in the high 16 bits and a 1 bit the low 16 bits.
			// Leaves are negative, which ends the loop.
			value = (bitBuffer & (1 << bitCount)) == 0 ?
				tree[value >> 16] : tree[value & 0xFFFF];

			bitCount = (bitCount + 1) & 7;
		}

		return value & 0xFFFF;
	}

	// Read code lengths using the code length Huffman tree.
	private byte[] readCodeLengths(byte[] data, int[] tree, int nBits) {

		byte[] codeLengths = new byte[nBits];
		int codeLength = 0;

		for (int i = 0; i < nBits; ) {

			int lastLength = codeLength;
			codeLength = decodeSymbol(data, tree);

			// 16 repeats the previous length 3-6 times, 17 writes 3-10 zeros and 18 writes 11-138
			// zeros. After 16, codeLength keeps the repeated value, so a following 16 repeats it
			// again.
			if (codeLength >= 16) {
				int repeat;
				if (codeLength == 16) {
					repeat = 3 + readBits(data, 2);
					codeLength = lastLength;
				} else if (codeLength == 17) {
					repeat = 3 + readBits(data, 3);
					codeLength = 0;
				} else {
					repeat = 11 + readBits(data, 7);
					codeLength = 0;
				}

				while (repeat-- > 0) {
					codeLengths[i++] = (byte)codeLength;
				}

			} else {
				codeLengths[i++] = (byte)codeLength;
			}
		}

		return codeLengths;
	}

	// Build a Huffman tree using the supplied binary encoding.
	// An arithmetically consecutive code set is used.
	//
	// Note: This does not support more than 65536 codewords!
	// maxSymbol is the maximum key that is assigned a codeword.
	private static int[] buildHuffmanTable(byte[] encoding, int maxSymbol) {

		int[] count = new int[17];

		for (int i = 0; i < encoding.length; i++) {
			count[encoding[i]]++;
		}

		// Unused symbols must not shift the codes of the others.
		count[0] = 0;

		int code = 0;
		int[] first = new int[17];
		for (int i = 1; i <= 16; i++) {
			// Lengths {2,1,3,3} give count[1]=1, count[2]=1, count[3]=2, so first[1]=0, first[2]=2
			// and first[3]=6. The symbols get codes 10, 0, 110 and 111.
			first[i] = code = (code + count[i - 1]) << 1; 
		}

		// Each row holds the two child indexes of a node in its high and low
		// 16 bits, or a leaf symbol with the top bit set.
		int[] tree = new int[(maxSymbol << 1) + 16];

		// Node 0 is the root and is never a child, so a child index of 0 means no child yet.
		int free = 1;

		for (int i = 0; i <= maxSymbol; i++) {

			int length = encoding[i];

			if (length == 0) continue;

			int value = first[length]++;
			int node = 0;

			// Code bits are walked from the most significant, the order in which decodeSymbol
			// meets them in the stream.
			for (int j = length - 1; j >= 0; j--) {

				int bit = value & (1 << j);

				if (bit == 0) {
					int index = tree[node] >> 16;

					if (index == 0) {
						index = free++;
						tree[node] |= (index << 16);
					}

					node = index;

				} else {
					int index = tree[node] & 0xFFFF;

					if (index == 0) {
						index = free++;
						tree[node] |= index;
					}

					node = index;
				}
			}

			// The top bit marks a leaf and makes the entry negative.
			tree[node] = 0x80000000 | i;
		}

		return tree;
	}

	/**
	 * Skip the gzip header at the start of the compressed data.
	 */
	private void readGzipHeader() throws IOException {
		bitBuffer = 0;
		bitCount = 0;
		compressedPos = 0;
		// Saved at the start so that a short header is parsed again from byte 0 once more data
		// arrives.
		saveState();

		/* Not enough data for a header yet */
		if (compressed.length < 10) {
			// Thrown so that read() waits for more input instead of failing.
			throw new ArrayIndexOutOfBoundsException("out of bounds");
		}

		/* Check the magic number */
		int bytes = (int) readBits(compressed, 16);
		int size = (int) readBits(compressed, 8);
		if ((bytes != 0x8B1F) || (size != 8)) {
			throw new IOException("Invalid GZIP format");
		}

		/* Get the flags. The structure is as follows:
		 * bit 1 = header crc present
		 * bit 2 = extra field present
		 * bit 3 = original file name present
		 * bit 4 = file comment present
		 */
		int flag = (int)readBits(compressed, 8);

		/* Skip irrelevant data */
		compressedPos += 6;

		/* Skip extra field */
		if ((flag & 4) != 0) {
			bytes = (int)readBits(compressed, 16);
			// Whole-byte reads leave bitCount at 0, so header fields can be skipped by moving
			// compressedPos directly.
			compressedPos += bytes;
		}

		/* Skip original filename information */
		if ((flag & 8) != 0) {
			while (compressed[compressedPos++] != 0);
		}

		/* Skip file comment */
		if ((flag & 0x10) != 0) {
			while (compressed[compressedPos++] != 0);
		}

		/* Skip header crc */
		if ((flag & 2) != 0) {
			compressedPos += 2;
		}

		windowPos = 0;
		return;
	}

	private void saveState() {
		lastCompressedPos = compressedPos;
		lastBitBuffer = bitBuffer;
		lastBitCount = bitCount;
	}

	private static int sumGeometric(int sum, int remaining) {
		// Returns remaining unchanged whenever sum is positive: the chunks sum, 2*sum, ... taken
		// from remaining are added back together with what is left. Example (2, 7): 2 + 4 + 1 = 7.
		// read() always passes a sum of at least 1.
		int sumA2 = 0;
		while (sum < remaining) {
			sumA2 += sum;
			remaining -= sum;
			sum <<= 1;
		}
		sumA2 += remaining;
		return sumA2;
	}

	/**
	 * Read a single byte from the input source.
	 * @return a value from 0 to 255, or -1 for end of file.
	 */
	public final int read() throws IOException {

		int value = read(oneByte, 0, 1);

		if (value == -1) return -1;

		return oneByte[0] & 0xFF;
	}

	/**
	 * @return number of compressed bytes read from the source so far.
	 */
	public final long getBufferedSize() {
		return copy.size();
	}

	/**
	 * Read an array of bytes from the input source.
	 * @return a non-zero value, or -1 for end of file.
	 */
	public final int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	private int copyPending(byte[] b, int off, int length) {
		// buffer holds every byte inflated so far and is never trimmed. bufferPos marks how many
		// have been handed out.
		if (buffer.length == 0 || buffer.length == bufferPos) {
			return 0;
		}

		// clip to the buffer size remaining
		int bufferLeft = buffer.length - bufferPos;
		if (length > bufferLeft) {
			length = bufferLeft;
		}

		// now write it out
		System.arraycopy(buffer, bufferPos, b, off, length);
		bufferPos += length;
		return length;
	}

	/**
	 * Read inflated bytes into the array, reading more compressed data from
	 * the source while none are available.
	 * 
	 * @param b the array of bytes to read
	 * @param off the starting point within the array
	 * @param length the number of bytes being read
	 * @return the number of bytes actually transferred, or -1 for end of file
	 */
	public final int read(byte[] b, int off, int length) throws IOException {

		int read = copyPending(b, off, length);

		if (read != 0) return read;

		// Once decoding is done and nothing is pending, end of file is returned without touching
		// the source.
		if (state == 3 && read == 0) return -1;

		byte[] in = new byte[2048];

		int read2;

		while ((read2 = source.read(in)) != -1) {

			// Can't proceed with a no byte file.
			if (read2 == 0) return -1;

			copy.write(in, 0, read2);

			// Update the compressed bytes and try to populate the buffer. If
			// the data runs out an exception is thrown, the last saved state
			// is restored and more data is read.
			try {

				compressed = null;
				// Decoding restarts from the saved position over all input so far, so a block
				// split across chunks is decoded once it is complete.
				compressed = copy.toByteArray();

				// Data for the block.
				ByteArrayOutputStream value = new ByteArrayOutputStream();

				/* Initialise the stream */
				if (state == 0) {
					/* Detect a gzip header and skip it. */
					bitCount = bitBuffer = compressedPos = 0;
					// Peek at the first three bytes for the gzip signature. Zlib input rewinds so
					// that its header is read before the first block.
					saveState();
					int header = ((int) readBits(compressed, 16)) & 0xFFFF;
					if ((header == 0x8B1F) &&
						((int) readBits(compressed, 8) == 8)) {
						zlibHeaderRead = 1;
					}

					if (zlibHeaderRead == 1) {
						readGzipHeader();
					} else {
						bitCount = bitBuffer = compressedPos = 0;
					}
				}

				if (state != 2) {

					saveState();

					// windowPos counts all inflated bytes, including earlier blocks in buffer, so
					// back references can reach into them. It always equals buffer.length plus the
					// bytes written to value in this block.
					windowPos = buffer.length == 0 ? 0 : buffer.length;
					boolean lastBlockRead;

					do {

						if (zlibHeaderRead == 0 && state == 0) {
							int method = (int) readBits(compressed, 8);
							// Only a first zlib header byte of 120 is accepted. The second byte is
							// read and not checked.
							if (method != 120) {
								throw new IOException("Invalid DEFLATE format");
							}
							readBits(compressed, 8);
						}

						// The final-block bit comes first, then the two-bit block type.
						lastBlockRead = readBits(compressed, 1) == 1;
						int blockType = (int) readBits(compressed, 2);

						// CodeBook instances.
						int[] litLen = null;
						int[] distLen = null;

						switch (blockType) {

						// No compression (copied data).
						case 0:
							// Drops the rest of the current byte so the stored length starts on a
							// byte boundary. The 16 bits after the length are skipped unchecked.
							bitCount = 0;

							int len = readBits(compressed, 16);
							readBits(compressed, 16);

							if (compressed.length < (compressedPos + len)) {
								throw new ArrayIndexOutOfBoundsException("out of bounds");
							}
							value.write(compressed, compressedPos, len);

							compressedPos += len;
							windowPos += len;

							state = 1;
							break;

						// Fixed codes.
						default:
							// Any block type other than 0 and 2 is decoded with the fixed codes.
							byte[] literalLengthEncoding = new byte[288];
							for (int i = 0; i < 144; literalLengthEncoding[i++] = 8);
							for (int i = 144; i < 256; literalLengthEncoding[i++] = 9);
							for (int i = 256; i < 280; literalLengthEncoding[i++] = 7);
							for (int i = 280; i < 288; literalLengthEncoding[i++] = 8);

							litLen = buildHuffmanTable(literalLengthEncoding, 287);

							byte[] distanceEncoding = new byte[32];

							for (int i = 0; i < distanceEncoding.length; i++) {
								distanceEncoding[i] = 5;
							}

							distLen = buildHuffmanTable(distanceEncoding, 31);
							break;

						// Dynamic codes.
						case 2:
							// Dynamic codes (Huffman tables are sent first).
							int literalCount = readBits(compressed, 5) + 257;
							int distanceCount = readBits(compressed, 5) + 1;
							int codeLengthCount = readBits(compressed, 4) + 4;
							// Code length codes that are not sent stay 0 and get no codeword.
							byte[] codeLengthEncoding = new byte[19];

							for (int i = 0; i < codeLengthCount; i++) {
								codeLengthEncoding[codeLengthOrder[i]] =
									(byte)readBits(compressed, 3);
							}

							int[] codeLengthTable = buildHuffmanTable(codeLengthEncoding, 18);

							byte[] literalLengths =
								readCodeLengths(compressed, codeLengthTable, literalCount);

							litLen = buildHuffmanTable(literalLengths, literalCount - 1);

							byte[] distanceLengths =
								readCodeLengths(compressed, codeLengthTable, distanceCount);

							distLen = buildHuffmanTable(distanceLengths, distanceCount - 1);
							break;
						}

						// Read length/literal alphabet and compressed data.
						if (blockType != 0) for (; ;) {

							int symbol = decodeSymbol(compressed, litLen);

							// 256 ends the block.
							if (symbol == 256) break;

							if (symbol > 256) {

								// Convert symbol to range (0..28)
								symbol -= 257;

								if (symbol > 28) {
									throw new IOException("Invalid DEFLATE format");
								}

								// Get matched string length for symbol.
								int matchLength = lengthBase[symbol];
								int n = extraBitsLength[symbol];
								// readBits with n of 0 would still use up a byte when bitCount is
								// 0, hence the guard here and for distances.
								matchLength += n > 0 ? readBits(compressed, n) : 0;

								// Read distance alphabet symbol.
								int distSymbol = decodeSymbol(compressed, distLen);

								if (distSymbol >= distBase.length) {
									throw new IOException("Invalid DEFLATE format");
								}

								// Get back pointer offset for symbol.
								int offset = distBase[distSymbol];
								int m = distExtraBits[distSymbol];
								offset += m > 0 ? readBits(compressed, m) : 0;

								// A distance may reach back into earlier blocks, but not before
								// the start of the output.
								if (offset > windowPos) {
									throw new IOException("Invalid DEFLATE format");
								}

								// Get start position in output buffer.
								int base = windowPos - offset;
								int total = sumGeometric(offset, matchLength);

								byte[] copy2 = value.toByteArray();

								// The inflated data so far, with room for the copied string.
								byte[] dest = new byte[buffer.length + copy2.length + total];
								// dest holds the output so far, so base and windowPos index it
								// directly.
								System.arraycopy(buffer, 0, dest, 0, buffer.length);
								System.arraycopy(copy2, 0, dest, buffer.length, copy2.length);

								int windowPosStart = windowPos;

								// Copy in doubling steps so that overlapping strings repeat.
								for (; offset < matchLength; matchLength -= offset, offset <<= 1) {
									// Each step copies from base a run twice as long as the last,
									// so source and target never overlap. Example: offset 2 and
									// length 7 copy 2, then 4, then the last 1, repeating the
									// 2-byte pattern.
									System.arraycopy(dest, base, dest, windowPos, offset);
									windowPos += offset;
								}

								System.arraycopy(dest, base, dest, windowPos, matchLength);
								windowPos += matchLength;

								// Only the new bytes are appended to value.
								value.write(dest, windowPosStart, total);

							} else {

								// Copy 8-bit literal data.
								value.write(symbol);
								windowPos++;
							}
						}

						// Saved after each complete block, which is then moved into buffer, so a
						// later shortfall re-decodes only the unfinished block.
						saveState();

						/**
						 * Extract our byte block and add it to our buffer
						 */
						byte[] block = value.toByteArray();
						byte[] bytes = new byte[block.length + buffer.length];
						System.arraycopy(buffer, 0, bytes, 0, buffer.length);
						System.arraycopy(block, 0, bytes, buffer.length, block.length);
						buffer = null;
						buffer = bytes;
						value.reset();
						state = 1;
					} while (!lastBlockRead);

					/**
					 * Skip the trailer
					 */
					state = 2;
					// Eight bytes are skipped for either header type. If they are not all there,
					// state stays 2 and later calls only hand out inflated bytes.
					readBits(compressed, 16);
					readBits(compressed, 16);
					readBits(compressed, 16);
					readBits(compressed, 16);
					state = 3;
				}

				read = copyPending(b, off, length);
				if (read == 0) {
					// Nothing has been inflated yet, so read more input.
					continue;
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				// Back to the end of the last complete block. Bytes already in buffer stay.
				compressedPos = lastCompressedPos;
				bitBuffer = lastBitBuffer;
				bitCount = lastBitCount;
				read = copyPending(b, off, length);
				if (read == 0) {
					continue;
				}
			}
			break;
		}

		// The source has ended with nothing new to hand out.
		if (read2 == -1) {
			return -1;
		}

		if (state != 3 && read == 0) {
			throw new IOException("Data read read error");
		}

		return read;
	}

}
