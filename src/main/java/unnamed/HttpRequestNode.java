/*
 * A node holding a request URL, a redirect flag and a method name that defaults to GET. copy
 * duplicates these three and then the base fields through copyFrom, and writeTo and read stream
 * the base fields first, then url, flag and method.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class HttpRequestNode extends Element {
    public String url;
    public boolean followRedirects = false;
    public String method = "GET";      // [method="GET"] 
    
    // 复制
    public final Element copy() {
    	HttpRequestNode n = new HttpRequestNode();
    	
        n.url = this.url;
        n.followRedirects = this.followRedirects;
        n.method = this.method;
        
        n.copyFrom(this);
        return n;
    }
    
    // 读写方法
    public void writeTo(DataOutputStream stream) throws IOException {
        super.writeTo(stream);
        CssParser.writeString(stream, url);
        stream.writeBoolean(followRedirects); 
        CssParser.writeString(stream, method);  
    }

    // 读写方法
    public void read(DataInputStream stream) throws IOException {
        // read must take the fields in exactly writeTo's order; a stored null method reads back as
        // null, not as GET.
        super.read(stream);
        url = CssParser.readString(stream);
        followRedirects = stream.readBoolean(); 
        method = CssParser.readString(stream);  
    }   
    

}
