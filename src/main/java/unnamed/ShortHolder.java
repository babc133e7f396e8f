/*
 * Mutable holder for one public short value, zero by default.
 */
package unnamed;

public class ShortHolder {
    public short value;
    
    public ShortHolder() {
    }
}
