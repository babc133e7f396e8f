/*
 * Carries the parts of an HTTP call, such as address, body, method, headers, cookies and content
 * type, together with a response slot and a helper that reverses a Vector.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public class HttpRequest {
    public HttpRequest() {
    }

    /**
     * Builds a new Vector and leaves source untouched, so [a,b,c] gives [c,b,a]. An empty source
     * makes count -1, the loop is skipped and an empty Vector is returned.
     */
    public static Vector reverse(Vector source) {
        Vector v = new Vector(source.size());
        int count = source.size() - 1;
        for (int i = count; i >= 0; i--) {
            v.addElement(source.elementAt(i));
        }
        return v;
    }

    /**
     * Defaults are set first and then replaced by the given values. headers, cookies and response
     * stay null, and retryCount starts at -1.
     */
    public HttpRequest(String uri, byte[] content, Vector hdrs, String cType, String method) {
        this.url = "";
        this.body = null;
        this.method = "GET";
        this.writer = new ByteBuffer();
        this.retryCount = -1;
        this.headers = null;
        this.params = null;
        this.cookies = null;
        this.contentType = "";
        this.response = null;
        this.url = uri;
        this.body = content;
        this.contentType = cType;
        this.method = method;
        this.params = null;
    }

    public String url;
    public byte[] body;
    public String method;
    public ByteBuffer writer;
    public int retryCount;
    public Vector headers;
    public Vector params;
    public Hashtable cookies;
    public String contentType;
    public ViewState response;
}
