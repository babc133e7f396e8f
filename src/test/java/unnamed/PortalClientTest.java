package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import portal.PortalStandIn;

/** The portal client (MainController → StatSyncClient) against the stand-in portal server on loopback. */
public class PortalClientTest {

	private static PortalStandIn standIn;
	private static File data;
	private static String server;

	@BeforeClass
	public static void startHostAndStandIn() throws Exception {
		// A temporary file, deleted when the JVM exits.
		data = File.createTempFile("portal-data", ".txt");
		data.deleteOnExit();
		writeData(StatSyncClient.VERSION);
		standIn = PortalStandIn.start(0, data);
		server = "http://127.0.0.1:" + standIn.port;
		// PortalConfig slot 9 (the portal server) comes from these.
		System.setProperty("rpc.url1", server);
		System.setProperty("rpc.url2", server);
		TestHost.start();
		Codec.init("MTT", 200); // as MainMidlet.initialize
		RecordStoreManager.getInstance().load();
	}

	@AfterClass
	public static void stopStandIn() {
		standIn.stop();
	}

	private static void writeData(String newestVersion) throws Exception {
		writeData(newestVersion, 0);
	}

	/**
	 * The version equal to StatSyncClient.VERSION produces the no-update answer, while 9.9.9999 is
	 * newer and produces an offer. forced is 0 unless a test asks for 1.
	 */
	private static void writeData(String newestVersion, int forced) throws Exception {
		Files.write(data.toPath(), ("engine=Alpha|http://alpha.test/?q=\nengine=Beta|http://beta.test/?q=\n"
				+ "nextpage=more\ndomain=portal.test\nversion=" + newestVersion + "\nurl=http://127.0.0.1/new.jad\n"
				+ "forced=" + forced + "\n").getBytes("UTF-8"));
	}

	/** Starts the browser as the start-up thread does (MainScreen.initGame, then the first tab shown). */
	private static MainScreen startBrowser() {
		// Each call starts a fresh MainScreen, so one test can start several browsers in a row to
		// act as restarts.
		MainScreen main = TestHost.startBrowser(TestHost.midlet());
		assertTrue(main.initialized);
		return main;
	}

	private static int calls(String function) {
		return callsWithGuid(function).size();
	}

	/** The Q-GUID headers the stand-in got with the function, in order. */
	private static List<String> callsWithGuid(String function) {
		List<String> guids = new ArrayList<String>();
		synchronized (standIn.calls) {
			for (String[] call : standIn.calls) {
				if (call[0].equals(function)) {
					guids.add(call[1]);
				}
			}
		}
		return guids;
	}

	@Test
	public void startUpVerifiesThenLogsInWithTheStoredConfigAndSendsTheGuid() throws Exception {
		final MainScreen first = startBrowser();
		TestHost.await(() -> first.browser.pageView.getStatus() != 0); // the verify answer is the stored config
		byte[] config = first.browser.pageView.getData();
		// The login count is taken before the restart, so the wait below ends only on a login made
		// by the second browser.
		final int logins = calls("login");

		final MainScreen second = startBrowser(); // a restart logs in with the stored config
		assertArrayEquals(config, second.browser.pageView.getData());
		TestHost.await(() -> calls("login") > logins && second.communicator.getGuid().length() > 0);
		// The expected header is the hex text of GuidStore.guid.
		String guid = TextUtil.toHex(GuidStore.guid);
		assertEquals(guid, second.communicator.getGuid());

		// Entry number checks in the GUID list is the first checkUpdate after this count, which is
		// the one the onChanged(57) below triggers.
		final int checks = calls("checkUpdate");
		second.browser.onChanged(57); // any later request carries the GUID header
		TestHost.await(() -> calls("checkUpdate") > checks);
		assertEquals(guid, callsWithGuid("checkUpdate").get(checks));
	}

	@Test
	public void checkForUpdateOffersTheNewerVersion() throws Exception {
		writeData("9.9.9999");
		final MainScreen main = startBrowser();
		main.browser.onChanged(57); // Help > Check for update
		TestHost.await(() -> main.browser.dialogs.getSelectedIndex() == BrowserController.msgAlpha);
	}

