package unnamed;

/**
 * Plain equality helpers for the structs' equals methods; the ternary returns the same result as
 * o1 == o2.
 */
public final class ValueCompare {
    /**
     * The arguments are primitives, so these helpers never see null.
     */
    public static boolean boolEquals(boolean o1, boolean o2) {
        return o1 == o2 ? true : false;
    }
    public static boolean byteEquals(byte o1, byte o2) {
        return o1 == o2 ? true : false;
    }
    public static boolean intEquals(int o1, int o2) {
        return o1 == o2 ? true : false;
    }
}
