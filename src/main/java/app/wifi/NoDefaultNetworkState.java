/*
 * Shows a hint activity about the default network on entry and then waits for TimeTick events. A
 * tick with Wi-Fi connected, or a manual-cancel event, hands the stored portal URL to a new
 * captive portal login state. Any other event keeps this state.
 */
package app.wifi;

import android.content.Intent;

import app.styles.ErrorReporter;
import my.hotspot.ui.NoDefaultNetworkActivity;
import wifi.NetListManager;

public class NoDefaultNetworkState extends NetState {

    /**
     * The portal URL given at construction, passed on to the portal login.
     */
    private final String portalUrl;

    public NoDefaultNetworkState(WifiNetwork2 wifiNetwork, String portalUrl) {
        this.portalUrl = portalUrl;
        this.network = wifiNetwork;
    }

    @Override
    protected void onEnter(StateContext context) {
        super.onEnter(context);
        showNoDefaultHint(context);
    }

    @Override
    NetState nextState(StateContext context, NetworkEvent event) {
        // A tick with Wi-Fi connected notifies the context and falls through to the portal login.
        // While Wi-Fi is not connected and more than 20 s have passed since entry, each tick
        // reports a timeout, but the state stays the same.
        if (event == NetworkEvent.TimeTick) {
            if (NetListManager.isWifiConnected(context.getContext())) {
                context.onNetworkReady();
            } else {
                //check for timeout
                if (isTimedOut(20000) ) {
                    SyncUtil.log("connection timeout ");
                    context.onTimeout();
                }
                return this;
            }
        } else if (event == NetworkEvent.NetworkManualCancel) {

        } else
            return this;

        return NetStateManager.getInstance().createCaptivePortalState(context, this.network, portalUrl);
    }

    protected void showNoDefaultHint(StateContext context) {
        try {
            Intent intent = new Intent(context.getActivity(), NoDefaultNetworkActivity.class);
            context.getActivity().startActivity(intent);
        } catch (Exception exc) {
            ErrorReporter.getInstance().report(context.getContext(), "nodefhint ", true, exc);
        }
    }
}
