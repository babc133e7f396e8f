/*
 * Computes the MD5 digest of a byte array. The static digest method creates a fresh instance and
 * feeds the input through updateFromStream, then appends padding and the 8-byte bit length through
 * update. Both update paths fill the 64-byte buffer and call transform for each complete block.
 * transform decodes the block into sixteen little-endian words, runs 64 steps through ff, gg, hh
 * and ii, and adds the results into state. count records the bytes seen so far, from which each
 * update derives how many bytes are already buffered, and encodeWords finally writes state out as
 * the 16-byte result.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * An MD5 message digest implementation.
 *
 */
public final class Md5Digest
{

    /**
     * Holds the four chaining words in longs, but only their low 32 bits matter: each step casts
     * to int before rotating, and encodeWords writes only the low four bytes of each word.
     */
    private long[] state = new long[4]; // state (ABCD)

    /**
     * count[0] accumulates the message length in bits and count[1] receives the part above 32 bits
     * (len >>> 29); digest encodes the low 32 bits of each as the 8-byte length block.
     */
    private long[] count = new long[2]; // number of bits, modulo 2^64 (lsb
    // first)

    private byte[] buffer = new byte[64];

    // input buffer

    private byte[] digest = new byte[16]; // message digest

    // padding: 0x80 followed by zeros
    private static byte[] padding = new byte[64];

    static
    {
        // The 0x80 byte is the single 1 bit that starts the padding; the other 63 bytes stay zero,
        // and the array is only ever read.
        padding[0] = (byte) 0x80;
    }

    // Constants for transformation
    private static final long S11 = 7;

    /**
     * Within each round the four rotate counts repeat in the order the steps update a, d, c, b, so
     * S11 serves steps 1, 5, 9 and 13 of round 1 and S12 serves steps 2, 6, 10 and 14.
     */
    private static final long S12 = 12;

    private static final long S13 = 17;

    private static final long S14 = 22;

    private static final long S21 = 5;

    private static final long S22 = 9;

    private static final long S23 = 14;

    private static final long S24 = 20;

    private static final long S31 = 4;

    private static final long S32 = 11;

    private static final long S33 = 16;

    private static final long S34 = 23;

    private static final long S41 = 6;

    private static final long S42 = 10;

    private static final long S43 = 15;

    private static final long S44 = 21;

    public Md5Digest()
    {
        reset();
    }

    /**
     * Reset the state of this digest.
     */
    private void reset()
    {
        // Zeroing count makes the buffered-byte index 0, so the first update fills buffer from its
        // start.
        count[0] = count[1] = 0; // number of bits, modulo 2^64 (lsb
        // first)
        // Load magic initialization constants.
        state[0] = 0x67452301L;
        state[1] = 0xefcdab89L;
        state[2] = 0x98badcfeL;
        state[3] = 0x10325476L;
    }

    /**
     * Round-1 step: adds the bitwise choice (b & c | ~b & d) to a, together with the word x and
     * the constant ac. That choice takes c's bit where b is 1 and d's bit where b is 0. The sum is
     * then rotated left by s and b is added.
     */
    private long ff(long a, long b, long c, long d, long x, long s, long ac)
    {
        a += (b & c | ~b & d) + x + ac;
        // The (int) casts drop bits above 31 before rotating, so carries that the long additions
        // pushed past bit 31 never reach the result. Example: a = 0x100000001L with s = 7 rotates
        // the 32-bit value 1 into 0x80.
        a = (int) a << (int) s | (int) a >>> (int) (32 - s);
        return a + b;
    }

    /**
     * Round-2 step with the same add-rotate-add shape, but selecting on d: it takes b's bit where
     * d is 1 and c's bit where d is 0.
     */
    private long gg(long a, long b, long c, long d, long x, long s, long ac)
    {
        a += (b & d | c & ~d) + x + ac;
        a = (int) a << (int) s | (int) a >>> (int) (32 - s);
        return a + b;
    }

    private long hh(long a, long b, long c, long d, long x, long s, long ac)
    {
        a += (b ^ c ^ d) + x + ac;
        a = (int) a << (int) s | (int) a >>> (int) (32 - s);
        return a + b;
    }

    /**
     * Round-4 step using c ^ (b | ~d); ~d on a long also sets the high bits, which the int cast in
     * the rotation discards.
     */
    private long ii(long a, long b, long c, long d, long x, long s, long ac)
    {
        a += (c ^ (b | ~d)) + x + ac;
        a = (int) a << (int) s | (int) a >>> (int) (32 - s);
        return a + b;
    }

