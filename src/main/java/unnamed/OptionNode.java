package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * WML widget item of kinds 121 and 251: chars is its label, value its value, text its href.
 */
public final class OptionNode extends SettingsItem {
	public String value = null;

	public final Element copy() {
		OptionNode copy = new OptionNode();
		copy.value = this.value;
		// assignFrom copies the inherited fields; value belongs to this class and is set
		// separately.
		copy.assignFrom(this);
		return copy;
	}

	public final void writeTo(DataOutputStream out) throws IOException {
		super.writeTo(out);
		// Written after the inherited fields, so read must take them in the same order.
		StreamUtil.writeString(out, this.value);
	}

	public final void read(DataInputStream in) throws IOException {
		super.read(in);
		this.value = StreamUtil.readString(in);
	}
}
