package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Display;

/**
 * Hands a page engine's reports to its ProtocolHandler on the UI thread (Display.callSerially), in
 * the order they were posted.
 */
final class Dispatcher implements Runnable {
	private ProtocolHandler handler;
	private Vector queue = new Vector();

	Dispatcher(ProtocolHandler handler) {
		this.handler = handler;
	}

	/**
	 * Load progress msg of the window: 51 connecting, 54 receiving, 57 image, 58 page shown.
	 */
	final void post(int windowId, int msg) {
		add(0, windowId, msg, null);
	}

	/**
	 * The page failed to load with the given status (an HTTP code or HttpCommunicator's code).
	 */
	final void postError(int windowId, int status) {
		add(1, windowId, status, null);
	}

	/**
	 * The URL is not a page but a file to download.
	 */
	final void postDownload(int windowId, String url) {
		add(2, windowId, 0, url);
	}

	private void add(int what, int windowId, int arg, String text) {
		synchronized (queue) {
			// what is 0 for progress, 1 for error and 2 for download; arg holds msg or status, and
			// text is set only for downloads.
			queue.addElement(new Object[] { new int[] { what, windowId, arg }, text });
		}
		// One callSerially per post; a run may drain several items, so later runs can find the
		// queue empty and return at once.
		Display.getDisplay(GameScreen.getInstance().getMidlet()).callSerially(this);
	}

	public void run() {
		while (true) {
			Object[] item;
			synchronized (queue) {
				if (queue.size() == 0) {
					return;
				}
				// The item is taken under the lock and handled outside it, so posting threads are
				// not held up while a handler runs.
				item = (Object[]) queue.elementAt(0);
				queue.removeElementAt(0);
			}
			int[] ids = (int[]) item[0];
			if (ids[0] == 0) {
				handler.onProgress(ids[1], ids[2]);
			} else if (ids[0] == 1) {
				handler.onSize(ids[1], ids[2]);
			} else {
				handler.onText(ids[1], (String) item[1]);
			}
		}
	}
}
