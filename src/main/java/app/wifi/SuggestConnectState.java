/*
 * Connects to a chosen network by adding it as a Wi-Fi suggestion on entry, then polls on each
 * event until it reaches the test state or fails back to idle. onEnter clears the failure flag and
 * calls addSuggestion, which stamps lastAttemptTime and, on Android R and later, replaces the
 * app's suggestions with one for this SSID. nextState checks, in order, a missing Wi-Fi change
 * right after 12 s, an earlier failed suggestion, and then the link status from NetListManager.
 * Every failure path records the SSID in the test history before going idle.
 */
package app.wifi;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSuggestion;
import android.os.Build;

import java.util.Arrays;
import java.util.List;

import app.styles.Analytics;
import app.styles.ErrorReporter;
import my.hotspot.HotSpotApplication;
import wifi.NetListManager;

public class SuggestConnectState extends NetState {


    /**
     * Set when the suggestion status is not success or when onEnter throws. It is read on the next
     * event, which then fails at once.
     */
    private boolean connectFailed;
    private boolean started;
    /**
     * Set at each addSuggestion call, also below R, and measured by the 12 s check in nextState.
     */
    private long lastAttemptTime = 0;

    public SuggestConnectState(WifiNetwork2 n) {
        network = n;
    }



    /**
     * Records this SSID as a failed test in the test history. The trace message is only built
     * while SyncUtil.isLogging() is true.
     */
    private void fail(Context context, String testSsid) {
        if (SyncUtil.isLogging()) SyncUtil.log("Connection error (test failed) " + testSsid);
        HotSpotApplication.getNetListManager().getTestHistory().recordFailure(testSsid);
    }

    /**
     * Below R nothing is suggested and true is returned; the outcome then rests only on the link
     * status checks.
     */
    private boolean addSuggestion(StateContext context, WifiNetwork2 n) {

        try {
            lastAttemptTime = System.currentTimeMillis();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

                SyncUtil.log(" wifi");
                WifiNetworkSuggestion suggestion = new WifiNetworkSuggestion.Builder().setSsid(n.getSsid()).setIsAppInteractionRequired(false).build();
                WifiManager wifiMgr = (WifiManager) context.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);


                List<WifiNetworkSuggestion> ns = wifiMgr.getNetworkSuggestions();
                if (SyncUtil.isLogging())SyncUtil.log("current suggestions " + ns);

                // This app's existing suggestions are removed first, so only the chosen SSID
                // remains suggested.
                if (!ns.isEmpty()) {

                    int removed = wifiMgr.removeNetworkSuggestions(ns);

                    if (SyncUtil.isLogging())SyncUtil.log("removed suggestions " + removed);
                }

                int status = wifiMgr.addNetworkSuggestions(Arrays.asList(suggestion));

                if (SyncUtil.isLogging())SyncUtil.log("added suggestion " + status + " " + suggestion);
                if (status != WifiManager.STATUS_NETWORK_SUGGESTIONS_SUCCESS) {
                    HotSpotApplication.getErrorReporter().report(context.getContext(), "addnetsug " + status, true);
                    this.connectFailed = true;
                    return false;
                }
            }


            return true;
        }
        catch (Exception e) {
            ErrorReporter.getInstance().report(context.getContext(), "sugcon ", true, e);
            return false;
        }

    }

    @Override
    protected void onEnter(StateContext context) {

        super.onEnter(context);
        try {
            // Reset on each entry, so a reused instance does not carry an old failure.
            this.connectFailed = false;
            this.started = true;
            addSuggestion(context, network);
        }
        catch (Exception ex) {
            this.connectFailed = true;
            if(SyncUtil.isLogging())SyncUtil.log("wifi connect error " + ex.getMessage());
        }
    }

    @Override
    NetState nextState(StateContext context, NetworkEvent e) {

        String testSsid = network.getSsid();

        // This check runs before the status check. On R with the right missing, even a connected
        // link fails once 12 s have passed since the attempt.
        if(
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && e == NetworkEvent.TimeTick &&
                        System.currentTimeMillis() - lastAttemptTime > 12 * 1000 && !NetListManager.isWifiChangeAllowed(context.getContext()) ) {

            context.onRetry();
            Analytics.getInstance().logSuggestTimeout(context.getContext());
            fail(context.getContext(), testSsid);
            return NetStateManager.getInstance().createIdleState(context);
        }


        // A failed suggestion is acted on at the first event after entry, whichever event that is.
        if (connectFailed) {
            fail(context.getContext(), testSsid);
            return NetStateManager.getInstance().createIdleState(context);

        }


        // CONNECTED and PROBABLY_CAPTIVE_PORTAL both go to the test state. CONNECTED_NOIP and
        // ERROR fail at once. Any other status waits until isTimedOut(18000) and then fails.
        WifiLinkStatus res = HotSpotApplication.getNetListManager().getConnectionStatus(context.getContext(), testSsid);

        if (WifiLinkStatus.CONNECTED_NOIP.equals(res)) {

            if(SyncUtil.isLogging())SyncUtil.log("Connected but no ip ");
            fail(context.getContext(), testSsid);

            return NetStateManager.getInstance().createIdleState(context);
        }
        else if (WifiLinkStatus.ERROR.equals(res)) {

            fail(context.getContext(), testSsid);

            return NetStateManager.getInstance().createIdleState(context);

        }
        else if (WifiLinkStatus.CONNECTED.equals(res)) {

            return NetStateManager.getInstance().createWifiTestState(context, network);
        }
        else if (WifiLinkStatus.PROBABLY_CAPTIVE_PORTAL.equals(res)) {

            return NetStateManager.getInstance().createWifiTestState(context, network);

        }
        else if (isTimedOut(18000)) {

            fail(context.getContext(), testSsid);

            return NetStateManager.getInstance().createIdleState(context);
        }

        return this;
    }


}
