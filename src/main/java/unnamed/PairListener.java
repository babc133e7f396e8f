/*
 * Callbacks on pairs of HttpRequest2, with a mode-dependent match test.
 */
package unnamed;

public interface PairListener {
    void onAdd(HttpRequest2 first, HttpRequest2 second);

    void onRemove(HttpRequest2 first, HttpRequest2 second);

    boolean matches(HttpRequest2 first, HttpRequest2 second, int mode);
}
