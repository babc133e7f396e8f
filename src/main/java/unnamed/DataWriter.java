/*
 * Builds a tagged binary encoding in an in-memory buffer, which toBytes returns. Each value starts
 * with a header that packs a type code and a field tag. Integers are narrowed to the smallest type
 * that holds them, so writeInt can emit a byte-sized or header-only field. Containers and nested
 * structs reuse the same calls with tag 0 for their elements, and writeObject picks the encoder
 * from the runtime class.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class DataWriter
{
  private DataOutputStream stream;
  /**
   * Collects all output; stream wraps it, and nothing ever resets it.
   */
  private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
  /**
   * Only writeString uses this, and setCharset can replace it.
   */
  private String charset = "GBK";

  public DataWriter()
  {
    this((byte)0);
  }

  /**
   * The byte argument is never read; the buffer already exists from its field initializer when
   * this wraps it.
   */
  public DataWriter(byte unused) {
    stream = new DataOutputStream(buffer);
  }

  public final byte[] toBytes()
    throws IOException
  {
    // Flushes first so bytes still held in the data stream reach the buffer. Later calls return
    // everything written so far, not just new output.
    stream.flush();
    byte[] bytes = buffer.toByteArray();
    return bytes;
  }

  // Small tags share one byte with the type; larger tags take a second byte
  private void writeHeader(byte type, int tag)
    throws IOException
  {
    // Tags 0 to 14 share one byte with the type, so tag 3 with type 2 gives 0x32. A high nibble of
    // 0xF marks the two-byte form, which is why tag 15 already takes two bytes. Tags of 256 and
    // above throw ProtocolException.
    if (tag < 15) {
      stream.write((byte)(tag << 4 | type));
    }
    else if (tag < 256) {
      stream.write((byte)(0xF0 | type));
      stream.write((byte)tag);
    }
    else
    {
      throw new ProtocolException(new StringBuffer("tag is too large: ").append(tag).toString());
    }
  }

  public final void writeBoolean(boolean value, int tag)
    throws IOException
  {
    writeByte((byte)(value ? 1 : 0), tag);
  }

  /**
   * Zero is written as a type-12 header with no payload byte, so false from writeBoolean costs
   * only the header.
   */
  public final void writeByte(byte value, int tag) throws IOException { if (value == 0)
      writeHeader((byte)12, tag);
    else {
      writeHeader((byte)0, tag);
      stream.write(value);
    } }

  public final void writeShort(short value, int tag)
    throws IOException
  {
    // Values in byte range go through writeByte: 100 becomes a type-0 header plus one byte, while
    // 300 gets type 1 and two big-endian bytes.
    if ((value >= -128) && (value <= 127)) writeByte((byte)value, tag); else {
      writeHeader((byte)1, tag);
      stream.writeShort(value);
    } }

  /**
   * Narrowing chains down through writeShort. 70000 needs type 2 with four bytes, and 5 ends up as
   * a one-byte payload.
   */
  public final void writeInt(int value, int tag) throws IOException { if ((value >= -32768) && (value <= 32767)) writeShort((short)value, tag); else {
      writeHeader((byte)2, tag);
      stream.writeInt(value);
    } }

  /**
   * Values that fit an int go through writeInt, so only values outside int range pay for eight
   * bytes.
   */
  private void writeLong(long value, int tag) throws IOException { if ((value >= -2147483648L) && (value <= 2147483647L)) writeInt((int)value, tag); else {
      writeHeader((byte)3, tag);
      stream.writeLong(value);
    } }

  /**
   * Floats and doubles are never narrowed; types 4 and 5 always carry their full width.
   */
  private void writeFloat(float value, int tag) throws IOException {
    writeHeader((byte)4, tag);
    stream.writeFloat(value);
  }

  private void writeDouble(double value, int tag) throws IOException {
    writeHeader((byte)5, tag);
    stream.writeDouble(value);
  }

  public final void writeString(String value, int tag)
    throws IOException
  {
    byte[] bytes;
    try
    {
      // A null value throws NullPointerException here. If the charset name is unsupported, the
      // platform default encoding is used instead.
      bytes = value.getBytes(charset); } catch (UnsupportedEncodingException e) { bytes = value.getBytes();
    }
    // The length counts encoded bytes, not characters. Up to 255 bytes use type 6 with a one-byte
    // length; longer strings use type 7 with a four-byte length.
    if (bytes.length > 255) {
      writeHeader((byte)7, tag);
      stream.writeInt(bytes.length);
      stream.write(bytes);
    } else {
      writeHeader((byte)6, tag);
      stream.write((byte)bytes.length);
      stream.write(bytes);
    }
  }

  public final void writeHashtable(Hashtable table, int tag)
    throws IOException
  {
    writeHeader((byte)8, tag);
    // A null table is written as an empty one with count 0, so the reader cannot tell null from
    // empty.
    writeInt(table == null ? 0 : table.size(), 0);
    if (table != null) {
      // Entries follow the table's key enumeration order. Each key goes under tag 0 and its value
      // under tag 1.
      Enumeration enumeration = table.keys();
      while (enumeration.hasMoreElements()) {
        Object key = enumeration.nextElement();
        writeObject(key, 0);
        writeObject(table.get(key), 1);
      }
    }
  }

  public final void writeByteArray(byte[] bytes, int tag) throws IOException {
    writeHeader((byte)13, tag);
    // Right after the type-13 header comes a bare type-0 header with tag 0, i.e. a single zero
    // byte. Then come the length as a tagged int and the raw bytes.
    writeHeader((byte)0, 0);
    writeInt(bytes.length, 0);
    stream.write(bytes);
  }

  public final void writeVector(Vector vector, int tag) throws IOException {
    writeHeader((byte)9, tag);
    // As with tables, null is written as count 0. Elements are all tagged 0 and encoded by their
    // own runtime types.
    writeInt(vector == null ? 0 : vector.size(), 0);
    if (vector != null)
      for (Enumeration enumeration = vector.elements(); enumeration.hasMoreElements(); )
        writeObject(enumeration.nextElement(), 0);
  }

  public final void writeMessage(JceStruct struct, int tag)
    throws IOException
  {
    writeHeader((byte)10, tag);
    // The struct writes its fields into this same writer. The type-11 header with tag 0 that
    // follows marks where the nested fields end.
    struct.writeTo(this);
    writeHeader((byte)11, 0);
  }

  public final void writeObject(Object value, int tag)
    throws IOException
  {
    // The order matters: byte[] is tested before the generic array case, so it gets the compact
    // type-13 form instead of a per-element list.
    if ((value instanceof Byte)) {
      writeByte(((Byte)value).byteValue(), tag);
    } else if ((value instanceof Boolean)) {
      writeBoolean(((Boolean)value).booleanValue(), tag);
    } else if ((value instanceof Short)) {
      writeShort(((Short)value).shortValue(), tag);
    } else if ((value instanceof Integer)) {
      writeInt(((Integer)value).intValue(), tag);
    } else if ((value instanceof Long)) {
      writeLong(((Long)value).longValue(), tag);
    } else if ((value instanceof Float)) {
      writeFloat(((Float)value).floatValue(), tag);
    } else if ((value instanceof Double)) {
      writeDouble(((Double)value).doubleValue(), tag);
    } else if ((value instanceof String)) {
      writeString((String)value, tag);
    } else if ((value instanceof Hashtable)) {
      writeHashtable((Hashtable)value, tag);
    } else if ((value instanceof Vector)) {
      writeVector((Vector)value, tag);
    } else if ((value instanceof JceStruct)) {
      writeMessage((JceStruct)value, tag);
    } else if ((value instanceof byte[])) {
      writeByteArray((byte[])value, tag);
    }
    else if ((value instanceof boolean[])) {
      // Primitive arrays are written like a Vector: a type-9 header, the count, then each element
      // under tag 0 through its narrowing writer.
      boolean[] booleans = (boolean[])value; writeHeader((byte)9, tag); writeInt(booleans.length, 0); for (int n = 0; n < booleans.length; n++) writeBoolean(booleans[n], 0);
    } else if ((value instanceof short[])) {
      short[] shorts = (short[])value; writeHeader((byte)9, tag); writeInt(shorts.length, 0); for (int i = 0; i < shorts.length; i++) writeShort(shorts[i], 0);
    } else if ((value instanceof int[])) {
      int[] ints = (int[])value; writeHeader((byte)9, tag); writeInt(ints.length, 0); for (int j = 0; j < ints.length; j++) writeInt(ints[j], 0);
    } else if ((value instanceof long[])) {
      long[] longs = (long[])value; writeHeader((byte)9, tag); writeInt(longs.length, 0); for (int k = 0; k < longs.length; k++) writeLong(longs[k], 0);
    } else if ((value instanceof float[])) {
      float[] floats = (float[])value; writeHeader((byte)9, tag); writeInt(floats.length, 0); for (int m = 0; m < floats.length; m++) writeFloat(floats[m], 0);
    } else if ((value instanceof double[])) {
      double[] doubles = (double[])value; writeHeader((byte)9, tag); writeInt(doubles.length, 0); for (int i1 = 0; i1 < doubles.length; i1++) writeDouble(doubles[i1], 0);
    } else if (value.getClass().isArray()) {
      Object[] objects = (Object[])value; writeHeader((byte)9, tag); writeInt(objects.length, 0); for (int i2 = 0; i2 < objects.length; i2++) writeObject(objects[i2], 0);
    }
    else {
      throw new ProtocolException(new StringBuffer("write object error: unsupport type. ").append(value.getClass()).toString());
    }
  }

  // The struct classes call these short names; each one forwards to the writeX for its type.
  public final void write(int value, int tag) throws IOException { writeInt(value, tag); }

  public final void write(byte value, int tag) throws IOException { writeByte(value, tag); }

  public final void write(boolean value, int tag) throws IOException { writeBoolean(value, tag); }

  public final void write(String value, int tag) throws IOException { writeString(value, tag); }

  public final void write(byte[] value, int tag) throws IOException { writeByteArray(value, tag); }

  public final void write(Vector value, int tag) throws IOException { writeVector(value, tag); }

  public final void write(JceStruct value, int tag) throws IOException { writeMessage(value, tag); }

  public final int setCharset(String charsetName)
  {
    // Affects only later writeString calls, and the result is always 0.
    charset = charsetName;
    return 0;
  }
}
