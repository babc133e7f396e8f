/*
 * Element subtype adding an on/off flag and an integer level, both copied and serialized after the
 * base Element state.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class FlagItem extends Element {
    public boolean enabled = false;
    public int level = 1;
    
    public FlagItem() {
    }
    
    public final Element copy() {
        FlagItem item;
        (item = new FlagItem()).enabled = this.enabled;
        item.level = this.level;
        item.copyFrom(this);
        return item;
    }
    
    /**
     * Base fields are written first, then enabled and level; read consumes them in the same order,
     * so the two methods must change together.
     */
    public final void writeTo(DataOutputStream out) throws IOException {
        super.writeTo(out);
        out.writeBoolean(this.enabled);
        out.writeInt(this.level);
    }
    
    public final void read(DataInputStream in) throws IOException {
        super.read(in);
        this.enabled = in.readBoolean();
        this.level = in.readInt();
    }
}
