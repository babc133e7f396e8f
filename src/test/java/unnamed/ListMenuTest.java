package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

public class ListMenuTest {

	/** Opens its menu on the left soft key and hands it the keys while it is open, as the app's screens do. */
	static class MenuScreen extends Screen {
		final ListMenu menu;

		MenuScreen(GameScreen app) {
			super(app);
			menu = new ListMenu(app);
		}

		public void handleEvent(MessageEvent e) {
			if (menu.isOpen()) {
				menu.handleEvent(e);
			} else {
				super.handleEvent(e);
			}
		}

		protected void onKeyAction(int keyCode) {
			if (app.matchesLeft(keyCode)) {
				menu.setOpen(true);
			}
		}

		protected void paint(Graphics g) {
		}
	}

	private static final List<Integer> chosen = new ArrayList<Integer>();
	private static final IntCallback owner = new IntCallback() {
		public void onChanged(int id) {
			chosen.add(id);
		}
	};

	private static MessageEvent key(GameScreen app, int code) {
		MessageEvent e = new MessageEvent(257);
		e.wParam = code;
		e.lParam = app.getGameAction(code);
		return e;
	}

	@Test
	public void leftSoftKeyOpensMenuAndFireCallsItemId() {
		chosen.clear();
		GameScreen app = GameScreenTest.app();
		MenuScreen screen = new MenuScreen(app);
		screen.menu.addItem(new MenuItem2("Open", 70, owner, 0));
		screen.menu.addItem(new MenuItem2("Delete", 71, owner, 0));

		screen.handleEvent(key(app, -6));
		assertTrue(screen.menu.isOpen());
		screen.handleEvent(key(app, -2)); // DOWN
		screen.handleEvent(key(app, -5)); // FIRE

		assertEquals(1, chosen.size());
		assertEquals(71, chosen.get(0).intValue());
		assertFalse(screen.menu.isOpen());
	}

	@Test
	public void emptyMenuDoesNotOpen() {
		GameScreen app = GameScreenTest.app();
		MenuScreen screen = new MenuScreen(app);

		screen.handleEvent(key(app, -6));

		assertFalse(screen.menu.isOpen());
	}

	@Test
	public void greyedItemDoesNotActivate() {
		chosen.clear();
		GameScreen app = GameScreenTest.app();
		MenuScreen screen = new MenuScreen(app);
		screen.menu.addItem(new MenuItem2("Save", 25, owner, 2));
		screen.handleEvent(key(app, -6));

		screen.handleEvent(key(app, -5));

		assertTrue(chosen.isEmpty());
		assertTrue(screen.menu.isOpen());
	}

	@Test
	public void tapInTheBottomPaddingChoosesTheLastItem() {
		chosen.clear();
		GameScreen app = GameScreenTest.app();
		ListMenu menu = new ListMenu(app);
		for (int id = 1; id <= 4; id++) {
			menu.addItem(new MenuItem2("Item " + id, id, owner, 0));
		}
		menu.setPosition(0, 0);
		menu.setOpen(true);

		for (int type = 260; type <= 262; type += 2) { // press, then release
			MessageEvent tap = new MessageEvent(type);
			tap.wParam = 5;
			tap.lParam = menu.getHeight() - 1;
			menu.handleEvent(tap);
		}

		assertEquals(1, chosen.size());
		assertEquals(4, chosen.get(0).intValue());
	}
}
