/*
 * Tests a scroll buffer that, after a scroll, repaints only the rows that came into view,
 * including rows that wrap past the end of its image. frame paints one frame region by region,
 * with red for the content rows. colorAt copies the buffer onto a fresh 100 by 100 image and
 * samples one pixel at x 50.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ScrollBufferTest {

	private static final int WHITE = 0xFFFFFF, RED = 0xFF0000;

	/** One frame as BrowserGraphics paints it: content rows [top, bottom) are red, the rest background. */
	private static void frame(ScrollBuffer buffer, int top, int bottom) {
		buffer.beginPaint(WHITE);
		while (buffer.hasNextRegion()) {
			Graphics g = buffer.getRegionGraphics();
			g.setColor(RED);
			g.fillRect(0, buffer.toBufferY(top), 100, bottom - top);
			buffer.nextRegion();
		}
	}

	private static int colorAt(ScrollBuffer buffer, int y) {
		Image screen = Image.createImage(100, 100);
		buffer.endPaint(screen.getGraphics());
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, 50, y, 1, 1);
		// Masking drops the alpha byte, so the value compares with the plain RGB constants.
		return rgb[0] & 0xFFFFFF;
	}

	private static ScrollBuffer newBuffer() {
		TestHost.start();
		ScrollBuffer buffer = new ScrollBuffer();
		buffer.setBounds(0, 0, 100, 100);
		// An empty first frame, where top equals bottom, fills the whole 100-row view with white
		// only.
		frame(buffer, 0, 0);
		return buffer;
	}

	@Test
	public void scrollDownPaintsOnlyTheNewBottomRows() {
		ScrollBuffer buffer = newBuffer();

		buffer.scroll(30);
		frame(buffer, 70, 100);

		// Row 69 was kept from the first, all-white frame and must not have been repainted red.
		assertEquals(WHITE, colorAt(buffer, 69));
		assertEquals(RED, colorAt(buffer, 70));
		assertEquals(RED, colorAt(buffer, 99));
	}

	@Test
	public void scrollPastTheBufferEndIsSplitIntoTwoRegions() {
		ScrollBuffer buffer = newBuffer();
		// After a 90-row scroll the next new rows start 10 rows before the image end.
		buffer.scroll(90);
		frame(buffer, 0, 0);

		buffer.scroll(25); // 10 rows up to the image end, 15 wrapped to its top
		frame(buffer, 75, 100);

		assertEquals(WHITE, colorAt(buffer, 74));
		assertEquals(RED, colorAt(buffer, 75));
		// Rows 84 and 85 sit on either side of the split between the two regions.
		assertEquals(RED, colorAt(buffer, 84));
		assertEquals(RED, colorAt(buffer, 85));
		assertEquals(RED, colorAt(buffer, 99));
	}
}
