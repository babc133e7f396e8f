package unnamed;

/**
 * Answers of a dialog or progress bar: onStart confirms (left soft key), onUpdate cancels (right
 * soft key), onFinish is FIRE.
 */
public interface Callback {
    void onStart(Object param);

    void onUpdate(Object param);

    void onFinish(Object param);
}
