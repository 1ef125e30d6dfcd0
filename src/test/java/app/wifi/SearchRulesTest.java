/*
 * Checks the pieces the network list and the free-network search rely on, each against literal
 * input. These pieces are: portal URL parsing, the login-page rules, ConnectivityChecker against a
 * local HTTP server, scan merging and ranking, network picking, free-name matching, history
 * persistence and the status text. Tests that use the application's NetListManager call offline
 * first and share its test history.
 */
package app.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.preference.PreferenceManager;

import com.kapron.ap.hotspot.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import app.config.NetworkSettings;
import my.hotspot.AppCase;
import my.hotspot.HotSpotApplication;
import wifi.NetListManager;

/**
 * The rules the list and the free-network search rest on.
 */
public class SearchRulesTest extends AppCase {

    /**
     * The accepted sources are a form action, a LoginURL element, a script location.href and a
     * meta refresh. An input without any of them gives null.
     */
    @Test
    public void portalUrlIsTakenFromTheFormThenLoginUrlThenRedirectThenMetaRefresh() {
        PortalUrlParser parser = new PortalUrlParser();
        assertEquals("http://portal/login", parser.findFormUrl("<p><form action=\"http://portal/login\"></form>"));
        assertEquals("http://portal/wispr", parser.findFormUrl("<LoginURL>http://portal/wispr]x</LoginURL>"));
        assertEquals("http://portal/js", parser.findFormUrl("<script>location.href = 'http://portal/js';</script>"));
        assertEquals("http://portal/meta", parser.findFormUrl("<meta http-equiv=\"refresh\" content=\"0;url=http://portal/meta/\">"));
        assertNull(parser.findFormUrl("<html>no portal</html>"));
        // Single-quoted attributes parse the same way as double-quoted ones.
        assertEquals("http://portal/meta", parser.findFormUrl("<meta http-equiv='refresh' content='0;url=http://portal/meta/'>"));
        // a form URL without its closing quote leaves the other formats to try
        assertEquals("http://b", parser.findFormUrl("<form action=\"http://portal/x</form><LoginURL>http://b</LoginURL>"));
    }

    @Test
    public void aRegistrationFormIsNoLoginPageButAPasswordWithConfirmationOrNoPasswordIs() {
        PageAnalyzer analyzer = new PageAnalyzer();
        // One password field with a plain submit button is treated as a registration form, so this
        // is not a login page.
        assertFalse(analyzer.isLoginPage("<form><input type=password><input type=submit value=Go></form>"));
        // Two password fields, a password and its confirmation, count as a login page.
        assertTrue(analyzer.isLoginPage("<form><input type=password><input type=password></form>"));
        // A form with no password field also counts. The analyzer keeps a digest of what it saw,
        // including the button text and link texts.
        assertTrue(analyzer.isLoginPage("<form><input type=hidden><button>Accept</button></form><a>Terms</a>"));
        // The digest records the submit text as submitText='Accept' and each link as Link{text}.
        assertTrue(analyzer.lastDigest.contains("submitText='Accept'"));
        assertTrue(analyzer.lastDigest.contains("Link{Terms}"));
    }

