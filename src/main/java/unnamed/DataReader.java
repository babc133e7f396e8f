package unnamed;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads the tagged fields DataWriter writes. A field is looked up by its tag: smaller tags ahead
 * of it are skipped, and a larger tag, a struct end or the end of the data means it is absent.
 * An absent field gives the default passed in, or a ProtocolException when it is required.
 */
public final class DataReader
{
  private ByteArrayStream2 buffer;
  private DataInputAdapter stream;
  private String charset = "GBK";
  // kind = type code, value = tag of the header read last
  private TaggedValue header = new TaggedValue();

  public DataReader(byte[] bytes)
  {
    buffer = new ByteArrayStream2(bytes);
    stream = new DataInputAdapter(buffer);
  }

  private void readHeader()
    throws EOFException
  {
    // Low 4 bits are the type and high 4 bits the tag; tag 15 means the real tag is in the next
    // byte. For example, 0x2A is type 10, struct start, with tag 2.
    int b = stream.readUnsignedByte();
    header.kind = (byte)(b & 15);
    header.value = b >> 4;
    if (header.value == 15) {
      header.value = stream.readUnsignedByte();
    }
  }

  // Moves past the header of the field with this tag and returns its type, or returns -1 with
  // the stream left before the next field when the field is absent.
  private int findTag(int tag, boolean required)
    throws EOFException
  {
    while (buffer.available() > 0) {
      // Marks each header so that a field belonging to a later lookup can be pushed back unread.
      buffer.mark(0);
      readHeader();
      // Tags ascend within a struct, so a larger tag or a struct end means the wanted field is
      // absent.
      if (header.kind == 11 || header.value > tag) {
        buffer.reset();
        break;
      }
      if (header.value == tag) {
        return header.kind;
      }
      // A smaller tag belongs to a field nobody asked for, so it is skipped.
      skipField(header.kind);
    }
    // Also reached when the data runs out.
    if (required) {
      throw new ProtocolException(new StringBuffer("require field not exist, tag: ").append(tag).toString());
    }
    return -1;
  }

  // Like findTag, but the field must have the given type.
  private boolean findTag(int tag, boolean required, int kind)
    throws EOFException
  {
    int found = findTag(tag, required);
    if (found < 0) {
      return false;
    }
    // A present field of another type is an error even when the field is optional.
    if (found != kind) {
      throw typeMismatch(tag, found);
    }
    return true;
  }

  private static ProtocolException typeMismatch(int tag, int kind)
  {
    return new ProtocolException(new StringBuffer("type mismatch, tag: ").append(tag).append(", type: ").append(kind).toString());
  }

  private void skipField(int kind)
    throws EOFException
  {
    // Types: 0 byte, 1 short, 2 int, 3 long, 4 float, 5 double, 6 string with a 1-byte length, 7
    // string with a 4-byte length, 8 map, 9 list, 10 struct start, 11 struct end, 12 zero, 13 byte
    // array.
    switch (kind) {
    case 0: stream.skipBytes(1); break;
    case 1: stream.skipBytes(2); break;
    case 2: case 4: stream.skipBytes(4); break;
    case 3: case 5: stream.skipBytes(8); break;
    case 6: stream.skipBytes(stream.readUnsignedByte()); break;
    case 7: stream.skipBytes(stream.readInt()); break;
    case 8: case 9:
      // A map has a key and a value per entry, a list one element.
      int count = readInt(0, 0, true) * (kind == 8 ? 2 : 1);
      for (int i = 0; i < count; i++) {
        readHeader();
        skipField(header.kind);
      }
      break;
    case 10: skipToStructEnd(); break;
    // Struct end and zero carry no payload.
    case 11: case 12: break;
    case 13:
      // A byte array has an inner header, then its length as a tag-0 int, then the bytes.
      readHeader();
      stream.skipBytes(readInt(0, 0, true));
      break;
    default:
      throw new ProtocolException(new StringBuffer("invalid type: ").append(kind).toString());
    }
  }

  private void skipToStructEnd()
    throws EOFException
  {
    // Nested structs are skipped whole through skipField; the loop also consumes the matching end
    // marker.
    readHeader();
    while (header.kind != 11) {
      skipField(header.kind);
      readHeader();
    }
  }

  // Integers come in the smallest width that holds them: type 12 (zero), 0 byte, 1 short, 2 int,
  // 3 long. Types wider than widest are refused.
  private long readNumber(long value, int tag, boolean required, int widest)
    throws EOFException
  {
    int kind = findTag(tag, required);
    if (kind < 0) {
      return value;
    }
    // Zero is checked before the width, so every numeric reader accepts it.
    if (kind == 12) {
      return 0;
    }
    // A narrower stored value widens without loss; for example, readInt accepts a stored short,
    // but readShort refuses an int.
    if (kind > widest) {
      throw typeMismatch(tag, kind);
    }
    switch (kind) {
    // Reads are signed, so a stored byte 0xFF gives -1.
    case 0: return stream.readByte();
    case 1: return stream.readShort();
    case 2: return stream.readInt();
    default: return stream.readLong();
    }
  }

  public final byte readByte(byte value, int tag, boolean required) throws EOFException { return (byte)readNumber(value, tag, required, 0); }

  public final byte read(byte value, int tag, boolean required) throws EOFException { return readByte(value, tag, required); }

  public final short readShort(short value, int tag, boolean required) throws EOFException { return (short)readNumber(value, tag, required, 1); }

  public final int readInt(int value, int tag, boolean required) throws EOFException { return (int)readNumber(value, tag, required, 2); }

