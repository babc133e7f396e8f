/*
 * Runs as a background thread that takes queued TaggedText records from Log and writes each
 * record's text to the open file stream for its tag, which indexes per-level arrays kept in Log:
 * connections, streams, flushed flags, the current file number (getByteSlotsB), the file count
 * limit (getByteSlotsA) and the size limit (getIntSlots). run first prepares the directory and
 * opens each enabled level. It then loops: it waits on Log's lock while the queue is empty, writes
 * and removes records, and notifies the lock. Before each write, checkFileSize rotates a level
 * whose file has grown past its limit. It moves to the next numbered file, or, once every slot is
 * used, deletes file 0, renames each file i to i-1 and reopens the last number. shutdown closes
 * every level and wakes the thread so that the loop ends.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
	
	processes log writes in the background
*/
final class LogWriter extends Thread {
    /**
     * Cleared by shutdown; run rechecks it under the lock before waiting, so a shutdown that has
     * already notified is not followed by a wait.
     */
    private boolean running = true;
    /**
     * Created eagerly; the private constructor leaves getInstance as the only way to reach it.
     */
    private static LogWriter lw = new LogWriter();

    private LogWriter() {
         
    }

    public static LogWriter getInstance() {
         return lw;
    }

    private boolean initLogDir() {
         // Stays true unless the directory check fails or an IOException occurs; run ignores the
         // returned value.
         boolean bResult = true;
         FileConnection file = null;
         try {
             file = (FileConnection) Connector.open(Log.getRecordingPath());
             // mkdir is tried whenever the opened path is not a directory, which also covers a
             // path that does not exist yet.
             if (file.isOpen() && !file.isDirectory()) {
                  file.mkdir();
                  System.out.println("Create log folder success! logDir="+Log.getRecordingPath());
             }

             if (file.isDirectory()) {
                  int i;
                  // Each enabled level is opened through rollOver, which picks the file number to
                  // continue from.
                  for (i = 0; i < Log.getMaxMember(); i++) {
                       if (Log.getFlags()[i])
                            rollOver((byte) i);
                  }
                  System.out.println("Log file system init success! logDir="+Log.getRecordingPath());
                  bResult = true;
             } else {
                  file.close();
                  bResult = false;
                  System.out.println("Log folder isn't directory! logDir="+Log.getRecordingPath());
             }

         } catch (IOException e) {
             bResult = false;
         } finally {
             try {
                  // On failure every level's flag is cleared, so rollOver, openLogFile and
                  // checkFileSize return at once for all levels afterwards.
                  if (!bResult) {
                       System.out.println("Init log file fail! logDir="+Log.getRecordingPath());
                       int i;
                       for (i = 0; i < Log.getMaxMember(); i++) {
                            Log.getFlags()[i] = false;
                       }
                  }
                  if (file != null)
                       file.close();
             } catch (IOException e) {

             }
         }

         return bResult;
    }

    public final void run() {
         // Runs once on this thread, before any record is handled.
         initLogDir();
         TaggedText record;

         while (running) {
                 try {
                      synchronized (Log.getLock()) {
                           // Waits only while still running with an empty queue; records queued
                           // before the thread reaches this point are handled without waiting.
                           if (running && Log.getRecords().size() <= 0) {
                                 try {
                                      Log.getLock().wait();
                                 } catch (InterruptedException e) {
                                 }
                           }
                      }
                      // A record is removed only after writeRecord returns. writeRecord swallows
                      // its exceptions, so a failed write still removes the record instead of
                      // retrying it forever.
                      while (Log.getRecords().size() > 0
                             && (record = (TaggedText) Log.getRecords().firstElement()) != null) {
                           writeRecord(record);
                           Log.getRecords().removeElement(record);
                      }
                      synchronized (Log.getLock()) {
                           // Wakes any thread waiting on the lock once the queue has been emptied.
                           Log.getLock().notifyAll();
                      }
                 } catch (Exception e) {
                      e.printStackTrace();
                 } catch (Throwable e) {
                      e.printStackTrace();
                 }

            }
    }

    private void writeRecord(TaggedText record) {
         // The tag indexes every per-level array, so it must be below Log.getMaxMember().
         byte tag = record.tag;
         String s = record.text;
         try {
              checkFileSize(tag);
              // The record is dropped when its level is not open, for example after a failed open
              // or after shutdown.
              if(!Log.getFlushedFlags()[tag] || Log.getStreams()[tag]==null)
                return;
              
              // getBytes() with no argument encodes the text in the platform default charset.
              byte[] bytes = s.getBytes();
              Log.getStreams()[tag].write(bytes);
              // In quiet mode the stream is closed and reopened at offset fileSize(), so the next
              // write lands after the bytes just written.
              if (Log.isQuiet()) {
                  Log.getStreams()[tag].close();
                  Log.getStreams()[tag] = null;
                  Log.getStreams()[tag] = Log.getConnections()[tag]
                                 .openOutputStream(Log.getConnections()[tag].fileSize());
                  Log.getStreams()[tag].flush();
              } else {
                  Log.getStreams()[tag].flush();
              }
            } catch (Exception e) {
            }
    }
  
