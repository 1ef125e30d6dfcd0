/*
 * Robolectric tests for the network list screen, driven the way a user and the background poller
 * would drive it. Each test seeds scan results and radio state through the AppCase helpers,
 * launches the activity with start, and waits on the activity's executor so the loaded list is
 * bound. It then reads the visible RecyclerView rows back as text and drawable resource ids.
 * update stands in for a later refresh, so anything that only takes effect on the next list load
 * (a swipe, an undo, a new scan) is checked after it. The controller field lets a test pause, stop
 * and destroy the most recent launch.
 */
package my.hotspot.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.kapron.ap.hotspot.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import app.wifi.FakeNetwork;
import my.hotspot.AppCase;
import my.hotspot.HotSpotApplication;
import wifi.NetListManager;

public class MainNetListActivityTest extends AppCase {

    /**
     * Comma-separated scan entries as scan takes them: name, hardware address, capability flags,
     * level in dBm and frequency in MHz. CAFE and FAR have no security flags; FAR's -84 is the
     * level the first test expects to read as low signal.
     */
    private static final String CAFE = "Free_Cafe,02:00:00:00:00:01,[ESS],-60,2412";
    private static final String HOME = "HomeNet,02:00:00:00:00:02,[WPA2-PSK-CCMP][ESS],-67,2437";
    private static final String OFFICE = "Office,02:00:00:00:00:03,[WPA2-EAP-CCMP][ESS],-72,5180";
    private static final String FAR = "Far Away,02:00:00:00:00:04,[ESS],-84,2462";

    /**
     * Reassigned by every start call, so lifecycle calls in a test act on the screen launched
     * last.
     */
    private ActivityController<MainNetListActivity> controller;

    /** Starts the list with these networks in the scan and no connection; none keeps the radio as it is. */
    private MainNetListActivity start(String... networks) throws Exception {
        if (networks.length > 0) {
            offline();
            scan(networks);
        }
        controller = launch(MainNetListActivity.class, null);
        // Waiting on the activity's own executor means the first list load has finished and been
        // applied before any row is read.
        settle(controller.get().getExecutor());
        return controller.get();
    }

    /** A later list update, as the poller or a scan broadcast brings it. */
    private void update(MainNetListActivity activity) throws Exception {
        // Real wall-clock time has to pass before the next refresh; the executor is then settled
        // so the refreshed list is bound before the caller asserts.
        Thread.sleep(550);
        activity.periodicRefresh();
        settle(activity.getExecutor());
    }

