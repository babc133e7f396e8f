/*
 * A record that adds two ints to the base Element data. Its stream format is the base fields
 * first, then tag, then weight. read must use the same order as writeTo.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class IntPairRecord extends Element {
	
	
	public int tag; 
	public int weight;
	
	public IntPairRecord() {
		tag = 0;
		weight = 0;
	}
	
	// 复制当前 pair 记录（含基类字段）。
	public final Element copy() {
		final IntPairRecord r = new IntPairRecord();
		r.tag = this.tag;
		r.weight = this.weight;
		r.copyFrom(this);
		return r;
	}
	
	public final void writeTo(DataOutputStream output) throws IOException {
		super.writeTo(output);			
		output.writeInt(this.tag);
		output.writeInt(this.weight);
	}

	public final void read(DataInputStream input) throws IOException {
		super.read(input);
		this.tag = input.readInt();
		this.weight = input.readInt();	
	}

	
	
}