    private static String buildLogPath(String logPath, String levelName,
         int index) {
         StringBuffer sb = new StringBuffer(256);

         sb.append(logPath);
         sb.append(levelName).append(index).append(".log");
         return sb.toString();
    }

  //当index对应的日志分级运行Log.byteSlotsA[index]个日志文件超过时，则实行日志滚动
  private void rollOver(byte level) throws IOException {
       // Out-of-range or disabled levels are left untouched.
       if (level >= Log.getMaxMember() || !Log.getFlags()[level]) {
            return;
       }

       // The loop starts at the current number and opens each file in turn. It stops at the first
       // file that is empty or has no connection (size -1) and reuses it, or it stops when the
       // number reaches the getByteSlotsA limit. With a limit of 3, files 0 and 1 non-empty and
       // file 2 empty, it ends at number 2 with file 2 open.
       openLogFile(level, true);

       while (true) {
            //当前日志文件大小为0时直接复用此日志文件
            if ((Log.getByteSlotsB()[level] >= Log.getByteSlotsA()[level]) || getFileSize(level) <= 0)
                 break;
            else {
                  closeLogFile(level);
                  Log.getByteSlotsB()[level]++;
                  if (Log.getByteSlotsB()[level] >= Log.getByteSlotsA()[level])
                      break;
            }

            openLogFile(level, true);
       }

        // All slots are full, so the number steps back to the last slot. For a limit of 3 it
        // becomes 2, file 0 is deleted, 1 becomes 0, 2 becomes 1, and file 2 is reopened fresh.
        if(Log.getByteSlotsB()[level]>=Log.getByteSlotsA()[level])
        {
             Log.getByteSlotsB()[level]--;
             closeLogFile(level);

             String recentFile = buildLogPath(
                     Log.getRecordingPath(), Log.getLevelNames()[level],
                     0);
            FileConnection file = (FileConnection)Connector.open(recentFile, Connector.READ_WRITE);
            file.delete();
            file.close();
            file = null;
    
            // 重命名各日志文件
            for (int i = 1; i < Log.getByteSlotsA()[level]; i++) {
                String oldFile = buildLogPath(Log.getRecordingPath(),
                     Log.getLevelNames()[level], i);
    
                file = (FileConnection)Connector.open(oldFile, Connector.READ_WRITE);
                if(file.exists()) {
                    // FileConnection.rename takes a bare name within the same directory, so only
                    // the level name, number and ".log" are passed.
                    file.rename(Log.getLevelNames()[level] + String.valueOf((i-1))+".log");
                }
                file.close();
                file = null;
            }
            openLogFile(level, false);
        }
        
  }
   
  //取得文件大小
  private static long getFileSize(int level) throws IOException {
       // -1 when the level has no connection; rollOver treats that as empty and checkFileSize as
       // within the limit.
       long size = -1;
       if (Log.getConnections()[level] != null) {
            size = Log.getConnections()[level].fileSize();
       }
       return size;

  }
   
