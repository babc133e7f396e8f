/*
 * Shows how far the two HttpCommunicator byte counters (getPostSize and getTotalBytes) have grown
 * since two baselines: one taken at the last restore or reset, and one persisted through Codec at
 * the last reset. restore reloads the persisted values, or calls reset when the stored flag is
 * off, and reports growth since the sum saved by the previous restore. open formats both totals
 * into static texts before showing the screen, and paint draws them in rows. Until restore or
 * reset runs, both baselines are zero, so open would show the counters' absolute totals.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class StopwatchScreen extends Screen implements Callback {
	private static final int screenId;
	private static final int flagKey;
	private static final int startKey;
	private static final int pausedKey;
	private static final int lapKey;
	private static final int totalKey;
    private static final int lineHeight;
    /**
     * Despite their names these four hold byte counts: startMillis and pausedMillis are the
     * counter values at the last reset, and baseMillis and baseElapsed are the values at the last
     * restore or reset.
     */
    private static long startMillis;
    private static long pausedMillis;
    private static long baseMillis;
    private static long baseElapsed;
    private static String lapText;
    private static String elapsedText;
    private static String pausedText;
    private static String clockText;
    private MainScreen host;
    /**
     * Static, so the value computed by the latest constructor applies to every instance; the
     * initializer's lineHeight + 4 is used only before any screen is built.
     */
    private static int rowHeight;
    
    static {
		screenId = ListPanel2.nextId();
		lineHeight = Fonts.font.getHeight();
		rowHeight = lineHeight + 4;
	    flagKey = ResourceIds.trafficFlag;
		startKey = ResourceIds.trafficPostBase;
		pausedKey = ResourceIds.trafficTotalBase;
		lapKey = ResourceIds.trafficResetTime;
		totalKey = ResourceIds.trafficLastSum;
		startMillis = 0L;
		pausedMillis = 0L;
		baseMillis = 0L;
		baseElapsed = 0L;
		lapText = "";
		elapsedText = "";
		pausedText = "";
		clockText = "";
    }
    
	private StopwatchScreen(MainScreen screen) {
		super(screen.host);
		this.host = screen;
		finish(true);
		// Nine rows fit between the header and the soft-key bar; e.g. height 320, bar 40 and
		// header 30 give 250 / 9 = 27.
		rowHeight = (bounds.height - WidgetPainter.barHeight - WidgetPainter.rowHeight) / 9;
	}

	public static void restore() {
		boolean activated = Codec.readBoolean(flagKey);
		long xferA = Codec.readLong(totalKey);
		startMillis = Codec.readLong(startKey);
		pausedMillis = Codec.readLong(pausedKey);
		clockText = CommonUtil.formatDateTime(Codec.readLong(lapKey));
		// With no stored flag there are no baselines yet, so reset creates and saves them instead
		// of reporting growth.
		if(!activated) {
			StopwatchScreen.reset();
			return;
		}
		baseMillis = HttpCommunicator.getPostSize();
		baseElapsed = HttpCommunicator.getTotalBytes();
		long xferB = baseMillis + baseElapsed;
		// Growth since the sum saved last time; e.g. a stored 1000 and a current 1500 show 500.
		// Saving the new sum makes the next restore count from here.
		lapText = CommonUtil.formatSize(xferB - xferA);
		Codec.writeLong(totalKey, xferB);
	}
	
	private static void reset() {
		startMillis = HttpCommunicator.getPostSize();
		pausedMillis = HttpCommunicator.getTotalBytes();
		baseMillis = HttpCommunicator.getPostSize();
		baseElapsed = HttpCommunicator.getTotalBytes();
		elapsedText = CommonUtil.formatSize(0L);
		pausedText = CommonUtil.formatSize(0L);
		lapText = CommonUtil.formatSize(0L);
		long now = System.currentTimeMillis();
		clockText = CommonUtil.formatDateTime(now);
		// Persisted so that the next restore keeps measuring from this reset rather than starting
		// over.
		Codec.writeBoolean(flagKey, true);
		Codec.writeLong(startKey, baseMillis);
		Codec.writeLong(pausedKey, baseElapsed);
		Codec.writeLong(lapKey, now);
		Codec.writeLong(totalKey, startMillis + pausedMillis);
	}

	public static void open(MainScreen screen) {
		StopwatchScreen watch = new StopwatchScreen(screen);
		// Session total: growth of both counters since the last restore or reset.
		long deltaA = HttpCommunicator.getPostSize() - baseMillis;
		long deltaB = HttpCommunicator.getTotalBytes() - baseElapsed;
		long totalA = deltaB + deltaA;
		elapsedText = CommonUtil.formatSize(totalA);
		// Total since the last reset, measured from the persisted baselines.
		long deltaC = HttpCommunicator.getPostSize() - startMillis;
		long deltaD = HttpCommunicator.getTotalBytes() - pausedMillis;
		long totalB = deltaD + deltaC;
		pausedText = CommonUtil.formatSize(totalB);
		screen.host.setScreen(watch, true);
	}

	protected final void paint(Graphics g) {
		// While the confirmation panel is visible it owns the screen, both for drawing here and
		// for keys in handleEvent.
		if (ListPanel2.isVisible()) {
			host.listPanel.paint(bounds.y + bounds.height - WidgetPainter.barHeight, g);
			WidgetPainter.drawHeader(bounds, host.listPanel.getTitle(), host.listPanel.getSubtitle(), g);
   		return;
    	}
		g.setColor(ThemePalette.palette[0]);
		g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
		WidgetPainter.drawLabel(UiStrings.getString(104), bounds.x, bounds.y, bounds.width,
				WidgetPainter.alignCenter, g);
		g.setFont(Fonts.font);
		int y1 = bounds.y + WidgetPainter.rowHeight;
		g.setColor(ThemePalette.palette[1]);
		// Each text is centred vertically in its row; e.g. a row of 27 and a font height of 15
		// place it 6 pixels below the row top.
		Fonts.drawString(UiStrings.getString(105) + elapsedText, bounds.x + 5,
				y1 + (rowHeight - lineHeight) / 2, 20, g);
		int y2 = y1 + rowHeight;
		g.setColor(ThemePalette.palette[1]);
		Fonts.drawString(UiStrings.getString(112) + lapText, bounds.x + 5, y2
				+ (rowHeight - lineHeight) / 2, 20, g);
		int y3 = y2 + rowHeight;
		g.setColor(ThemePalette.palette[1]);
		Fonts.drawString(UiStrings.getString(111) + pausedText, bounds.x + 5, y3
				+ (rowHeight - lineHeight) / 2, 20, g);
		int y4 = y3 + rowHeight;
		g.setColor(ThemePalette.palette[1]);
		Fonts.drawString(UiStrings.getString(113) + clockText, bounds.x + 5, y4
				+ (rowHeight - lineHeight) / 2, 20, g);
		int y5 = bounds.y + bounds.height - WidgetPainter.barHeight - rowHeight;
		Fonts.drawString(UiStrings.getString(109), bounds.x + 4, y5
				+ (rowHeight - lineHeight) / 2, 20, g);
		WidgetPainter.drawHeader(bounds, UiStrings.getString(110), UiStrings.getString(1), g);
	}

	public final void handleEvent(MessageEvent event) {
		if(ListPanel2.isVisible()) {
   		host.listPanel.handleKey(event);
   		return;
   	}
   	// Events that handlePointerEvent consumes stop here; of the rest, only type 257 reaches
   	// onKeyAction, with wParam as the key.
   	if (handlePointerEvent(event))
   		return;
   	
    	switch (event.getEType()) {
    	case 257:
    		onKeyAction(event.wParam);
			break;
		}
	}

	public final void onKeyAction(int key) {
    	// The right soft key and back close the screen; the left soft key (Clear) asks for
    	// confirmation whose answer is handled in onStart.
    	if (app.matchesRight(key) || app.matchesBack(key)) {
    		app.restorePrevious();
    	} else if (app.matchesLeft(key)) {
    		// The panel is tagged with screenId; onStart and onUpdate act only when the panel
    		// reports that id as selected.
    		host.listPanel.show(UiStrings.getString(108), UiStrings.getString(0),
    				UiStrings.getString(2),
    						2, screenId, this, true);
    	}
	}

	/**
	 * Behaves like onStart, so finishing the panel also resets the counters.
	 */
	public final void onFinish(Object sender) {
		onStart(sender);
	}

	public final void onStart(Object sender) {
		if (host.listPanel.getSelectedIndex() == screenId) {
			reset();
			host.listPanel.reset();
		}
	}

	/**
	 * Dismisses the panel without touching the baselines.
	 */
	public final void onUpdate(Object sender) {
		if (host.listPanel.getSelectedIndex() == screenId) {
			host.listPanel.reset();
		}
	}

}
