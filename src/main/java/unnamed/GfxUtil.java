/*
 * Static MIDP drawing helpers: bordered and framed rectangles, a translucent dimming overlay drawn
 * from one cached pixel buffer, and a row-by-row vertical gradient. The gradient saves the clip in
 * its own static Rect and restores it through CommonUtil.restoreClip.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GfxUtil {
    private static final Rect savedClip = new Rect();
    private static int[] shadeRow = null;

    // Filled rectangle whose border leaves the four corner pixels open.
    public static void drawBorderedRect(int x, int y, int width, int height, int borderColor, int fillColor, Graphics g) {
        g.setColor(fillColor);
        // The fill is inset one pixel on every side, and each border line stops one pixel short of
        // the corners.
        g.fillRect(x + 1, y + 1, width - 2, height - 2);
        g.setColor(borderColor);
        g.drawLine(x + 1, y, x + width - 2, y);
        g.drawLine(x + 1, y + height - 1, x + width - 2, y + height - 1);
        g.drawLine(x, y + 1, x, y + height - 2);
        g.drawLine(x + width - 1, y + 1, x + width - 1, y + height - 2);
    }
    
    public static void drawDimOverlay(Graphics g, int x, int y, int width, int height) {
        if (shadeRow == null) {
            // 6400 pixels, allocated on first use, all set to one ARGB value and drawn with alpha
            // processing so the area underneath shows through.
            shadeRow = new int[6400];
            
            for (int i = 0; i < shadeRow.length; ++i) {
                shadeRow[i] = -1358954496;
            }
        }
        
        if (width > 0 && height > 0) {
            // drawRGB uses width as the scan length, so the buffer is read as rows of width pixels
            // and must hold width*height entries.
            if (width * height < shadeRow.length) {
                g.drawRGB(shadeRow, 0, width, x, y, width, height, true);
            } else {
                // the area is larger than the buffer, so draw it in bands
                int rowsPerBand = shadeRow.length / width;
                // Example: a 240x320 area gives 6400 / 240 = 26 rows per band, 12 full bands
                // covering 312 rows and a final band of 8 rows.
                int bands = height / rowsPerBand;
                int restRows = height - bands * rowsPerBand;
                
                int band;
                for (band = 0; band < bands; ++band) {
                    g.drawRGB(shadeRow, 0, width, x, y + band * rowsPerBand, width, rowsPerBand, true);
                }
                
                if (restRows > 0) {
                    g.drawRGB(shadeRow, 0, width, x, y + band * rowsPerBand, width, restRows, true);
                }
            }
        }
    }
    
    public static void drawGradientRect(int x, int y, int width, int height, int startColor, int endColor, int style, boolean option, Graphics g) {
        savedClip.set(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
        g.clipRect(x, y, width, height);
        
        // Each channel is start*(height-row) + end*row over height, so row 0 is exactly startColor
        // and the last row stops one step short of endColor; e.g. height 4 with a channel going
        // from 0 to 200 gives 0, 50, 100, 150.
        for (int row = 0; row < height; ++row) {
            // each channel is blended linearly from startColor to endColor
            g.setColor(((endColor >>> 24) * row + (startColor >>> 24) * (height - row)) / height << 24 & -16777216
                    | ((endColor >> 16 & 255) * row + (startColor >>> 16 & 255) * (height - row)) / height << 16 & 16711680
                    | ((endColor >> 8 & 255) * row + (startColor >>> 8 & 255) * (height - row)) / height << 8 & '\uff00'
                    | ((endColor & 255) * row + (startColor & 255) * (height - row)) / height & 255);
            g.fillRect(x, y + row, width, 1);
        }
        
        CommonUtil.restoreClip(savedClip, g);
    }
    
    /**
     * Draws a one-pixel outline just outside the rectangle whose four sides do not meet at the
     * corners, plus single dots on the rectangle's own four corners.
     */
    public static void drawFrame(int x, int y, int width, int height, int color, Graphics g) {
        g.setColor(color);
        g.drawLine(x, y - 1, x + width, y - 1);
        g.drawLine(x, y + height + 1, x + width, y + height + 1);
        g.drawLine(x - 1, y, x - 1, y + height);
        g.drawLine(x + width + 1, y, x + width + 1, y + height);
        g.drawLine(x, y, x, y);
        g.drawLine(x + width, y, x + width, y);
        g.drawLine(x, y + height, x, y + height);
        g.drawLine(x + width, y + height, x + width, y + height);
    }
}
