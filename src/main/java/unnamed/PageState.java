package unnamed;

/**
 * The focused element of a page, for the popup and copy menus: kind 1 link, 2 image, 4 text input
 * (0 anything else); link is its resolved URL, text its text or value, altText the image URL; x
 * and y are the screen point below it.
 */
public final class PageState {
	/**
	 * Only 1, 2 and 4 name a kind; every other element is 0.
	 */
	public int kind;
	public String link;
	public String text;
	public String altText;
	public int x;
	public int y;
}
