package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

public final class FileUtil
{

    public static boolean isSupported()
    {
        // JSR-75 defines this property, so a null value means the FileConnection API is absent.
        String ver = System.getProperty("microedition.io.file.FileConnection.version");
        if(ver != null)
            return true;
        else
            return false;
    }

    /**
     * Returns a new handle id, or -1 when the path is refused, cannot be opened or created. The
     * file is closed again before this returns.
     */
    public static int openOrCreate(String fname, String wdir, int mode)
    {
        if(!canOpen(fname, wdir))
            return -1;
        String path = resolvePath(fname, wdir);
        FileConnection fc = null;
        try
        {
            fc = (FileConnection)Connector.open(path, mode);
            // An empty fname means the path names the directory in wdir, so a missing path is made
            // with mkdir; otherwise an empty file is created. A path that already exists is opened
            // as it is.
            if(!fc.exists())
                if(fname != null && !fname.equals(""))
                    fc.create();
                else
                    fc.mkdir();
        }
        catch(Exception e)
        {
            // Any failure closes and discards the connection, so the method returns -1 below.
            if(fc != null)
            {
                try
                {
                    fc.close();
                }
                catch(Exception exception) { }
                fc = null;
            }
        }
        LogFileInfo file = null;
        if(fc != null)
        {
            // The counter is raised before use, so the first id handed out is 1 and no id repeats.
            nextHandleId = nextHandleId + 1;
            file = new LogFileInfo(nextHandleId, path, fc);
            openHandles.addElement(file);
            release(file, fc);
        }
        return file == null ? -1 : file.getIndex();
    }

    private static boolean canOpen(String fname, String wdir)
    {
        String path = resolvePath(fname, wdir);
        if(fname.length() == 0 && wdir.length() == 0)
            return false;
        // at most 4 files may be open at once
        if(openHandles.size() >= 4)
            return false;

        // A path already in the list is refused, so one file is never held twice under different
        // ids.
        for(int f = 0; f < openHandles.size(); f++)
        {
            LogFileInfo file = (LogFileInfo)openHandles.elementAt(f);
            if(file.getPath().equals(path))
                return false;
        }

        return true;
    }

    public static int openExisting(String fname, String wdir, int mode)
    {
        if(!canOpen(fname, wdir))
            return -1;
        String path = resolvePath(fname, wdir);
        FileConnection fc = null;
        try
        {
            fc = (FileConnection)Connector.open(path, mode);
            // Unlike openOrCreate, a missing path is closed and treated as failure, giving -1.
            if(!fc.exists())
            {
                fc.close();
                fc = null;
            }
        }
        catch(Exception e)
        {
            if(fc != null)
            {
                try
                {
                    fc.close();
                }
                catch(Exception exception) { }
                fc = null;
            }
        }
        LogFileInfo file = null;
        if(fc != null)
        {
            nextHandleId = nextHandleId + 1;
            file = new LogFileInfo(nextHandleId, path, fc);
            openHandles.addElement(file);
            release(file, fc);
        }
        return file == null ? -1 : file.getIndex();
    }

    public static Enumeration listFiles(String path, boolean fullNames)
    {
        // An empty path lists the file system roots instead of the contents of a directory.
        if(path.equals(""))
            return FileSystemRegistry.listRoots();
        FileConnection fc = null;
        String fullPath = resolvePath("", path);
        try
        {
            fc = (FileConnection)Connector.open(fullPath, 1);
            // The second argument true includes hidden entries. The enumeration is taken before
            // the connection closes, and any failure returns null.
            Enumeration en = fc.list("*", true);
            fc.close();
            fc = null;
            return en;
        }
        catch(Exception e)
        {
            return null;
        }
        finally
        {
            if(fc != null)
                try
                {
                    fc.close();
                }
                catch(IOException ex) { }
        }
    }

    public static boolean createPath(String fname, String wdir)
    {
        String path = resolvePath(fname, wdir);
        FileConnection fc = null;
        try
        {
            try
            {
                // Opened in the default Connector mode, READ_WRITE, which create and mkdir need.
                fc = (FileConnection)Connector.open(path);
                // As in openOrCreate, an empty fname makes a directory and any other name makes a
                // file. An existing path counts as success and is left unchanged.
                if(!fc.exists())
                    if(fname.equals(""))
                        fc.mkdir();
                    else
                        fc.create();
                fc.close();
                return true;
            }
            catch(Exception e)
            {
                // Failures are printed and reported as false.
                e.printStackTrace();
            }
            return false;
        }
        finally
        {
            if(fc != null)
                try
                {
                    fc.close();
                }
                catch(IOException ex) { }
        }
    }

