/*
 * Element subtype carrying an extra string label and an int mode. writeTo and read handle the base
 * Element state before these two fields, and copy duplicates both fields along with the base
 * state.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class TaggedRecord extends Element
{
    public String label;
    private int mode;

    public TaggedRecord()
    {
        this.label = null;
        this.mode = 0;
    }

    public final Element copy()
    {
        TaggedRecord newTaggedRecord = new TaggedRecord();
        newTaggedRecord.label = this.label;
        newTaggedRecord.mode = this.mode;
        newTaggedRecord.copyFrom(this);

        return newTaggedRecord;
    }

    public final void writeTo(DataOutputStream dataOutputStream)
            throws IOException
    {
        super.writeTo(dataOutputStream);
        CssParser.writeString(dataOutputStream, this.label);
        dataOutputStream.writeInt(this.mode);
    }

    /**
     * Must read in writeTo's order: base data, label via CssParser, then mode.
     */
    public final void read(DataInputStream dataInputStream)
            throws IOException
    {
        super.read(dataInputStream);
        this.label = CssParser.readString(dataInputStream);
        this.mode = dataInputStream.readInt();
    }
}