    /**
     * Update this message digest with the given sequence of bytes.
     *
     * @param in the input stream
     * @param len number of bytes to read
     */
    private boolean updateFromStream(InputStream in, long len)
    {
        // Buffer should be the 64 size in case of generating the correct MD5
        // code
        byte tpBuffer[] = new byte[64];
        // index is the number of bytes already waiting in buffer, that is, the bytes so far modulo
        // 64. Example: after 70 bytes count[0] is 560, 560 >>> 3 = 70, and 70 & 0x3F = 6.
        int index = (int) (count[0] >>> 3) & 0x3F;

        // If adding the new bit length wraps count[0], the sum comes out smaller than the addend,
        // and one is carried into count[1].
        if ((count[0] += len << 3) < (len << 3)) {
            count[1]++;
        }
        count[1] += len >>> 29;

        // partLen is the room left in buffer. Once the input reaches it, buffer is topped up and
        // transformed, whole blocks are read into tpBuffer and transformed directly, and the
        // remainder is stored from index 0. Example: index 0 and len 150 give one block from
        // buffer, one from the loop (bytes 64 to 127) and 22 bytes left in buffer.
        int partLen = 64 - index;
        int i = 0;
        if (len >= partLen) {
            byte t[] = new byte[partLen];
            try {
                in.read(t, 0, partLen);
            } catch (Exception e) {
                e.printStackTrace();
                // A read that throws prints its trace and returns false, after count has already
                // been advanced by the full len.
                return false;
            }
            Md5Digest.copyBytes(buffer, t, index, 0, partLen);
            transform(buffer);

            for (i = partLen; i + 63 < len; i += 64) {
                try {
                    in.read(tpBuffer);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                transform(tpBuffer);
            }

            index = 0;
        }
        // The last len - i bytes (fewer than 64) wait in buffer until a later update completes the
        // block.
        byte tmp[] = new byte[(int) (len - i)];
        try {
            in.read(tmp);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        Md5Digest.copyBytes(buffer, tmp, index, 0, tmp.length);
        return true;
    }

    /**
     * Update this message digest with the given sequence of bytes.
     * 
     * @param in the input bytes
     * @param len number of bytes to use
     */
    private void update(final byte in[], final int len)
    {
        // Buffer should be the 64 size in case of generating the correct MD5
        // code
        byte tpBuffer[] = new byte[64];
        // Same block logic as updateFromStream, but reading from in starting at offset 0; len must
        // not exceed in.length.
        int index = (int) (count[0] >>> 3) & 0x3F;

        if ((count[0] += len << 3) < (len << 3)) {
            count[1]++;
        }
        count[1] += len >>> 29;

        int partLen = 64 - index;
        int i = 0;
        if (len >= partLen) {
            // For the final 8 length bytes from digest, index is 56, so partLen is exactly 8 and
            // this branch completes and transforms the last block.
            Md5Digest.copyBytes(buffer, in, index, 0, partLen);
            transform(buffer);

            for (i = partLen; i + 63 < len; i += 64) {
                Md5Digest.copyBytes(tpBuffer, in, 0, i, 64);
                transform(tpBuffer);
            }

            index = 0;
        }
        Md5Digest.copyBytes(buffer, in, index, i, len - i);
    }

    // 将in数组中从offset_in开始，长度为len的元素复制到out数组中
    // 从offset_out开始的区域
    private static void copyBytes(final byte out[], final byte in[],
                                  final int offset_out, final int offset_in,
                                  final int len)
    {
        // No bounds checks of its own: a range past either end throws
        // ArrayIndexOutOfBoundsException from the array access.
        for (int i = 0; i < len; i++) {
            out[offset_out + i] = in[offset_in + i];
        }
    }

    /**
     * Basic MD5 step transforming the digest.
     * 
     * @param buf buffer
     */
    private void transform(final byte buf[])
    {
        // Works on copies so that state changes only in the final additions, which chain this
        // block onto the previous ones.
        long a = state[0];
        long b = state[1];
        long c = state[2];
        long d = state[3];
        long x[] = new long[16];
        // Always decodes exactly 64 bytes, so buf must hold a full block; both buffer and tpBuffer
        // are 64 bytes.
        decode(buf, x, 64);
        // Round 1
        a = ff(a, b, c, d, x[0], S11, 0xd76aa478L); // 1 */
        d = ff(d, a, b, c, x[1], S12, 0xe8c7b756L); // 2 */
        c = ff(c, d, a, b, x[2], S13, 0x242070dbL); // 3 */
        b = ff(b, c, d, a, x[3], S14, 0xc1bdceeeL); // 4 */
        a = ff(a, b, c, d, x[4], S11, 0xf57c0fafL); // 5 */
        d = ff(d, a, b, c, x[5], S12, 0x4787c62aL); // 6 */
        c = ff(c, d, a, b, x[6], S13, 0xa8304613L); // 7 */
        b = ff(b, c, d, a, x[7], S14, 0xfd469501L); // 8 */
        a = ff(a, b, c, d, x[8], S11, 0x698098d8L); // 9 */
        d = ff(d, a, b, c, x[9], S12, 0x8b44f7afL); // 10 */
        c = ff(c, d, a, b, x[10], S13, 0xffff5bb1L); // 11 */
        b = ff(b, c, d, a, x[11], S14, 0x895cd7beL); // 12 */
        a = ff(a, b, c, d, x[12], S11, 0x6b901122L); // 13 */
        d = ff(d, a, b, c, x[13], S12, 0xfd987193L); // 14 */
        c = ff(c, d, a, b, x[14], S13, 0xa679438eL); // 15 */
        b = ff(b, c, d, a, x[15], S14, 0x49b40821L); // 16 */
        // Round 2
        a = gg(a, b, c, d, x[1], S21, 0xf61e2562L); // 17 */
        d = gg(d, a, b, c, x[6], S22, 0xc040b340L); // 18 */
        c = gg(c, d, a, b, x[11], S23, 0x265e5a51L); // 19 */
        b = gg(b, c, d, a, x[0], S24, 0xe9b6c7aaL); // 20 */
        a = gg(a, b, c, d, x[5], S21, 0xd62f105dL); // 21 */
        d = gg(d, a, b, c, x[10], S22, 0x02441453L); // 22 */
        c = gg(c, d, a, b, x[15], S23, 0xd8a1e681L); // 23 */
        b = gg(b, c, d, a, x[4], S24, 0xe7d3fbc8L); // 24 */
        a = gg(a, b, c, d, x[9], S21, 0x21e1cde6L); // 25 */
        d = gg(d, a, b, c, x[14], S22, 0xc33707d6L); // 26 */
        c = gg(c, d, a, b, x[3], S23, 0xf4d50d87L); // 27 */
        b = gg(b, c, d, a, x[8], S24, 0x455a14edL); // 28 */
        a = gg(a, b, c, d, x[13], S21, 0xa9e3e905L); // 29 */
        d = gg(d, a, b, c, x[2], S22, 0xfcefa3f8L); // 30 */
        c = gg(c, d, a, b, x[7], S23, 0x676f02d9L); // 31 */
        b = gg(b, c, d, a, x[12], S24, 0x8d2a4c8aL); // 32 */
        // Round 3
        a = hh(a, b, c, d, x[5], S31, 0xfffa3942L); // 33 */
        d = hh(d, a, b, c, x[8], S32, 0x8771f681L); // 34 */
        c = hh(c, d, a, b, x[11], S33, 0x6d9d6122L); // 35 */
        b = hh(b, c, d, a, x[14], S34, 0xfde5380cL); // 36 */
        a = hh(a, b, c, d, x[1], S31, 0xa4beea44L); // 37 */
        d = hh(d, a, b, c, x[4], S32, 0x4bdecfa9L); // 38 */
        c = hh(c, d, a, b, x[7], S33, 0xf6bb4b60L); // 39 */
        b = hh(b, c, d, a, x[10], S34, 0xbebfbc70L); // 40 */
        a = hh(a, b, c, d, x[13], S31, 0x289b7ec6L); // 41 */
        d = hh(d, a, b, c, x[0], S32, 0xeaa127faL); // 42 */
        c = hh(c, d, a, b, x[3], S33, 0xd4ef3085L); // 43 */
        b = hh(b, c, d, a, x[6], S34, 0x04881d05L); // 44 */
        a = hh(a, b, c, d, x[9], S31, 0xd9d4d039L); // 45 */
        d = hh(d, a, b, c, x[12], S32, 0xe6db99e5L); // 46 */
        c = hh(c, d, a, b, x[15], S33, 0x1fa27cf8L); // 47 */
        b = hh(b, c, d, a, x[2], S34, 0xc4ac5665L); // 48 */
        // Round 4
        a = ii(a, b, c, d, x[0], S41, 0xf4292244L); // 49 */
        d = ii(d, a, b, c, x[7], S42, 0x432aff97L); // 50 */
        c = ii(c, d, a, b, x[14], S43, 0xab9423a7L); // 51 */
        b = ii(b, c, d, a, x[5], S44, 0xfc93a039L); // 52 */
        a = ii(a, b, c, d, x[12], S41, 0x655b59c3L); // 53 */
        d = ii(d, a, b, c, x[3], S42, 0x8f0ccc92L); // 54 */
        c = ii(c, d, a, b, x[10], S43, 0xffeff47dL); // 55 */
        b = ii(b, c, d, a, x[1], S44, 0x85845dd1L); // 56 */
        a = ii(a, b, c, d, x[8], S41, 0x6fa87e4fL); // 57 */
        d = ii(d, a, b, c, x[15], S42, 0xfe2ce6e0L); // 58 */
        c = ii(c, d, a, b, x[6], S43, 0xa3014314L); // 59 */
        b = ii(b, c, d, a, x[13], S44, 0x4e0811a1L); // 60 */
        a = ii(a, b, c, d, x[4], S41, 0xf7537e82L); // 61 */
        d = ii(d, a, b, c, x[11], S42, 0xbd3af235L); // 62 */
        c = ii(c, d, a, b, x[2], S43, 0x2ad7d2bbL); // 63 */
        b = ii(b, c, d, a, x[9], S44, 0xeb86d391L); // 64 */
        // Adding rather than assigning makes each block's output depend on every earlier block;
        // bits these sums carry past 32 are dropped by later casts and by encodeWords.
        state[0] += a;
        state[1] += b;
        state[2] += c;
        state[3] += d;
    }

    /**
     * Transforms to an array of long to the byte buffer
     * 
     * @param x long array to be transformed
     * @param len the length of the byte buffer
     * @param encBuf the byte array
     */
    private static void encodeWords(final byte encBuf[], final long x[],
            final int len)
    {
        int sourceIndex = 0;
        // Writes len bytes from len / 4 words, least significant byte first: len 16 turns state
        // into the digest, and len 8 turns count into the length block.
        for (int dstIndex = 0; dstIndex < len; dstIndex += 4, sourceIndex++) {
            encBuf[dstIndex] = (byte) (x[sourceIndex] & 0xFF);
            encBuf[dstIndex + 1] = (byte) (x[sourceIndex] >>> 8 & 0xFF);
            encBuf[dstIndex + 2] = (byte) (x[sourceIndex] >>> 16 & 0xFF);
            encBuf[dstIndex + 3] = (byte) (x[sourceIndex] >>> 24 & 0xFF);
        }
    }

    /**
     * Transforms the byte buffer to an array of long
     * 
     * @param src byte array to be transformed
     * @param dst long array to be stored in
     * @param len the length of the byte buffer
     */
    private static void decode(final byte src[], final long dst[],
            final int len)
    {
        int origin = 0;
        for (int i = 0; origin < len; origin += 4, i++) {
            // Assembles four bytes little-endian, so bytes 01 02 03 04 become 0x04030201.
            dst[i] = Md5Digest.toUnsigned(src[origin])
                    | Md5Digest.toUnsigned(src[origin + 1]) << 8
                    | Md5Digest.toUnsigned(src[origin + 2]) << 16
                    | Md5Digest.toUnsigned(src[origin + 3]) << 24;
        }
    }

    /**
     * @param val byte value
     * @return unsigned long corresponding to val
     */
    private static long toUnsigned(final byte val)
    {
        long res = val;
        // Example: byte 0x80 is -128, and masking gives 128. Plain widening would give
        // 0xFFFFFFFFFFFFFF80 and set every higher bit in decode's OR.
        if (val < 0) {
            res = val & 0xFF;
        }
        return res;
    }

    /**
     * Get the MD5 code generated from the given bytes
     * 
     * @param buff the input bytes
     * @return the 16-byte digest
     */
    public static byte[] digest(final byte[] buff)
    {
        // Each call builds its own instance, so calls share only the read-only padding array; the
        // array returned is that instance's digest field.
        Md5Digest md5 = new Md5Digest();

        md5.reset();
        ByteArrayInputStream is = new ByteArrayInputStream(buff);
        // buff must not be null, since its length is read.
        md5.updateFromStream(is, buff.length);

        byte bits[] = new byte[8];
        // The length block is captured before any padding is fed in, so it records the message
        // length alone; update would otherwise add the padding bytes to count.
        Md5Digest.encodeWords(bits, md5.count, 8);

        int index = (int) (md5.count[0] >>> 3) & 0x3F;
        // Pads until the buffered count reaches 56 modulo 64, leaving room for the 8 length bytes.
        // Examples: empty input gives padLen 56; 3 bytes give padLen 53, one block in all; 60
        // bytes give padLen 120 - 60 = 60, so the message spans two blocks.
        int padLen = index < 56 ? 56 - index : 120 - index;
        md5.update(Md5Digest.padding, padLen);

        md5.update(bits, 8);

        Md5Digest.encodeWords(md5.digest, md5.state, 16);
        return md5.digest;
    }
}
