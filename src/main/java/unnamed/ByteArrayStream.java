/*
 * Collects written bytes in memory in a growable array, as an OutputStream. Writes append at count
 * and grow the array when it is full. close only sets a flag: after it, any write throws, but
 * toByteArray and toString still read the collected bytes.
 */
package unnamed;

import java.io.OutputStream;

public final class ByteArrayStream extends OutputStream
{

    /**
     * Shared guard for both write methods; it throws once close has run.
     */
    private void checkOpen()
    {
        if(closed)
            throw new RuntimeException("Writing to closed ByteArrayOutputStream");
        else
            return;
    }

    public ByteArrayStream()
    {
        this(32);
    }

    public ByteArrayStream(int size)
    {
        closed = false;
        if(size < 0)
        {
            throw new IllegalArgumentException((new StringBuffer("Negative initial size: ")).append(size).toString());
        } else
        {
            buffer = new byte[size];
            return;
        }
    }

    public final synchronized void write(int value)
    {
        checkOpen();
        // The array grows to the larger of double its capacity or the needed size, so a zero-sized
        // start still grows. From capacity 32 and count 32, one more byte gives 64. The int is
        // cast to a byte, which keeps its low 8 bits.
        int newcount = count + 1;
        if(newcount > buffer.length)
        {
            byte bundle[] = new byte[Math.max(buffer.length << 1, newcount)];
            System.arraycopy(buffer, 0, bundle, 0, count);
            buffer = bundle;
        }
        buffer[count] = (byte)value;
        count = newcount;
    }

    public final synchronized void write(byte sourceArr[], int sourcePos, int len)
    {
        checkOpen();
        // The last test catches sourcePos + len overflowing int into a negative sum.
        if(sourcePos < 0 || sourcePos > sourceArr.length || len < 0 || sourcePos + len > sourceArr.length || sourcePos + len < 0)
            throw new IndexOutOfBoundsException();
        if(len == 0)
            return;
        int newcount = count + len;
        if(newcount > buffer.length)
        {
            byte newbuf[] = new byte[Math.max(buffer.length << 1, newcount)];
            System.arraycopy(buffer, 0, newbuf, 0, count);
            buffer = newbuf;
        }
        System.arraycopy(sourceArr, sourcePos, buffer, count, len);
        count = newcount;
    }

    public final synchronized byte[] toByteArray()
    {
        // Once closed with the array exactly full, the internal array itself is returned with no
        // copy. Otherwise a trimmed copy of count bytes is returned.
        if(closed && buffer.length == count)
        {
            return buffer;
        } else
        {
            byte out[] = new byte[count];
            System.arraycopy(buffer, 0, out, 0, count);
            return out;
        }
    }

    public final String toString()
    {
        // Decodes with the platform default charset, and without the lock the other methods take.
        return new String(buffer, 0, count);
    }

    public final synchronized void close()
    {
        closed = true;
    }

    private byte buffer[];
    private int count;
    private boolean closed;
}
