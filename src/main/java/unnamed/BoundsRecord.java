/*
 * Holds a rectangle as four edge coordinates plus two extra ints, state and mode. It reads and
 * writes all six as ints through Data streams in one fixed order: left, top, right, bottom, state,
 * mode. The read and write methods must keep that order in step.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class BoundsRecord implements Reader {
    public int left;
    public int top;
    public int right;
    public int bottom;
    public int state;
    public int mode;

    public BoundsRecord() {
    }

    public BoundsRecord(int l, int t, int r, int b) {
        this.left = l;
        this.top = t;
        this.right = r;
        this.bottom = b;
    }

    public Rect toRect() {
        // Converts edges to origin plus size. For example, edges 10, 20, 50, 80 give a Rect at
        // 10,20 that is 40 wide and 60 high.
        return new Rect(this.left, this.top, this.right - this.left, this.bottom - this.top);
    }

    public void read(DataInputStream in) throws IOException {
        this.left = in.readInt();
        this.top = in.readInt();
        this.right = in.readInt();
        this.bottom = in.readInt();
        this.state = in.readInt();
        this.mode = in.readInt();
    }

    public void write(DataOutputStream out) throws IOException {
        out.writeInt(this.left);
        out.writeInt(this.top);
        out.writeInt(this.right);
        out.writeInt(this.bottom);
        out.writeInt(this.state);
        out.writeInt(this.mode);
    }

    public boolean isValid() {
        // A mode of zero or below always passes; a positive mode passes only when it equals right.
        return this.mode <= 0 || this.mode == this.right;
    }
}
