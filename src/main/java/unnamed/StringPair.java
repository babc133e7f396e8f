/*
 * Mutable holder of two strings, both null until assigned.
 */
package unnamed;

public final class StringPair {
    public String key;
    public String value;
    public StringPair(){
        key = null;
        value = null;
    }
}
