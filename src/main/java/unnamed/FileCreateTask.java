/*
 * Opens or creates a file on a thread. When the owner browser is not loading and its mode is 0, it
 * first picks an unused name. Mode 1 only opens an existing file; any other mode opens the file or
 * creates it.
 */
package unnamed;

final class FileCreateTask
    implements Runnable
{

    FileCreateTask(FileBrowser loadingbrowser, String s, String s1, int i)
    {
        owner = loadingbrowser;
        baseName = s;
        extension = s1;
        mode = i;
    }

    public final void run()
    {
        String s = baseName;
        if(!FileBrowser.isLoading(owner) && FileBrowser.getMode(owner) == 0)
        {
            String suffix;
            String stamp;
            // while the name is taken, insert the last 7 digits of the current time before the suffix
            for(; FileUtil.fileExists(s, extension); s = (new StringBuffer(String.valueOf(s))).append("_").append(stamp).append(suffix).toString())
            {
                // The suffix starts at the last dot only when that dot is not the first character.
                // So "log.txt" with stamp 1234567 becomes "log_1234567.txt", and each further
                // collision adds another stamp.
                int dot = s.lastIndexOf('.');
                suffix = "";
                if(dot > 0)
                {
                    suffix = s.substring(dot, s.length());
                    s = s.substring(0, dot);
                }
                String ms = String.valueOf(System.currentTimeMillis());
                stamp = ms.substring(ms.length() - 7, ms.length());
            }
        }
        if(mode == 1)
            FileUtil.openExisting(s, extension, mode);
        else
            FileUtil.openOrCreate(s, extension, mode);
    }

    private FileBrowser owner;
    private final String baseName;
    private final String extension;
    private final int mode;
}
