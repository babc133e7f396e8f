/*
 * A CacheDriver whose hooks do nothing: eviction is ignored, every element sizes to zero, and
 * conversion yields null.
 */
package unnamed;

public final class NullProcessor extends CacheDriver
{

	protected final void evict(ListNode node){}
	protected final int sizeOf(Persistable element){return 0;}
	protected final Persistable toCacheable(ListNode element)
	{
		return null;
	}

}
