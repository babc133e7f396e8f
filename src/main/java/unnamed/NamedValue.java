/*
 * Persistable wrapper for one string, stored through TextUtils; sizeInBytes counts two bytes per
 * character, so "abc" gives 6 and null gives 0.
 */
package unnamed;

import com.TextUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class NamedValue implements Persistable {

	public String value;

	public NamedValue() {
		value = null;
	}

	public NamedValue(String t) {
		value = null;
		value = t;
	}

	public final int sizeInBytes() {
		int i = 0;
		i += (value != null) ? (value.length() << 1 ) : 0;
		return i;
	}

	public final void readFrom(DataInputStream stream) {
		value = TextUtils.readString(stream);
	}

	public final void writeTo(DataOutputStream stream) {
		TextUtils.writeString(stream, value);
	}
}
