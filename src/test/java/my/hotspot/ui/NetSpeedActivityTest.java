/*
 * Robolectric tests for the speed test screen: how it opens, which connection it shows, and a full
 * test against a loopback HTTP server. A shadow of TrafficStats returns a counter that the server
 * raises by every body it sends, so the activity's received-byte readings match exactly what was
 * served. serve starts the server and returns its address; start types an address, presses the
 * start button and pumps the main looper while the test runs. stopServer shuts the server down
 * after each test, so every test that calls serve gets a fresh server on its own port.
 */
package my.hotspot.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.TrafficStats;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.kapron.ap.hotspot.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import app.wifi.EngagementStore;
import charts.PieSlice;
import history.SpeedTestHistory;
import my.hotspot.AppCase;
import my.hotspot.ui.components.PieGraph;
import my.hotspot.ui.components.RoundSpeedGauge;

/**
 * Registers the shadow for every test in this class.
 */
@Config(shadows = NetSpeedActivityTest.ReceivedBytes.class)
public class NetSpeedActivityTest extends AppCase {

    /** The kernel's count of bytes this app received, here the bytes the local server sent. */
    @Implements(TrafficStats.class)
    public static class ReceivedBytes {
        /**
         * Static and never reset in this class, so it only grows; the download size below matches
         * because only one test serves bytes.
         */
        static final AtomicLong count = new AtomicLong();

