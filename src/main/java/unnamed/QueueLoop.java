/*
 * A worker loop that takes tasks from the front of the view's queue while the queue flag is on.
 * When the queue is empty it calls onQueueIdle and waits on the queue lock. Otherwise it removes
 * the first task under that lock and runs it through runTask outside the lock, so other threads
 * can add tasks while one runs.
 */
package unnamed;

final class QueueLoop implements Runnable {
    private BrowserView dispatcher;

    QueueLoop(BrowserView dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void run() {
        while (BrowserView.isQueueRunning(dispatcher)) {
            try {
                if (BrowserView.getTaskQueue(dispatcher).size()<=0) {
                    try {
                        // onQueueIdle runs each time the loop finds the queue empty, including
                        // after a wakeup that finds it still empty.
                        dispatcher.onQueueIdle();
                        synchronized (BrowserView.getQueueLock(dispatcher)) {
                            // The size is checked again under the lock, so a task added after the
                            // first check does not leave the thread waiting.
                            if (BrowserView.getTaskQueue(dispatcher).size()==0) {
                                BrowserView.getQueueLock(dispatcher).wait();
                            }
                        }
                        
                        if (!BrowserView.isQueueRunning(dispatcher)) {
							break;
						}
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }

                BbPair task = null;
                synchronized (BrowserView.getQueueLock(dispatcher)) {
                    try {
                        task = (BbPair) BrowserView.getTaskQueue(dispatcher).firstElement();
                        if (task != null) 
                            BrowserView.getTaskQueue(dispatcher).removeElement(task);
                    } catch (Exception ee) {
                        continue;
                    }
                }

                BrowserView.runTask(dispatcher, task);
            }
            catch (Throwable t) {
                // Errors from a task are printed and the loop moves on to the next one.
                t.printStackTrace();
            } 
        }

    }
}
