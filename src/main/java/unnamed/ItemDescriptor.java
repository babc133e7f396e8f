/*
 * Plain mutable holder of three short codes and four int size and offset values.
 */
package unnamed;

public final class ItemDescriptor
{
    public short kind;
    public short style;
    public short align;
    public int width;
    public int height;
    public int offsetX;
    public int offsetY;
}