  public final int read(int value, int tag, boolean required) throws EOFException { return readInt(value, tag, required); }

  /**
   * An absent optional boolean reads as false.
   */
  public final boolean readBoolean(int tag, boolean required) throws EOFException { return readByte((byte)0, tag, required) != 0; }

  public final String readString(String value, int tag, boolean required)
    throws EOFException
  {
    int kind = findTag(tag, required);
    if (kind < 0) {
      return value;
    }
    int length;
    // Strings of up to 255 bytes can use the 1-byte length; longer ones need the 4-byte length.
    if (kind == 6) {
      length = stream.readUnsignedByte();
    } else if (kind == 7) {
      length = stream.readInt();
    } else {
      throw typeMismatch(tag, kind);
    }
    byte[] bytes = new byte[length];
    stream.readFully(bytes);
    try {
      // Falls back to the platform default charset when GBK is not supported.
      return new String(bytes, charset);
    } catch (UnsupportedEncodingException e) {
      return new String(bytes);
    }
  }

  public final String read(String value, int tag, boolean required) throws EOFException { return readString(value, tag, required); }

  /**
   * An absent optional array reads as null.
   */
  public final byte[] readBytes(int tag, boolean required)
    throws EOFException
  {
    if (!findTag(tag, required, 13)) {
      return null;
    }
    // The inner header 0x00 stands ahead of the count.
    readHeader();
    // The count is a tag-0 int of any width.
    byte[] bytes = new byte[readInt(0, 0, true)];
    stream.readFully(bytes);
    return bytes;
  }

  /**
   * The struct comes back as a new instance of the sample's class; an absent optional struct
   * gives the sample itself.
   */
  public final JceStruct read(JceStruct sample, int tag, boolean required)
    throws EOFException
  {
    if (!findTag(tag, required, 10)) {
      return sample;
    }
    JceStruct struct;
    try {
      // The sample's class needs a public no-argument constructor; a failure becomes a
      // ProtocolException.
      struct = (JceStruct)sample.getClass().newInstance();
    } catch (Exception e) {
      throw new ProtocolException(e.toString());
    }
    struct.readFrom(this);
    // readFrom reads only the fields it knows; this skips any later ones and the end marker.
    skipToStructEnd();
    return struct;
  }

  /**
   * The sample's first element gives the element type. An absent optional list reads as an
   * empty Vector.
   */
  public final Vector readVector(Vector sample, int tag, boolean required)
    throws EOFException
  {
    Vector vector = new Vector();
    if (findTag(tag, required, 9)) {
      int count = readInt(0, 0, true);
      for (int i = 0; i < count; i++) {
        // The sample is consulted once per element, so an empty list reads fine even with an empty
        // sample.
        vector.addElement(readObject(sample.firstElement(), 0, true));
      }
    }
    return vector;
  }

  // The sample's first key and value give the types. An absent optional map reads as empty.
  private Hashtable readHashtable(Hashtable sample, int tag, boolean required)
    throws EOFException
  {
    Hashtable table = new Hashtable();
    if (findTag(tag, required, 8)) {
      int count = readInt(0, 0, true);
      // The sample must hold an entry even when the map read is empty.
      Object key = sample.keys().nextElement();
      Object value = sample.get(key);
      for (int i = 0; i < count; i++) {
        // Within each entry, the key has tag 0 and the value tag 1.
        Object k = readObject(key, 0, true);
        table.put(k, readObject(value, 1, true));
      }
    }
    return table;
  }

  /**
   * Reads a value of the sample's type, the counterpart of DataWriter.writeObject.
   */
  public final Object readObject(Object sample, int tag, boolean required)
    throws EOFException
  {
    if ((sample instanceof Byte)) {
      return new Byte(readByte(((Byte)sample).byteValue(), tag, required));
    } else if ((sample instanceof Boolean)) {
      // Booleans travel as bytes, so the default is turned into 1 or 0 first.
      return new Boolean(readByte((byte)(((Boolean)sample).booleanValue() ? 1 : 0), tag, required) != 0);
    } else if ((sample instanceof Short)) {
      return new Short(readShort(((Short)sample).shortValue(), tag, required));
    } else if ((sample instanceof Integer)) {
      return new Integer(readInt(((Integer)sample).intValue(), tag, required));
    } else if ((sample instanceof Long)) {
      return new Long(readNumber(((Long)sample).longValue(), tag, required, 3));
    } else if ((sample instanceof Float)) {
      // Float and double must match their type exactly; they are never widened.
      return findTag(tag, required, 4) ? new Float(stream.readFloat()) : sample;
    } else if ((sample instanceof Double)) {
      return findTag(tag, required, 5) ? new Double(stream.readDouble()) : sample;
    } else if ((sample instanceof String)) {
      return readString((String)sample, tag, required);
    } else if ((sample instanceof Hashtable)) {
      return readHashtable((Hashtable)sample, tag, required);
    } else if ((sample instanceof Vector)) {
      return readVector((Vector)sample, tag, required);
    } else if ((sample instanceof JceStruct)) {
      return read((JceStruct)sample, tag, required);
    } else if ((sample instanceof byte[])) {
      byte[] bytes = readBytes(tag, required);
      // An absent optional array gives back the sample here, where readBytes gives null.
      return bytes == null ? sample : bytes;
    }
    throw new ProtocolException(new StringBuffer("read object error: unsupport type. ").append(sample.getClass()).toString());
  }

  public final Object read(Object sample, int tag, boolean required) throws EOFException { return readObject(sample, tag, required); }
}
