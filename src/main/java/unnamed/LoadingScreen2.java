/*
 * Paints a start-up splash: fills the screen with one color, centers two optional images at fixed
 * fractions of its height, and draws a UiStrings text above the soft-key bar.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Start-up splash shown until Runner has built the browser: the splash images of SplashConfig and
 * the text "loading" above the soft-key bar.
 */
final class LoadingScreen2 extends Screen {
    /**
     * Both images are fetched once, when the screen is built; paint skips either one that is null.
     */
    private Image topImage = ImageCache.getImage((String) SplashConfig.values[8]);
    private Image bottomImage = ImageCache.getImage((String) SplashConfig.values[9]);

    public LoadingScreen2(MainScreen main) {
        super(main.host);
    }

    protected final void paint(Graphics g) {
        g.setColor(11366);
        g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
        if (topImage != null) {
            // On a 320-pixel-high screen the two images are centered at y 134 (320*21/50) and 224
            // (320*7/10).
            g.drawImage(topImage, bounds.width / 2, bounds.height * 21 / 50, Graphics.HCENTER | Graphics.VCENTER);
        }
        if (bottomImage != null) {
            g.drawImage(bottomImage, bounds.width / 2, bounds.height * 7 / 10, Graphics.HCENTER | Graphics.VCENTER);
        }
        g.setFont(Fonts.font);
        g.setColor(16777215);
        // The text's top edge sits two bar heights above the bottom of bounds.
        g.drawString(UiStrings.getString(188), bounds.width / 2, bounds.y + bounds.height - 2 * WidgetPainter.barHeight, Graphics.HCENTER | Graphics.TOP);
    }
}
