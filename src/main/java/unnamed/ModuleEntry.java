/*
 * Package-private class with no fields and an empty constructor.
 */
package unnamed;

final class ModuleEntry {
    public ModuleEntry() {}
}
