/*
 * Pairs a log file's index with its path; the FileConnection passed to the constructor is not
 * kept.
 */
package unnamed;

import javax.microedition.io.file.FileConnection;

final class LogFileInfo 
{
	private final int index;
	private final String path;
	
	public LogFileInfo(int index, String path, FileConnection file)
	{
		this.index = index;
		this.path = path;
	}
	
	public final int getIndex()
	{
		return index;
	}
	
	public final String getPath()
	{
		return path;
	}
}
