/*
 * Maps keys to non-null values in a fixed number of chained buckets. The table is never resized;
 * instead it holds at most a threshold of about 75% of the bucket count and evicts entries that
 * were least recently used. Each get and each replacing put stamps the entry with a rising access
 * counter. When an insertion finds count at the threshold, purge drops every entry whose stamp is
 * at or below the midpoint between the oldest stamp seen and the current counter, and the
 * insertion is retried.
 */
package unnamed;

import java.util.Enumeration;

public final class LruHashtable
{
    private transient HashEntry table[];
    /**
     * accessCounter is the last stamp handed out. minAccessTime is the oldest stamp that survived
     * the last purge, and purgeCutoff is the stamp at or below which entries are dropped.
     */
    private transient int count, accessCounter = 0, minAccessTime = 0, purgeCutoff = 0;
    private int threshold;
    
    public LruHashtable(int initialCapacity)
    {
        if (initialCapacity < 0)
            throw new IllegalArgumentException();
        
            if (initialCapacity == 0)
                initialCapacity = 1;
        
            table = new HashEntry[initialCapacity];
            // Integer arithmetic: the default 11 buckets give a threshold of 8 entries.
            threshold = (initialCapacity * 75) / 100;
    }
    
    public LruHashtable()
    {
        this(11);
    }
    
        private synchronized Enumeration keys()
    {
        return new HashtableEnumerator(this, table, true);
    }

    private synchronized Enumeration elements()
    {
        return new HashtableEnumerator(this, table, false);
    }
    
     public final boolean containsKey(Object key)
    {
        HashEntry tab[] = table;
        // Masking the sign bit keeps the bucket index non-negative for negative hash codes. A hit
        // here raises hitCount but not accessTime, so containsKey does not shield an entry from
        // purge.
        int hash = key.hashCode(), index = (hash & 0x7FFFFFFF) % tab.length;

        for (HashEntry e = tab[index]; e != null; e = e.next)
        {
            if ((e.hash == hash) && e.key.equals(key))
            {
                e.hitCount++;
                return true;
            }
        }//end for e...

        return false;
    }//end contains...
    
    public final synchronized Object get(Object key)
    {
        HashEntry tab[] = table;
        int hash = key.hashCode(), index = (hash & 0x7FFFFFFF) % tab.length;

        for (HashEntry e = tab[index]; e != null; e = e.next)
        {
            if ((e.hash == hash) && e.key.equals(key))
            {
                // Only lookups that hit refresh the stamp, and the stamp is all purge uses to
                // judge recent use.
                e.accessTime = ++accessCounter;
                return e.value;
            }//end if e.hash...
        }//end for e...
        return null;
    }//end get()
    
    /**
     * Recurses to the end of the chain first, so each node unlinks its successor by returning
     * either itself or its next node; recursion depth equals the chain length. Each survivor
     * lowers minAccessTime to the oldest stamp kept.
     */
    private synchronized HashEntry purgeEntry(HashEntry e)
    {
        if (e.next != null)
            e.next = purgeEntry(e.next);
        
        if  (e.accessTime <= purgeCutoff)
        {
            count--;
            return e.next;
        }
        else if (minAccessTime > e.accessTime)
            minAccessTime = e.accessTime;
        return e;
    }
    
    private synchronized boolean purge()
    {
         HashEntry tab[] = table;

        if (tab.length < 2)
            return false;

        // Example: a counter of 100 and a minAccessTime of 0 give a cutoff of 50, so entries last
        // used at stamp 50 or earlier are removed. minAccessTime then restarts at 100 and each
        // survivor lowers it.
        purgeCutoff = (accessCounter + minAccessTime) / 2;
        minAccessTime = accessCounter;

        for (int i = tab.length; --i >= 0; )
        {
            if (tab[ i ] != null)
            tab[ i ] = purgeEntry(tab[ i ]);
        }//end for i...

        return true;
    }//end purge()
    
       public final synchronized Object put(Object key, Object value)
    {
        // A null value is refused here; a null key fails earlier, in hashCode.
        if (value == null)
            throw new NullPointerException();

        HashEntry tab[] = table;
        int hash = key.hashCode(), index = (hash & 0x7FFFFFFF) % tab.length;
        HashEntry currEntry = tab[ index ];
        
        //try to find entry for (key) and replace its (value) if it exists
        for (HashEntry e = currEntry; e != null; e = e.next)
        {
            if ((e.hash == hash) && e.key.equals(key))
            {
                Object old = e.value;         

                e.value = value;
                e.accessTime = ++accessCounter;
                e.hitCount++;
                return old;
            }
        }//end for e...
        
        //purge stale entries once count reaches threshold
           if (count >= threshold)
        {
            // Once purge has freed room the whole call runs again against the table. When purge
            // refuses (fewer than two buckets), the pair is not stored and null is returned.
            if (purge())
                return put(key,value);
            
            return null;
        }
        
        //add a new entry at the head of the bucket
        HashEntry newElement = new HashEntry();
        newElement.hash = hash;
        newElement.key = key;
        newElement.value = value;
        newElement.accessTime = ++accessCounter;
        // New entries go at the head of their bucket chain, ahead of older ones.
        newElement.next = currEntry;
        tab[ index ] = newElement;
        
        count++;
        return null;
    }//end put()
	
	/**
	 * Walks the key and value enumerations side by side for count entries, which needs both to
	 * visit entries in the same order. An empty table gives max = -1, no loop passes, and the
	 * result is {}.
	 */
	public final synchronized String toString()
    {
        int max = count-1;
        StringBuffer buf = new StringBuffer();
        Enumeration k = keys();
        Enumeration e = elements();

        buf.append("{");

        for (int i = 0; i <= max; i++)
        {
            String s1 = k.nextElement().toString();
            String s2 = e.nextElement().toString();
            buf.append(s1 + "=" + s2);
            
            if (i < max)
                buf.append(", ");
        }
        buf.append("}");

        return buf.toString();
    }//end toString()
	
}
