package unnamed;

/**
 * The root of a WML deck (kind -493).
 */
public final class ScriptNode extends Element {
}
