/*
 * Adds a same-typed copy method that hands all field copying to the parent's copyFrom logic.
 */
package unnamed;

public class SettingsItem extends SegmentedItem {
	public final void assignFrom(final SettingsItem o) {
		super.copyFieldsFrom(o);
	}
}
