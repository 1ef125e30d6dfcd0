/*
 * Robolectric tests for the network detail screen, opened the way a user reaches it. open first
 * launches the list screen and settles its executor so the scan has been loaded, then starts the
 * detail screen with the chosen name as the selectedTask extra. The signal chart is read from the
 * first series of the GraphicalView inside its layout, and waitForRefresh lets real time pass
 * before idling the main looper so a periodic refresh can add a point. Further tests cover the
 * test button handing the network to the connection search, the interstitial holder being
 * released, the rate prompt and the menu.
 */
package my.hotspot.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kapron.ap.hotspot.R;

import org.achartengine.GraphicalView;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import chartdata.Series;
import app.wifi.EngagementStore;
import app.wifi.ListenerHolder;
import app.wifi.NetStateManager;
import app.wifi.NetworkStatusFormatter;
import my.hotspot.AppCase;
import my.hotspot.HotSpotApplication;

public class NetViewActivityTest extends AppCase {

    /**
     * Also carries the WPS flag, which the description shows as a separate bracketed item.
     */
    private static final String CAFE = "Free_Cafe,02:00:00:00:00:01,[ESS][WPS],-60,2412";

    /** As a user gets there: the list screen has shown the scan, then a row is opened. */
    private ActivityController<NetViewActivity> open(String ssid) throws Exception {
        settle(launch(MainNetListActivity.class, null).get().getExecutor());
        Intent intent = new Intent(app(), NetViewActivity.class);
        // With no name no extra is added; that case shows the name as a question mark.
        if (ssid != null) {
            intent.putExtra("selectedTask", ssid);
        }
        ActivityController<NetViewActivity> controller = launch(NetViewActivity.class, intent);
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static String text(NetViewActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Series signal(NetViewActivity activity) {
        // The chart is the layout's first child; series 0 of its dataset holds the signal levels.
        return ((GraphicalView) ((LinearLayout) activity.findViewById(R.id.signalChartView)).getChildAt(0)).getDataset().getSeriesAt(0);
    }

    private static void waitForRefresh() throws Exception {
        // Waits 2.2 s of real time, then runs whatever the main looper has queued.
        Thread.sleep(2200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheScannedNetworkAndPlotsItsLevelUntilItIsGone() throws Exception {
        mobileData();
        scan(CAFE);
        NetViewActivity activity = open("Free_Cafe").get();

        assertEquals("Free_Cafe", text(activity, R.id.netViewNetworkName));
        assertEquals(activity.getString(R.string.wifi_frequency) + " 2412 MHz (02:00:00:00:00:01)", text(activity, R.id.netViewNetworkFreq));
        assertEquals("[ESS] [WPS] ", text(activity, R.id.netViewNetworkDescription));
        // The status is compared with what NetworkStatusFormatter builds for the same scanned
        // network, so the test follows the formatter's wording and does not copy it.
        assertEquals(new NetworkStatusFormatter(app(), null, HotSpotApplication.getNetListManager())
                .describe(HotSpotApplication.getNetListManager().findNetwork(app(), "Free_Cafe", false), true), text(activity, R.id.netViewNetworkStatus));
        assertEquals(4, ((GraphicalView) ((LinearLayout) activity.findViewById(R.id.signalChartView)).getChildAt(0)).getDataset().getSeriesCount());

        waitForRefresh();
        Series signal = signal(activity);
        // The newest point is the network's scanned -60 dBm.
        assertEquals(-60, signal.getY(signal.getItemCount() - 1), 0);

        // An empty scan removes the network, and the next point is plotted at -100.
        scan();
        waitForRefresh();
        assertEquals(-100, signal.getY(signal.getItemCount() - 1), 0);
    }

    @Test
    public void frequencyLabelIsDroppedInNarrowLandscape() throws Exception {
        // Narrow landscape, 470 by 320 dp: the frequency line keeps only the value and address.
        RuntimeEnvironment.setQualifiers("w470dp-h320dp-land");
        mobileData();
        scan(CAFE);
        assertEquals("2412 MHz (02:00:00:00:00:01)", text(open("Free_Cafe").get(), R.id.netViewNetworkFreq));
    }

    @Test
    public void unknownNetworkReadsAsQuestionMarkWithoutTestButton() throws Exception {
        mobileData();
        scan(CAFE);
        NetViewActivity activity = open(null).get();
        assertEquals("?", text(activity, R.id.netViewNetworkName));
        assertEquals(View.GONE, activity.findViewById(R.id.testConnectButton).getVisibility());
    }

    @Test
    public void testButtonHandsTheNetworkToTheSearchAndHidesOnceANetworkIsInUse() throws Exception {
        mobileData();
        scan(CAFE);
        NetViewActivity activity = open("Free_Cafe").get();
        View test = activity.findViewById(R.id.testConnectButton);
        assertEquals(View.VISIBLE, test.getVisibility());

        test.performClick();
        // The testing status shows at once; settle then waits for the background work, after which
        // the current network is Free_Cafe.
        assertEquals(activity.getString(R.string.net_status_testing), text(activity, R.id.netViewNetworkStatus));
        settle();
        assertEquals("Free_Cafe", NetStateManager.getInstance().getCurrentNetwork(app()).getSsid());

        // With an override name set, a network counts as in use and the button hides on the next
        // visibility update.
        HotSpotApplication.getNetListManager().setOverrideSsid("Free_Cafe");
        activity.updateTestButtonVisibility();
        assertEquals(View.GONE, test.getVisibility());
    }

    @Test
    public void speedTestGoesThroughTheInterstitialAndTheHolderIsReleased() throws Exception {
        mobileData();
        scan(CAFE);
        ActivityController<NetViewActivity> controller = open("Free_Cafe");
        NetViewActivity activity = controller.get();
        // Reads the private interstitial holder by reflection; an ad is present once the screen
        // has opened.
        ListenerHolder holder = (ListenerHolder) field(NetViewActivity.class, "interstitialAd").get(activity);
        assertTrue(holder.getAd() != null);

        activity.findViewById(R.id.goToSpeedTestButton).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(NetSpeedActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Free_Cafe", opened.getStringExtra("selectedTask"));
        // Going to the speed test releases the ad from the holder.
        assertNull(holder.getAd());

        controller = open("Free_Cafe");
        holder = (ListenerHolder) field(NetViewActivity.class, "interstitialAd").get(controller.get());
        // Destroying the screen without using the button also releases the holder's ad.
        controller.pause().stop().destroy();
        assertNull(holder.getAd());
    }

    @Test
    public void ratePromptOpensTheStorePageOnceDueAndNotAgainAfterRating() throws Exception {
        // Puts the first run eight days back, and clearing the EngagementStore singleton by
        // reflection makes it be built again after this preference is written.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putLong("hotspot.user.engagement.first_run.0", System.currentTimeMillis() - 8L * 24 * 3600 * 1000).commit();
        field(EngagementStore.class, "instance").set(null, null);
        mobileData();
        scan(CAFE);
        NetViewActivity activity = open("Free_Cafe").get();
        assertEquals(activity.getString(R.string.rate_prompt), text(activity, R.id.snackbar_text));

        activity.findViewById(R.id.snackbar_action).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        // The snackbar action opens the app's store page as a data URI.
        assertEquals("market://details?id=com.kapron.ap.hotspot", store.getDataString());

        // Once rated, reopening the screen shows no snackbar at all.
        assertNull(open("Free_Cafe").get().findViewById(R.id.snackbar_text));
    }

    @Test
    public void menuOpensSupport() throws Exception {
        mobileData();
        scan(CAFE);
        NetViewActivity activity = open("Free_Cafe").get();
        shadowOf(activity).clickMenuItem(R.id.menu_app_info);
        assertEquals(CustomerSupportActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
