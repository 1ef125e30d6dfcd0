/*
 * Exercises the free-network search behind the list screen. A local HttpServer plays the
 * connectivity probe, and the Wi-Fi and connectivity shadows set the scene. Each update waits,
 * calls the activity's periodic refresh, then settles its executor and the search's executor.
 * Outcomes are read from the activities the screen starts, the laid-out list row, the connectivity
 * shadow's callbacks and the test history's failure count. OpenableNetwork lets network
 * connections open as plain ones in every test, and one test also denies the Wi-Fi change app-op.
 */
package my.hotspot.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.kapron.ap.hotspot.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.config.NetworkSettings;
import app.wifi.FakeNetwork;
import app.wifi.NetState;
import app.wifi.NetStateManager;
import my.hotspot.AppCase;
import my.hotspot.HotSpotApplication;
import my.hotspot.OpenableNetwork;
import my.hotspot.WifiChangeDenied;

/**
 * The search that the list's updates drive, testing the connected open network against a probe
 * server on 127.0.0.1.
 */
@Config(shadows = OpenableNetwork.class)
public class FreeNetworkSearchTest extends AppCase {

    /**
     * An open network, whose capabilities carry no security flag besides [ESS].
     */
    private static final String CAFE = "Free_Cafe,02:00:00:00:00:01,[ESS],-60,2412";
    /**
     * Protected with WPA2.
     */
    private static final String HOME = "HomeNet,02:00:00:00:00:02,[WPA2-PSK-CCMP][ESS],-67,2437";
    private HttpServer server;

