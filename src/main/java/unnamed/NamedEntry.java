/*
 * A streamable Element record with three strings; copy duplicates it, and writeTo and read stream
 * it after the base Element data.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class NamedEntry extends Element {

    public NamedEntry() {
        name = null;
        value = null;
        extra = null;
    }
    public String name;
    public String value;
    public String extra;

    /**
     * The strings are shared by reference, and copyFrom then adds the base Element state.
     */
    public final Element copy() {
        NamedEntry namedentry = new NamedEntry();
        namedentry.name = name;
        namedentry.value = value;
        namedentry.extra = extra;
        namedentry.copyFrom(this);
        return namedentry;
    }

    /**
     * read must consume in this same order: base data, name, value, extra.
     */
    public final void writeTo(DataOutputStream dataoutputstream)
            throws IOException {
        super.writeTo(dataoutputstream);
        CssParser.writeString(dataoutputstream, name);
        CssParser.writeString(dataoutputstream, value);
        CssParser.writeString(dataoutputstream, extra);
    }

    public final void read(DataInputStream datainputstream)
            throws IOException {
        super.read(datainputstream);
        name = CssParser.readString(datainputstream);
        value = CssParser.readString(datainputstream);
        extra = CssParser.readString(datainputstream);
    }
}
