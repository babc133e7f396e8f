/*
 * Background thread that waits on driver.spaceLock and, each time it wakes, checks the cache
 * store's free space; when space is low and enough bytes are pending it closes and reopens the
 * store named cache under driver.storeLock. The loop never ends, and after an interrupt is printed
 * the check still runs.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

final class RecordStoreTrimmer extends Thread
{

    private RecordStoreTrimmer(RmsCacheDriver driver, byte ignored)
    {
        this.driver = driver;
    }

    public final void run()
    {
		do
        {
            synchronized(driver.spaceLock)
            {
                try
                {
                    driver.spaceLock.wait();
                }
                catch(InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
            if(RmsCacheDriver.getStore(driver) != null)
            {
                RmsCacheDriver.refreshAvailableSize(driver);
                // Needs available below 51200 and pendingBytes above 30720; pendingBytes is
                // volatile so a value written by another thread is seen here.
                if(driver.available < 51200 && pendingBytes > 30720)
                {
                    RecordStoreTrimmer trimmer = this;
                    synchronized(trimmer.driver.storeLock)
                    {
                        try
                        {
                            // Checked again inside storeLock, since the store may change between
                            // the first check and taking the lock.
                            if(RmsCacheDriver.getStore(trimmer.driver) != null)
                            {
                                RmsCacheDriver.getStore(trimmer.driver).closeRecordStore();
                                RmsCacheDriver.setStore(trimmer.driver, RecordStore.openRecordStore("cache", true));
                                trimmer.pendingBytes = 0;
                                RmsCacheDriver.refreshAvailableSize(trimmer.driver);
                            }
                        }
                        catch(RecordStoreException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } while(true);
    }

    volatile int pendingBytes;
    private RmsCacheDriver driver;

	RecordStoreTrimmer(RmsCacheDriver driver)
    {
        this(driver, (byte) 0);
    }
}
