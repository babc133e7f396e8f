/*
 * copy makes a field-by-field duplicate and takes the base state through copyFrom. writeTo and
 * read stream the five own fields after the Element fields, in the order title, value, url,
 * selected, disabled, and both must keep that order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A selectable entry with a title, an optional value, an onpick url and selected/disabled state; it
 * serializes after the fields of Element.
 */
public final class SettingsRecord extends Element {
    public String value = null;
    public String title;
    public String url;
    public boolean selected = false;
    public boolean disabled = false;
    
    /**
     * Keeps at most one child: the element becomes firstChild with its nextSibling cleared, so a
     * later call replaces the earlier child. A null element throws NullPointerException before any
     * link changes.
     */
    public final void addChild(final Element element) {
        if (element == null) {
            throw new NullPointerException();
        }
        element.parent = this;
        this.firstChild = element;
        element.nextSibling = null;
    }
    
    public final Element copy() {
        final SettingsRecord copy = new SettingsRecord();
        copy.title = this.title;
        copy.value = this.value;
        copy.url = this.url;
        copy.selected = this.selected;
        copy.disabled = this.disabled;
        // The base state is copied after the five own fields.
        copy.copyFrom(this);
        return copy;
    }
    
    public final void writeTo(final DataOutputStream out) throws IOException {
        super.writeTo(out);
        CssParser.writeString(out, this.title);
        CssParser.writeString(out, this.value);
        CssParser.writeString(out, this.url);
        out.writeBoolean(this.selected);
        out.writeBoolean(this.disabled);
    }
    
    public final void read(final DataInputStream in) throws IOException {
        super.read(in);
        this.title = CssParser.readString(in);
        this.value = CssParser.readString(in);
        this.url = CssParser.readString(in);
        this.selected = in.readBoolean();
        this.disabled = in.readBoolean();
    }
}