    private void serve(final int code, final String page) throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // "PORT" in the page is replaced by the real port, so a form can point back to this
            // same server.
            byte[] body = page.replace("PORT", String.valueOf(server.getAddress().getPort())).getBytes(StandardCharsets.UTF_8);
            // Length -1 tells HttpServer there is no body, which an empty 204 needs; otherwise the
            // exact body length is sent.
            exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        // Every probe request from the search now reaches this server's root context.
        NetworkSettings.probeUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/generate_204";
    }

    @After
    public void stopServer() {
        // Tests that never served a page leave the server null.
        if (server != null) {
            server.stop(0);
        }
    }

    private MainNetListActivity startList() throws Exception {
        MainNetListActivity activity = launch(MainNetListActivity.class, null).get();
        settle(activity.getExecutor());
        return activity;
    }

    private static void update(MainNetListActivity activity) throws Exception {
        Thread.sleep(550);
        // The refresh runs on the test thread; settle then waits for the work it queued and for
        // the results it posted.
        activity.periodicRefresh();
        settle(activity.getExecutor());
    }

    private static List<Intent> started(MainNetListActivity activity) {
        List<Intent> all = new ArrayList<>();
        // Each call drains the shadow's queue of started intents, so it returns only those started
        // since the previous call.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            all.add(i);
        }
        return all;
    }

    @Test
    public void emptyAnswerMeansFreeInternetAndOpensTheNetworkDetails() throws Exception {
        // An empty 204 answer means the connection reaches the internet without a login.
        serve(204, "");
        connectWifi("Free_Cafe");
        scan(CAFE, HOME);
        MainNetListActivity activity = startList();
        update(activity);

        // The first update opens the details of the connected network, passing its SSID under
        // "selectedTask".
        List<Intent> opened = started(activity);
        assertEquals(1, opened.size());
        assertEquals(NetViewActivity.class.getName(), opened.get(0).getComponent().getClassName());
        assertEquals("Free_Cafe", opened.get(0).getStringExtra("selectedTask"));

        // A second update followed by a forced layout gives the list a first row to read.
        update(activity);
        RecyclerView list = activity.findViewById(R.id.netListDataTable);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.getChildAt(0);
        assertEquals("Free_Cafe", ((TextView) row.findViewById(R.id.netListTableNetworkSSID)).getText().toString());
        // The free, connected row has the green background. Its status is the connected text, a
        // space, then the free text.
        assertEquals(R.drawable.green_alpha_small_p,
                shadowOf(row.findViewById(R.id.netListItemLayout).getBackground()).getCreatedFromResId());
        assertEquals(activity.getString(R.string.net_status_connected) + " " + activity.getString(R.string.net_status_free),
                ((TextView) row.findViewById(R.id.taskListTableNetworkTestStatus)).getText().toString());
    }

    @Test
    public void loginPageOpensItsFormUrlInABrowserOncePerNetwork() throws Exception {
        serve(200, "<html><body><form action=\"http://127.0.0.1:PORT/login\" method=\"post\">"
                + "<input name=\"room\"><button>Go online</button></form></body></html>");
        connectWifi("Free_Cafe");
        scan(CAFE);
        MainNetListActivity activity = startList();
        // Five updates, yet exactly one browser intent is expected, since the login page opens
        // once per network.
        for (int i = 0; i < 5; i++) {
            update(activity);
        }

        List<Intent> browser = new ArrayList<>();
        for (Intent i : started(activity)) {
            if (Intent.ACTION_VIEW.equals(i.getAction())) {
                browser.add(i);
            }
        }
        assertEquals(1, browser.size());
        // The address opened is the form's action, with the real port filled in.
        assertEquals("http://127.0.0.1:" + server.getAddress().getPort() + "/login", browser.get(0).getDataString());
    }

    @Test
    public void withoutBindingTheTestRunsOverTheDefaultConnection() throws Exception {
        serve(204, "");
        connectWifi("Free_Cafe");
        scan(CAFE);
        // A static setting, restored in finally so that later tests keep binding to Wi-Fi.
        NetworkSettings.bindToWifi = false;
        try {
            MainNetListActivity activity = startList();
            update(activity);
            assertEquals(NetViewActivity.class.getName(), started(activity).get(0).getComponent().getClassName());
        } finally {
            NetworkSettings.bindToWifi = true;
        }
    }

    @Test
    @Config(shadows = WifiChangeDenied.class)
    public void aConnectRequestWithNoAnswerIsWithdrawnWhenItTimesOut() throws Exception {
        // No connection exists, and the WifiChangeDenied shadow makes the app-op check answer
        // ignored.
        offline();
        scan(CAFE);
        MainNetListActivity activity = startList();
        update(activity);
        // Moving the state's entry time 16 seconds into the past makes the next update treat the
        // pending connect request as timed out.
        Object state = field(NetStateManager.class, "state").get(NetStateManager.getInstance());
        field(NetState.class, "stateEnterTime").set(state, System.currentTimeMillis() - 16000);
        update(activity);
        // No network callback is left registered, which shows the request was withdrawn; the
        // timeout counts as one failure for the network with that SSID.
        assertTrue(shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkCallbacks().isEmpty());
        assertEquals(1, HotSpotApplication.getNetListManager().getTestHistory().failureCount(new FakeNetwork("Free_Cafe", "", 0)));
    }

    @Test
    public void aFailedTestIsRecorded() throws Exception {
        // A 500 answer is a failed test: it is recorded once and nothing is opened.
        serve(500, "");
        connectWifi("Free_Cafe");
        scan(CAFE);
        MainNetListActivity activity = startList();
        update(activity);

        assertEquals(1, HotSpotApplication.getNetListManager().getTestHistory().failureCount(new FakeNetwork("Free_Cafe", "", 0)));
        assertTrue(started(activity).isEmpty());
    }

    @Test
    public void aSecuredNetworkIsNeverPicked() throws Exception {
        offline();
        // Only a WPA2 and a WEP network are visible, so after two updates nothing is selected,
        // suggested or started.
        scan(HOME, "Office,02:00:00:00:00:03,[WEP],-50,2412");
        MainNetListActivity activity = startList();
        update(activity);
        update(activity);

        assertNull(NetStateManager.getInstance().getCurrentNetwork(app()));
        assertTrue(((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).getNetworkSuggestions().isEmpty());
        assertTrue(started(activity).isEmpty());
    }
}
