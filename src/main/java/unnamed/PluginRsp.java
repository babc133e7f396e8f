/*
 * A JceStruct of a sequence number, flags, a vector of entries and a status under tags 0 to 3,
 * written and read in that order.
 */
package unnamed;

import java.util.Vector;

public final class PluginRsp extends JceStruct
{

	private int seq;

	private int flags;

	// @see PluginInfo
	private Vector items;

	private int status;

	public PluginRsp()
	{
		seq = 0;
		flags = 0;
		items = new Vector();
		status = 0;
	}

	public final String getStructName()
	{
		return "MTT.PluginRsp";
	}

    public final boolean equals(Object obj)
    {
        PluginRsp o = (PluginRsp)obj;
        return
            ValueCompare.intEquals(seq, o.seq) &&
            ValueCompare.intEquals(flags, o.flags) &&
            items.equals(o.items) &&
            ValueCompare.intEquals(status, o.status);
    }

    public final void writeTo(DataWriter oos)
    {
        try {
        oos.write(seq, 0);
        oos.write(flags, 1);
        oos.write(items, 2);
		oos.write(status, 3);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public final void readFrom(DataReader ois)
    {
        try {
        seq = 0;
        seq = ois.read(seq, 0, true);
        flags = 0;
        flags = ois.read(flags, 1, true);
        // Before tag 2 is read, items holds a single PluginInfo and is passed to the reader; the
        // vector the reader returns replaces it. All four tags are read as required, and
        // exceptions are only printed.
        items = new Vector();
        PluginInfo yCtrl = new PluginInfo();
        items.addElement(yCtrl);
        items = (Vector)ois.read(items, 2, true);
        status = 0;
        status = ois.read(status, 3, true);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
