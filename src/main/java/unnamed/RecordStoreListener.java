/*
 * Marker interface that adds no methods to RecordListener.
 */
package unnamed;

import javax.microedition.rms.RecordListener;

public interface RecordStoreListener extends RecordListener {
}
