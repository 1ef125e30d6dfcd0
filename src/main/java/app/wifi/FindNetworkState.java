/*
 * Chooses the next network to test and moves the state machine to it. On a TimeTick it builds a
 * NetworkSelector from the NetListManager's scan results, its test history and the DomainFilter,
 * and asks it to pick one. Any other event, or no pick, leaves the state unchanged.
 */
package app.wifi;

import android.content.Context;

import my.hotspot.HotSpotApplication;
import wifi.NetListManager;

/**
 * Search state: on each TimeTick it picks a candidate, going to the test if it is already the
 * current network and to the Wi-Fi state otherwise.
 */
public class FindNetworkState extends NetState {


    private WifiNetwork2 findOpenNetwork(Context context) {

        try {

            NetListManager netListManager = HotSpotApplication.getNetListManager();


            ScanResults scanned = netListManager.getScanResults(context);

            NetworkSelector selector = new NetworkSelector(netListManager, netListManager.getTestHistory(), DomainFilter.getInstance(context), scanned);
            return selector.pickNetwork(context);
        }
        catch (Exception e) {
            // Failures are reported and turned into null, so the caller treats them as no network
            // found and waits for the next tick.
            HotSpotApplication.getErrorReporter().report(context, "Find open network to test", true, e);
            return null;
        }
    }

    private boolean isCurrentNetwork(Context context, WifiNetwork2 n) {

        String current = HotSpotApplication.getNetListManager().getCurrentSsid(context);

        if (SyncUtil.isLogging()) {

            SyncUtil.log("current system wide network ? " + current + ":" + n.getSsid());
        }
        // A null current SSID makes equals return false, so the Wi-Fi state is chosen.
        return n.getSsid().equals(current);
    }

    @Override
    protected void onEnter(StateContext context) {

        super.onEnter(context);
    }


    @Override
    NetState nextState(StateContext context, NetworkEvent e) {

        if(e == NetworkEvent.TimeTick) {

           WifiNetwork2 selected = findOpenNetwork(context.getContext());

           if (selected == null) {

               SyncUtil.log("no networks found for testing");

               return this;
           }

            if (isCurrentNetwork(context.getContext(), selected)) {

                // The device is already on this network, so the connect step is skipped.
                return NetStateManager.getInstance().createWifiTestState(context, selected);
            } else {
                return NetStateManager.getInstance().createWifiState(context, selected);
            }
        }

        return this;
    }


}
