package unnamed;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The page timers of one engine: a meta refresh or a WML card timer queues its task on the engine
 * when it is due. The task carries the page it was set for, so a page that is gone by then is left
 * alone.
 */
final class Scheduler {
	private Timer timer = new Timer();

	/**
	 * After ms milliseconds queues task what (1 meta refresh, 2 WML card timer) on view for the page
	 * view has now; id names the element that set the timer.
	 */
	final void schedule(int ms, int id, final char what, final BrowserView view) {
		final XHTMLDocument page = view.page;
		timer.schedule(new TimerTask() {
			public void run() {
				view.addTask(new BbPair(what, page, null));
			}
		}, ms);
	}

	final void cancel() {
		timer.cancel();
	}
}
