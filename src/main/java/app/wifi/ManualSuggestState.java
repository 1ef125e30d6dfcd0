/*
 * Variant of the manual connect flow that, on Android R and later, registers the chosen SSID as a
 * Wi-Fi network suggestion when the user starts connecting. A failed suggestion records a failure
 * for the network and returns to idle. Otherwise the inherited wait, SSID polling and 20 s timeout
 * apply, with one extra check for a missing Wi-Fi change right. It opens the same screen as its
 * parent but logs suggestion-specific analytics.
 */
package app.wifi;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSuggestion;
import android.os.Build;

import java.util.Arrays;
import java.util.List;

import app.styles.Analytics;
import app.styles.ErrorReporter;
import my.hotspot.HotSpotApplication;
import my.hotspot.ui.NetSuggestActivity;
import wifi.NetListManager;

public class ManualSuggestState extends ManualConnectState {


    public ManualSuggestState(WifiNetwork2 n) {
        super(n);
    }

    /**
     * Returns true without doing anything below R. On R and later it first removes every
     * suggestion the app already has, so the chosen network is its only one, then adds a
     * suggestion for the SSID that needs no app interaction.
     */
    private boolean suggestNetwork(StateContext context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

                SyncUtil.log(" wifi");
                WifiNetworkSuggestion suggestion = new WifiNetworkSuggestion.Builder().setSsid(network.getSsid()).setIsAppInteractionRequired(false).build();
                WifiManager wifiMgr = (WifiManager) context.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

                List<WifiNetworkSuggestion> ns = wifiMgr.getNetworkSuggestions();
                if (SyncUtil.isLogging())SyncUtil.log("current suggestions " + ns);

                if (!ns.isEmpty()) {

                    int removed = wifiMgr.removeNetworkSuggestions(ns);

                    if (SyncUtil.isLogging())SyncUtil.log("removed suggestions " + removed);
                }

                int status = wifiMgr.addNetworkSuggestions(Arrays.asList(suggestion));

                if (SyncUtil.isLogging())SyncUtil.log("added suggestion " + status + " " + suggestion);
                if (status != WifiManager.STATUS_NETWORK_SUGGESTIONS_SUCCESS) {
                    // Any non-success status is reported with its numeric code and treated as
                    // failure. Exceptions from the Wi-Fi calls are reported and also give false.
                    HotSpotApplication.getErrorReporter().report(context.getContext(), "addnetsug " + status, true);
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
    NetState nextState(StateContext context, NetworkEvent e) {

        if (e == NetworkEvent.NetworkManualConnecting) {

            // The timer starts only after a successful suggestion, so a failed one never reaches
            // the parent's timeout.
            if (!suggestNetwork(context)) {

                SyncUtil.log("Error suggest");
                Analytics.getInstance().logSuggestError(context.getContext());
                HotSpotApplication.getNetListManager().getTestHistory().recordFailureFor(network);
                return NetStateManager.getInstance().createIdleState(context);
            }

            manualStartTime = System.currentTimeMillis();
            manualConnecting = true;
            return this;
        }


        // On R and later, once connecting has run 12 s while Wi-Fi change is not allowed, every
        // TimeTick asks for that right. Returning here skips the parent's SSID check and 20 s
        // timeout for that tick.
        if(
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && e == NetworkEvent.TimeTick && manualConnecting &&
                        System.currentTimeMillis() - manualStartTime > 12 * 1000 && !NetListManager.isWifiChangeAllowed(context.getContext()) ) {

            context.onRetry();
            Analytics.getInstance().logSuggestTimeout(context.getContext());
            return this;
        }

        // Everything else is handled by ManualConnectState, including Forget, Cancel and any tick
        // that misses the 12 s check.
        return super.nextState(context, e);

    }


    @Override
    protected void openConnectScreen(StateContext context) {
        Intent intent;

        try {
            Analytics.getInstance().logSuggestOpen(context.getContext());
            intent = new Intent(context.getActivity(), NetSuggestActivity.class);
            intent.putExtra("SELECTED_NETWORK", network.getSsid());
            intent.putExtra("SELECTED_REQUEST_CODE", 971);
            context.getActivity().startActivity(intent);
        }
        catch (Exception e) {
            // Same screen and extras as the parent; only the analytics event and the error label
            // differ.
            ErrorReporter.getInstance().report(context.getContext(), "net suggest connect ", true, e);
        }
    }

    @Override
    protected NetState goConnected(StateContext context) {

        // Logs a suggestion-specific event. The next state is the same test state as in the
        // parent.
        Analytics.getInstance().logSuggestConnected(context.getContext());
        return NetStateManager.getInstance().createWifiTestState(context, network);
    }
}
