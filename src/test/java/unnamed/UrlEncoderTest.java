/*
 * Checks UrlEncoder on concrete URLs: resolving links against a page address, percent-encoding and
 * decoding, normalizing, splitting into cookie parts, and validity checks.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class UrlEncoderTest {

	@Test
	public void linksResolveAgainstThePage() {
		String base = "http://h.example.com/a/b/page.html?x=1";
		// "../" climbs from the page's directory /a/b/ to /a/, and the page's query is dropped.
		assertEquals("http://h.example.com/a/c.html", UrlEncoder.resolveUrl("../c.html", UrlEncoder.urlType("../c.html"), base));
		// A query-only link keeps the base path and replaces x=1.
		assertEquals("http://h.example.com/a/b/page.html?y=2", UrlEncoder.resolveUrl("?y=2", UrlEncoder.urlType("?y=2"), base));
		assertEquals("http://h.example.com/root", UrlEncoder.resolveUrl("/root", UrlEncoder.urlType("/root"), base));
		assertEquals("http://o.example.com/", UrlEncoder.resolveUrl("//o.example.com/", UrlEncoder.urlType("//o.example.com/"), base));
		assertEquals(5, UrlEncoder.urlType("HTTPS://x.example.com/"));
		assertEquals("mailto:a@b.c", UrlEncoder.resolveUrl("mailto:a@b.c", UrlEncoder.urlType("mailto:a@b.c"), base));
	}

	@Test
	public void encodeKeepsTheUrlShapeAndDecodeReversesIt() {
		String url = "http://h.example.com/s?q=\u4e2d a&b=1";
		String encoded = UrlEncoder.encode(url, true);
		// The one CJK character becomes its three UTF-8 bytes and the space becomes %20, while :,
		// /, ?, = and & stay literal.
		assertEquals("http://h.example.com/s?q=%E4%B8%AD%20a&b=1", encoded);
		assertEquals(url, UrlEncoder.decode(encoded, true));
	}

	@Test
	public void urlsAreNormalizedAndSplitForCookies() {
		assertEquals("http://www.example.com:81/P?q", UrlEncoder.normalizeUrl(" WWW.Example.COM:81/P?q#frag", true));
		assertArrayEquals(new String[] { ".example.com", "www.example.com", "/P?q" }, UrlEncoder.splitUrl("WWW.example.com:81/P?q"));
		// For localhost the cookie domain is empty, and a missing path becomes "/".
		assertArrayEquals(new String[] { "", "localhost", "/" }, UrlEncoder.splitUrl("http://localhost:8080"));
		assertNull(UrlEncoder.splitUrl("page://home"));
		assertTrue(UrlEncoder.isValidUrl("localhost:8080/x"));
		assertTrue(UrlEncoder.isValidUrl("wap.example.com"));
		assertFalse(UrlEncoder.isValidUrl("ftp://wap.example.com"));
		assertFalse(UrlEncoder.isValidUrl("no host"));
	}
}
