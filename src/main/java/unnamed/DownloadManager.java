/*
 * Runs a background download queue: the run loop picks a queued ContentInfo task, fetches it by
 * HTTP GET, follows 301 and 302 redirects, writes the body to a file through FileUtil, and records
 * progress and outcome in the task's own fields. The tasks Vector and the choice of currentTask
 * are guarded by taskLock. The transfer itself runs outside the lock, so cancelAll can flag tasks
 * while a download is in progress. A task resumes with a Range request when its stored byte count
 * matches the file on disk. readFrom replaces the queue with tasks read from a stream.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class DownloadManager implements DownloadListener, Runnable {
    /**
     * Queue of tasks. run picks a task only while its size field is 0, and run never removes a
     * task from the Vector after it finishes.
     */
    private java.util.Vector tasks = new java.util.Vector();
    /**
     * Zero-length array used only as a monitor: cancelAll and the task choice in run synchronize
     * on it, and the idle wait in run waits on it.
     */
    private byte[] taskLock;
    /**
     * The run loop continues while this is true; it is checked at the top of each pass and again
     * right after the idle wait.
     */
    private boolean running;
    /**
     * Task being downloaded. It stays set across a redirect so that the next pass retries it with
     * the new address. It is cleared after every other outcome of a pass.
     */
    private ContentInfo currentTask;
    /**
     * dbName and keyName are joined by getKey.
     */
    private String dbName;
    private String keyName;

    public DownloadManager() {
        taskLock = new byte[0];
        running = true;
        currentTask = null;
        FileUtil.isSupported();

        dbName = "downDB";
        keyName = "downKey";
    }

    /**
     * Sets enabled on every queued task, which the read loops in run treat as a stop request, then
     * empties the queue. If run is downloading one of these tasks, it stops at its next check of
     * the flag and ends with size 5 and enabled cleared.
     */
    public final void cancelAll() {
        synchronized (this.taskLock) {
            for (int i = 0; i < this.tasks.size(); ++i) {
                ((ContentInfo) this.tasks.elementAt(i)).enabled = true;
            }

            this.tasks.removeAllElements();
        }

    }

    /**
     * Each pass chooses a task under the lock, then makes one connection attempt outside it.
     * Failure paths set size to 3, a completed read sets 4 and a cancelled one sets 5. An
     * exception that escapes a pass fails and releases the task, so the thread keeps looping.
     */
    public final void run() {
        while (this.running) {
            try {
                synchronized (this.taskLock) {
                    ContentInfo found = null;
                    ContentInfo waitTask = null;
                    int i = 0;

                    // Finds the first task whose size is 0. If there is none, found ends up null,
                    // because waitTask is still null when the scan ends.
                    while (true) {
                        if (i >= this.tasks.size()) {
                            found = waitTask;
                            break;
                        }

                        if (((ContentInfo) this.tasks.elementAt(i)).size == 0) {
                            found = (ContentInfo) this.tasks.elementAt(i);
                            break;
                        }

                        ++i;
                    }

                    waitTask = found;
                    // With no task in progress and none waiting, waits up to 2 seconds on
                    // taskLock, which releases the lock while waiting.
                    if (this.currentTask == null && waitTask == null) {
                        this.taskLock.wait(2000L);
                    }

                    if (!this.running) {
                        break;
                    }

                    // A new task is taken only when none is in progress, so a task kept after a
                    // redirect is not replaced.
                    if (this.currentTask == null && waitTask != null) {
                        this.currentTask = waitTask;
                    }
                }

                if (this.currentTask != null) {
                    HttpConnection conn;
                    try {
                        // The request method and any Range header are set here, before
                        // getResponseCode sends the request.
                        ContentInfo curTask = this.currentTask;
                        conn = (HttpConnection) Connector.open(this.currentTask.value);
                        HttpConnection conn2 = conn;
                        conn2.setRequestMethod("GET");
                        // Resume check: if the task has a stored byte count and an existing file
                        // of exactly that size, only the rest is requested. For example, height
                        // 10240 and a 10240-byte file give the header bytes=10240-. A file of any
                        // other size is deleted, and the request goes out without a range.
                        if (curTask.key != null && curTask.height > 0 && curTask.label != null
                                && FileUtil.fileExists(curTask.key, curTask.label)) {
                            int filesize = (int) FileUtil.fileSize(curTask.key, curTask.label);
                            if (filesize > 0 && filesize == curTask.height) {
                                conn2.setRequestProperty("RANGE",
                                        new StringBuffer("bytes=").append(curTask.height).append("-").toString());
                            } else {
                                FileUtil.deleteFile(curTask.key, curTask.label);
                            }
                        }
                    } catch (java.lang.Throwable e) {
                        e.printStackTrace();
                        new StringBuffer("连接失败,地址：").append(this.currentTask.value);
                        conn = null;
                    }

                    // A failed open marks the task failed; the task is still released at the end
                    // of this pass.
                    if (conn == null) {
                        this.currentTask.size = 3;
                    }

                    new StringBuffer("开始下载,地址：").append(this.currentTask.value);
                    if (conn != null) {
                        // Size 1 marks the task as connected before the response code is read.
                        this.currentTask.size = 1;
                        int result = conn.getResponseCode();
                        new StringBuffer("返回码：").append(result);
                        String newLocation;
                        if (result != 302 && result != 301) {
                            new StringBuffer("开始下载，返回码").append(result).append("下载地址：").append(this.currentTask.value);
                            // A full body restarts the download from byte 0 into a new file.
                            if (result == 200) {
                                // width holds the total length the server reports and height the
                                // bytes written so far. A server that gives no length makes
                                // getLength return -1, and the data is then read until the stream
                                // ends.
                                this.currentTask.width = (int) conn.getLength();
                                this.currentTask.height = 0;

                                int lastpos;
                                // Avoids overwriting: while a file with that name exists, (1) is
                                // inserted before the last dot, so song.mp3 becomes song(1).mp3,
                                // then song(1)(1).mp3. A name with no dot, or whose last dot is at
                                // index 0, gets (1) appended instead.
                                while (FileUtil.fileExists(this.currentTask.key, this.currentTask.label)) {
                                    ContentInfo task = this.currentTask;
                                    newLocation = this.currentTask.key;
                                    if ((lastpos = newLocation.lastIndexOf(46)) > 0) {
                                        String tmpStr = newLocation.substring(0, lastpos);
                                        String tmpStr2 = newLocation.substring(lastpos, newLocation.length());
                                        newLocation = new StringBuffer(String.valueOf(tmpStr)).append("(1)")
                                                .append(tmpStr2).toString();
                                    } else {
                                        newLocation = new StringBuffer(String.valueOf(newLocation)).append("(1)").toString();
                                    }

                                    task.key = newLocation;
                                }

                                // If the file cannot be created, the task fails and no data is
                                // read.
                                if (!FileUtil.createPath(this.currentTask.key, this.currentTask.label)) {
                                    this.currentTask.size = 3;
                                    new StringBuffer("创建文件失败！").append(this.currentTask.key).append(",地址：").append(this.currentTask.value);
                                } else {
                                    DataInputStream in = null;
                                    try {
                                        in = conn.openDataInputStream();
                                        // Reads in 5120-byte chunks; size 2 marks the transfer as
                                        // under way.
                                        byte[] buf = new byte[5120];
                                        this.currentTask.size = 2;

                                        // enabled is checked before and after each blocking read,
                                        // so a cancel stops the loop without writing the chunk
                                        // just read. The loop also ends at the end of the stream
                                        // or once height reaches a known total, and it pauses 100
                                        // ms between chunks.
                                        while (!this.currentTask.enabled && (lastpos = in.read(buf)) > 0
                                                && !this.currentTask.enabled) {
                                            FileUtil.writeFile(this.currentTask.key, this.currentTask.label, buf, 0, lastpos, false);
                                            this.currentTask.height += lastpos;
                                            if (this.currentTask.width > 0 && this.currentTask.height >= this.currentTask.width) {
                                                break;
                                            }

                                            try {
                                                Thread.sleep(100L);
                                            } catch (java.lang.Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        // A cancelled transfer ends as size 5 with enabled
                                        // cleared. Otherwise it ends as 4, including when the
                                        // stream ends before the reported length.
                                        if (this.currentTask.enabled) {
                                            this.currentTask.size = 5;
                                            this.currentTask.enabled = false;
                                        } else {
                                            this.currentTask.size = 4;
                                        }
                                    } catch (java.lang.Exception e) {
                                        e.printStackTrace();
                                        new StringBuffer("读取数据异常：").append(e.getMessage());
                                        this.currentTask.size = 3;
                                    } finally {
                                        closeStream(in);
                                    }
                                }

                                conn.close();
                            } else if (result == 206) {
                                // Partial content is accepted only for a resumed task, which must
                                // have both a stored total and a stored count. Otherwise the task
                                // fails and both counts are reset.
                                if (this.currentTask.width == 0 || this.currentTask.height == 0) {
                                    this.currentTask.size = 3;
                                    this.currentTask.width = 0;
                                    this.currentTask.height = 0;
                                    conn.close();
                                    new StringBuffer("totalLen=+").append(this.currentTask.width).append("curLen=")
                                            .append(this.currentTask.height).append("!").append(this.currentTask.key)
                                            .append(",地址：").append(this.currentTask.value);
                                } else if (this.currentTask.width - this.currentTask.height != conn.getLength()) {
                                    new StringBuffer("发现两次的length不一样,删除文件（如果有的话）！")
                                            .append(this.currentTask.key).append(",地址：").append(this.currentTask.value);
                                    new StringBuffer("curTask.totalLen-curTask.curLen=")
                                            .append(this.currentTask.width - this.currentTask.height)
                                            .append("conn.getLength()=").append(conn.getLength());
                                    this.currentTask.height = 0;
                                    this.currentTask.width = 0;
                                    this.currentTask.size = 0;
                                    FileUtil.deleteFile(this.currentTask.key, this.currentTask.label);
                                    conn.close();
                                } else {
                                    // The file on disk must still hold exactly height bytes. If it
                                    // does not, the counts and size return to 0, and a later pass
                                    // retries without a Range header because height is then 0.
                                    int filesize = (int) FileUtil.fileSize(this.currentTask.key, this.currentTask.label);
                                    if (filesize < 0 || filesize != this.currentTask.height) {
                                        new StringBuffer("原来的文件不存在，或者错误,或者大小不对，文件大小").append(filesize).append("记录的大小").append(this.currentTask.height).append("！")
                                                .append(this.currentTask.key).append(",目录：").append(this.currentTask.label);
                                        this.currentTask.height = 0;
                                        this.currentTask.width = 0;
                                        this.currentTask.size = 0;
                                        conn.close();
                                    } else {
                                        DataInputStream in = null;
                                        try {
                                            in = conn.openDataInputStream();
                                            byte[] buf = new byte[5120];
                                            int lastpos;

                                            // Same read loop as for a full body, except that width
                                            // is known to be above 0 here, so reaching it ends the
                                            // loop.
                                            while (!this.currentTask.enabled && (lastpos = in.read(buf)) > 0
                                                    && !this.currentTask.enabled) {
                                                FileUtil.writeFile(this.currentTask.key, this.currentTask.label, buf, 0, lastpos, false);
                                                this.currentTask.height += lastpos;
                                                if (this.currentTask.height >= this.currentTask.width) {
                                                    break;
                                                }

                                                try {
                                                    Thread.sleep(100L);
                                                } catch (java.lang.Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            if (this.currentTask.enabled) {
                                                this.currentTask.size = 5;
                                                this.currentTask.enabled = false;
                                            } else {
                                                this.currentTask.size = 4;
                                            }
                                        } catch (java.lang.Exception e) {
                                            e.printStackTrace();
                                            new StringBuffer("读取数据异常2：").append(e.getMessage());
                                            this.currentTask.size = 3;
                                        } finally {
                                            closeStream(in);
                                        }
                                    }

                                    conn.close();
                                }
                            } else {
                                // Any other response code fails the task.
                                this.currentTask.size = 3;
                            }
                        } else {
                            newLocation = conn.getHeaderField("Location");
                            if (newLocation != null) {
                                this.currentTask.value = newLocation;
                                int lastpos;
                                // The file name becomes the text after the last slash of the new
                                // address, cut at the first question mark; a path ending in
                                // /dir/a.zip?x=1 gives a.zip. If the address has no slash after
                                // index 0, fileName stays null.
                                String fileName = null;
                                if ((lastpos = this.currentTask.value.lastIndexOf(47)) > 0) {
                                    fileName = this.currentTask.value.substring(lastpos + 1,
                                            this.currentTask.value.length());
                                    if ((lastpos = fileName.indexOf(63)) > 0) {
                                        fileName = fileName.substring(0, lastpos);
                                    }
                                }

                                // A name that fails isPlainFileName is replaced by the current
                                // time in milliseconds followed by tmpfile.
                                if (isPlainFileName(fileName)) {
                                    this.currentTask.key = fileName;
                                } else {
                                    this.currentTask.key = new StringBuffer(String.valueOf(System.currentTimeMillis()))
                                            .append("tmpfile").toString();
                                }

                                new StringBuffer("重定向后，下载文件名：").append(this.currentTask.key).append(",地址：")
                                        .append(this.currentTask.value);
                            } else {
                                new StringBuffer("没有重定向地址，下载文件名：").append(this.currentTask.key).append(",地址：")
                                        .append(this.currentTask.value);
                                // A redirect without a Location header fails the task, and the
                                // task is then released as the current task.
                                this.currentTask.size = 3;
                            }

                            conn.close();
                            // keep the current task and retry with the redirected address
                            if (newLocation != null) {
                                continue;
                            }
                        }
                    }

                    // Releases the task after every outcome except a redirect that carries a
                    // Location header.
                    this.currentTask = null;
                }
            } catch (java.lang.Exception e) {
                e.printStackTrace();
                new StringBuffer("下载中异常 Exception3：").append(e.getMessage());
                // An exception anywhere in the pass, for example from getResponseCode, fails and
                // releases the task.
                if (this.currentTask != null) {
                    this.currentTask.size = 3;
                    this.currentTask = null;
                }
            }
        }

    }

    /**
     * Closes the stream only if one was opened. A close error is caught and printed, so it does
     * not escape the finally blocks that call this.
     */
    private static void closeStream(DataInputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }

    /**
     * Accepts a name only if it is a single path segment. It rejects null, empty, . and .., any
     * forward or back slash, and %2F, %5C and %2E in either letter case, since the check runs on
     * the upper-cased name. So a.zip passes, while %2e%2e and x%2Fy fail.
     */
    private static boolean isPlainFileName(String name) {
        if (name == null || name.length() == 0 || name.equals(".") || name.equals("..")) {
            return false;
        }
        if (name.indexOf('/') >= 0 || name.indexOf('\\') >= 0) {
            return false;
        }
        String upper = name.toUpperCase();
        return upper.indexOf("%2F") < 0 && upper.indexOf("%5C") < 0 && upper.indexOf("%2E") < 0;
    }

    /**
     * Joins the two names with a dot; the constructor's values give downDB.downKey.
     */
    public final String getKey() {
        return new StringBuffer(String.valueOf(this.dbName)).append('.').append(this.keyName).toString();
    }

    /**
     * Replaces the queue with tasks read in this layout: an int count, then for each task the ints
     * height, width and size, then key, value and label, each stored as an int length followed by
     * that many chars. A count of 0 or less leaves the queue empty. A stream that ends early
     * throws EOFException, possibly after some tasks have already been added.
     */
    public final void readFrom(DataInputStream in) throws IOException {
        this.tasks.removeAllElements();
        int count = in.readInt();
        new StringBuffer("下载任务个数").append(count);
        if (count > 0) {
            for (int i = 0; i < count; ++i) {
                new StringBuffer("第").append(i + 1).append("下载任务");
                ContentInfo task = new ContentInfo();
                task.height = in.readInt();
                new StringBuffer("curLen=").append(task.height);
                task.width = in.readInt();
                new StringBuffer("totalLen=").append(task.width);
                task.size = in.readInt();
                new StringBuffer("stat=").append(task.size);
                StringBuffer sb = new StringBuffer();
                int nameSize = in.readInt();

                int enableFlag;
                for (enableFlag = 0; enableFlag < nameSize; ++enableFlag) {
                    sb.append(in.readChar());
                }

                task.key = sb.toString();
                new StringBuffer("fileName=").append(task.key);
                sb = new StringBuffer();
                nameSize = in.readInt();

                for (enableFlag = 0; enableFlag < nameSize; ++enableFlag) {
                    sb.append(in.readChar());
                }

                task.value = sb.toString();
                new StringBuffer("srcUrl=").append(task.value);
                sb = new StringBuffer();
                nameSize = in.readInt();

                for (enableFlag = 0; enableFlag < nameSize; ++enableFlag) {
                    sb.append(in.readChar());
                }

                task.label = sb.toString();
                new StringBuffer("path=").append(task.label);
                this.tasks.addElement(task);
            }
        }

        return;
    }


}
