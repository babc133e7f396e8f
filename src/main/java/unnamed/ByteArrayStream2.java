/*
 * Serves the bytes of a caller-supplied array as an InputStream, with one read position that read,
 * skip, available and reset all move or report. The array is held by reference and its length is
 * fixed at construction, so a null source fails there. mark saves the position for reset and
 * ignores readlimit.
 */
package unnamed;

import java.io.InputStream;

/**
	implementation of inputstream over a buffer
*/
public final class ByteArrayStream2 extends InputStream
{
    private byte[] data;
    private int position;
    private int markPosition;
    private int length;


    public ByteArrayStream2( byte[] source )
    {
        markPosition = 0;
        data = source;
        position = 0;
        length = source.length;

    }
    public final synchronized int read()
    {

        if( position < length )
        {
            // Masking maps a signed byte to 0..255, so byte -2 returns 254 and -1 only ever means
            // end of data.
            return data[position++] & 0xff;

        }
        else
        {
            return -1;
        }
    }
     public final synchronized int read(byte[] buf, int offset, int len)
    {
	if (buf == null)
	{
            throw new NullPointerException();
        }
        else if (offset<0 || offset > buf.length || len < 0
                || offset+len > buf.length || offset+len<0)
	{
            throw new IndexOutOfBoundsException();
        }

        if (position>=length)
	{
            return -1;
        }

        // Clamps the request to what remains: with length 10, position 8 and len 5, only 2 bytes
        // are copied.
        if (position + len>length)
	{
            len = length - position;

        }
        if (len <= 0)
        {
            return 0;
        }
        System.arraycopy(data, position, buf, offset, len);
        position += len;
        return len;
    }
    public final synchronized long skip(long n)
    {
         // Clamped so that position never passes length; at the end of the data this returns 0.
         n = (position + n) > length ? length - position : n;

        position += n;
        return n;
    }

    public final synchronized int available()
    {
        return length - position;

    }
    public final boolean markSupported()
    {
        return true;

    }
    public final void mark(int readlimit)
    {
        markPosition = position;
    }
    public final synchronized void reset()
    {
        position = markPosition;
    }
    public final synchronized void close()
    {
    }
}
