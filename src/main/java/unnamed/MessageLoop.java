/*
 * A worker loop that runs while the view's request flag is on and handles one pending request at a
 * time. It takes and clears the pending slot under the view's request lock, then runs
 * handleRequest outside the lock; when the slot is empty it waits on that lock.
 */
package unnamed;

final class MessageLoop implements Runnable {
    private BrowserView dispatcher;

    MessageLoop(BrowserView dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void run() {
        while (BrowserView.isRequestRunning(dispatcher)) {
            try {
                if (dispatcher.pendingRequest != null) {
                    HttpRequest request;
                    // Reading and clearing the slot together under the lock means each stored
                    // request is taken only once.
                    synchronized (BrowserView.getRequestLock(dispatcher)) {
                        request = dispatcher.pendingRequest;
                        dispatcher.pendingRequest = null;
                    }
                    
                    BrowserView.setRequestPending(dispatcher, false);
                    dispatcher.handleRequest(request);
                    continue;
                }
                
                synchronized (BrowserView.getRequestLock(dispatcher)) {
					try {
						// The slot is checked again while the lock is held, so a request stored
						// after the earlier check does not leave the thread waiting.
						if (dispatcher.pendingRequest == null) {
							BrowserView.getRequestLock(dispatcher).wait();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
                }
            	if (!BrowserView.isRequestRunning(dispatcher)) {
            		break;
            	}
            }
            catch (Throwable t) {
                // Any error is printed and the loop keeps running.
                t.printStackTrace();
            }
        }
    }
}
