/*
 * A mutable pair of a one-byte kind and an int value.
 */
package unnamed;

public final class TaggedValue {

    public TaggedValue() {
    }

    public byte kind;
    public int value;
}
