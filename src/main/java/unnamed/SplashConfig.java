/*
 * Keeps the splash screen settings in a ten-element values array picked by canvas size. Exactly
 * 128x160 selects layout 0 with its own values, exactly 240x320 selects layout 1, which reloads
 * the defaults, and any other size changes nothing. The static block loads the defaults, so values
 * is filled before any call.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

public final class SplashConfig {

	/**
	 * Starts at 1 to match the defaults loaded by the static block.
	 */
	private static int layout = 1;

	public static Object[] values = null;

	static {
		SplashConfig.loadDefaultValues();
	}

	public static void selectLayout(Canvas canvas) {
		if (((Displayable) canvas).getWidth() == 128 && ((Displayable) canvas).getHeight() == 160) {
			SplashConfig.applyLayout(0);
		} else if (((Displayable) canvas).getWidth() == 240 && ((Displayable) canvas).getHeight() == 320) {
			SplashConfig.applyLayout(1);
		}
	}

	public static int getLayout() {
		return SplashConfig.layout;
	}

	private static void applyLayout(int layout) {
		SplashConfig.layout = layout;
		if (layout == 0) {
			SplashConfig.values = new Object[] { new Integer(24),
					new Integer(25), "\u7f51\u5740", "\u641c\u7d22",
					new Integer(2), new Integer(6), new Integer(96),
					new Integer(26), new String("/ovisplash.png"), "" };
		} else {
			if (layout == 1) {
				SplashConfig.loadDefaultValues();
			}
		}

	}

	private static void loadDefaultValues() {
		SplashConfig.values = new Object[] { new Integer(24), new Integer(25),
				null, null, new Integer(3), new Integer(10),
				new Integer(180), new Integer(45), new String(
						"/ovisplash.png"), new String("/splash_text.png") };
	}
}
