/*
 * Mutable pairing of an Element with an int index.
 */
package unnamed;

public final class ItemRef
{
    public Element item;
    public int index;

    public ItemRef(Element paramIdxItem, int paramInt)
    {
        this.item = paramIdxItem;
        this.index = paramInt;
    }
}
