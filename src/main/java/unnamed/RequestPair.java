/*
 * Plain holder binding two HttpRequest2 references in package-visible fields.
 */
package unnamed;

public final class RequestPair {
    HttpRequest2 first;
    HttpRequest2 second;
    
    public RequestPair(HttpRequest2 first, HttpRequest2 second) {
        this.first = first;
        this.second = second;
    }
}
