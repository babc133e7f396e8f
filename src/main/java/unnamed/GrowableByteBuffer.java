/*
 * Collects bytes written at arbitrary indexes into an array that starts at 1024 bytes and grows by
 * at least 512 bytes at a time. count tracks one past the highest index written. Multi-byte values
 * are stored big-endian, and indexes below count can be overwritten without changing the length.
 * toByteArray returns a copy of exactly the first count bytes.
 */
package unnamed;

public final class GrowableByteBuffer
{
    private byte buf[];
    
    /**
     * One past the highest index written so far; any gaps left by writing past it hold zero.
     */
    private int count;
    
    public GrowableByteBuffer()
    {
        buf = new byte[1024];
        count = 0;
    }
    
    /**
     * Writing at idx >= count raises count to idx + 1. For example, idx 1023 on the initial
     * 1024-byte array sets count to 1024, and the array grows to 1536.
     */
    public final void putByte(int idx, byte b)
    {
        if (idx >= count)
        {
            count = idx + 1;
            
            if (count >= buf.length)
            {
                byte newBuf[] = new byte[buf.length + 512];
                System.arraycopy(buf, 0, newBuf, 0, buf.length);
                buf = newBuf;
            }
        }
        
        buf[idx] = b;
    }
    
    public final void putShort(int idx, short s)
    {
        byte b[] = new byte[2];
        // High byte first: 0x1234 is stored as 0x12, 0x34.
        b[0] = (byte) (s >> 8);
        b[1] = (byte) (s);
        
        if (idx+b.length >= count)
        {
            count = idx + 2;
            
            if (count >= buf.length)
            {
                byte newBuf[] = new byte[buf.length + 512];
                System.arraycopy(buf, 0, newBuf, 0, buf.length);
                buf = newBuf;
            }
        }
        
        System.arraycopy(b, 0, buf, idx, b.length);
    }
    
    public final void putInt(int idx, int i)
    {
        byte b[] = new byte[4];
        b[0] = (byte) (i >> 24);
        // >>> and >> give the same low eight bits here, because the byte cast drops everything
        // above them.
        b[1] = (byte) (i >>> 16);
        b[2] = (byte) (i >>> 8);
        b[3] = (byte) (i);
        
        if (idx+b.length >= count)
        {
            count = idx + 4;
            
            if (count >= buf.length)
            {
                byte newBuf[] = new byte[buf.length + 512];
                System.arraycopy(buf, 0, newBuf, 0, buf.length);
                buf = newBuf;
            }
        }
        
        System.arraycopy(b, 0, buf, idx, b.length);
    }
    
    public final void putBytes(int idx, byte b[] )
    {
        
        if ((idx+b.length) > (count))
        {
            count = (idx + b.length);
            
            if ((idx+b.length) >= buf.length)
            {
                // Example: writing 600 bytes at index 1000 of a 1024-byte array needs 1600 bytes,
                // so the array grows by 512 + 600 = 1112, to 2136.
                int growSize = (b.length > 512) ? (512 + b.length) : 512;
                
                byte newBuf[] = new byte[buf.length + growSize];
                System.arraycopy(buf, 0, newBuf, 0, buf.length);
                buf = newBuf;
            }
        }
        
        System.arraycopy(b, 0, buf, idx, b.length);
    }
    
    public final byte[] toByteArray() 
    {
      // The copy is cut to count, so spare capacity never leaves the buffer.
      byte newBuf[] = new byte[count];
      System.arraycopy(buf, 0, newBuf, 0, count);
      return newBuf;
    }
    
}//end GrowableByteBuffer...
