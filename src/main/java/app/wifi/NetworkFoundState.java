/*
 * Final state for a network that passed its test. Entering records the success, pins the SSID as
 * the NetListManager override, logs discovery analytics and tells the StateContext. It then stays
 * put while the device is still on that SSID, and goes idle as soon as the current SSID differs,
 * whatever the event.
 */
package app.wifi;

import app.styles.Analytics;
import my.hotspot.HotSpotApplication;
import wifi.NetListManager;

public class NetworkFoundState extends NetState {

    public NetworkFoundState(WifiNetwork2 n) {
        network = n;
    }

    private void onNetworkFound(StateContext context, WifiNetwork2 n) {

        try {

            boolean networkOpen = HotSpotApplication.getNetListManager().isNetworkOpen(context.getContext(), n);
            // Only open networks raise the free-found counter and log found events. The result of
            // recordFound decides whether the extra first-find event is logged.
            if (networkOpen) {

                Analytics.getInstance().logNetworkDetected(context.getContext());
                EngagementStore.getInstance(context.getContext()).incrementFreeFound(context.getContext());
                boolean isNewFound = HotSpotApplication.getNetListManager().getTestHistory().recordFound(n);
                Analytics.getInstance().logNetworkFoundEvent(context.getContext(), n, isNewFound);
                if (isNewFound) {
                    Analytics.getInstance().logNetworkFound(context.getContext());
                }
            } else {
                Analytics.getInstance().logNetworkNotFound(context.getContext());
            }
        }
        catch (Exception e) {
            // Failures here are only reported, so onEnter still goes on to notify the context.
            HotSpotApplication.getErrorReporter().report(context.getContext(), "network found event", false);
        }
    }

    @Override
    protected void onEnter(StateContext context) {
        super.onEnter(context);

        NetListManager netListManager = HotSpotApplication.getNetListManager();
        netListManager.getTestHistory().recordSuccess(network);
        netListManager.setOverrideSsid(network.getSsid());
        onNetworkFound(context, network);

        context.onNetwork(network);

    }

    @Override
    NetState nextState(StateContext context, NetworkEvent e) {

        String defaultSsid = HotSpotApplication.getNetListManager().getCurrentSsid(context.getContext());

        if (network.getSsid().equals(defaultSsid)){
            return this;
        }

        return NetStateManager.getInstance().createIdleState(context);

    }
}
