/*
 * Contract for objects identified by a key string that restore their state from a data stream.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public abstract interface DownloadListener {

    public abstract String getKey();

    public abstract void readFrom(DataInputStream stream) throws IOException;

}
