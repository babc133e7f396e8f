/*
 * Keeps an ordered list of string key/value pairs in one flat array that grows by doubling, and
 * serializes it to and from a data stream. Pairs are appended with add, filled in with setValue
 * and read back by index. write emits the count, the array length and then every array slot, and
 * read expects exactly that layout.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class AttributeMap implements Reader {
    /**
     * Number of pairs in use; slots from 2*count onward are spare capacity.
     */
    private int count = 0;
    // keys at even indices, values at the following odd index
    private String[] pairs = null;
    
    public AttributeMap() {
    }
    
    public final int getCount() {
        return this.count;
    }
    
    /**
     * Returns null for any index outside 0..count-1 rather than throwing; getValue does the same.
     */
    public final String getKey(int index) {
        return index >= 0 && index < this.count ? this.pairs[index << 1] : null;
    }
    
    public final String getValue(int index) {
        return index >= 0 && index < this.count ? this.pairs[1 + (index << 1)] : null;
    }
    
    public final void clear() {
        if (this.pairs != null) {
            // Only the used slots are nulled; the array itself is kept, so its capacity survives a
            // clear.
            for (int i = 0; i < this.count << 1; ++i) {
                this.pairs[i] = null;
            }
        }
        
        this.count = 0;
    }
    
    public final void add(String key, String value) {
        int newCount = this.count + 1;
        AttributeMap map;
        
        if ((map = this).count + 1 <= 0) {
            this.pairs[this.count << 1] = key;
            this.pairs[1 + (this.count << 1)] = null;
            ++this.count;
        } else {
            int capacity;
            if (map.pairs != null && map.pairs.length != 0) {
                if (map.pairs.length >= newCount << 1) {
                    this.pairs[this.count << 1] = key;
                    this.pairs[1 + (this.count << 1)] = null;
                    ++this.count;
                    return;
                }
                
                capacity = map.pairs.length;
            } else {
                capacity = 2;
            }
            
            // Capacity doubles until it holds 2*newCount slots; e.g. with 2 pairs in a 4-slot
            // array, adding a third needs 6 slots, so the array grows to 8.
            while (capacity < newCount << 1) {
                capacity <<= 1;
            }
            
            String[] grown = new String[capacity];
            
            // Only the 2*count used slots are copied into the larger array.
            if (map.count > 0) {
                System.arraycopy(map.pairs, 0, grown, 0, map.count << 1);
            }
            
            map.pairs = grown;
            this.pairs[this.count << 1] = key;
            this.pairs[1 + (this.count << 1)] = null;
            ++this.count;
        }
    }
    
    /**
     * Unlike the getters, an index outside 0..count-1 throws ArrayIndexOutOfBoundsException.
     */
    public final void setValue(int index, String value) {
        if (index >= 0 && index < this.count) {
            this.pairs[1 + (index << 1)] = value;
        } else {
            throw new ArrayIndexOutOfBoundsException(
                new StringBuffer("Attempt to modify attribute at illegal index: ").append(
                    index).toString());
        }
    }
    
    public final void write(DataOutputStream out) throws IOException {
        out.writeInt(this.count);
        if (this.pairs != null) {
            int length = this.pairs.length;
            out.writeInt(length);
            
            // The whole array is written, spare capacity included, so the stream length follows
            // the capacity rather than the count.
            for (int i = 0; i < length; ++i) {
                StreamUtil.writeString(out, this.pairs[i]);
            }
        } else {
            out.writeInt(0);
        }
    }
    
    public final void read(DataInputStream in) throws IOException {
        this.count = in.readInt();
        int length;
        // When the stored length is zero or less, the current array is left as it was, while count
        // still takes the stored value.
        if ((length = in.readInt()) > 0) {
            this.pairs = new String[length];
            
            for (int i = 0; i < length; ++i) {
                this.pairs[i] = StreamUtil.readString(in);
            }
        }
    }
}
