/*
 * Turns a network's state into the status text shown for it. describe gathers flags from the
 * security type, the test history and the signal floor. buildStatus maps those flags to a
 * localized string, together with whether NetStateManager is analysing or testing the network and
 * whether it matches the connected Wi-Fi. For a connected network, a connected label (plus an IP
 * line when detailed) is put in front.
 */
package app.wifi;

import android.content.Context;

import com.kapron.ap.hotspot.R;

import wifi.NetListManager;
import wifi.NetworkSecurity;

public class NetworkStatusFormatter {
    private Context context;
    private ConnectedWifi connection;
    private NetListManager wifiRepository;

    public NetworkStatusFormatter(Context context, ConnectedWifi connectedWifi, NetListManager wifiRepository) {
        this.context = context;
        this.connection = connectedWifi;
        this.wifiRepository = wifiRepository;
    }

    /**
     * Flags passed on: open, failing (more than 2 failures), knownNetwork (at least one success)
     * and inRange (signal above the floor).
     */
    public String describe(WifiNetwork2 network, boolean detailed) {
        boolean open = isOpen(network);
        boolean failing = isFailing(network);
        boolean knownNetwork = hasHistory(network);
        boolean inRange = isInRange(network);

        return buildStatus(network,
                open,
                failing,
                knownNetwork,
                inRange, detailed);
    }

    /**
     * Each later check overwrites the string. Precedence runs from lowest to highest: current,
     * pending, the open branch, not open, failures while idle, then past success. The
     * connected prefix is added last.
     */
    public String buildStatus(
            WifiNetwork2 network,
            boolean open, boolean failing, boolean knownNetwork, boolean inRange,
            boolean detailedConnected) {
        boolean isCurrent = isCurrent(network);
        boolean isPending = isPending(network);
        String statusString = "";

        // Example: an open, in-range network under test with no history ends with the testing
        // text. The open branch only replaces it when the network is neither current nor pending.
        if (isCurrent) {
            statusString = context.getString(R.string.net_status_analyzing);
        }
        if (isPending) {
            statusString = context.getString(R.string.net_status_testing);
        }

        if (open) {
            if (!inRange) {
                statusString = context.getString(R.string.net_status_low_signal);
            } else if (!isCurrent && !isPending) {
                statusString = context.getString(R.string.accessibility_wifi_security_type_none);
            }
        }

        if (!open) {
            statusString = context.getString(R.string.net_status_secured);
        }

        // Failures show only for networks that are not being analysed or tested, so a check in
        // progress keeps its own text.
        if (failing && !isPending && !isCurrent) {
            statusString = context.getString(R.string.net_status_disconnected);
        }

        // A single past success outranks everything above, including secured and failing. A
        // secured network with 5 failures and 1 success reads as the free text.
        if (knownNetwork) {
            statusString = context.getString(R.string.net_status_free);
        }

        boolean isConnectedTo = isConnectedTo(connection, network);

        if (isConnectedTo) {
            // With detailed output the connected label sits on its own line; otherwise it is
            // joined to the status by a single space.
            statusString = (detailedConnected ? (context.getString(R.string.net_status_connected) + "\n") : context.getString(R.string.net_status_connected) + " ") + statusString;
            if (detailedConnected) {
                if (connection != null) {
                    statusString += "\nIP:" + connection.getIp();
                }
            }
        }

        return statusString;
    }

    /**
     * Compares by SSID only, so two access points sharing a name both count as current. The
     * network must have a non-null SSID, or equals throws.
     */
    public boolean isCurrent(WifiNetwork2 network) {
        WifiNetwork2 current = NetStateManager.getInstance().getCurrentNetwork(context);
        return current != null && network.getSsid().equals(current.getSsid());
    }

    public boolean isConnectedTo(ConnectedWifi current, WifiNetwork2 n) {
        return current != null && n.getSsid().equals(current.getSsid());
    }

    public boolean isFailing(WifiNetwork2 network) {
        return wifiRepository.getTestHistory().failureCount(network) > 2;
    }

    public boolean hasHistory(WifiNetwork2 network) {
        return wifiRepository.getTestHistory().successCount(network) > 0;
    }

    public boolean isOpen(WifiNetwork2 network) {
        return NetworkSecurity.isOpen(network);
    }

    public boolean isInRange(WifiNetwork2 network) {
        // The level must be strictly above the floor, so a level equal to it is out of range; this
        // is the same test pickNetwork applies.
        return network.getLevel() > SignalLevels.getFloorLevel();

    }


    public boolean isPending(WifiNetwork2 network) {
        // Pending compares against NetStateManager's connected network, while isCurrent compares
        // against its current network; both match by SSID.
        WifiNetwork2 testing = NetStateManager.getInstance().getConnectedNetwork(context);
        return testing != null && network.getSsid().equals(testing.getSsid());
    }


}
