/*
 * Package-private pair of a byte tag and a string, with no behavior of its own.
 */
package unnamed;

final class TaggedText
{
	byte tag;
	
	String text;
}