    @Test
    public void checkerReadsRedirectsKeepsRegistrationPagesOutAndTrustsTheLinkWithoutTheCheck() throws Exception {
        // A one-slot array lets the handler read an answer the test changes between checks. While
        // the slot is null, the server answers with a redirect.
        final String[] answer = new String[1];
        // Port 0 lets the system choose a free port, which is read back to build the probe URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            if (answer[0] == null) {
                exchange.getResponseHeaders().add("Location", "http://portal/start");
                // A response length of -1 makes HttpServer send headers only, with no body.
                exchange.sendResponseHeaders(302, -1);
            } else {
                byte[] body = answer[0].getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        try {
            // The shared static probe URL now points at the local server, so every check below
            // reaches it.
            NetworkSettings.probeUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            ConnectivityChecker checker = new ConnectivityChecker();
            // A null network makes the checker open a plain URL connection. The 302 with a
            // Location header gives CAPTIVE_PORTAL_TRY, and that header becomes the login URL.
            assertEquals(ConnectivityResult.CAPTIVE_PORTAL_TRY, checker.check(null, WifiLinkStatus.CONNECTED, true));
            assertEquals("http://portal/start", checker.getLoginUrl());

            answer[0] = "<form action=\"http://portal/signup\"><input type=password></form>";
            // A 200 page whose form has only a password field has a form URL, but the analyzer
            // rejects it, so the result is REQUIRES_LOGIN.
            assertEquals(ConnectivityResult.REQUIRES_LOGIN, checker.check(null, WifiLinkStatus.CONNECTED, true));
            // The URL from the previous check is gone because every check clears it before
            // probing.
            assertNull(checker.getLoginUrl());

            answer[0] = "<form action=\"http://portal/accept\"><button>OK</button></form>";
            // A form with a button and no password passes both the parser and the analyzer, so its
            // action becomes the login URL.
            assertEquals(ConnectivityResult.CAPTIVE_PORTAL_TRY, checker.check(null, WifiLinkStatus.CONNECTED, true));
            assertEquals("http://portal/accept", checker.getLoginUrl());
        } finally {
            server.stop(0);
        }
        ConnectivityChecker checker = new ConnectivityChecker();
        // With the server stopped, the connection fails, the checker catches the exception and
        // reports ERROR.
        assertEquals(ConnectivityResult.ERROR, checker.check(null, WifiLinkStatus.CONNECTED, true));
        // With the internet check off, no request is made: CONNECTED maps to internet,
        // PROBABLY_CAPTIVE_PORTAL to a login, and anything else to ERROR.
        assertEquals(ConnectivityResult.INTERNET_CONNECTION, checker.check(null, WifiLinkStatus.CONNECTED, false));
        assertEquals(ConnectivityResult.REQUIRES_LOGIN, checker.check(null, WifiLinkStatus.PROBABLY_CAPTIVE_PORTAL, false));
        assertEquals(ConnectivityResult.ERROR, checker.check(null, WifiLinkStatus.DISCONNECTED, false));
    }

    @Test
    public void scanKeepsTheStrongestOfEachNameAndRanksSuccessOverOpenOverSignal() {
        ScanHistory history = new ScanHistory();
        // Each line gives SSID, BSSID, capabilities, signal level and frequency. There are two
        // Cafe entries and one entry with an empty name.
        List<ScanResult> scan = parseScan(Arrays.asList(
                "Home,02:00:00:00:00:01,[WPA2-PSK][ESS],-50,2412",
                "Cafe,02:00:00:00:00:02,[ESS],-70,2412",
                "Cafe,02:00:00:00:00:03,[ESS],-65,2412",
                ",02:00:00:00:00:04,[ESS],-40,2412",
                "Known,02:00:00:00:00:05,[WPA2-PSK][ESS],-80,2412"));
        // A recorded success puts the secured Known at -80 above everything else.
        history.recordSuccess(new FakeNetwork("Known", "", 0));
        List<WifiNetwork2> nets = ScanResults.fromScan(scan, null, history).getNetworks();

        // Five scan results give three networks, because the two Cafe entries merge and the
        // nameless one is dropped.
        assertEquals(3, nets.size());
        assertEquals("Known", nets.get(0).getSsid());
        assertEquals("Cafe", nets.get(1).getSsid());
        // The merged Cafe keeps the stronger of its readings, -65 rather than -70.
        assertEquals(-65, nets.get(1).getLevel());
        // Open Cafe ranks above secured Home, even though Home's -50 is the stronger signal.
        assertEquals("Home", nets.get(2).getSsid());
    }

    @Test
    public void searchPicksTheBestOpenNetworkAndFailuresLowerItsRank() {
        List<ScanResult> scan = parseScan(Arrays.asList(
                "Cafe,02:00:00:00:00:01,[ESS],-55,2412",
                "Free Park,02:00:00:00:00:02,[ESS],-75,2412",
                "Diner,02:00:00:00:00:06,[ESS],-70,2412",
                "HP-Print-3A,02:00:00:00:00:03,[ESS],-30,2412",
                "Distant,02:00:00:00:00:04,[ESS],-85,2412",
                "Home,02:00:00:00:00:05,[WPA2-PSK][ESS],-20,2412"));
        offline();
        NetListManager manager = HotSpotApplication.getNetListManager();
        ScanHistory history = manager.getTestHistory();
        // The free-name filter comes from the app's DomainFilter, the same source FreeWifiFilter
        // uses below.
        DomainFilter names = DomainFilter.getInstance(app());

        // a free name ranks above a stronger signal
        assertEquals("Free Park", new NetworkSelector(manager, history, names, ScanResults.fromScan(scan, null, history)).pickNetwork(app()).getSsid());
        // With Free Park ignored, Cafe at -55 beats Diner at -70, since neither has failures yet.
        history.ignore("Free Park");
        assertEquals("Cafe", new NetworkSelector(manager, history, names, ScanResults.fromScan(scan, null, history)).pickNetwork(app()).getSsid());
        // fewer failures rank above a stronger signal
        history.recordFailure("Cafe");
        // A single failure on Cafe is enough to put Diner, with the weaker signal, first.
        assertEquals("Diner", new NetworkSelector(manager, history, names, ScanResults.fromScan(scan, null, history)).pickNetwork(app()).getSsid());
        history.ignore("Diner");
        // Seven more failures bring Cafe to eight in total, after Diner was ignored as well.
        for (int i = 0; i < 7; i++) {
            history.recordFailure("Cafe");
        }
        // eight failures, the printer, the distant one and the secured one are never picked
        assertNull(new NetworkSelector(manager, history, names, ScanResults.fromScan(scan, null, history)).pickNetwork(app()));
    }