        @Implementation
        protected static long getUidRxBytes(int uid) {
            // The uid is ignored, so every uid reads the same count.
            return count.get();
        }
    }

    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    private String serve(String page, int imageSize) throws Exception {
        final byte[] html = page.getBytes(StandardCharsets.UTF_8);
        final byte[] image = new byte[imageSize];
        // Port 0 lets the system choose a free port, which is read back in the returned address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Any path ending in .png gets the zero-filled image of imageSize bytes; every other
            // path gets the page.
            byte[] body = exchange.getRequestURI().getPath().endsWith(".png") ? image : html;
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            // Counted before the exchange closes, so the count already includes these bytes when
            // the client has read the body.
            ReceivedBytes.count.addAndGet(body.length);
            exchange.close();
        });
        server.start();
        // Returned without a scheme, in the form a user types into the address box.
        return "127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private static String text(NetSpeedActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void start(NetSpeedActivity activity, String url) throws Exception {
        ((EditText) activity.findViewById(R.id.webAddressEditBox)).setText(url);
        activity.findViewById(R.id.startSpeedTestButton).performClick();
        // A hundred rounds of 50 ms give the background test about five seconds of real time, and
        // each idle applies the UI updates it has posted.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void opensWithTheDefaultSiteTheWifiConnectionAndTheGaugeAtZero() throws Exception {
        connectWifi("Free_Cafe");
        NetSpeedActivity activity = launch(NetSpeedActivity.class, null).get();

        long firstRun = EngagementStore.getInstance(app()).getFirstRunTime(app());
        // The default site depends on the first-run time, so the expected value is computed the
        // same way from the stored time.
        assertEquals(new SpeedTestHistory(app()).getTestSite(firstRun), text(activity, R.id.webAddressEditBox));
        assertEquals("Free_Cafe", text(activity, R.id.netViewNetworkName));
        assertEquals("WiFi 2437 MHz", text(activity, R.id.netViewNetworkInfo));
        assertEquals("72 Mbps", text(activity, R.id.netSpeedLinkValue));
        PieSlice level = ((PieGraph) activity.findViewById(R.id.signalGraph)).getSlices().get(0);
        // The first slice holds the WiFi level on a 0 to 100 scale, computed with the platform's
        // calculateSignalLevel for -60 dBm.
        assertEquals(WifiManager.calculateSignalLevel(-60, 100), level.getValue(), 0);
        assertEquals("0.00 Kbps", text(activity, R.id.netSpeedValue));
    }

    @Test
    public void showsTheMobileConnectionOrDisconnected() throws Exception {
        mobileData();
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Carrier X");
        NetSpeedActivity activity = launch(NetSpeedActivity.class, null).get();
        assertTrue(text(activity, R.id.netViewNetworkInfo).startsWith("Carrier X"));
        assertEquals("20 Mbps", text(activity, R.id.netSpeedLinkValue));
        // the pie shows the mobile signal on its own scale: unknown is empty, full is full
        TelephonyManager phone = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        // A default SignalStrength has no cell readings, which the first slice shows as 0.
        shadowOf(phone).setSignalStrength(new SignalStrength());
        shadowOf(Looper.getMainLooper()).idle();
        List<PieSlice> pie = ((PieGraph) activity.findViewById(R.id.signalGraph)).getSlices();
        assertEquals(0, pie.get(0).getValue(), 0);
        // GSM at -51 dBm is read as full strength, so the other slice, at index 1, falls to 0.
        shadowOf(phone).setSignalStrength(new SignalStrength(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(-51, 0, 0),
                new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr()));
        shadowOf(Looper.getMainLooper()).idle();
        pie = ((PieGraph) activity.findViewById(R.id.signalGraph)).getSlices();
        assertEquals(0, pie.get(1).getValue(), 0);

        offline();
        // A fresh launch after going offline shows the disconnected name and a 0 Mbps link.
        activity = launch(NetSpeedActivity.class, null).get();
        assertEquals(activity.getString(R.string.net_status_disconnected), text(activity, R.id.netViewNetworkName));
        assertEquals("0 Mbps", text(activity, R.id.netSpeedLinkValue));
    }

    @Test
    public void testMeasuresPingThenEachImageAndRemembersTheSite() throws Exception {
        offline();
        // The page refers to a.png twice and /b.png once, each image 300000 bytes.
        String url = serve("<html><body><img src=\"a.png\"><img src=\"/b.png\"><img src=\"a.png\"></body></html>", 300000);
        NetSpeedActivity activity = launch(NetSpeedActivity.class, null).get();
        start(activity, url);

        assertEquals(View.GONE, activity.findViewById(R.id.delayTestProgress).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.delayTestPanel).getVisibility());
        assertTrue(text(activity, R.id.netSpeedConnectionValue).matches("\\d+ ms"));
        // 600000 is a.png and b.png fetched once each, so the repeated a.png is not downloaded
        // twice. The page's own length is added because the page is fetched and counted too.
        long total = 600000 + "<html><body><img src=\"a.png\"><img src=\"/b.png\"><img src=\"a.png\"></body></html>".length();
        assertEquals(NetSpeedActivity.formatBytes(total), text(activity, R.id.netDownloadSize));
        assertTrue(text(activity, R.id.netSpeedValue).matches("[\\d,.]+ [KMGT]?bps|[\\d,.]+ Bps"));
        assertFalse(text(activity, R.id.netSpeedValue).equals("0.00 Kbps"));
        RoundSpeedGauge gauge = activity.findViewById(R.id.netSpeedChartView);
        assertTrue(gauge.getSpeedRangeIndex() >= 0);

        // A new launch shows the address just tested, so a run stores its site.
        assertEquals(url, text(launch(NetSpeedActivity.class, null).get(), R.id.webAddressEditBox));
    }

    @Test
    public void blankUrlStartsNothingAndUnreachableUrlShowsTheError() throws Exception {
        offline();
        NetSpeedActivity activity = launch(NetSpeedActivity.class, null).get();
        ((EditText) activity.findViewById(R.id.webAddressEditBox)).setText("   ");
        activity.findViewById(R.id.startSpeedTestButton).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.delayTestProgress).getVisibility());

        // Port 1 on loopback normally has no listener, so the connection fails. The toast is the
        // error text, a space and a detail, and the detail must not be the text null.
        start(activity, "127.0.0.1:1/");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.net_speed_connection_error) + " "));
        assertFalse(ShadowToast.getTextOfLatestToast().endsWith("null"));
    }

    @Test
    public void panelRefreshesEveryFiveSecondsAndMenuOpensSupport() throws Exception {
        connectWifi("Free_Cafe");
        NetSpeedActivity activity = launch(NetSpeedActivity.class, null).get();
        // Goes offline after launch; six seconds of real time let at least one five-second refresh
        // come due before the looper is idled.
        offline();
        Thread.sleep(6000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.net_status_disconnected), text(activity, R.id.netViewNetworkName));

        shadowOf(activity).clickMenuItem(R.id.menu_app_info);
        assertEquals(CustomerSupportActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
