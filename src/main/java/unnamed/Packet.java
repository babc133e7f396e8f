/*
 * A data holder extending ShortState with flag, length and payload fields, a 16-byte key allocated
 * per instance, and three static short mode constants.
 */
package unnamed;

import java.util.Vector;

public final class Packet extends ShortState {

    public Packet() {
        key = new byte[16];
        new Vector();
        new Vector();
    }
    public byte flags;
    public short length;
    public byte payload[];
    public static short MODE_ZERO;
    public static short MODE_ONE;
    public static short MODE_TWELVE;
    public byte key[];

    static {
        MODE_ZERO = 0;
        MODE_ONE = 1;
        MODE_TWELVE = 12;
    }
}
