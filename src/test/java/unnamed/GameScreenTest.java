package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;

public class GameScreenTest {

	/** The canvas singleton on the headless host (the host must be up before the canvas is built). */
	static GameScreen app() {
		javax.microedition.midlet.MIDlet midlet = TestHost.midlet();
		return GameScreen.getInstance().setMidlet(midlet);
	}

	@Test
	public void queuedKeyPressReachesCurrentScreenWithGameAction() throws Exception {
		GameScreen app = app();
		final List<MessageEvent> events = Collections.synchronizedList(new ArrayList<MessageEvent>());
		final CountDownLatch received = new CountDownLatch(1);
		app.setScreen(new Screen(app) {
			public void handleEvent(MessageEvent e) {
				events.add(e);
				received.countDown();
			}

			protected void paint(Graphics g) {
			}
		}, false);

		app.keyPressed(-1); // the default device's UP key
		app.start2();
		assertTrue(received.await(5, TimeUnit.SECONDS));
		app.keyReleased(-1); // ends the auto-repeat

		MessageEvent e = events.get(0);
		assertEquals(257, e.getEType());
		assertEquals(-1, e.wParam);
		assertEquals(Canvas.UP, e.lParam);
	}

	@Test
	public void tapOnLeftThirdOfBottomBarIsLeftSoftKey() {
		GameScreen app = app();
		final List<Integer> keys = new ArrayList<Integer>();
		Screen screen = new Screen(app) {
			public void handleEvent(MessageEvent e) {
				if (!handlePointerEvent(e)) {
					super.handleEvent(e);
				}
			}

			protected void onKeyAction(int keyCode) {
				keys.add(keyCode);
			}

			protected void paint(Graphics g) {
			}
		};
		MessageEvent tap = new MessageEvent(260);
		tap.wParam = 1;
		tap.lParam = app.getHeight() - 1;
		screen.handleEvent(tap);

		assertEquals(Collections.singletonList(-6), keys);
	}

	@Test
	public void hiddenCanvasTellsTheScreenItIsHidden() {
		GameScreen app = app();
		final List<Boolean> shown = new ArrayList<Boolean>();
		app.setScreen(new Screen(app) {
			protected void onVisible(boolean visible) {
				shown.add(visible);
			}

			protected void paint(Graphics g) {
			}
		}, false);
		shown.clear();

		app.hideNotify();

		assertEquals(Collections.singletonList(false), shown);
	}
}
