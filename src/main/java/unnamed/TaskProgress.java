/*
 * Tracks a task's progress. The persisted state is flags, seed, enabled and version, which writeTo
 * streams, read loads in that order, and sameAs compares; counter and the three bonus shorts live
 * only in memory. Each bonus setter acts only while its bonus is below 100 and then raises it to
 * 100, so later calls change nothing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The fields here are only those read or compared below; bonus counters and counter are never
 * read from the stream.
 */
public final class TaskProgress implements Reader {
    public short counter = 0;
    public boolean enabled = true;
    public int version = 0;
    public int flags = 0;
    /**
     * seed stays 8 until read overwrites it or setSeedAndBonusC sets it.
     */
    public int seed = 8;
    public short bonusA = (short)0;
    public short bonusB = (short)0;
    public short bonusC = (short)0;
    
    public final void setBonusA(final short value) {
        // Starting from flags 0, setBonusA gives flags 1 and a following setBonusB gives flags 3.
        // A second setBonusA leaves everything unchanged.
        if (this.bonusA < 100) {
            if ((this.flags & 0x1) == 0x0) {
                this.flags |= 0x1;
            }
            this.bonusA = 100;
        }
    }
    
    public final void setBonusB(final short value) {
        if (this.bonusB < 100) {
            if ((this.flags & 0x2) == 0x0) {
                this.flags |= 0x2;
            }
            this.bonusB = 100;
        }
    }
    
    public final void setSeedAndBonusC(final int seed, final short value) {
        // The seed is taken only on the first call while bonusC is below 100; later seeds are
        // ignored.
        if (this.bonusC < 100) {
            this.seed = seed;
            this.bonusC = 100;
        }
    }
    
    public final void read(final DataInputStream in) throws IOException {
        this.flags = in.readInt();
        this.seed = in.readInt();
        this.enabled = in.readBoolean();
        this.version = in.readInt();
    }
    
    /**
     * Writes the four fields in the order read expects.
     */
    public final void writeTo(final DataOutputStream out) throws IOException {
        out.writeInt(this.flags);
        out.writeInt(this.seed);
        out.writeBoolean(this.enabled);
        out.writeInt(this.version);
    }
    
    public final boolean sameAs(final TaskProgress taskProgress) {
        // A null argument gives false; counter and the bonus values are not compared.
        return taskProgress != null && this.flags == taskProgress.flags && this.seed == taskProgress.seed && this.enabled == taskProgress.enabled && this.version == taskProgress.version;
    }
}
