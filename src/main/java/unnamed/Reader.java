/*
 * Contract for filling an object from a DataInputStream, which may throw IOException.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public interface Reader {
	
	void read(DataInputStream stream) throws IOException;
}
