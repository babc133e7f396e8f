package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Element with nine account fields serialized after the base fields.
 */
public final class AccountInfo extends Element {

	public String name;
	public String type;
	private boolean enabled;
	private boolean visible;
	public String summary;
	public String description;
	public String tag;
	public String extra;
	public String extraTwo;

	public AccountInfo() {}

	public final Element copy() { AccountInfo result = new AccountInfo();
				result.name = name;
				result.type = type;
				result.enabled = enabled;
				result.visible = visible;
				result.summary = summary;
				result.description = description;
				result.tag = tag;
				result.extra = extra;
				result.extraTwo = extraTwo;
				// Base fields are copied last, after the subclass fields.
				result.copyFrom(this);
				return result;
	}

	public final void writeTo(DataOutputStream dataoutputstream)
		throws IOException
	{
		// Field order must stay identical to read(), or stored records will misparse.
		super.writeTo(dataoutputstream);
		StreamUtil.writeString(dataoutputstream, name);
		StreamUtil.writeString(dataoutputstream, type);
		dataoutputstream.writeBoolean(enabled);
		dataoutputstream.writeBoolean(visible);
		StreamUtil.writeString(dataoutputstream, summary);
		StreamUtil.writeString(dataoutputstream, description);
		StreamUtil.writeString(dataoutputstream, tag);
		StreamUtil.writeString(dataoutputstream, extra);
		StreamUtil.writeString(dataoutputstream, extraTwo);
	}

	public final void read(DataInputStream datainputstream)
		throws IOException
	{
		super.read(datainputstream);
		name = StreamUtil.readString(datainputstream);
		type = StreamUtil.readString(datainputstream);
		enabled = datainputstream.readBoolean();
		visible = datainputstream.readBoolean();
		summary = StreamUtil.readString(datainputstream);
		description = StreamUtil.readString(datainputstream);
		tag = StreamUtil.readString(datainputstream);
		extra = StreamUtil.readString(datainputstream);
		extraTwo = StreamUtil.readString(datainputstream);
	}
}