  //打开日志文件
  private void openLogFile(byte level, boolean isAppend) {
       if (level >= Log.getMaxMember() || !Log.getFlags()[level]) {
            return;
       }

       // Reopens only when appending, when the level is not marked open, or when its connection is
       // missing or closed. A non-append call on an already open level therefore does nothing.
       if(isAppend || !Log.getFlushedFlags()[level]
      	|| Log.getConnections()[level]==null 
      	|| (Log.getConnections()[level]!=null && Log.getConnections()[level].isOpen()==false)   )
       {
  
       
        String fullFileName=null;
        try {
            // Cleared first, so a failure part-way leaves the level marked not open.
            Log.getFlushedFlags()[level] = false;
            fullFileName = buildLogPath(Log.getRecordingPath(),
                  Log.getLevelNames()[level], Log.getByteSlotsB()[level]);
  
            Log.getConnections()[level] = (FileConnection)Connector.open(fullFileName, Connector.READ_WRITE);
           if(Log.getConnections()[level] != null && !Log.getConnections()[level].exists())
           {  
             Log.getConnections()[level].create();
           }
            if (Log.getConnections()[level] == null)
            {  
                return;
            }
  
            if (!isAppend) {
                  // Below the size limit, the new output stream starts at the beginning of the
                  // file, and the existing bytes are read back and written through it in 1024-byte
                  // chunks. This leaves the stream positioned after the old content.
                  if (getFileSize(level) < Log.getIntSlots()[level]) {
                      Log.getStreams()[level] = Log.getConnections()[level].openOutputStream();
                      if (Log.getConnections()[level].fileSize() > 0) {
                          byte buf[] = new byte[1024];
                          InputStream in1 = (InputStream) Log.getConnections()[level]
                                  .openInputStream();
                          while (in1.available() > 0) {
                              int len = in1.read(buf);
                              Log.getStreams()[level].write(buf, 0, len);
                          }
                          in1.close();
                          in1 = null;
                      }
                  } else {
                       // 如果文件超大了，直接清零
                      if (Log.getConnections() != null && Log.getConnections()[level] != null
                              && Log.getConnections()[level].isOpen()) {
                          try {
                              Log.getConnections()[level].truncate(0);
                          } catch (IOException e) {
                          }
                      }
                      Log.getStreams()[level] = Log.getConnections()[level].openOutputStream();
                  }
            } else {
                  // append模式，直接打开stream
                  Log.getStreams()[level] = Log.getConnections()[level].openOutputStream();
            }
  
            // Set only once a stream is open; writeRecord needs both this flag and a non-null
            // stream.
            Log.getFlushedFlags()[level] = true;
            System.out.println("Log open success,file="+fullFileName);
       } catch (Exception e) {
           System.out.println("log open fail,file="+fullFileName);
            Log.getFlushedFlags()[level] = false;
            // Closes and nulls whatever was opened, so the level stays closed and its records are
            // dropped until a later open succeeds.
            try {
                   if (Log.getStreams()[level] != null) {
                        Log.getStreams()[level].close();
                        Log.getStreams()[level] = null;
                   }
                   if (Log.getConnections()[level] != null) {
                        Log.getConnections()[level].close();
                        Log.getConnections()[level] = null;
                   }
              } catch (Exception e2) {
            	  //ignore
              }
              System.out.println("openLog exception,"+e.getMessage());
          }
       }
  }

  private static void closeLogFile(int level) {
         try {
                // Nulling the stream and connection makes getFileSize return -1 and lets
                // openLogFile reopen the level later.
                if (Log.getFlushedFlags() != null)
                       Log.getFlushedFlags()[level] = false;

                if (Log.getStreams() != null) {
                       if (Log.getStreams()[level] != null) {
                            Log.getStreams()[level].close();
                            Log.getStreams()[level] = null;
                       }
                }
                if (Log.getConnections() != null) {
                      if (Log.getConnections()[level] != null) {
                               Log.getConnections()[level].close();
                               Log.getConnections()[level] = null;
                      }
                }

         } catch (IOException e) {

         }

  }

    //检查文件大小，超出时滚动日志
  private void checkFileSize(byte level) throws IOException {
       // Disabled or out-of-range levels skip the size check.
       if (level >= Log.getMaxMember() || !Log.getFlags()[level]) {
            return;
       }
       long fileSize = getFileSize(level);
       // Only a size strictly over the limit rotates. Below the getByteSlotsA limit, the next
       // number is opened and checked again, since that file may already be oversized; openLogFile
       // empties such a file, which ends the recursion.
       if (fileSize > Log.getIntSlots()[level]) {
             closeLogFile(level);
             Log.getByteSlotsB()[level]++;
             if (Log.getByteSlotsB()[level] < Log.getByteSlotsA()[level]) {
                   openLogFile(level, false);
                   checkFileSize(level);
             } else {
                   // Every slot is used: the number steps back to the last slot, and the files
                   // shift down as in rollOver.
                   Log.getByteSlotsB()[level]--;
                   String recentFile = buildLogPath(Log.getRecordingPath(),
                             Log.getLevelNames()[level], 0);
                   FileConnection file = (FileConnection)Connector.open(recentFile, Connector.READ_WRITE);
                   file.delete();
                   file.close();
                   file = null;
    
                   // 重命名各日志文件
                   for (int i = 1; i < Log.getByteSlotsA()[level]; i++) {
                       String oldFile = buildLogPath(Log.getRecordingPath(),
                             Log.getLevelNames()[level], i);
    
                       file = (FileConnection)Connector.open(oldFile, Connector.READ_WRITE);
                       if(file.exists()) {
                           file.rename(Log.getLevelNames()[level] + String.valueOf((i-1))+".log");
                       }
                       file.close();
                       file = null;
                   }
    
                   // After the shift the last number has no file, so this opens a new empty one
                   // there.
                   openLogFile(level, false);
             }
       }
  }

    public final void shutdown() {
          // Levels are closed before running is cleared. Records still queued when the thread
          // wakes are then removed without being written, because every level is closed.
          for (int i = 0; i < Log.getMaxMember(); i++)
                   closeLogFile(i);
            
          running = false;
           
          // The notify wakes run if it is waiting on the lock, so it sees running as false and
          // exits its loop.
          synchronized(Log.getLock()) {
                      Log.getLock().notifyAll();
          }
            
    }

	
}
