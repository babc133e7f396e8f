/*
 * Wraps MIDP record stores. restoreState rebuilds a DownloadListener from record 1 of a store
 * named after its key, while readRecord and writeRecord move single records in and out.
 * clearStores deletes stores after optionally carrying some data over, and hasStore checks store
 * names. readRecord and writeRecord are synchronized on the class, so they do not overlap, and
 * each opens and closes its store on every call. writeRecord adds to an empty store and otherwise
 * overwrites record 1, which is why restoreState reads record 1.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStoreUtil
{

    private static Vector entries = new Vector();

    public static boolean restoreState(DownloadListener p)
    {
        String surfID = p.getKey();
        String resListName = null;
        boolean listed = false;

        for (int i = 0; i < entries.size(); i++)
        {
            final ModuleEntry entry = (ModuleEntry)entries.elementAt(i);
            if (((String) null).equals(surfID))
            {
                listed = true;
                break;
            }
        }
        
        if (!listed)
        {
            // The store name is the key's text before its first dot, so "page.dat" gives "page". A
            // key with no dot, or one starting with a dot, gives no name and the method returns
            // false.
            final int uriSplit = surfID.indexOf('.');
            if (uriSplit > 0)
            {
                resListName = surfID.substring(0, uriSplit);
                if (resListName == null || resListName.length() == 0)
                {
                    resListName = null;
                }
            }
        }


        // A listed key has no record; any other is its store's one record, 1, as writeRecord keeps it.
        int inRms = 1;

        for (int i = 0; i < entries.size(); i++)
        {
            final ModuleEntry entry = (ModuleEntry)entries.elementAt(i);
            if (((String) null).equals(surfID))
            {
                inRms = 0;
                break;
            }
        }

        final String rmsName = resListName;
        if (rmsName == null || rmsName.length() <= 0)
        {
            return false;
        }

        if (inRms <= 0)
        {
            return false;
        }

        // A store missing until now is created empty by readRecord and yields null here, so the
        // method returns false.
        byte[] buf = RecordStoreUtil.readRecord(rmsName, inRms);
        if (buf == null)
        {
            return false;
        }

        // start deserialize
        DataInputStream dataInput = null;
        // On success the listener's readFrom consumes the bytes; an IOException reports false, and
        // the stream is closed either way.
        try
        {
            dataInput = new DataInputStream(new ByteArrayInputStream(buf));
            p.readFrom(dataInput);
        }
        catch (IOException e)
        {
            return false;
        }
        finally
        {
            try
            {
                dataInput.close();
            }
            catch (Exception e)
            {
            }
        }

        return true;
    }

    /**
     * Returns the record at index, or null when the store is empty or any RecordStoreException
     * occurs, including an invalid id. Opening with create set to true leaves an empty store
     * behind for a name that did not exist before.
     */
    public static synchronized byte[] readRecord(String name, int index)
    {
        RecordStore recordStore = null;

        try
        {
            recordStore = RecordStore.openRecordStore(name, true);
            if (recordStore.getNumRecords() == 0)
            {
                return null;
            }

            byte[] data = recordStore.getRecord(index);
            return data;

        }
        catch (RecordStoreException e)
        {
            return null;
        }
        finally
        {
            // close the record store
            if (recordStore != null)
            {
                try
                {
                    recordStore.closeRecordStore();
                }
                catch (Exception ignored)
                {
                }
            }
        }
    }

    /**
     * On an empty store the data is added and the new id returned, which is 1 on a newly created
     * store; otherwise record 1 is overwritten and 1 is returned. -1 signals a
     * RecordStoreException.
     */
    public static synchronized int writeRecord(byte[] data, String rmsName, int index)
    {
        RecordStore recordStore = null;
        try
        {
            recordStore = RecordStore.openRecordStore(rmsName, true);
            if (recordStore.getNumRecords() <= 0)
            {
                return recordStore.addRecord(data, 0, data.length);
            }
            else
            {
                recordStore.setRecord(1, data, 0, data.length);
                return 1;
            }
        }
        catch (RecordStoreException e)
        {
            return -1;
        }
        finally
        {
            // close the record store
            if (recordStore != null)
            {
                try
                {
                    recordStore.closeRecordStore();
                }
                catch (Exception ignored)
                {
                }
            }
        }

    }


    /**
     * With includeImportantStores false, it first carries two kinds of data out of stores about to
     * be deleted, then deletes every store except three kept names. With true, every listed store
     * is deleted. The carry-over must run before the deletion loop, because it reads stores that
     * the loop removes. Both paths return true.
     */
    public static boolean clearStores(boolean includeImportantStores)
    {
        if (!includeImportantStores)
        {
            // carry over the record referenced from the MTT store
            if (RecordStoreUtil.hasStore("MTT"))
            {
                RecordStore mtt_store = null;
                try
                {
                    // Record 1 of this store holds a table of 2-byte entries, and the entry at
                    // index ResourceIds.resI is read as a record id.
                    mtt_store = RecordStore.openRecordStore("MTT", false);
                    byte[] guidUriListName = mtt_store.getRecord(1);
                    int resIField = ResourceIds.resI;
                    int fieldOffset = resIField << 1;

                    // check data validity
                    if ((guidUriListName.length >= 2 + fieldOffset))
                    {
                        int len = (guidUriListName[fieldOffset] & 0xff) << 8;
                        len |= (guidUriListName[fieldOffset + 1] & 0xff);
                        // A zero id is skipped; otherwise that record's bytes go to
                        // GuidStore.deserialize and are saved. Any exception abandons this step
                        // silently.
                        if (len != 0)
                        {
                            byte[] saved = mtt_store.getRecord(len);
                            if (saved != null)
                            {
                                GuidStore.deserialize(saved);
                                GuidStore.save();
                            }
                        }
                    }
                }
                catch (Exception e)
                {

                }
                finally
                {
                    // close the MTT store
                    if (mtt_store != null)
                    {
                        try
                        {
                            mtt_store.closeRecordStore();
                        }
                        catch (Exception e)
                        {
                        }
                    }
                }
            }

            // carry over the bookmarks
            if (RecordStoreUtil.hasStore("MTT_BOOKMARK"))
            {
                RecordStore bookmark_db = null;
                RecordEnumeration all_bookmark = null;
                try
                {
                    bookmark_db = RecordStore.openRecordStore("MTT_BOOKMARK", false);
                    // Collects every record's bytes in enumeration order, with no filter or sort,
                    // and passes them to saveDataList with the byte 2.
                    all_bookmark = bookmark_db.enumerateRecords(null, null, false);
                    int len = all_bookmark.numRecords();
                    Vector vecBookmarks = new Vector(len);
                    byte[] bookmarkBuf;
                    while (all_bookmark.hasNextElement())
                    {
                        bookmarkBuf = all_bookmark.nextRecord();
                        vecBookmarks.addElement(bookmarkBuf);
                    }

                    RecordStoreManager.getInstance().saveDataList((byte) 2, vecBookmarks);
                }
                catch (Exception e)
                {
                }
                finally
                {
                    // The enumeration is destroyed before its store is closed.
                    if (all_bookmark != null)
                    {
                        try
                        {
                            all_bookmark.destroy();
                        }
                        catch (Exception e)
                        {
                        }
                    }

                    if (bookmark_db != null)
                    {
                        try
                        {
                            bookmark_db.closeRecordStore();
                        }
                        catch (Exception e)
                        {
                        }
                    }
                }
            }
        }

        // listRecordStores returns null when no store exists; that case also returns true.
        String[] recordStores = RecordStore.listRecordStores();
        if (recordStores != null)
        {
            for (int i = 0, size = recordStores.length; i < size; i++)
            {
                String name = recordStores[i];
                //rmsver and D1 and guid_db is protected!
                if (!includeImportantStores && (name.equalsIgnoreCase("rmsver") || name.equalsIgnoreCase("D1") || name.equalsIgnoreCase("guid_db")))
                {
                    continue;
                }

                try
                {
                    // Deletion errors, such as a store still being open, are ignored and the loop
                    // goes on.
                    RecordStore.deleteRecordStore(name);
                }
                catch (Exception e)
                {
                }
            }

            return true;
        }
        else
        {
            return true;
        }
    }

    /**
     * Case-insensitive match against the device's store names; a null name, or no stores at all,
     * gives false.
     */
    public static boolean hasStore(String storeName)
    {
        if (storeName == null)
        {
            return false;
        }

        String[] recordStoreNames = RecordStore.listRecordStores();

        if (recordStoreNames != null)
        {
            for (int i = 0, size = recordStoreNames.length; i < size; i++)
            {
                if (storeName.equalsIgnoreCase(recordStoreNames[i]))
                {
                    return true;
                }
            }

            return false;
        }
        else
        {
            return false;
        }
    }
}
