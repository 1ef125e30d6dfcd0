/*
 * Drives a connection that the user makes by hand. Entering opens NetSuggestActivity for the
 * chosen SSID, and user events plus clock ticks then decide the next state.
 * NetworkManualConnecting starts the wait; Forget blocks the SSID in the test history, and both
 * Forget and Cancel end in the idle state. While waiting, each TimeTick compares the current SSID
 * with the wanted one and, once connected, goes through goConnected to the test state.
 */
package app.wifi;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;

import app.styles.Analytics;
import app.styles.ErrorReporter;
import my.hotspot.HotSpotApplication;
import my.hotspot.ui.NetSuggestActivity;

public class ManualConnectState extends NetState {

    /**
     * Start of the wait in epoch ms. A value of 0 means no timeout is pending, either before
     * connecting starts or after the timeout has fired once.
     */
    long manualStartTime;
    /**
     * Set by NetworkManualConnecting; until then, TimeTick events do nothing here.
     */
    boolean manualConnecting;

    public ManualConnectState(WifiNetwork2 n) {
        network = n;
    }


    @Override
    protected void onEnter(StateContext context) {
        super.onEnter(context);
        openConnectScreen(context);
    }

    @Override
    NetState nextState(StateContext context, NetworkEvent e) {

        if (e == NetworkEvent.NetworkManualConnecting) {
            manualStartTime = System.currentTimeMillis();
            manualConnecting = true;
            return this;
        }

        if (e == NetworkEvent.NetworkManualForget) {
            HotSpotApplication.getNetListManager().getTestHistory().block(network.getSsid());
            return NetStateManager.getInstance().createIdleState(context);
        }


        if (e == NetworkEvent.NetworkManualCancel) {
            // just do nothing
            return NetStateManager.getInstance().createIdleState(context);
        }


        if (e == NetworkEvent.TimeTick && manualConnecting) {

            String ssid = HotSpotApplication.getNetListManager().getCurrentSsid(context.getContext());
            SyncUtil.log("network changed to " + ssid + " wanted " + network.getSsid());
            if (network.getSsid().equals(ssid)) {

                ConnectivityManager cm = (ConnectivityManager) context.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

                // Before Android M only the SSID match is checked. From M on, the active network
                // must also report Wi-Fi transport, since getActiveNetwork needs API 23.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

                    context.onNetworkReady();
                    return goConnected(context);
                } else {

                    Network available = cm.getActiveNetwork();
                    SyncUtil.log("active network " + available);
                    // With no active network, neither onNetworkReady nor onNotConnected is called,
                    // and the tick falls through to the timeout check.
                    if (available != null) {
                        NetworkCapabilities nc = cm.getNetworkCapabilities(available);
                        if (nc != null && nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {

                            context.onNetworkReady();
                            return goConnected(context);
                        } else {
                            context.onNotConnected();
                        }
                    }
                }

            }

            // After 20 s the timeout is signalled and recorded once, and the state stays: the SSID
            // is still polled until another event moves on.
            if (manualStartTime > 0 && System.currentTimeMillis() - manualStartTime > 20000) {
                SyncUtil.log("connection timeout ");
                context.onTimeout();
                HotSpotApplication.getNetListManager().getTestHistory().recordFailureFor(network);
                manualStartTime = 0;
            }

        }


        return this;
    }


    protected void openConnectScreen(StateContext context) {
        Intent intent;

        try {
            Analytics.getInstance().logManualConnectOpen(context.getContext());
            intent = new Intent(context.getActivity(), NetSuggestActivity.class);
            intent.putExtra("SELECTED_NETWORK", network.getSsid());
            // Request code 971 travels only as an extra; the activity is started with
            // startActivity, not for a result.
            intent.putExtra("SELECTED_REQUEST_CODE", 971);
            context.getActivity().startActivity(intent);
        }
        catch (Exception e) {
            // A failure to open the screen is only reported; the state stays and still waits for
            // user events.
            ErrorReporter.getInstance().report(context.getContext(), "manual connect ", true, e);
        }
    }

    /**
     * Overridable so a subclass can log its own success event. Both lead to the test state.
     */
    protected NetState goConnected(StateContext context) {

        Analytics.getInstance().logConnectSuccess(context.getContext());
        return NetStateManager.getInstance().createWifiTestState(context, network);
    }

}
