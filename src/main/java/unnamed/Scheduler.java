package unnamed;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The page timers of one engine: a meta refresh or a WML card timer queues its task on the engine
 * when it is due. The task carries the page and the card it was set for, so a page or card that is
 * gone by then is left alone. The timer thread starts with the first timer.
 */
final class Scheduler {
	private Timer timer;

	/**
	 * After ms milliseconds queues task what (1 meta refresh, 2 WML card timer) on view for the page
	 * view has now; id names the element that set the timer.
	 */
	final void schedule(int ms, int id, final char what, final BrowserView view) {
		// Taken now, not when the timer fires, so the task names the page and card current when it
		// was scheduled.
		final XHTMLDocument page = view.page;
		final Element card = page.getRootNode();
		if (timer == null) {
			timer = new Timer();
		}
		timer.schedule(new TimerTask() {
			public void run() {
				view.addTask(new BbPair(what, page, card));
			}
		}, ms);
	}

	/**
	 * Drops every pending timer of this engine; does nothing when no timer was ever set.
	 */
	final void cancel() {
		if (timer != null) {
			timer.cancel();
		}
	}
}
