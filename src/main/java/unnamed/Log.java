/*
 * Keeps one Log object per member index, cached in a static Hashtable, while all configuration
 * lives in static fields set by the class initializer. getInstance maps an out-of-range index to 0
 * and builds the instance on first use; the constructor runs configure if configured is not yet
 * set. Each level method hands its severity, 0 to 3 in the order of levelNames, to write. The
 * package-level getters expose the shared static state to other classes in the package.
 */
package unnamed;

import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.file.FileConnection;

public final class Log
{
    private static final String[] levelNames;
    private static boolean enabledFlag;
    private static boolean saveImmediately;
    private static byte defaultLevel;
    private static String[][] configTable;
    private static byte maxMember;
    private static boolean configured;
    private static boolean[] openedFlags;
    private static int[] intSlots;
    private static byte[] byteSlotsA;
    private static byte[] byteSlotsB;
    private static String[] nameSlots;
    private static String recordingPath;
    private static FileConnection[] fileConnections;
    private static OutputStream[] outputStreams;
    private static boolean[] flushedFlags;
    private static Hashtable logTable;
    private static Object staticLock;
    private static Vector recordQueue;
    private static LogWriter settings;
    /**
     * Member index this instance was created for, from 0 to maxMember - 1.
     */
    private byte level;
    private static Object sharedLock;
    private static StringBuffer messageBuffer;

    private Log(byte level)
    {
        this.level = 0;
        this.level = level;

        if (!configured)
        {
            configure();
        }
    }

    /**
     * With maxMember 2, an index of 5 or -1 becomes 0 and so shares index 0's cached instance. The
     * cache key is the index as a string, such as "1".
     */
    public static final Log getInstance(byte level)
    {
        if (level < 0 || level >= maxMember)
        {
            level = 0;
        }

        String key = String.valueOf(level);

        if (logTable.containsKey(key))
        {
            return (Log) logTable.get(key);
        }
        else
        {
            Log log = new Log(level);
            logTable.put(key, log);
            return log;
        }
    }

    /**
     * Sets configured on the first call and returns early after that. If an exception occurs, the
     * flag is reset and the current settings are printed, so a later constructor tries again.
     */
    private synchronized void configure()
    {
        try
        {
            if (configured)
            {
                return;
            }

            configured = true;
        }
        catch (Exception e)
        {
            configured = false;
            System.out.println(new StringBuffer("Log configure exception. isSaveImmediately=")
                                               .append(saveImmediately)
                                               .append(",MaxMember=")
                                               .append(maxMember)
                                               .append(", Exception:")
                                               .append(e.toString()).toString());
        }
    }

    public static void setLevel(byte level)
    {
        defaultLevel = level;
    }

    public static boolean isEnabled()
    {
        return enabledFlag;
    }

    /**
     * debug, info, warn and error pass severities 0, 1, 2 and 3 together with this instance's
     * member index.
     */
    public final void debug(String tag, String message, Object ctx)
    {
        write(this.level, (byte) 0, tag, message, ctx);
    }

    public final void info(String tag, String message, Object ctx)
    {
        write(this.level, (byte) 1, tag, message, ctx);
    }

    public final void warn(String tag, String message, Object ctx)
    {
        write(this.level, (byte) 2, tag, message, ctx);
    }

    public final void error(String tag, String message, Object ctx)
    {
        write(this.level, (byte) 3, tag, message, ctx);
    }

    public final void logException(String tag, String message, Object ctx, Throwable throwable)
    {
    }

    private void write(byte level, byte logLevel, String tag, String message, Object extra) {
    }

    /**
     * Empties the instance cache and the record queue, then asks the LogWriter to shut down. Later
     * calls to getInstance create new instances.
     */
    public static void clear()
    {
        if (logTable != null)
        {
            logTable.clear();
        }

        if (recordQueue != null)
        {
            recordQueue.removeAllElements();
        }

        if (settings != null)
        {
            settings.shutdown();
        }
    }

    static String getRecordingPath()
    {
        return recordingPath;
    }

    static byte getMaxMember()
    {
        return maxMember;
    }

    /**
     * These getters return the shared arrays themselves, so a caller that changes an element
     * changes the state every user of the class sees.
     */
    static boolean[] getFlags()
    {
        return openedFlags;
    }

    static Object getLock()
    {
        return staticLock;
    }

    static Vector getRecords()
    {
        return recordQueue;
    }

    static boolean[] getFlushedFlags()
    {
        return flushedFlags;
    }

    static OutputStream[] getStreams()
    {
        return outputStreams;
    }

    static boolean isQuiet()
    {
        return false;
    }

    static FileConnection[] getConnections()
    {
        return fileConnections;
    }

    static byte[] getByteSlotsB()
    {
        return byteSlotsB;
    }

    static byte[] getByteSlotsA()
    {
        return byteSlotsA;
    }

    static String[] getLevelNames()
    {
        return nameSlots;
    }

    static int[] getIntSlots()
    {
        return intSlots;
    }

    /**
     * Sets every static field when the class initializes, so logTable exists before getInstance
     * first runs. configTable has two rows, one for each of the maxMember indexes.
     */
    static
    {
        levelNames = new String[] { "DEBUG", "INFO", "WARN", "ERROR" };
        enabledFlag = false;
        saveImmediately = false;
        defaultLevel = 0;
        configTable = new String[][]
        {
            { "true", "false", "0", "512", "2", "Platform" },
            { "false", "false", "0", "512", "2", "UI" }
        };

        maxMember = 2;
        configured = false;
        recordingPath = "file:///C:/predefgallery/predefrecordings/";
        logTable = new Hashtable();
        staticLock = new Object();
        recordQueue = new Vector();
        settings = LogWriter.getInstance();
        sharedLock = new Object();
        messageBuffer = new StringBuffer();
    }
}