    public static String resolvePath(String fname, String wdir)
    {
        String fullPath = wdir + fname;
        String file = "file:///";
        if(!fullPath.startsWith(file))
            fullPath = file + fullPath;
        return fullPath;
    }

    public static boolean deleteFile(String fname, String wdir)
    {
        String path = resolvePath(fname, wdir);
        FileConnection fc = null;
        try
        {
            try
            {
                fc = (FileConnection)Connector.open(path);
                // Any failure, including a missing path, is printed and returns false.
                fc.delete();
                fc.close();
                return true;
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            return false;
        }
        finally
        {
            if(fc != null)
                try
                {
                    fc.close();
                }
                catch(IOException ex) { }
        }
    }

    public static byte[] readFile(String fname, String wdir)
    {
        // An empty name would resolve to the directory itself, so the method returns null at once.
        if(fname.equals(""))
            return null;
        String path = resolvePath(fname, wdir);
        FileConnection fc = null;
        DataInputStream is = null;
        byte file[] = null;
        try
        {
            fc = (FileConnection)Connector.open(path, 1);
            if(!fc.exists())
                file = null;
            else
            {
                long fileSize = fc.fileSize();
                // refuse files that would leave less than 100000 bytes of free memory
                if(fileSize >= Runtime.getRuntime().freeMemory() - 100000L)
                {
                    fc.close();
                    file = null;
                }
                else
                {
                    int bytes = (int)fileSize;
                    file = new byte[bytes];
                    is = fc.openDataInputStream();
                    // readFully fills the whole array or throws, and the throw is caught below as
                    // null.
                    is.readFully(file);
                    is.close();
                    is = null;
                    fc.close();
                    fc = null;
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            if(is != null)
                try
                {
                    is.close();
                }
                catch(IOException ex) { }
            if(fc != null)
                try
                {
                    fc.close();
                }
                catch(Exception exception1) { }
        }
        return file;
    }

    public static boolean writeFile(String fname, String wdir, byte data[], int off, int len, boolean append)
    {
        String path = resolvePath(fname, wdir);
        OutputStream os = null;
        FileConnection fc = null;
        try
        {
            try
            {
                fc = (FileConnection)Connector.open(path, 3);
                // The file must already exist; a missing file throws into the catch and gives
                // false.
                if(!fc.exists())
                    throw new Exception("file not exist");
                // The stream starts at the current file size, so bytes always go to the end of the
                // file. It writes the first len bytes of data.
                os = fc.openOutputStream(fc.fileSize());
                os.write(data, 0, len);
                os.flush();
                os.close();
                os = null;
                fc.close();
                return true;
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            return false;
        }
        finally
        {
            if(os != null)
                try
                {
                    os.close();
                }
                catch(IOException ex) { }
            if(fc != null)
                try
                {
                    fc.close();
                }
                catch(IOException ex) { }
        }
    }

    public static long fileSize(String fname, String wdir)
    {
        // Each failure has its own value: -1 for an empty name, -2 for a missing file, and -3 when
        // opening or reading the size fails.
        if(fname.equals(""))
            return -1L;
        String path = resolvePath(fname, wdir);
        FileConnection fc = null;
        try
        {
            try
            {
                fc = (FileConnection)Connector.open(path, 1);
                if(!fc.exists())
                    return -2L;
                else
                {
                    long f = fc.fileSize();
                    fc.close();
                    fc = null;
                    return f;
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            return -3L;
        }
        finally
        {
            if(fc != null)
                try
                {
                    fc.close();
                }
                catch(IOException ex) { }
        }
    }

    public static boolean fileExists(String fname, String wdir)
    {
        String path = resolvePath(fname, wdir);
        FileConnection fc = null;
        try
        {
            fc = (FileConnection)Connector.open(path, 1);
            // Existence is checked in read mode. Any exception, such as a malformed path, gives
            // false.
            if(!fc.exists())
            {
                return false;
            }
            else
            {
                fc.close();
                return true;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(fc != null)
                try
                {
                    fc.close();
                }
                catch(IOException ex) { }
        }
        return false;
    }

    /**
     * No caller keeps the id and the handle does not keep the connection, so both are let go once
     * the open is done.
     */
    private static void release(LogFileInfo file, FileConnection fc)
    {
        // Removing the entry before closing frees both the slot and the path that canOpen checks.
        openHandles.removeElement(file);
        try
        {
            fc.close();
        }
        catch(IOException e) { }
    }

    /**
     * Shared by openOrCreate and openExisting, and raised before each use.
     */
    private static int nextHandleId = 0;

    /**
     * Holds LogFileInfo entries; canOpen caps it at four and refuses duplicate paths.
     */
    private static Vector openHandles = new Vector(4);
}
