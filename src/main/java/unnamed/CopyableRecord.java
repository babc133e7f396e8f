/*
 * Adds no state; copy duplicates the inherited state through assignFrom.
 */
package unnamed;

public final class CopyableRecord extends SettingsItem
{

    public final Element copy()
    {
        CopyableRecord copy = new CopyableRecord();
        copy.assignFrom(this);
        return copy;
    }
}
