/*
 * Keeps lists of byte arrays in one RMS record store, one record per type byte, with an in-memory
 * index from type to record id. getInstance builds the single instance and runs load, which reads
 * every record header. load indexes good records, deletes those whose stored length is wrong, and
 * deletes the whole store on other read errors. saveDataList serializes a Vector into a
 * count-prefixed byte array, and writeRecord wraps it as type byte, int length and payload, adding
 * or overwriting the record. loadDataList reverses this through readData and readRecord.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

/**
 * RMS持久化存储管理器类。单例类，负责RecordStore的管理和操作
 * 
 */
public final class RecordStoreManager
{

    /**
     * 本地存储初始化标志.
     */
    private boolean initialized = false;

    /**
     * 本地存储区句柄。若要使用一个已经打开的RecordStore实例，则该参数赋值为非空，且根据实际情况进行赋值和赋空。
     */
    private RecordStore recordStore = null;

    /**
     * 持久化存储记录区，RecordStore名称.
     */
    private static final String STORE_NAME = "D1";

    /**
     * Chunk存储结构区; 存储local RecordStore中各Chunk的具体信息，根据mttType索引存储
     */
    private Hashtable entries = new Hashtable(3);

    /**
     * 该类的一个实例，初始为null<br>
     * 在getInstance()中将其初始化
     */
    private static RecordStoreManager instance = null;

    private Log logger = Log.getInstance((byte) 0);

    /**
     * 获取唯一该类实例（累实现为单例）
     * 
     * @return 类实例
     */
    public static synchronized RecordStoreManager getInstance()
    {
        // Inside a static synchronized method, concurrent first calls still create and load only
        // one instance.
        if (instance == null) {
            instance = new RecordStoreManager();
            instance.load();
        }
        return instance;
    }

    /**
     * 读取RecordStore中的一条记录。返回的Chunk中的状态码：<br>
     * 0 读取成功;<br>
     * 1 记录内容为空;<br>
     * 2 记录中的数据长度与实际长度不符;<br>
     * 4 无效的recordId;<br>
     * 5 其他异常.
     * 
     * @param recordId RecordStore记录区的index
     * @param readData 是否返回data
     * @return Chunk
     */
    private Chunk readRecord(int recordId, boolean readData)
    {
        // type stays 0 when reading fails before the type byte, so such error Chunks carry type 0.
        byte type = 0;
        Chunk chunk = null;
        try {
            byte[] raw = recordStore.getRecord(recordId);
            if (raw != null) {
                ByteArrayInputStream bis = new ByteArrayInputStream(raw);
                DataInputStream dis = new DataInputStream(bis);
                type = dis.readByte();
                int len = dis.readInt();
                // A record is 1 type byte plus a 4-byte length plus the payload, so the payload
                // size is the record length minus 5. Example: a 21-byte record must declare 16,
                // and any other value gives status 2.
                int dataSize = raw.length - 1 - 4;
                if (len == dataSize) {
                    byte[] data = null;
                    // With readData false only the header is checked, which lets load index
                    // records without holding their payloads.
                    if (readData) {
                        data = new byte[len];
                        dis.read(data);
                    }
                    chunk = new Chunk(this, type, recordId, data);
                } else {
                    chunk = new Chunk(this, type, (short) 2);
                }
            } else
            // 该记录区内容为空
            {
                // A null record body becomes status 1 with type 0; load skips it and readData
                // passes it through.
                chunk = new Chunk(this, (byte) 0, (short) 1);
            }
        } catch (InvalidRecordIDException e) {
            chunk = new Chunk(this, type, (short) 4);
        } catch (Exception e) {
            chunk = new Chunk(this, type, (short) 5);

        }

        return chunk;
    }

