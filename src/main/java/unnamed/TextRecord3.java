/*
 * An Element subtype that carries five nullable strings on top of the base element data and
 * round-trips them through data streams. writeTo and read write and read the base data first, then
 * the five strings in one fixed order via CssParser's string helpers.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Element holding five string fields.
 */
public final class TextRecord3 extends Element {
    public String name = null;
    public String label = null;
    public String value = null;
    public String category = null;
    public String comment = null;

    /**
     * Copy of all five string fields plus the base element data.
     */
    public final Element copy() {
        // The new record shares the same String references, which is enough because strings are
        // immutable; copyFrom then brings over the base Element state.
        final TextRecord3 record;
        (record = new TextRecord3()).name = this.name;
        record.label = this.label;
        record.value = this.value;
        record.comment = this.comment;
        record.category = this.category;
        record.copyFrom(this);
        return record;
    }

    public final void writeTo(final DataOutputStream dataOutputStream) throws IOException {
        // Base data goes first, then name, label, value, category, comment; read must consume in
        // exactly this order or every later field lands in the wrong member.
        super.writeTo(dataOutputStream);
        CssParser.writeString(dataOutputStream, this.name);
        CssParser.writeString(dataOutputStream, this.label);
        CssParser.writeString(dataOutputStream, this.value);
        CssParser.writeString(dataOutputStream, this.category);
        CssParser.writeString(dataOutputStream, this.comment);
    }

    public final void read(final DataInputStream dataInputStream) throws IOException {
        // Mirrors writeTo: base data first, then the five strings in the same order they were
        // written.
        super.read(dataInputStream);
        this.name = CssParser.readString(dataInputStream);
        this.label = CssParser.readString(dataInputStream);
        this.value = CssParser.readString(dataInputStream);
        this.category = CssParser.readString(dataInputStream);
        this.comment = CssParser.readString(dataInputStream);
    }
}
