/*
 * Connects to an open network on platforms below Q. It adds a configuration with no key
 * management, finds that configuration among the configured networks and enables it. onEnter does
 * the connect work and only records whether it failed. On each event, nextState turns the link
 * status for the SSID into the next state. Connected or probable-portal status leads to a Wi-Fi
 * test. Error, no IP, a failed request or a 15 s timeout records a failure and returns to idle.
 * Any other status keeps waiting.
 */
package app.wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.util.List;

import my.hotspot.HotSpotApplication;
import wifi.NetListManager;

public class WifiConnectState2 extends NetState {

    /**
     * Set by onEnter when no matching config is found or any step throws. The first nextState call
     * then ends the attempt.
     */
    private boolean connectFailed = false;

    public WifiConnectState2(WifiNetwork2 wifi) {
        this.network = wifi;
    }

    /**
     * Logs the failure and records it for the SSID in the shared test history.
     */
    private void reportFailure(Context context, String ssid) {
        if (SyncUtil.isLogging()) {
            SyncUtil.log("Connection error (test failed) " + ssid);
        }
        HotSpotApplication.getNetListManager().getTestHistory().recordFailure(ssid);
    }

    @Override
    protected void onEnter(StateContext context) {
        super.onEnter(context);
        try {
            connectFailed = false;

            WifiManager wifiManager = (WifiManager) context.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            final String ssid = network.getSsid();

            WifiConfiguration conf = new WifiConfiguration();
            // WifiConfiguration expects the SSID wrapped in double quotes, and the same quoted
            // form is matched below.
            conf.SSID = "\"" + ssid + "\"";
            conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            //add an open network config
            wifiManager.addNetwork(conf);
            //enable the new wifi config
            List<WifiConfiguration> previousCfg = wifiManager.getConfiguredNetworks();
            // A null list from getConfiguredNetworks counts as a failure, and so does a list with
            // no entry matching the quoted SSID.
            if (previousCfg != null) {
                boolean found = false;
                for (WifiConfiguration cfg : previousCfg) {
                    // Only the first matching entry is used. It is enabled with attemptConnect
                    // true after a disconnect, a reconnect is requested, and the loop stops.
                    if (cfg.SSID != null && cfg.SSID.equals("\"" + ssid + "\"")) {
                        //disconnect from previous network
                        wifiManager.disconnect();
                        //connect to new network
                        wifiManager.enableNetwork(cfg.networkId, true);
                        //reconnect
                        wifiManager.reconnect();
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    connectFailed = true;
                }
            } else {
                connectFailed = true;
            }
        } catch (Exception ex) {
            connectFailed = true;
            if (SyncUtil.isLogging()) {
                SyncUtil.log("wifi connect error " + ex.getMessage() );
            }
        }
    }

    @Override
    NetState nextState(StateContext context, NetworkEvent event) {

        final String ssid = network.getSsid();
        if (SyncUtil.isLogging()) {
            SyncUtil.log("Waiting for connection " );
        }
        // A failed connect is reported on the first event of any kind, and the machine returns to
        // idle.
        if (connectFailed) {
            reportFailure(context.getContext(), ssid);
            return NetStateManager.getInstance().createIdleState(context);
        }
        // The status is read again on every event, and the branches below map each status to the
        // next state.
        WifiLinkStatus status = HotSpotApplication.getNetListManager().getConnectionStatus(context.getContext(), ssid);
        if (WifiLinkStatus.CONNECTED_NOIP.equals(status)) {
            if (SyncUtil.isLogging()) {
                SyncUtil.log("Connected but no ip " );
            }
            // Below Q the code drops the link itself before giving up; from Q on it does not.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                //disconnect from wifi
                WifiManager wifiManager = (WifiManager)
                        context.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                wifiManager.disconnect();
            }
            //connection error
            reportFailure(context.getContext(), ssid);
            return NetStateManager.getInstance().createIdleState(context);
        } else if (WifiLinkStatus.ERROR.equals(status)) {
            reportFailure(context.getContext(), ssid);
            return NetStateManager.getInstance().createIdleState(context);
        } else if (WifiLinkStatus.CONNECTED.equals(status)) {
            return NetStateManager.getInstance().createWifiTestState(context, network);
        } else if (WifiLinkStatus.PROBABLY_CAPTIVE_PORTAL.equals(status)) {
            return NetStateManager.getInstance().createWifiTestState(context, network);
        } else {
            // For other statuses a set requestFailed flag is consumed and treated as failure.
            // Otherwise it waits up to 15 s from entering the state.
            if (NetListManager.requestFailed) {
                NetListManager.requestFailed = false;
                reportFailure(context.getContext(), ssid);
                return NetStateManager.getInstance().createIdleState(context);
            } else {
                // Example: a CONNECTING status 10 s after entry returns this, and the same status
                // at 16 s fails the attempt.
                if (isTimedOut(15000)) {
                    reportFailure(context.getContext(), ssid);
                    return NetStateManager.getInstance().createIdleState(context);
                }
                return this;
            }
        }


    }
}
