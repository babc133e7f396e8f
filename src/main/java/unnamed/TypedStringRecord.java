/*
 * A settings item that carries a short kind and a title/URL pair. writeTo puts the base fields
 * first, then kind2, then title, then url. read must read them in exactly that order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class TypedStringRecord extends SettingsItem{
	
	public String title;
	
	public String url;
	
	public short kind2;


	// 复制当前设置项记录（含基类字段）。
	public final Element copy() {
		final TypedStringRecord r = new TypedStringRecord();
	
		r.kind2 = this.kind2;
		r.title  = this.title;
		r.url = this.url;
		// Base data is copied through assignFrom, the SettingsItem form, not copyFrom.
		r.assignFrom(this);
		return r;
	}
	
	public final void writeTo(DataOutputStream out) throws IOException{		
		super.writeTo(out);			
		out.writeShort(this.kind2);
		CssParser.writeString(out, this.title);
		CssParser.writeString(out, this.url);

	}
	
    public final void read(DataInputStream input) throws IOException {
		super.read(input);
		this.kind2 = input.readShort();
		this.title = CssParser.readString(input);
		this.url = CssParser.readString(input);
	}
	
}
