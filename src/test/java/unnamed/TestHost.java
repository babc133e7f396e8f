package unnamed;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import org.junit.Assert;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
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

import portal.PortalStandIn;

/** Brings up MicroEmulator headless, as its org.microemu.app.Headless does, with its memory record stores. */
public class TestHost {

	private static Common emulator;

	public static synchronized void start() {
		if (emulator != null) {
			return;
		}
		EmulatorContext context = new EmulatorContext() {
			private final DisplayComponent displayComponent = new NoUiDisplayComponent();
			private final InputMethod inputMethod = new J2SEInputMethod();
			private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			private final FontManager fontManager = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() { return displayComponent; }
			public InputMethod getDeviceInputMethod() { return inputMethod; }
			public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
			public FontManager getDeviceFontManager() { return fontManager; }
			public InputStream getResourceAsStream(String name) { return TestHost.class.getResourceAsStream(name); }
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
		MainScreen main = new MainScreen(midlet);
		SplashConfig.selectLayout(main.host);
		main.host.setScreen(new LoadingScreen2(main), false);
		main.host.start2();
		new Runner(main).run();
		return main;
	}

	/** Waits up to 10 s for the condition, polling. */
	public static void await(Callable<Boolean> condition) throws Exception {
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
		file.deleteOnExit();
		Files.write(file.toPath(), data.getBytes("UTF-8"));
		PortalStandIn standIn = PortalStandIn.start(0, file);
		String url = "http://127.0.0.1:" + standIn.port;
		System.setProperty("rpc.url1", url);
		System.setProperty("rpc.url2", url);
		System.setProperty("relay.url", url);
		return standIn;
	}
}
