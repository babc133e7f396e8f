/*
 * A record that adds one string to the base Element data. The string is written after the base
 * fields through CssParser, and read back in the same order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class StringRecord2 extends Element{
	
	
	public String text9;  
			
	public StringRecord2() {
		
	}
	
	// 复制当前字符串记录（含基类字段）。
	public final Element copy() {
		final StringRecord2 r = new StringRecord2();

		// The string is shared by reference, which is fine because Java strings cannot change.
		r.text9 = this.text9;
		r.copyFrom(this);
	
		return r;
	}
	
	
	public final void writeTo(DataOutputStream out) throws IOException {
		super.writeTo(out);			
		CssParser.writeString(out, this.text9);
	}

	public final void read(final DataInputStream input) throws IOException {
		super.read(input);
		this.text9 = CssParser.readString(input);
	}

	
}