    /**
     * 加载RecordStore中各记录的索引信息.
     * 
     */
    public synchronized void load()
    {
        // The flag is set before the scan, so a failed scan is not retried until close clears it.
        if (initialized) {
            return;
        }
        initialized = true;

        RecordEnumeration recordEnumeration = null;
        try {
            // 1 尝试openRecordStore
            this.openStore();
            // Clearing first makes the index reflect only this scan.
            entries.clear();
            // 2 申请RecordStore区的遍历枚举模式(默认为null)
            recordEnumeration = recordStore.enumerateRecords(null, null, false);
            // 3 循环进入RecordStore区遍历
            while (recordEnumeration.hasNextElement()) {
                int recordId = recordEnumeration.nextRecordId();
                // 4 调用readRecord(int recordId)从指定RecordStore的Record中按照规定格式读取每条ChunkInfo
                Chunk chunk = readRecord(recordId, false);
                short errorCode = chunk.id;// 读取状态码，0表示成功

                // 5 读取成功,存入该文件的相关信息ChunkInfo
                if (errorCode == 0) {
                    String key = String.valueOf(chunk.type);
                    chunk.data = null;
                    // The payload is dropped so the index keeps just the type and record id. If
                    // two records share a type, the one enumerated later replaces the earlier
                    // entry.
                    entries.put(key, chunk);
                }
                // 6 删除数据长度不符的记录
                else if (errorCode == 2) {
                    // The record is removed and its type stays unindexed, so the next save for
                    // that type adds a fresh record.
                    recordStore.deleteRecord(recordId);
                }
                // 7 记录内容为空
                else if (errorCode == 1) {
                    continue;
                }
                // 8 读取到其他异常数据,该存储记录将无法恢复,重置此存储
                else {
                    // resetStore clears the index and deletes the whole store, so the scan stops
                    // and later writes start from an empty store.
                    resetStore();
                    break;
                }
            } // End of while
        } catch (Exception e) {
        } finally {
            // Exceptions in the scan are dropped, and entries keeps whatever was indexed before
            // the failure. The enumeration is destroyed either way, but load itself does not close
            // the store.
            if (recordEnumeration != null) {
                recordEnumeration.destroy();
            }

        }
    }

    /**
     * 把指定byte[]数据写入指定的RecordStore存储区
     * 
     * @param type
     * @param data
     */
    private synchronized short writeRecord(byte type, byte[] data)
    {
        // A null payload writes nothing: the store is closed and 5 is returned.
        if (data == null) {
            closeStore();
            return 5;
        }

        // Result codes: 0 written, 3 store full, 5 any other failure.
        short errorCode = 0;
        try {
            // 1 打开RecordStore
            openStore();
            // 2 将type、数据长度和数据data写入字节流
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            dos.writeByte(type);
            dos.writeInt(data.length);
            dos.write(data);
            bos.flush();
            byte[] newData = bos.toByteArray();

            String key = String.valueOf(type);
            // 3. 如果存在,在相应的recordId区更新数据信息
            if (entries.containsKey(key)) {
                Chunk chunkInfo = ((Chunk) entries.get(key));
                recordStore.setRecord(chunkInfo.length, newData, 0,
                        newData.length);
            }
            // 4 如果没有,则加入新的RecordStore记录区，并把数据相关数据加入在其段中
            else {
                // The id from addRecord is indexed so that later writes and reads of this type
                // reach the same record.
                int recordId = recordStore.addRecord(newData, 0, newData.length);
                Chunk chunkInfo = new Chunk(this, type, recordId, null);
                entries.put(key, chunkInfo);
            }
        }

        catch (RecordStoreFullException e) {
            errorCode = 3;
        } catch (Exception e) {
            errorCode = 5;
        } finally {
            // Closing after every write, success or failure, means each call reopens the store
            // through openStore.
            closeStore();
        }

        return errorCode; // 返回操作结果信息
    }

