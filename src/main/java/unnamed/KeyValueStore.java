/*
 * Extends the base Element with one string that copy duplicates and that the stream methods write
 * and read after the base fields, so a stream written by writeTo reads back through read.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class KeyValueStore extends Element
{

	public String value;

	public KeyValueStore() 
	{

	}

	public final Element copy() 
	{
		KeyValueStore result = new KeyValueStore();
		result.value = value;
		result.copyFrom(this);
		return result;
	}

	public final void writeTo(DataOutputStream dataoutputstream)throws IOException
	{
		super.writeTo(dataoutputstream);
		StreamUtil.writeString(dataoutputstream, value);
	}

	public final void read(DataInputStream datainputstream) throws IOException
	{
		super.read(datainputstream);
		value = StreamUtil.readString(datainputstream);
	}
}
