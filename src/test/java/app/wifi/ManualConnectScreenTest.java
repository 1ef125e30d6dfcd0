/*
 * Each test puts NetStateManager into a search state from the list screen and follows the started
 * intent to the screen that state opens. It then drives that screen with clicks, back presses,
 * main-looper time and Wi-Fi changes from AppCase. Finally it checks view visibility, whether the
 * screen is finishing, and the state the manager ends in.
 */
package app.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.kapron.ap.hotspot.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.Duration;

import my.hotspot.AppCase;
import my.hotspot.HotSpotApplication;
import my.hotspot.WifiChangeDenied;
import my.hotspot.ui.MainNetListActivity;
import my.hotspot.ui.NetSuggestActivity;
import my.hotspot.ui.NoDefaultNetworkActivity;

/**
 * The screens that the search's manual-connect and no-default-network states open.
 */
public class ManualConnectScreenTest extends AppCase {

    /**
     * An open ([ESS]) network named Free_Cafe, used as the suggested network in every test.
     */
    private final WifiNetwork2 cafe = new FakeNetwork("Free_Cafe", "[ESS]", -60);

    /** Enters the state as the search would, from the list screen, and opens the screen it starts. */
    private <T extends Activity> T enter(NetState state, Class<T> screen) throws Exception {
        Activity list = launch(MainNetListActivity.class, null).get();
        // The manager's private state is set by reflection, so transitions the screen triggers
        // start from the state under test.
        field(NetStateManager.class, "state").set(NetStateManager.getInstance(), state);
        // Entering the state with a context on the list screen is what starts the screen; the
        // list's shadow records that intent.
        state.onEnter(new StateContext(list));
        Intent opened;
        // The condition does all the work: other started activities are skipped until one names
        // the wanted class. If none matches, opened ends up null and the next assertion fails.
        while ((opened = shadowOf(list).getNextStartedActivity()) != null
                && !screen.getName().equals(opened.getComponent().getClassName())) {
        }
        assertNotNull(opened);
        // The screen is launched with the captured intent, so it receives the extras the state put
        // there.
        return launch(screen, opened).get();
    }

    /**
     * settle runs pending work first, so the reflected state includes transitions the test has
     * just caused.
     */
    private static NetState current() throws Exception {
        settle();
        return (NetState) field(NetStateManager.class, "state").get(NetStateManager.getInstance());
    }

    @Test
    public void connectShowsLoadingAndClosesWhenTheNetworkIsReady() throws Exception {
        offline();
        ManualConnectState state = new ManualConnectState(cafe);
        NetSuggestActivity screen = enter(state, NetSuggestActivity.class);
        assertEquals("Free_Cafe", ((TextView) screen.findViewById(R.id.networkNameBox)).getText().toString());

        // Clicking connect swaps the connect button for the loading panel. Once pending work
        // settles, the state has manualConnecting set.
        screen.findViewById(R.id.manualNetworkConnectButton).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.loadingPanel).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.manualNetworkConnectButton).getVisibility());
        current();
        assertTrue(state.manualConnecting);

        connectWifi("Free_Cafe");
        // One second of main-looper time lets the screen notice the connected Free_Cafe and
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void timeoutShowsTheManualPanelAgain() throws Exception {
        offline();
        ManualConnectState state = new ManualConnectState(cafe);
        NetSuggestActivity screen = enter(state, NetSuggestActivity.class);
        screen.findViewById(R.id.manualNetworkConnectButton).performClick();
        current();

        // Backdating the start by 21 seconds makes the attempt old enough that the next looper
        // second treats it as timed out, restoring the buttons.
        state.manualStartTime = System.currentTimeMillis() - 21000;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
        assertEquals(View.GONE, screen.findViewById(R.id.loadingPanel).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.manualNetworkConnectButton).getVisibility());
    }

    @Test
    @Config(shadows = WifiChangeDenied.class)
    public void suggestionAsksToAllowWifiChangesOnlyOnceConnectingStarted() throws Exception {
        offline();
        // Connect is never clicked here, so even with Wi-Fi changes denied by the shadow, two
        // seconds pass without any snackbar text view.
        NetSuggestActivity screen = enter(new ManualSuggestState(cafe), NetSuggestActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle();
        assertNull(screen.findViewById(R.id.snackbar_text));
    }

    @Test
    public void ignoreForgetsTheNetworkAndCloses() throws Exception {
        offline();
        NetSuggestActivity screen = enter(new ManualConnectState(cafe), NetSuggestActivity.class);
        // Ignore does three things: it finishes the screen, returns the search to
        // FindNetworkState, and blocks Free_Cafe in the test history.
        screen.findViewById(R.id.manualNetworkIgnoreButton).performClick();

        assertTrue(screen.isFinishing());
        assertTrue(current() instanceof FindNetworkState);
        assertTrue(HotSpotApplication.getNetListManager().getTestHistory().isBlocked(cafe));
    }

    @Test
    public void backWhileLoadingShowsTheButtonsAndBackAgainCancels() throws Exception {
        offline();
        NetSuggestActivity screen = enter(new ManualConnectState(cafe), NetSuggestActivity.class);
        screen.findViewById(R.id.manualNetworkConnectButton).performClick();
        current();

        // The first back press while loading only brings the buttons back. The second cancels and
        // closes, and unlike ignore it leaves the network unblocked.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.manualNetworkIgnoreButton).getVisibility());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertTrue(current() instanceof FindNetworkState);
        assertFalse(HotSpotApplication.getNetListManager().getTestHistory().isBlocked(cafe));
    }

    @Test
    public void noDefaultNetworkHintTicksWhileResumedAndClosesOnceWifiIsReady() throws Exception {
        offline();
        NoDefaultNetworkActivity screen = enter(new NoDefaultNetworkState(cafe, "http://127.0.0.1/login"), NoDefaultNetworkActivity.class);
        TextView hint = screen.findViewById(R.id.snackbar_text);
        // The hint has to begin with the timeout subtext, but more text may follow it.
        assertTrue(hint.getText().toString().startsWith(screen.getString(R.string.profile_connect_timeout_subtext)));

        // Two seconds without Wi-Fi must leave the screen open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle();
        assertFalse(screen.isFinishing());

        // Once Free_Cafe connects, the screen closes and the search moves to
        // CaptivePortalLoginState.
        connectWifi("Free_Cafe");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
        assertTrue(screen.isFinishing());
        assertTrue(current() instanceof CaptivePortalLoginState);
    }

    @Test
    public void noDefaultNetworkBackCancelsAndCloses() throws Exception {
        offline();
        NoDefaultNetworkActivity screen = enter(new NoDefaultNetworkState(cafe, "http://127.0.0.1/login"), NoDefaultNetworkActivity.class);
        // Back alone is enough to close the screen and move the search out of
        // NoDefaultNetworkState.
        screen.onBackPressed();

        assertTrue(screen.isFinishing());
        assertFalse(current() instanceof NoDefaultNetworkState);
    }
}