    /**
     * 将mtt数据列表写入到RMS中，并返回保持结果
     * 
     * @param mttType mtt数据类型
     * @param dataList mtt数据列表
     * @return 处理结果: 0 表示正常，其它表示异常.
     * 
     */
    public final short saveDataList(byte mttType, Vector dataList)
    {
        short result = 0;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            // Layout: an int count, then for each element an int length and its bytes. Example:
            // elements of 3 and 1 bytes give 4 + 7 + 5 = 16 bytes. A null or empty list is stored
            // as just a zero count, which still replaces any earlier record for the type.
            if (dataList == null || dataList.size() == 0) {
                dos.writeInt(0);
            } else {
                dos.writeInt(dataList.size());
                for (int i = 0; i < dataList.size(); i++) {
                    // Every element must be a byte[]; another type or a null element throws, and
                    // the catch turns that into result 5 with nothing written.
                    byte[] data = (byte[]) dataList.elementAt(i);
                    dos.writeInt(data.length);
                    dos.write(data);
                }
            }
            dos.flush();
            byte[] datas = bos.toByteArray();
            result = writeRecord(mttType, datas);
        } catch (Exception e) {
            result = 5;
        }
        if (Log.isEnabled()) {
            logger.debug("RMSManager", "updateDataList", "mttType="
                    + mttType + ", result=" + result);
        }
        return result;
    }

    /**
     * 从RecordStore中读取指定类型对应记录的byte[]数据信息
     * 如果读取错误,返回null
     * 
     * @param mttType mtt数据CODE类型
     * @return byte[] 读取过程中的问题处理参考readRecord()实现
     */
    private synchronized byte[] readData(byte mttType)
    {
        try {
            // 1.. 打开RecordStore存储区
            openStore();
            // 没有该类型的记录时返回null
            String key = String.valueOf(mttType);
            // Records are found only through the index, so load must have run for stored types to
            // be found.
            if (!entries.containsKey(key)) {
                return null;
            }

            // 2 从指定RecordStore的Record中按照规定格式读取每条mtt数据信息
            Chunk chunkInfo = (Chunk) entries.get(key);
            // Rereads the full record at the indexed id, checking its header again before the
            // payload is used.
            Chunk result = readRecord(chunkInfo.length, true);

            short errorCode = result.id; // 状态码，0表示成功
            // 3. 从RecordStore读取到其他异常信息的处理
            if (errorCode == 0
                    || errorCode == 1) {
                // no error need to handle
            } else if (errorCode == 2) {
                // 3 数据长度不符:删除该记录区
                recordStore.deleteRecord(chunkInfo.length);
                // Dropping the index entry as well makes the next save for this type add a new
                // record instead of targeting the deleted id.
                entries.remove(key);
            } else {
                // Any other status wipes the whole store and index; result.data is still returned.
                resetStore();
            }

            return result.data;

        } catch (Exception e)// 4 抛出未知异常
        {
            // On an exception the store is closed and null is returned; on the other paths
            // readData leaves the store open.
            closeStore();
            return null;
        }
    }

    /**
     * 对于指定CODE索引从RecordStore中获取相应的byte[]数据
     * 
     * @param mttType mtt数据类型
     * @return 数据列表
     */
    public final Vector loadDataList(byte mttType)
    {
        Vector dataList = new Vector(0);
        try {
            byte[] datas = readData(mttType);
            if (datas != null) {
                ByteArrayInputStream bis = new ByteArrayInputStream(datas);
                DataInputStream dis = new DataInputStream(bis);
                // Mirrors saveDataList's layout. Any exception, such as a truncated record, ends
                // parsing silently and returns the elements read so far; the result is never null
                // and is empty when nothing is stored.
                int listSize = dis.readInt();
                if (listSize > 0) {
                    for (int i = 0; i < listSize; i++) {
                        int dataLen = dis.readInt();
                        byte[] data = new byte[dataLen];
                        dis.read(data);
                        dataList.addElement(data);
                    }
                }
            }
        } catch (Exception e) {
        }

        if (Log.isEnabled()) {
            logger.debug("RMSManager", "getDataList", "mttType="
                    + mttType + ", dataList size=" + dataList.size());
        }
        return dataList;
    }

    public final synchronized void close()
    {
        // Clearing initialized lets a later load rebuild the index; getInstance does not call load
        // again once the instance exists, so callers must.
        initialized = false;
        closeStore();
        if (entries != null) {
            entries.clear();
        }
    }

    /**
     * openRecordStore 尝试打开一个RecordStore
     */
    private void openStore() throws RecordStoreException
    {
        if (recordStore == null) {
            // The true argument creates the store when absent, and the handle is reused until
            // closeStore.
            recordStore = RecordStore.openRecordStore(STORE_NAME, true);
        }
    }

    /**
     * 关闭当前的Local Store 存储区
     */
    private void closeStore()
    {
        try {
            if (recordStore == null) {
                return;
            }
            recordStore.closeRecordStore();
            // Nulling the handle makes the next openStore reopen the store; if closing throws, the
            // handle is kept.
            recordStore = null;
        } catch (Exception e) {
            // 注意:要用try/catch,否则会抛出异常
        }
    }

    /**
     * 重置更新LocalStore 存储区内容
     */
    private void resetStore()
    {
        try {
            entries.clear();
            closeStore();
            // After deletion the next openStore creates an empty store under the same name.
            boolean hasStore = RecordStoreUtil.hasStore(STORE_NAME);
            if (hasStore == false) {
                return;
            }
            RecordStore.deleteRecordStore(STORE_NAME);
        } catch (Exception e) {
            // 注意:要用try/catch,否则会抛出异常
        }
    }
}
