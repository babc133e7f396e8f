/*
 * Callback that receives a range's new start and end values.
 */
package unnamed;

public interface RangeListener {
    void onRangeChanged(int newStart, int newEnd);
}
