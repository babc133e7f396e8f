/*
 * A plain holder tying a LinkedEntry to a PropertyList and a short index. One constructor leaves
 * both references null and the index 0, and the other sets all three.
 */
package unnamed;

public final class RouteEntry
{
    public LinkedEntry track;

    public PropertyList owner;

    public short index;

    public RouteEntry()
    {
        this.track = null;
        this.owner = null;
        this.index = 0;
    }

    public RouteEntry(LinkedEntry track, PropertyList owner, short index)
    {
        this.track = track;
        this.owner = owner;
        this.index = index;
    }
}