    private static List<String[]> rows(MainNetListActivity activity) {
        RecyclerView list = activity.findViewById(R.id.netListDataTable);
        // Measuring and laying out at a fixed 1080 by 1920 makes the list bind child views for its
        // rows. The tap test relies on this height when it taps at y 1800 below the rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String[]> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Row fields in order are name, level text, status text, the type icon's background
            // resource id and the row's background resource id. The ids are turned into strings so
            // one String array can hold them and be compared with String.valueOf of an R.drawable
            // value.
            rows.add(new String[]{text(row, R.id.netListTableNetworkSSID), text(row, R.id.netListTableSignalLevel),
                    text(row, R.id.taskListTableNetworkTestStatus),
                    String.valueOf(shadowOf(row.findViewById(R.id.netListTableNetType).getBackground()).getCreatedFromResId()),
                    String.valueOf(shadowOf(row.findViewById(R.id.netListItemLayout).getBackground()).getCreatedFromResId())});
        }
        return rows;
    }

    private static String text(View row, int id) {
        return String.valueOf(((TextView) row.findViewById(id)).getText());
    }

    private static void tap(RecyclerView list, float x, float y) {
        // The up event follows the down 50 ms later at the same point, so the list sees one short
        // tap with no movement.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void startShowsEachScannedNetworkWithLevelStatusIconAndBackground() throws Exception {
        MainNetListActivity activity = start(HOME, FAR, OFFICE);

        // FAR is the only open network, so it comes first despite its weak -84. HomeNet at -67
        // then sorts ahead of Office at -72.
        List<String[]> rows = rows(activity);
        assertEquals(3, rows.size());
        // open networks first, then by signal
        assertEquals("Far Away", rows.get(0)[0]);
        assertEquals("-84 dB", rows.get(0)[1]);
        assertEquals(activity.getString(R.string.net_status_low_signal), rows.get(0)[2]);
        assertEquals(String.valueOf(R.drawable.ic_baseline_cell_tower_32), rows.get(0)[3]);
        assertEquals(String.valueOf(R.drawable.blue_alpha_small_p), rows.get(0)[4]);
        assertEquals("HomeNet", rows.get(1)[0]);
        assertEquals("-67 dB", rows.get(1)[1]);
        assertEquals(activity.getString(R.string.net_status_secured), rows.get(1)[2]);
        assertEquals(String.valueOf(R.drawable.ic_baseline_vpn_key_32), rows.get(1)[3]);
        assertEquals(String.valueOf(R.drawable.red_alpha_small_p), rows.get(1)[4]);
        assertEquals("Office", rows.get(2)[0]);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.next_scan_progress).getVisibility());
    }

    @Test
    public void historySavedOnPauseIsLoadedWhenTheAppStartsAgain() throws Exception {
        MainNetListActivity activity = start(HOME, FAR, OFFICE);
        // A successful test recorded for Office in the shared history before the screen pauses;
        // after the restart Office is expected first, ahead of the open network.
        HotSpotApplication.getNetListManager().getTestHistory().recordSuccess(new FakeNetwork("Office", "[WPA2-EAP-CCMP][ESS]", -72));
        controller.pause().stop().destroy();
        // Runs anything the pause, stop and destroy posted to the main looper before process state
        // is wiped.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // a new process: nothing in memory, then the application starts again
        resetProcessState();
        ((HotSpotApplication) app()).onCreate();
        activity = start();

        assertEquals("Office", rows(activity).get(0)[0]);
    }

    @Test
    public void swipedRowGoesOnNextUpdateAndUndoBringsItBack() throws Exception {
        MainNetListActivity activity = start(HOME, OFFICE);
        RecyclerView list = activity.findViewById(R.id.netListDataTable);
        // Binds the rows first, so the adapter holds the list when an item is removed from it.
        rows(activity);

        ((MainNetListActivity.NetListAdapter) list.getAdapter()).removeItem(0);
        // The removal shows only after the next update, which is why the count is checked after
        // update and not right after removeItem.
        update(activity);
        assertEquals(1, rows(activity).size());
        assertEquals("Office", rows(activity).get(0)[0]);

        // The snackbar's action undoes the removal, and again the restored row appears only after
        // the next update.
        activity.findViewById(R.id.snackbar_action).performClick();
        update(activity);
        assertEquals("HomeNet", rows(activity).get(0)[0]);
        assertEquals(2, rows(activity).size());
    }

    @Test
    public void tappingARowOpensItsDetailsAndATapBelowTheRowsDoesNothing() throws Exception {
        MainNetListActivity activity = start(HOME, OFFICE);
        RecyclerView list = activity.findViewById(R.id.netListDataTable);
        rows(activity);

        // 20 px below the top of the second child falls inside the Office row, and the row's name
        // is passed on as the selectedTask extra.
        tap(list, 500, list.getChildAt(1).getTop() + 20);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(NetViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Office", opened.getStringExtra("selectedTask"));

        // y 1800 is below the two rows but inside the 1920 px laid-out list, so it hits empty
        // space and nothing is started.
        tap(list, 500, 1800);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void tipShowsAfterScansWithNothingUsableAndGoesWhenAnOpenNetworkAppears() throws Exception {
        MainNetListActivity activity = start(HOME, OFFICE);
        String tip = activity.getString(R.string.net_status_no_open_networks_in_range);
        // Two rounds in which neither network is open; each round resets lastScanTime to 0 through
        // reflection, so the update counts as a new scan.
        for (int i = 0; i < 2; i++) {
            // the next scan window has passed
            field(NetListManager.class, "lastScanTime").set(HotSpotApplication.getNetListManager(), 0L);
            update(activity);
        }
        TextView shown = activity.findViewById(R.id.snackbar_text);
        assertNotNull(shown);
        assertEquals(tip, shown.getText().toString());

        // Adds CAFE, an open network at -60.
        scan(HOME, OFFICE, CAFE);
        update(activity);
        // Advances the main looper two seconds so queued snackbar work can run. The check then
        // passes whether the snackbar is gone or now shows other text.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(activity.findViewById(R.id.snackbar_text) == null
                || !tip.equals(((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString()));
    }

    @Test
    public void menuOpensSupportAndBannerIsOnlyAskedForWithAConnection() throws Exception {
        MainNetListActivity activity = start(HOME);
        // With the single secured network and no connection, no banner view is created.
        assertNull(activity.findViewById(R.id.adView));
        shadowOf(activity).clickMenuItem(R.id.menu_app_info);
        assertEquals(CustomerSupportActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().destroy();

        mobileData();
        // start with no arguments keeps the mobile data state just set, and with a connection the
        // banner view is present.
        assertNotNull(start().findViewById(R.id.adView));
    }
}
