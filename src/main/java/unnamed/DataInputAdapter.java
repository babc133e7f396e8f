/*
 * Wraps a ByteArrayStream2 as both an InputStream and a java.io.DataInput, so values can be read
 * from it big-endian in the layout DataOutput writes. Byte reads, skip, available, close, mark and
 * reset go straight to the wrapped stream. Every typed read is built on read() or readFully, and
 * each turns a negative read result into EOFException. readUTF decodes modified UTF-8 that carries
 * a two-byte length prefix.
 */
package unnamed;

import java.io.DataInput;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UTFDataFormatException;

public final class DataInputAdapter extends InputStream implements DataInput 
{
    /**
     * The stream that every call delegates to; it is assigned only in the constructor.
     */
    private ByteArrayStream2 adaptee;

    public DataInputAdapter(ByteArrayStream2 adaptee) { this.adaptee = adaptee;}

    public final int read() { return adaptee.read();}

    public final int read(byte data[]) { return adaptee.read(data, 0, data.length);}

    public final int read(byte data[], int off, int len) { return adaptee.read(data, off, len);}
    
    
 	public final void readFully(byte buffer[]) throws EOFException { readFully(buffer, 0, buffer.length);}
    
    /**
     * Loops because one read may return fewer bytes than asked: it keeps requesting the remaining
     * length - n bytes at offset + n until length bytes have arrived. A negative count means end
     * of data, so EOFException is thrown and any bytes already copied stay in buffer. A length of
     * 0 returns at once.
     */
    public final void readFully(byte buffer[],  int offset, int length) throws EOFException
	{
    	if (length < 0) throw new IndexOutOfBoundsException();

        int n = 0;

        while (n < length)
        {
            int count = read(buffer, offset + n, length - n);
            if (count < 0) throw new EOFException();

            n += count;
        }//end while n...
    }//end readFully()
    
    /**
     * Calls skip repeatedly until count bytes are passed or skip returns 0 or less, then returns
     * how many bytes were actually skipped. That can be fewer than count at end of data, and a
     * count of 0 or less returns 0.
     */
    public final int skipBytes(int count)
    {
        int total = 0, nskipped;

        while ((total < count) && ((nskipped = (int) skip(count - total)) > 0))
        {
            total += nskipped;
        }

        return total;
    }//end skipBytes()
    
    public final boolean readBoolean() throws EOFException
    {
        int ch = read();
        // read() gives -1 at end of data, so any negative value means no byte was left.
        if (ch < 0) throw new EOFException();
        // Any non-zero byte reads as true, not only 1.
        return (ch != 0);
    }//end readBoolean()
    
    public final byte readByte() throws EOFException 
	{
        int ch = read();
        if (ch < 0) throw new EOFException();
        // The cast maps 128..255 to -128..-1, so 0xFF gives -1; readUnsignedByte returns the same
        // byte as 0..255.
        return (byte) (ch);
    }

     public final int readUnsignedByte() throws EOFException
    {
        int ch = read();
        if (ch < 0) throw new EOFException();
        return ch;
    }
     
         /**
          * The cast keeps the low 16 bits, so 0xFFFF becomes -1.
          */
         public final short readShort() throws EOFException { return (short) readUnsignedShort();}
    
    public final int readUnsignedShort() throws EOFException
    {
        int ch1 = read(), ch2 = read();

        // OR-ing the results is negative if either read returned -1, because that sets the sign
        // bit; one test covers both bytes.
        if ((ch1 | ch2) < 0) throw new EOFException();

        // The first byte is the high one: 0x12 then 0x34 gives 0x1234 (4660).
        return (ch1 << 8) + ch2;
    }//end readUnsignedShort()
    
    
      public final char readChar() throws EOFException { return (char)readUnsignedShort();}
	  
	  public final int readInt() throws EOFException
    {
        int ch1 = read(), ch2 = read(), ch3 = read(), ch4 = read();

        if ((ch1 | ch2 | ch3 | ch4) < 0)
            throw new EOFException();

        // A first byte of 128 or more lands in bit 31 and makes the result negative, so FF FF FF
        // FE gives -2.
        return (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0);
    }//end readInt()
    
    /**
     * Java evaluates the left operand first, so the high word is read before the low one. The low
     * word is masked to 0..2^32-1 so its sign does not spread into the high half; a low word of -1
     * adds 0xFFFFFFFF instead of subtracting 1.
     */
    public final long readLong() throws EOFException { return((long) readInt() << 32) + (readInt() & 0xFFFFFFFFL);}
    
     public final float readFloat() throws EOFException { return Float.intBitsToFloat(readInt());}

     public final double readDouble() throws EOFException { return Double.longBitsToDouble(readLong());}
    
    public final String readUTF() throws IOException 
	{
		int c, char2, char3, utflen;
        int count = 0;
        int chararr_count = 0;
        
        char chararr[];
        byte bytearr[];
        
        // utflen counts encoded bytes, not characters, and every char takes at least one byte, so
        // arrays of utflen always have room.
        utflen = readUnsignedShort();
        chararr = new char[utflen];
        bytearr = new byte[utflen];
        
        readFully(bytearr, 0, utflen);

        while (count < utflen) {
            c = bytearr[count] & 0xff;
            // The top four bits of the lead byte give the sequence length: 0-7 is one byte, 12-13
            // is two bytes and 14 is three. 8-11 (a continuation byte in lead position) and 15 are
            // rejected.
            switch (c >> 4) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                /* 0xxxxxxx */
                count++;
                chararr[chararr_count++] = (char)c;
                break;
            case 12:
            case 13:
                /* 110x xxxx   10xx xxxx*/
                count += 2;
                // Makes sure the sequence does not run past the utflen bytes before its
                // continuation byte is read.
                if (count > utflen)
                    throw new UTFDataFormatException();
                char2 = bytearr[count-1];
                if ((char2 & 0xC0) != 0x80)
                    throw new UTFDataFormatException();
                // Example: 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
                chararr[chararr_count++] = (char)(((c & 0x1F) << 6) |
                                                  (char2 & 0x3F));
                break;
            case 14:
                /* 1110 xxxx  10xx xxxx  10xx xxxx */
                count += 3;
                if (count > utflen)
                    throw new UTFDataFormatException();
                char2 = bytearr[count-2];
                char3 = bytearr[count-1];
                if (((char2 & 0xC0) != 0x80) || ((char3 & 0xC0) != 0x80))
                    throw new UTFDataFormatException();
                chararr[chararr_count++]=(char)(((c     & 0x0F) << 12) |
                                                ((char2 & 0x3F) << 6)  |
                                                ((char3 & 0x3F) << 0));
                break;
            default:
                /* 10xx xxxx,  1111 xxxx */
                throw new UTFDataFormatException(); 
            }
        }
        // The number of chars produced may be less than utflen
        return new String(chararr, 0, chararr_count);
    }
    // java.io.DataInput asks for readLine, which CLDC's DataInput does not have; nothing reads lines here.
    public final String readLine() throws IOException { throw new IOException();}

    /**
     * skip, available, close, mark, reset and markSupported return whatever ByteArrayStream2
     * reports.
     */
    public final long skip(long n) { return adaptee.skip(n);}

    public final int available() { return adaptee.available();}

     public final void close() {adaptee.close();}

    public final synchronized void mark(int readLimit) {adaptee.mark(readLimit);}

    public final synchronized void reset() { adaptee.reset();}

    public final boolean markSupported() { return adaptee.markSupported();}
	
	
}
