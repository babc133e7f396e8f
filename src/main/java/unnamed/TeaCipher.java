/*
 * Encrypts and decrypts byte arrays with the 16-round TEA block cipher under a 16-byte key. Blocks
 * of 8 bytes are chained so that each depends on the previous ciphertext block and the previous
 * pre-cipher block. encrypt adds a header byte that holds a random pad count in its low three
 * bits, that many random bytes, two more random bytes, the data and seven zero bytes, so the
 * output length is a multiple of 8. decrypt undoes this and returns null when the length, the pad
 * count or the zero tail do not check out. All working state lives in fields, so calls on one
 * instance must not overlap.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

public final class TeaCipher
{
    private Random rnd;
		
    /**
     * key is the current call's key. chainBlock holds the previous pre-cipher block while
     * encrypting and the latest deciphered block while decrypting, and output is the result being
     * built.
     */
    private byte key[], workBlock[], chainBlock[], output[];

    /**
     * outPos is the offset of the next block in output (encrypt) or in src (decrypt), and prevPos
     * is the offset of the previous block. leftCount is the position inside the current 8-byte
     * block, and padCount counts padding bytes.
     */
    private int outPos, prevPos, leftCount, padCount;

    private boolean firstBlock = true;

    private int readPos;

    public TeaCipher()
    {
        rnd = new Random();
    }

    /**
     * A fixed seed gives the same padding, so the same input always encrypts to the same bytes.
     */
    public TeaCipher(long seed)
    {
        rnd = new Random(seed);
    }
    
        /**
         * Reads four bytes big-endian from offset as an unsigned value 0..2^32-1; byteCount is not
         * read, so four bytes are always taken. Example: FF 00 00 01 gives 4278190081.
         */
        private static long readUnsignedInt(byte[] buf, int offset, int byteCount)
    {
        long val = 0;

        for (int i = offset; i < offset+4; i++)
            val = val << 8 | (long)(buf[i]&0xFF);

        return val & 4294967295L | val >>> 32;
    }
    
    private byte[] decipher(byte[] src, int srcOffset)
    {
        try
        {
            int numIterations = 16;

            long y = readUnsignedInt(src, srcOffset, 4);
            long z = readUnsignedInt(src, srcOffset+4, 4);
            long a = readUnsignedInt(key, 0, 4);
            long b = readUnsignedInt(key, 4, 4);
            long c = readUnsignedInt(key, 8, 4);
            long d = readUnsignedInt(key, 12, 4);

            long xff = 3816266640L;// delta * 16 & 0xFFFFFFFF
            long delta = 0x9E3779B9;// TEA delta, only the low 32 bits matter

            while (numIterations > 0)
            {
                // In Java + binds tighter than ^, so the round is ((y << 4) + c) ^ (y + sum) ^ ((y
                // >>> 5) + d). The mask after each update keeps the long in unsigned 32-bit range.
                z -= (y << 4) + c ^ y + xff ^ (y >>> 5) + d;
                z &= 4294967295L;

                y -= (z << 4) + a ^ z + xff ^ (z >>> 5) + b;
                y &= 4294967295L;

                // Taking delta away after every round retraces encipher, which adds delta before
                // each of its rounds.
                xff -= delta;
                xff &= 4294967295L;

                numIterations--;
            }//end while numIterations...

            ByteArrayOutputStream baos = new ByteArrayOutputStream(8);
            DataOutputStream dos = new DataOutputStream(baos);

            // The int casts keep the low 32 bits, which are written as two big-endian words.
            dos.writeInt((int)y);
            dos.writeInt((int)z);

            dos.close();

            return baos.toByteArray();
        }
        catch (IOException e){ return null;}
    }
    
        /**
         * Needs a length that is a multiple of 8 and at least 16. The first block is deciphered to
         * read the pad count, and the plain length is numBytes - pad - 10, so 16 bytes with pad 1
         * give 5.
         */
        public final byte[] decrypt(byte[] src, byte[] key)
    {
        int srcOffset = 0, numBytes = src.length;

        prevPos = 0;
        outPos = 0;

        this.key = key;
        byte decryptedBlock[] = new byte[8];

        if (numBytes % 8 != 0 || numBytes < 16)//no valid TEA-encrypted payload..
            return null;

        chainBlock = decipher(src, srcOffset);
        leftCount = chainBlock[0] & 7;

        int numDecryptedBytes = numBytes - leftCount - 10;

        if (numDecryptedBytes < 0)
            return null;

        output = new byte[numDecryptedBytes];

        for (int i = 0; i < decryptedBlock.length; i++)
            decryptedBlock[i] = 0;

        prevPos = 0;
        outPos = 8;
        readPos = 8;
        // Skips the header byte and the pad bytes; the loop below then skips the two random bytes,
        // leaving leftCount at pad + 3, where the data starts.
        leftCount++;
        padCount = 1;

        while (padCount <= 2)
        {
            if (leftCount < 8)
            {
                leftCount++;
                padCount++;
            }

            if (leftCount == 8)
            {
                // Once the first block is used up, decryptedBlock switches from the zero block to
                // src, and later plain bytes are XORed with the previous ciphertext block.
                decryptedBlock = src;
                if ( (!readBlock(src, srcOffset,numBytes)))
                    return null;
            }//end if leftCount...
        }//end while padCount...

        int outIndex = 0;

        while (numDecryptedBytes != 0)
        {
            if (leftCount < 8)
            {
                // Plain byte = previous ciphertext byte XOR deciphered byte. For the first block
                // the previous block is all zeros, so the deciphered byte is the plain byte.
                output[outIndex] = (byte)(decryptedBlock[prevPos + leftCount + 0] ^ chainBlock[leftCount]);
                outIndex++;
                numDecryptedBytes--;
                leftCount++;
            }//end if leftCount....

            if (leftCount == 8)
            {
                decryptedBlock = src;
                // Points prevPos at the ciphertext block just used up, before readBlock moves
                // outPos on.
                prevPos = outPos - 8;

                if ( (!readBlock(src, srcOffset,numBytes)))
                    return null;
            }//end if leftCount...
        }//end while numDecryptedBytes...

        // The last seven bytes must decode to zero, matching the tail that encrypt writes; any
        // other value rejects the whole input.
        for (padCount = 1; padCount < 8; padCount++)
        {
            if (leftCount < 8)
            {
                if ((decryptedBlock[prevPos + leftCount + 0] ^ chainBlock[leftCount]) != 0)
                    return null;

                leftCount++;
            }

            if (leftCount == 8)
            {
                decryptedBlock = src;
                prevPos = outPos;
                if ( (!readBlock(src, srcOffset,numBytes)))
                    return null;
            }//end if leftCount....
        }//end for padCount...

        return output;
    }//end decrypt(()
    
        public final byte[] encrypt(byte[] data, int offset, int length, byte[] key)
    {
        workBlock = new byte[8];
        chainBlock = new byte[8];

        leftCount = 1;
        padCount = 0;
        prevPos = 0;
        outPos = 0;

        this.key = key;

        firstBlock = true;

        // Chooses pad so that the total length + pad + 10 (header, pad, two random bytes, data,
        // seven zeros) is a multiple of 8. Example: length 5 gives (5 + 10) % 8 = 7, so pad is 1
        // and the output is 16 bytes.
        leftCount = (length + 10) % 8;

        if (leftCount != 0)
            leftCount = 8 - leftCount;

        output = new byte[length + leftCount + 10];
        // Random high five bits, with the pad count 0-7 in the low three.
        workBlock[0] = (byte) (rnd.nextInt() & 0xFFFFFFF8 | leftCount);

        for (int i = 1; i <= leftCount; i++)
            workBlock[i] = (byte)rnd.nextInt();

        leftCount++;

        // A zero chain block means the first block is enciphered unchanged.
        for (int i = 0; i < 8; i++)
        {
            chainBlock[i] = 0;
        }

        padCount = 1;

        while (padCount <= 2)
        {
            if (leftCount < 8)
            {
                workBlock[leftCount++] = (byte)rnd.nextInt();
                padCount++;
            }

            if (leftCount == 8)
            {
                processBlock();
            }
        }//end while padCount...

        int dataIndex = offset;

        while (length > 0)
        {
            if (leftCount < 8)
            {
                workBlock[leftCount++] = data[dataIndex];
                dataIndex++;
                length--;
            }//end if leftCount...

            if (leftCount == 8)
            {
                processBlock();
            }//end if leftCount...
        }//end while length...

        // Seven zero bytes close the message; decrypt checks for them.
        padCount = 1;

        while (padCount <= 7)
        {
            if (leftCount < 8)
            {
                workBlock[leftCount++] = 0;
                padCount++;
            }

            if (leftCount == 8)
            {
                processBlock();
            }
        }//end while padCount...

        return output;
    }//end encrypt()
	
	private byte[] encipher(byte[] src)
    {
        try
        {
            int numIterations = 16;

            long y = readUnsignedInt(src, 0, 4);
            long z = readUnsignedInt(src, 4, 4);
            long a = readUnsignedInt(key, 0, 4);
            long b = readUnsignedInt(key, 4, 4);
            long c = readUnsignedInt(key, 8, 4);
            long d = readUnsignedInt(key, 12, 4);

            long xff = 0;
            long delta = 0x9E3779B9;// TEA delta, only the low 32 bits matter

            while (numIterations-- > 0)
            {
                xff += delta;
                xff &= 4294967295L;

                y += (z << 4) + a ^ z + xff ^ (z >>> 5) + b;
                y &= 4294967295L;

                z += (y << 4) + c ^ y + xff ^ (y >>> 5) + d;
                z &= 4294967295L;
            }//end while numIterations...

            ByteArrayOutputStream baos = new ByteArrayOutputStream(8);
            DataOutputStream dos = new DataOutputStream(baos);

            dos.writeInt((int)y);
            dos.writeInt((int)z);

            dos.close();

            return baos.toByteArray();
        }
        catch (IOException e){ return null;}
    }//end encipher()
	
	/**
	 * Chains one block: the plain block is XORed with the previous ciphertext block (the zero
	 * chain block for the first), enciphered, and the result is XORed with the previous pre-cipher
	 * block and stored at outPos. That pre-cipher block is then saved in chainBlock for the next
	 * call, outPos moves on by 8, and leftCount returns to 0 so the caller starts a new block.
	 */
	private void processBlock()
    {
        leftCount = 0;

        while (leftCount < 8)
        {
            if (firstBlock == true)
            {
                workBlock[leftCount] ^= chainBlock[leftCount];
            }
            else
            {
                workBlock[leftCount] ^= output[prevPos + leftCount];
            }

            leftCount++;
            

        }

        byte encrypted[] = encipher(workBlock);
        System.arraycopy(encrypted, 0, output, outPos, 8);

        leftCount = 0;

        while (leftCount < 8)
        {
            output[outPos + leftCount] ^= chainBlock[leftCount];
            leftCount++;
        }

        System.arraycopy(workBlock, 0, chainBlock, 0, 8);
        
        prevPos = outPos;
        outPos += 8;

        leftCount = 0;

        firstBlock = false;
    }
	
	    /**
	     * Moves decryption on by one block. It XORs the next ciphertext block into chainBlock,
	     * which undoes the XOR with the previous pre-cipher block applied in processBlock, and
	     * then deciphers the result. When fewer than 8 bytes remain it returns true before
	     * deciphering. It returns false only when decipher returns null.
	     */
	    private boolean readBlock(byte[] src, int srcOffset, int numBytes)
    {
        leftCount = 0;

        while (leftCount < 8)
        {
            if (readPos + leftCount < numBytes)
            {
                chainBlock[leftCount] ^= src[srcOffset + outPos + leftCount];
                leftCount++;
                
            }
            else
                return true;
        }//end while leftcount ...

        chainBlock = decipher(chainBlock, 0);

        if (chainBlock == null)
            return false;

        // readPos and outPos move together, and both point at the next unread ciphertext block in
        // src.
        readPos += 8;
        outPos += 8;
        leftCount = 0;

        return true;
    }
}
