/*
 * Plain holder for a weight, name and value arrays and an important flag.
 */
package unnamed;

final class Condition {
	int weight;
	String[] names;
	String[] values;
	boolean important;
		
	public Condition() {
		super();
		this.weight = 0;
		this.names = null;
		this.values = null;
		this.important = false;
	}
	
}
