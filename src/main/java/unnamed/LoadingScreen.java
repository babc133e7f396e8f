/*
 * Splash screen that resets the communicator's check flag and calls start3 on creation, then on
 * each paint reads the static check state and picks one of three texts. While the check runs,
 * paint appends 0 to 3 dots and starts a DelayedTask thread; once the check has succeeded, stopped
 * or run past timeoutMillis, done turns true and is never reset. done decides which soft key
 * leaves the screen for the main screen's tab list.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingScreen extends Screen {

	private String loadingText = "";
	private int loadingTextX = 0;
	private int loadingTextY = 0;
	private int dotPhase = 0;
	private long startTime = 0;
	/**
	 * Two minutes, counted from the first paint that finds the check running, not from
	 * construction.
	 */
	private long timeoutMillis = 120000L;
	private boolean done = false;
	private MainScreen mainScreen = null;

	private Image topImage = ImageCache.getImage((String) SplashConfig.values[8]);
	private Image bottomImage = ImageCache.getImage((String) SplashConfig.values[9]);

	public LoadingScreen(MainScreen main) {
		super(main.host);
		mainScreen = main;
		HttpCommunicator.resetProxyChecked(false);
		mainScreen.communicator.start3(true);
		loadingText = UiStrings.getString(182);
		loadingTextX = Fonts.font.stringWidth(loadingText);
		// Centers the initial loading text horizontally; e.g. x 0, width 240 and text width 100
		// give 70. Every later status text starts at this same x, so texts of other widths are not
		// re-centered.
		loadingTextX = (bounds.x + bounds.width - loadingTextX) / 2;
		loadingTextY = (bounds.y + bounds.height) - 2 * WidgetPainter.barHeight;
	}

	protected final void paint(Graphics g) {
		String leftLabel = "";
		String rightLabel = "";
		String statusText = "";

		g.setColor(11366);
		g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
		if(topImage != null)
		{
			g.drawImage(topImage, bounds.width / 2, bounds.height * 21 / 50, Graphics.HCENTER | Graphics.VCENTER);
		}
		if(bottomImage != null)
		{
			g.drawImage(bottomImage, bounds.width / 2, bounds.height * 7 / 10, Graphics.HCENTER | Graphics.VCENTER);
		}

		// 检测进行中时显示带动画点的提示，检测结束或超时后显示结果
		if(HttpCommunicator.isProxyChecked())
		{
			leftLabel = UiStrings.getString(0);
			statusText = UiStrings.getString(183);
			done = true;
		}
		else if(HttpCommunicator.isRunning())
		{
			boolean timedOut = false;
			long now = System.currentTimeMillis();
			if(startTime < 1L)
			{
				startTime = now;
			}
			else if(startTime + timeoutMillis < now)
			{
				timedOut = true;
			}

			if(!timedOut)
			{
				rightLabel = UiStrings.getString(2);
				statusText = UiStrings.getString(182);
				// Post-increment then modulo 4 cycles the suffix per paint: phase 0 none, 1 one
				// dot, 2 two, 3 three, 4 none again.
				switch((dotPhase++) % 4)
				{
				case 1:
					statusText += ".";
					break;
				case 2:
					statusText += "..";
					break;
				case 3:
					statusText += "...";
					break;
				default:
					break;
				}
				new Thread(new DelayedTask(this)).start();
			}
			else
			{
				leftLabel = UiStrings.getString(0);
				statusText = UiStrings.getString(184);
				done = true;
			}
		}
		else
		{
			leftLabel = UiStrings.getString(0);
			statusText = UiStrings.getString(184);
			done = true;
		}

		g.setFont(Fonts.font);
		g.setColor(16777215);
		// Labels sit vertically centered in the bottom bar of height barHeight; the status line
		// sits one bar height above that bar.
		int barTop = bounds.y + bounds.height - WidgetPainter.barHeight;
		int textTop = (WidgetPainter.barHeight - Fonts.font.getHeight()) / 2;
		if(leftLabel != null && leftLabel.length() > 0)
		{
			Fonts.drawString(leftLabel, 2, barTop + textTop, Graphics.LEFT | Graphics.TOP, g);
		}
		if(rightLabel != null && rightLabel.length() > 0)
		{
			Fonts.drawString(rightLabel, bounds.width - 2, barTop + textTop, Graphics.RIGHT | Graphics.TOP, g);
		}
		if(statusText != null && statusText.length() > 0)
		{
			g.drawString(statusText, loadingTextX, loadingTextY, Graphics.LEFT | Graphics.TOP);
		}
	}

	public final void handleEvent(MessageEvent e) {
		if(handlePointerEvent(e))
		{
			return;
		}
		switch(e.getEType()) {
		case 257:
			onKeyAction(e.wParam);
			break;
		}
		return;
	}

	public final void onKeyAction(int key) {
		// 确认键，或检测结束后的左软键、检测中的右软键，都会离开启动页
		if(8 == app.getGameAction(key) || (app.matchesLeft(key) && done) || (app.matchesRight(key) && !done))
		{
			// Only the top image is removed from the cache; the bottom image entry is left.
			ImageCache.removeImage((String) SplashConfig.values[8]);
			app.setScreen(mainScreen.tabList, true);
		}
	}
}
