package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An item the cache can keep; RmsCacheDriver rebuilds it through its public no-arg constructor.
 */
public interface Persistable {

	int sizeInBytes();

	void writeTo(DataOutputStream out) throws IOException;

	/**
	 * Reads the fields in the same order writeTo wrote them.
	 */
	void readFrom(DataInputStream in) throws IOException;
}
