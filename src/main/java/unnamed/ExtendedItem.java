/*
 * Holds nine extra string attributes for an element and lets the element be duplicated and stored
 * on a data stream. The methods copy, writeTo and read all walk one field sequence. That sequence
 * also includes the inherited text. writeTo and read hand off to the superclass first, so the base
 * data comes before the strings.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ExtendedItem extends Element {

    /** Value attribute */
    public String value;

    /** Label text */
    public String label;

    /** Image URL */
    public String imageUrl;

    /** Link URL */
    public String link;

    /** Summary text */
    public String summary;

    /** Genre/category */
    public String genre;

    /** Author name */
    public String author;

    /** Title text */
    public String title;

    /** Secondary key */
    public String key2;

    public ExtendedItem() {
        this.value = null;
        this.label = null;
        this.imageUrl = null;
        this.link = null;
        this.summary = null;
        this.genre = null;
        this.author = null;
        this.title = null;
        this.key2 = null;
    }

    /**
     * Strings are assigned, not copied, so the clone refers to the same String objects as this
     * one.
     */
    public final Element copy() {
        ExtendedItem clone = new ExtendedItem();
        clone.key2 = this.key2;
        clone.title = this.title;
        clone.author = this.author;
        clone.genre = this.genre;
        clone.summary = this.summary;
        clone.link = this.link;
        clone.imageUrl = this.imageUrl;
        // text is not declared in this class; it is inherited, yet it is copied along with the
        // local fields.
        clone.text = this.text;
        clone.label = this.label;
        clone.value = this.value;
        clone.copyFrom(this);
        return clone;
    }

    /**
     * After the superclass data come ten strings in a fixed order, from key2 through value. read
     * must take them back in exactly this order, or every later field gets the wrong value.
     */
    public final void writeTo(DataOutputStream out) throws IOException {
        super.writeTo(out);
        CssParser.writeString(out, this.key2);
        CssParser.writeString(out, this.title);
        CssParser.writeString(out, this.author);
        CssParser.writeString(out, this.genre);
        CssParser.writeString(out, this.summary);
        CssParser.writeString(out, this.link);
        CssParser.writeString(out, this.imageUrl);
        CssParser.writeString(out, this.text);
        CssParser.writeString(out, this.label);
        CssParser.writeString(out, this.value);
    }

    /**
     * Mirrors writeTo: the superclass data first, then the same ten strings in the same order.
     */
    public final void read(DataInputStream in) throws IOException {
        super.read(in);
        this.key2 = CssParser.readString(in);
        this.title = CssParser.readString(in);
        this.author = CssParser.readString(in);
        this.genre = CssParser.readString(in);
        this.summary = CssParser.readString(in);
        this.link = CssParser.readString(in);
        this.imageUrl = CssParser.readString(in);
        this.text = CssParser.readString(in);
        this.label = CssParser.readString(in);
        this.value = CssParser.readString(in);
    }
}
