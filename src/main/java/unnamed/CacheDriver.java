/*
 * Keeps cache entries in a singly linked list behind a sentinel head node, ordered by
 * CacheManager.timeDiff, and leaves what an entry holds to subclasses through toCacheable, sizeOf
 * and evict. addItem and addExistingItem insert entries in order. unlinkItem stamps an entry with
 * the current time and moves it toward the tail. findItem walks from the head to find how far
 * eviction must reach to free room. The available and maxSize fields hold the space budget that
 * findItem reads and clear resets, and removeItem and clear call evict on each node they drop.
 */
package unnamed;

abstract class CacheDriver
{
    protected CacheDriver parent;

    /**
     * Full budget; clear sets available back to this value.
     */
    protected int maxSize;

    /**
     * Free space; findItem adds node sizes onto it to decide how many entries must go.
     */
    protected int available;

    /**
     * Sentinel node created in the constructor; real entries start at head.next, so the insert and
     * unlink loops can treat the first entry like any other.
     */
    protected ListNode head;

    private Log logger;

    protected CacheDriver()
    {
        this.logger = Log.getInstance((byte) 0);
        this.head = new ListNode();
    }

    /**
     * Detaches item, stamps its lastUsed with the current time and reinserts it further along the
     * list in timeDiff order.
     */
    protected final void unlinkItem(ListNode item)
    {
        ListNode queueNode = this.head;
        ListNode savedNode = null;

        while (queueNode != null)
        {
            // Found the predecessor: detach item, stamp it so its ordering key changes, and keep
            // scanning from this same predecessor.
            if (savedNode == null && queueNode.next == item)
            {
                savedNode = queueNode.next;
                queueNode.next = savedNode.next;
                savedNode.lastUsed = System.currentTimeMillis();
            }

            // The reinsertion point is the first later node that timeDiff ranks after item, or the
            // tail. Because the scan resumes at item's old position, item can only stay put or
            // move toward the tail. If item is not in the list, savedNode stays null and nothing
            // changes.
            if (savedNode != null && (queueNode.next == null || CacheManager.timeDiff(queueNode.next, item) > 0))
            {
                savedNode.next = queueNode.next;
                queueNode.next = savedNode;
                return;
            }

            queueNode = queueNode.next;
        }
    }

    /**
     * Re-adopts an existing node: sets owner to this driver, stores the subclass sizeOf in hits,
     * and inserts it in timeDiff order without touching its lastUsed.
     */
    protected final ListNode addExistingItem(Persistable persistable, ListNode item)
    {
        if (Log.isEnabled())
        {
            this.logger.info("CacheDriver", "addExistItem", new StringBuffer().append("itme=").append(persistable).toString());
        }

        int sizeInBytes = sizeOf(persistable);
        item.owner = this;
        item.hits = sizeInBytes;
        ListNode queueNode = this.head;

        // Stops before the first node that timeDiff ranks after item; ties go after existing
        // nodes, so equal entries keep their insertion order.
        while (queueNode.next != null && CacheManager.timeDiff(queueNode.next, item) <= 0)
        {
            queueNode = queueNode.next;
        }

        item.next = queueNode.next;
        queueNode.next = item;
        return item;
    }

    protected final ListNode addItem(Persistable entries, Object item, int storeTimestamp)
    {
        // hits takes the subclass sizeOf, while start takes the entry's own sizeInBytes, which is
        // the figure findItem sums when freeing room.
        int entryCount = sizeOf(entries);
        ListNode queueNode;
        (queueNode = new ListNode()).type = entries.getClass();
        queueNode.value = item;
        queueNode.start = entries.sizeInBytes();
        queueNode.lastUsed = System.currentTimeMillis();
        queueNode.hits = entryCount;
        queueNode.owner = this;
        // end holds the caller's timestamp, which findItem later passes to weightedDiff.
        queueNode.end = storeTimestamp;
        ListNode cur;

        // The empty body only advances cur to the insertion point, using the same rule as
        // addExistingItem.
        for (cur = this.head; cur.next != null && CacheManager.timeDiff(cur.next, queueNode) <= 0; cur = cur.next)
        {
        }

        queueNode.next = cur.next;
        cur.next = queueNode;

        if (Log.isEnabled())
        {
            this.logger.debug("CacheDriver", "addItem", new StringBuffer().append("addItem success. Current available = ").append(this.available).toString());
        }

        return queueNode;
    }

    protected final Persistable getItem(ListNode node)
    {
        Persistable item = toCacheable(node);

        if (Log.isEnabled())
        {
            this.logger.info("CacheDriver", "getItem",
                    new StringBuffer().append("getItem from cache. cacheable=").append(item).toString());
        }

        return item;
    }

    protected final ListNode findItem(int entrySize, int typeTag)
    {
        // There is already enough free space, so the sentinel head is returned to mark that
        // nothing needs evicting.
        if (this.available >= entrySize)
        {
            return this.head;
        }

        ListNode node;
        int collected = this.available;

        for (node = this.head; node != null; node = node.next)
        {
            // A node for which weightedDiff is zero or more stops the search with null, so no node
            // at or past it is offered for eviction.
            if (CacheManager.weightedDiff(node.end, node.lastUsed, typeTag, System.currentTimeMillis()) >= 0)
            {
                return null;
            }

            // Example, with the sentinel's start at 0: available 10, entrySize 25 and entries of
            // start 8 and 9 give totals of 18 and then 27, so the second entry is returned as the
            // last one to evict.
            if ((collected += node.start) >= entrySize)
            {
                return node;
            }
        }

        return null;
    }

    /**
     * Calls evict first and then unlinks index by scanning for its predecessor; a node that is not
     * in the list is still evicted, but the list is left unchanged.
     */
    protected final void removeItem(ListNode index)
    {
        evict(index);

        if (Log.isEnabled())
        {
            this.logger.debug("CacheDriver", "removeItem",
                    new StringBuffer().append("delete, CacheItemInfo=").append(index).append(", current available = ").append(this.available).toString());
        }

        ListNode queueNode = this.head;

        while (queueNode.next != null)
        {
            if (queueNode.next == index)
            {
                queueNode.next = index.next;
                return;
            }

            queueNode = queueNode.next;
        }
    }

    /**
     * Detaches each node from the front before evicting it. Afterwards the whole budget is free
     * again and a garbage collection is requested.
     */
    protected void clear()
    {
        while (this.head.next != null)
        {
            ListNode evict = this.head.next;
            this.head.next = this.head.next.next;
            evict(evict);
        }

        this.available = this.maxSize;
        System.gc();
    }

    protected abstract Persistable toCacheable(ListNode node);

    protected abstract int sizeOf(Persistable persistable);

    protected abstract void evict(ListNode node);
}