	@Test
	public void aForcedUpdateIsOfferedWithExitAsItsCancel() throws Exception {
		writeData("9.9.9999", 1);
		final MainScreen main = startBrowser();
		main.browser.onChanged(57);
		// With forced=1 the offer arrives in the msgError dialog, and its subtitle must be
		// UiStrings entry 3.
		TestHost.await(() -> main.browser.dialogs.getSelectedIndex() == BrowserController.msgError);
		assertEquals(UiStrings.getString(3), main.browser.dialogs.getSubtitle());
	}

	@Test
	public void checkForUpdateWithTheSameVersionReportsNone() throws Exception {
		writeData(StatSyncClient.VERSION);
		final MainScreen main = startBrowser();
		main.browser.onChanged(57);
		// The "checking" dialog's right key is Cancel; the answer "none" is shown with Back.
		TestHost.await(() -> main.browser.dialogs.getSelectedIndex() == BrowserController.msgPageDone
				&& main.browser.dialogs.getSubtitle().equals(UiStrings.getString(1)));
	}

	@Test
	public void pageConfigSearchEnginesAreKeptAcrossARestart() throws Exception {
		startBrowser();
		final String[] names = { "Alpha", "Beta" };
		TestHost.await(() -> Arrays.equals(names, PortalConfig.getNames(0)));

		Codec.clear(); // restart: the store is closed and opened again, and the config loaded
		Codec.init("MTT", 200);
		PortalConfig.load();
		PortalConfig.restore();
		assertArrayEquals(names, PortalConfig.getNames(0));
		assertArrayEquals(new String[] { "http://alpha.test/?q=", "http://beta.test/?q=" }, PortalConfig.getUrls(0));
		assertArrayEquals(new String[] { "more" }, PortalConfig.getNextPageWords());
		// A host under the configured domain portal.test matches it.
		assertTrue(PortalConfig.matchesDomain("www.portal.test"));
	}

	@Test
	public void removingAServerAddressDropsEveryCopyAndAnUnknownOneChangesNothing() {
		PortalConfig.load();
		// b.test is listed twice. Removing the absent c.test changes nothing, and removing b.test
		// removes both copies, leaving only a.test.
		PortalConfig.setEntry(9, new String[] { "", "", "" }, new String[] { "http://a.test", "http://b.test", "http://b.test" });
		PortalConfig.removeUrl("http://c.test");
		PortalConfig.removeUrl("http://b.test");
		assertArrayEquals(new String[] { "http://a.test" }, PortalConfig.getUrls(9));
		PortalConfig.setEntry(10, new String[] { "", "" }, new String[] { "http://a.test", "http://b.test" });
		// For entry 10 the method reports 1 for a URL that is not there and 2 for one that was
		// removed.
		assertEquals(1, PortalConfig.removeUrlFromEntry10("http://c.test"));
		assertEquals(2, PortalConfig.removeUrlFromEntry10("http://a.test"));
		assertArrayEquals(new String[] { "http://b.test" }, PortalConfig.getUrls(10));
		// Reloading drops the entries this test set, so later tests do not see them.
		PortalConfig.load();
	}

	@Test
	public void visitStatisticsReachTheServerAfterTheCountedLoads() throws Exception {
		final MainScreen main = startBrowser();
		String official = server + "/official";
		PortalConfig.setEntry(3, new String[] { "" }, new String[] { official });
		final int before = standIn.stats.size();
		for (int i = 0; i < 3; i++) {
			main.browser.onChanged(54); // Help > Official site: one visit recorded, one load counted
		}
		TestHost.await(() -> standIn.stats.size() > before);

		ListRequest sent = (ListRequest) standIn.stats.get(before);
		assertEquals(official, sent.keyword);
		UrlPageView visits = (UrlPageView) sent.items.elementAt(0);
		assertEquals(1, visits.pageId);
		assertEquals(6, visits.refId);
		// The counter is left at 1 after the upload, so the next upload needs further loads.
		assertEquals(1, main.browser.retryIndex); // the next upload waits for more loads
	}
}
