/*
 * Adds nine page-level fields to the base Element and keeps copy, writeTo and read in step with
 * them. writeTo and read both let the superclass handle its part first, then walk the same fixed
 * order of seven strings and two booleans. The stream carries no field markers, so a field added,
 * removed or moved in one method must be matched in the other, or every later field is misread.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The WML card node (kind -39): nine fields serialized after the base fields.
 */
public final class AccountInfo extends Element {

	public String name;
	public String anchor;
	public boolean needUpdate;
	private boolean visible;
	public String keywords;
	public String description;
	public String url;
	public String charset;
	public String updateUrl;

	public AccountInfo() {}

	/**
	 * Copies the subclass fields first, then lets copyFrom bring over the base Element state.
	 */
	public final Element copy() { AccountInfo result = new AccountInfo();
				result.name = name;
				result.anchor = anchor;
				result.needUpdate = needUpdate;
				result.visible = visible;
				result.keywords = keywords;
				result.description = description;
				result.url = url;
				result.charset = charset;
				result.updateUrl = updateUrl;
				result.copyFrom(this);
				return result;
	}

	public final void writeTo(DataOutputStream dataoutputstream)
		throws IOException
	{
		super.writeTo(dataoutputstream);
		StreamUtil.writeString(dataoutputstream, name);
		StreamUtil.writeString(dataoutputstream, anchor);
		dataoutputstream.writeBoolean(needUpdate);
		dataoutputstream.writeBoolean(visible);
		StreamUtil.writeString(dataoutputstream, keywords);
		StreamUtil.writeString(dataoutputstream, description);
		StreamUtil.writeString(dataoutputstream, url);
		StreamUtil.writeString(dataoutputstream, charset);
		StreamUtil.writeString(dataoutputstream, updateUrl);
	}

	public final void read(DataInputStream datainputstream)
		throws IOException
	{
		super.read(datainputstream);
		name = StreamUtil.readString(datainputstream);
		anchor = StreamUtil.readString(datainputstream);
		needUpdate = datainputstream.readBoolean();
		visible = datainputstream.readBoolean();
		keywords = StreamUtil.readString(datainputstream);
		description = StreamUtil.readString(datainputstream);
		url = StreamUtil.readString(datainputstream);
		charset = StreamUtil.readString(datainputstream);
		updateUrl = StreamUtil.readString(datainputstream);
	}
}
