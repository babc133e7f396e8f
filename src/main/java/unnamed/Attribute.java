/*
 * Holds a name, a value and an integer type; the constructor does not keep its HistoryPanel
 * argument.
 */
package unnamed;

final class Attribute {

    String name;
    String value;
    int type;

    public Attribute(HistoryPanel callback, String name, String value, int type) {
        this.value = value;
        this.name = name;
        this.type = type;
    }
}
