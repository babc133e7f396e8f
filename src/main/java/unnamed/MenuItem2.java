/*
 * Holds one menu entry: a display label shortened at construction, a count, an IntCallback owner,
 * and a bit set read by two flag tests.
 */
package unnamed;

public final class MenuItem2 {
    private String label;
    private int count;
    private IntCallback owner;
    private int flags;
    
    public MenuItem2(final String label, final int count, final IntCallback owner, final int flags) {
        this.flags = 0;
        // long labels are cut to 8 characters plus an ellipsis
        if (label.length() > 10) {
            this.label = new StringBuffer(String.valueOf(label.substring(0, 8))).append("...").toString();
        }
        else {
            this.label = label;
        }
        this.count = count;
        this.owner = owner;
        this.flags = flags;
    }
    
    public final String getLabel() {
        return this.label;
    }
    
    public final int getCount() {
        return this.count;
    }
    
    public final IntCallback getOwner() {
        return this.owner;
    }
    
    public final boolean isPinned() {
        // Bit 0 marks the item pinned and bit 1 marks it hidden; flags 3 sets both.
        return (this.flags & 0x1) != 0x0;
    }
    
    public final boolean isHidden() {
        return (this.flags & 0x2) != 0x0;
    }
}
