package unnamed;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.junit.Assert;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

import portal.PortalStandIn;

/** Brings up MicroEmulator headless, as its org.microemu.app.Headless does, with its memory record stores. */
public class TestHost {

	/**
	 * Non-null once start has run; every later start returns at once, so all tests in the JVM
	 * share one emulator.
	 */
	private static Common emulator;

	/** The phone's screen: as in the emulator's window, a repaint redraws only the region it asks for. */
	private static BufferedImage screen;

	public static synchronized void start() {
		if (emulator != null) {
			return;
		}
		EmulatorContext context = new EmulatorContext() {
			private final DisplayComponent displayComponent = new NoUiDisplayComponent() {
				// Copies just the requested rectangle from the display image into screen, so
				// screen differs from the canvas wherever no repaint was asked for.
				public void repaintRequest(int x, int y, int width, int height) {
					super.repaintRequest(x, y, width, height);
					if (getDisplayImage() != null) {
						java.awt.Image painted = ((J2SEMutableImage) getDisplayImage()).getImage();
						if (screen == null) {
							// Sized on the first repaint from the display image; RGB, with no
							// alpha.
							screen = new BufferedImage(painted.getWidth(null), painted.getHeight(null), BufferedImage.TYPE_INT_RGB);
						}
						Graphics g = screen.getGraphics();
						// Source and destination rectangles match, so this is an unscaled copy;
						// the arguments are corners, not sizes.
						g.drawImage(painted, x, y, x + width, y + height, x, y, x + width, y + height, null);
						g.dispose();
					}
				}
			};
			private final InputMethod inputMethod = new J2SEInputMethod();
			private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			private final FontManager fontManager = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() { return displayComponent; }
			public InputMethod getDeviceInputMethod() { return inputMethod; }
			public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
			public FontManager getDeviceFontManager() { return fontManager; }
			public InputStream getResourceAsStream(String name) { return TestHost.class.getResourceAsStream(name); }
			// Requests to open a URL outside the MIDlet are refused.
			public boolean platformRequest(String url) { return false; }
		};
		emulator = new Common(context);
		List params = new ArrayList();
		params.add("--rms");
		params.add("memory");
		emulator.initParams(params, new DeviceEntry("Default device", null,
				"org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
	}

	private static javax.microedition.midlet.MIDlet midlet;

	/** Starts the host and returns one MIDlet that Display.getDisplay accepts (for GameScreen.setMidlet). */
	public static synchronized javax.microedition.midlet.MIDlet midlet() {
		start();
		// One MIDlet per JVM, so every caller gets the same Display.
		if (midlet == null) {
			midlet = new javax.microedition.midlet.MIDlet() {
				protected void startApp() {}
				protected void pauseApp() {}
				protected void destroyApp(boolean unconditional) {}
			};
		}
		return midlet;
	}

	/** Starts the browser as MainScreen.start4 and its start-up thread do: splash, loop, Runner. */
	public static MainScreen startBrowser(javax.microedition.midlet.MIDlet midlet) {
		MIDletBridge.setCurrentMIDlet(midlet); // the display's repaints reach its canvas
		MainScreen main = new MainScreen(midlet);
		SplashConfig.selectLayout(main.host);
		main.host.setScreen(new LoadingScreen2(main), false);
		main.host.start2();
		// run() is called directly: Runner runs on this thread, and startBrowser returns only
		// after it ends.
		new Runner(main).run();
		return main;
	}

	/** Whether the phone's screen shows what the browser's canvas paints now (painted on the display's event thread, as its own paints are). */
	public static boolean screenShows(MainScreen main) throws InterruptedException {
		int w = main.host.getWidth();
		int h = main.host.getHeight();
		Image painted = Image.createImage(w, h);
		CountDownLatch done = new CountDownLatch(1);
		// Paints on the display's event thread; the wait below is capped at 10 s.
		Display.getDisplay(main.host.getMidlet()).callSerially(() -> {
			main.host.paint(painted.getGraphics());
			done.countDown();
		});
		done.await(10, TimeUnit.SECONDS);
		int[] expected = new int[w * h];
		painted.getRGB(expected, 0, w, 0, 0, w, h);
		// Before any repaint screen is null and the answer is false.
		return screen != null && Arrays.equals(expected, screen.getRGB(0, 0, w, h, null, 0, w));
	}

	/** Waits up to 10 s for the condition, polling. */
	public static void await(Callable<Boolean> condition) throws Exception {
		// The condition is checked at least once; an exception from it ends the wait and
		// propagates.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			Assert.assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Chooses the command with this label on the displayable, as its soft key does. */
	public static void press(Displayable d, String label) throws Exception {
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
		commands.setAccessible(true);
		listener.setAccessible(true);
		// The first command with an equal label is chosen; its listener gets the same call a soft
		// key would make.
		for (Object c : (Vector) commands.invoke(d)) {
			if (((Command) c).getLabel().equals(label)) {
				((CommandListener) listener.invoke(d)).commandAction((Command) c, d);
				return;
			}
		}
		Assert.fail("no command " + label);
	}

	/** Starts the stand-in portal on a free loopback port with this data file text; slot 9 and the relay point at it. */
	public static PortalStandIn startPortal(String data) throws Exception {
		File file = File.createTempFile("portal", ".txt");
		// Removed when the JVM exits.
		file.deleteOnExit();
		Files.write(file.toPath(), data.getBytes("UTF-8"));
		// Port 0 lets the system pick a free port; the real one is read back from standIn.port.
		PortalStandIn standIn = PortalStandIn.start(0, file);
		String url = "http://127.0.0.1:" + standIn.port;
		// System properties are process-wide and stay set for later tests in this JVM.
		System.setProperty("rpc.url1", url);
		System.setProperty("rpc.url2", url);
		System.setProperty("relay.url", url);
		return standIn;
	}
}
