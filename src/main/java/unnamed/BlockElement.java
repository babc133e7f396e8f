/*
 * Page element that adds visibility and selection flags, an icon, title, subtitle, order number,
 * tag and two optional bounds records to the base Element. copy, read and writeTo each handle
 * these fields on top of the base Element data, and read consumes fields in the exact order
 * writeTo emits them. The icon is not part of the stream in either direction, and hitTest consults
 * only the left bounds.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class BlockElement extends Element {

    public boolean visible = false;

    private boolean selected = false;

    public Image icon = null;

    public String title = "";

    public int order = 0;

    public String subtitle = "";

    public BoundsRecord left = null, right = null;

    public String tag = null;

    /**
     * Fields are assigned by reference, so the copy shares the icon and both BoundsRecord objects
     * with this element before copyFrom(this) runs.
     */
    public final Element copy() {
        BlockElement item = new BlockElement();
        item.setKind((short) 132);
        item.visible = this.visible;
        item.selected = this.selected;
        item.icon = this.icon;
        item.order = this.order;
        item.title = this.title;
        item.subtitle = this.subtitle;
        item.tag = this.tag;
        item.left = this.left;
        item.right = this.right;
        item.copyFrom(this);
        return item;
    }

    public final void read(DataInputStream stream) throws IOException {
        super.read(stream);
        this.visible = stream.readBoolean();
        this.selected = stream.readBoolean();
        this.title = CssParser.readString(stream);
        this.order = stream.readInt();
        this.subtitle = CssParser.readString(stream);
        this.tag = CssParser.readString(stream);
        // A presence flag precedes each bounds record; when it is false, the existing left or
        // right value is kept rather than cleared.
        boolean hasLeft = stream.readBoolean();
        if (hasLeft) {
            this.left = new BoundsRecord();
            this.left.read(stream);
        }
        boolean hasRight = stream.readBoolean();
        if (hasRight) {
            this.right = new BoundsRecord();
            this.right.read(stream);
        }
    }

    /**
     * Writes the base fields, both flags, title, order, subtitle and tag, then a presence flag and
     * record for left and for right; read expects exactly this sequence.
     */
    public final void writeTo(DataOutputStream stream) throws IOException {
        super.writeTo(stream);
        stream.writeBoolean(this.visible);
        stream.writeBoolean(this.selected);
        CssParser.writeString(stream, this.title);
        stream.writeInt(this.order);
        CssParser.writeString(stream, this.subtitle);
        CssParser.writeString(stream, this.tag);
        if (this.left != null) {
            stream.writeBoolean(true);
            this.left.write(stream);
        } else {
            stream.writeBoolean(false);
        }
        if (this.right != null) {
            stream.writeBoolean(true);
            this.right.write(stream);
        } else {
            stream.writeBoolean(false);
        }
    }

    /**
     * Only the left bounds are tested, so left must be set before this is called.
     */
    public final boolean hitTest(int x, int y) {
        return this.left.toRect().contains(x, y);
    }
}
