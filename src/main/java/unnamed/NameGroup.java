/*
 * Holds a name with two Vectors, items and values, which start empty and grow one slot at a time.
 */
package unnamed;

import java.util.Vector;

public final class NameGroup 
{
	public String name;
	public Vector items;
	public Vector values;

	public NameGroup(String s)
    	{
        	items = new Vector(0, 1);
        	values = new Vector(0, 1);
        	name = s;
    	}
}
