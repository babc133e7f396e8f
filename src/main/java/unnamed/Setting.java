/*
 * Extends the base Element with a string and a private flag. copy duplicates both, and writeTo and
 * read handle them after the base fields in one fixed order, string then flag, which the two
 * methods must keep matched.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Setting extends Element {

	public String key3;
	private boolean enabled;

	public Setting() {
		enabled = false;
	}

	public final Element copy() { Setting diz = new Setting();
				diz.key3 = key3;
				diz.enabled = enabled;
				diz.copyFrom(this);
				return diz;
	}

	public final void writeTo(DataOutputStream dataoutputstream)
		throws IOException
	{
		super.writeTo(dataoutputstream);
		StreamUtil.writeString(dataoutputstream, key3);
		dataoutputstream.writeBoolean(enabled);
	}

	public final void read(DataInputStream datainputstream)
		throws IOException
	{
		super.read(datainputstream);
		key3 = StreamUtil.readString(datainputstream);
		enabled = datainputstream.readBoolean();
	}
}
