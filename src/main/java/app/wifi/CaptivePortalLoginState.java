/*
 * Opens the portal URL given at construction in a viewer activity on entry and marks a login as
 * tried for the network's SSID. On the next TimeTick it hands over to a new Wi-Fi test state.
 * Other events leave it in place.
 */
package app.wifi;

import android.content.Intent;
import android.net.Uri;

import my.hotspot.HotSpotApplication;

public class CaptivePortalLoginState extends NetState {

    private String portalUrl;

    public CaptivePortalLoginState(WifiNetwork2 net, String url) {
        this.network = net;
        portalUrl = url;
    }

    @Override
    protected void onEnter(StateContext context) {
        super.onEnter(context);
        if (SyncUtil.isLogging()) {
            SyncUtil.log("entering cp login " + network.getSsid() + " " + portalUrl);
        }
        //try log in
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(portalUrl));
            context.getActivity().startActivityForResult(intent, 101);
            // Runs only if the activity launched, so a failed launch is reported and does not
            // count as a login attempt.
            HotSpotApplication.getNetListManager().getTestHistory().markLoginTried(network.getSsid());
        } catch (Exception e) {
            HotSpotApplication.getErrorReporter().report(context.getContext(), "cplogin", true, e);
        }

    }

    @Override
    NetState nextState(StateContext context, NetworkEvent event) {
        if (event ==NetworkEvent.TimeTick) {
            return NetStateManager.getInstance().createWifiTestState(context, network);
        }
        return this;
    }
}
