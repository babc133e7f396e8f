package unnamed;

/**
 * Receives the id of an activated menu item.
 */
public interface IntCallback {
    void onChanged(int id);
}