    @Test
    public void freeNamesComeFromKeywordsAndTheShippedList() {
        FreeWifiFilter filter = new FreeWifiFilter(DomainFilter.getInstance(app()));
        assertTrue(filter.isFreeNetwork("Starbucks Guest"));
        assertTrue(filter.isFreeNetwork("City Library WiFi"));
        // "City Library" is not free on its own, but "City Library WiFi" is, so the trailing word
        // decides.
        assertFalse(filter.isFreeNetwork("City Library"));
        // isPrinter is a separate check from isFreeNetwork, and the search uses it to skip
        // printers.
        assertTrue(filter.isPrinter("HP-PRINT-1"));
    }

    @Test
    public void historyKeepsThreeOrMoreFailuresAndRecentSuccessesAcrossSaveAndLoad() {
        ScanHistory history = new ScanHistory();
        // Three failures is enough for a name to be saved.
        for (int i = 0; i < 3; i++) {
            history.recordFailure("Broken");
        }
        // A single failure is not saved, so OnceFailed reloads with a count of zero.
        history.recordFailure("OnceFailed");
        history.recordSuccess(new FakeNetwork("Good", "", 0));
        // Login-tried marks are not persisted; after loading, Good reports false for this.
        history.markLoginTried("Good");
        history.save(app());

        ScanHistory loaded = new ScanHistory();
        loaded.load(app());
        // Broken reloads with a count of 1, not 3: only the name survives the round trip, and
        // loading gives it one failure.
        assertEquals(1, loaded.failureCount(new FakeNetwork("Broken", "", 0)));
        assertEquals(0, loaded.failureCount(new FakeNetwork("OnceFailed", "", 0)));
        // The success recorded on Good is still recent after the reload.
        assertTrue(loaded.hasRecentSuccess(new FakeNetwork("Good", "", 0)));
        assertFalse(loaded.wasLoginTried(new FakeNetwork("Good", "", 0)));
        // Failed names are stored under this preference key; with one entry, the value is just
        // "Broken".
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app())
                .getString("configuration.test.history.failed", "").equals("Broken"));

        WifiNetwork2 good = new FakeNetwork("Good", "", 0);
        // The first recordFound for Good returns true, even though a success was already recorded.
        // After a further recordSuccess, the next recordFound returns false.
        assertTrue(history.recordFound(good));
        history.recordSuccess(good);
        assertFalse(history.recordFound(good));
    }

    @Test
    public void statusTextFollowsOpennessSignalFailuresAndSuccess() {
        offline();
        NetListManager manager = HotSpotApplication.getNetListManager();
        // The second constructor argument is passed as null throughout this test.
        NetworkStatusFormatter formatter = new NetworkStatusFormatter(app(), null, manager);
        Context c = app();
        // [WPA2-PSK] gives the secured text, whatever the signal.
        assertEquals(c.getString(R.string.net_status_secured), formatter.describe(new FakeNetwork("Home", "[WPA2-PSK]", -50), false));
        // An open network at -50 with no history gives the no-security text.
        assertEquals(c.getString(R.string.accessibility_wifi_security_type_none), formatter.describe(new FakeNetwork("Cafe", "[ESS]", -50), false));
        // At -95, the low-signal text wins over openness.
        assertEquals(c.getString(R.string.net_status_low_signal), formatter.describe(new FakeNetwork("Faraway", "[ESS]", -95), false));
        // Three failures turn the text for the open Cafe into the disconnected text.
        for (int i = 0; i < 3; i++) {
            manager.getTestHistory().recordFailure("Cafe");
        }
        assertEquals(c.getString(R.string.net_status_disconnected), formatter.describe(new FakeNetwork("Cafe", "[ESS]", -50), false));
        // A success then outweighs the failures, and the free text is shown.
        manager.getTestHistory().recordSuccess(new FakeNetwork("Cafe", "", 0));
        assertEquals(c.getString(R.string.net_status_free), formatter.describe(new FakeNetwork("Cafe", "[ESS]", -50), false));
    }
}
