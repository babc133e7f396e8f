package unnamed;

import java.util.Vector;

/**
 * One of the two queue workers of HttpCommunicator. It waits while proxy detection runs, takes
 * the head of the queue and sends it, until the communicator stops.
 */
final class WorkerThread extends Thread {
	private final HttpCommunicator communicator;
	volatile boolean canceled;
	volatile int currentSerial = -1;
	volatile HttpRequest2 currentRequest;

	WorkerThread(HttpCommunicator communicator) {
		this.communicator = communicator;
	}

	public final void run() {
		while (HttpCommunicator.isStarted(communicator)) {
			Object waitLock = HttpCommunicator.getWaitLock(communicator);
			synchronized (waitLock) {
				// Detection is checked again after every wakeup, so a spurious or interrupted wait
				// does not start sending early.
				while (HttpCommunicator.isDetecting()) {
					try {
						waitLock.wait();
					} catch (InterruptedException e) {
					}
				}
			}
			HttpRequest2 request;
			Object queueLock = HttpCommunicator.getQueueLock(communicator);
			synchronized (queueLock) {
				Vector queue = HttpCommunicator.getQueue(communicator);
				if (queue.size() == 0) {
					try {
						queueLock.wait();
					} catch (InterruptedException e) {
					}
					// Back to the top, so a stopped communicator or a new detection is seen before
					// the queue is read again.
					continue;
				}
				request = (HttpRequest2) queue.elementAt(0);
				queue.removeElementAt(0);
				// The head belongs to the urgent block while that block is not empty.
				int urgent = HttpCommunicator.getUrgentCount(communicator);
				if (urgent > 0) {
					HttpCommunicator.setUrgentCount(communicator, urgent - 1);
				}
				currentRequest = request;
				currentSerial = request.getSerial();
				// Set under the queue lock with the serial, so a cancel meant for the previous
				// request does not carry over.
				canceled = false;
			}
			HttpCommunicator.runRequest(communicator, request, this, true);
			// -1 marks the worker as idle.
			currentSerial = -1;
		}
	}
}
