package unnamed;

/**
 * The statistics object AppController hands out; it holds no fields.
 */
public class TrackerSnapshot {
}
