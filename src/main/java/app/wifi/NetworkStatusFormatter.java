package app.wifi;

import android.content.Context;

import com.kapron.ap.hotspot.R;

import wifi.NetListManager;
import wifi.NetworkSecurity;

public class NetworkStatusFormatter {
    private Context context;
    private ConnectedWifi connection;
    private NetListManager wifiRepository;

    public NetworkStatusFormatter(Context context, ConnectedWifi connectedWifi, NetListManager importer) {
        this.context = context;
        this.connection = connectedWifi;
        this.wifiRepository = importer;
    }

    /**
     * Flags passed on: secured means open, wideNetwork means more than 2 failures, knownNetwork
     * means at least one success, distantNetwork means signal above the floor.
     */
    public String describe(WifiNetwork2 network, boolean detailed) {
        boolean secured = isSecure(network);
        boolean wideNetwork = isStrong(network);
        boolean knownNetwork = hasHistory(network);
        boolean distantNetwork = isRecent(network);

        return buildStatus(network,
                secured,
                wideNetwork,
                knownNetwork,
                distantNetwork, detailed);
    }

    /**
     * Each later check overwrites the string. Precedence runs from lowest to highest: current,
     * pending, the secured branch, not secured, failures while idle, then past success. The
     * connected prefix is added last.
     */
    public String buildStatus(
            WifiNetwork2 network,
            boolean secured, boolean wideNetwork, boolean knownNetwork, boolean distantNetwork,
            boolean detailedConnected) {
        boolean isCurrent = isCurrent(network);
        boolean isPending = isPending(network);
        String statusString = "";

        if (isCurrent) {
            statusString = context.getString(R.string.net_status_analyzing);
        }
        if (isPending) {
            statusString = context.getString(R.string.net_status_testing);
        }

        if (secured) {
            if (!distantNetwork) {
                statusString = context.getString(R.string.net_status_low_signal);
            } else if (!isCurrent && !isPending) {
                statusString = context.getString(R.string.accessibility_wifi_security_type_none);
            }
        }

        if (!secured) {
            statusString = context.getString(R.string.net_status_secured);
        }

        if (wideNetwork && !isPending && !isCurrent) {
            statusString = context.getString(R.string.net_status_disconnected);
        }

        if (knownNetwork) {
            statusString = context.getString(R.string.net_status_free);
        }

        boolean isConnectedTo = isConnectedTo(connection, network);

        if (isConnectedTo) {
            // The prefix ends with a newline when detailed and a space otherwise. The IP line is
            // added only in detailed mode.
            statusString = (detailedConnected ? (context.getString(R.string.net_status_connected) + "\n") : context.getString(R.string.net_status_connected) + " ") + statusString;
            if (detailedConnected) {
                if (connection != null) {
                    statusString += "\nIP:" + connection.getIp2();
                }
            }
        }

        return statusString;
    }

    public boolean isCurrent(WifiNetwork2 netState) {
        WifiNetwork2 temp = NetStateManager.getInstance().getCurrentNetwork(context);
        // Matched by SSID only, so the argument needs a non-null SSID.
        return temp != null && netState.getSsid().equals(temp.getSsid());
    }

    public boolean isConnectedTo(ConnectedWifi current, WifiNetwork2 n) {
        return current != null && n.getSsid().equals(current.getSsid());
    }

    public boolean isStrong(WifiNetwork2 level) {
        // True from 3 failures upward.
        return wifiRepository.getTestHistory().failureCount(level) > 2;
    }

    public boolean hasHistory(WifiNetwork2 level) {
        return wifiRepository.getTestHistory().successCount(level) > 0;
    }

    public boolean isSecure(WifiNetwork2 level) {
        return NetworkSecurity.isOpen(level);
    }

    public boolean isRecent(WifiNetwork2 level) {
        return level.getLevel() > SignalLevels.getFloorLevel();

    }


    public boolean isPending(WifiNetwork2 netState) {
        WifiNetwork2 temp = NetStateManager.getInstance().getConnectedNetwork(context);
        return temp != null && netState.getSsid().equals(temp.getSsid());
    }


}
