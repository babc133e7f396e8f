package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Nullable strings in the page-tree stream: a presence flag, then writeUTF. Same format as
 * CssParser.readString and writeString.
 */
public final class StreamUtil {

	/**
	 * Both methods delegate, so the two formats stay identical; changing CssParser's methods
	 * changes this stream too.
	 */
	public static String readString(DataInputStream in) throws IOException {
		return CssParser.readString(in);
	}

	public static void writeString(DataOutputStream out, String s) throws IOException {
		CssParser.writeString(out, s);
	}
}
