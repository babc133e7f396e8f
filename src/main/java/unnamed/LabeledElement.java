/*
 * Holds a public text label next to a value inherited from ShortHolder, which the constructor
 * presets.
 */
package unnamed;

public final class LabeledElement extends ShortHolder {

    public String label;

    public LabeledElement() {
        // Every new instance starts with this fixed value, and label stays null until it is
        // assigned.
        value = 4098;
    }

}
