/*
 * A streamable Element record with a title, URL, tag and enabled flag; copy duplicates it, and
 * writeTo and read stream it after the base Element data.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class FlaggedEntry extends Element {

    public FlaggedEntry() {
        enabled = false;
    }
    public String title;
    public String url;
    public String tag;
    public boolean enabled;

    /**
     * The strings are shared by reference, and copyFrom then adds the base Element state to the
     * copy.
     */
    public final Element copy() {
        FlaggedEntry flaggedentry = new FlaggedEntry();
        flaggedentry.title = title;
        flaggedentry.url = url;
        flaggedentry.tag = tag;
        flaggedentry.enabled = enabled;
        flaggedentry.copyFrom(this);
        return flaggedentry;
    }

    /**
     * read must consume in exactly this order: base data, title, url, tag, then the flag.
     */
    public final void writeTo(DataOutputStream dataoutputstream)
            throws IOException {
        super.writeTo(dataoutputstream);
        CssParser.writeString(dataoutputstream, title);
        CssParser.writeString(dataoutputstream, url);
        CssParser.writeString(dataoutputstream, tag);
        dataoutputstream.writeBoolean(enabled);
    }

    public final void read(DataInputStream datainputstream)
            throws IOException {
        super.read(datainputstream);
        title = CssParser.readString(datainputstream);
        url = CssParser.readString(datainputstream);
        tag = CssParser.readString(datainputstream);
        enabled = datainputstream.readBoolean();
    }
}
