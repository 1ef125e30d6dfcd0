/*
 * Describes the connected mobile data link as a WifiNetwork, reading ConnectivityManager and
 * TelephonyManager. It fills in the carrier name, the subtype and type names, a speed class mapped
 * from the radio subtype and, when the active network is cellular, the downstream bandwidth. Any
 * exception is reported through the application's error reporter and gives null, which is the same
 * result as having no mobile connection.
 */
package app.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import my.hotspot.HotSpotApplication;

public class NetworkInfoProvider {

    /**
     * The mobile data connection, or null when it is not connected.
     */
    public WifiNetwork getMobileNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The TYPE_MOBILE entry is queried directly, so mobile data is described even when
            // another network is the active one.
            NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (info == null || !info.isConnected()) {
                return null;
            }
            WifiNetwork network = new WifiNetwork();
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            network.setCarrier(tm != null ? tm.getNetworkOperatorName() : null);
            network.setCapabilities(info.getSubtypeName());
            // The SSID field holds the connection type name here, not a Wi-Fi network name.
            network.setSsid(info.getTypeName());
            network.setType(typeOf(info.getSubtype()));
            // Bandwidth is read from the active network, which need not be the mobile one. The
            // speed is set only when that network has a cellular transport, and stays unset
            // otherwise.
            NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
            if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                // Integer division of Kbps: 25600 becomes "25 Mbps", and anything below 1000 gives
                // "0 Mbps".
                network.setLinkSpeed(caps.getLinkDownstreamBandwidthKbps() / 1000 + " Mbps");
            }
            return network;
        } catch (Exception e) {
            HotSpotApplication.getErrorReporter().report(context, "mobile network", true, e);
            return null;
        }
    }

    /**
     * Maps radio subtypes to speed classes: the 2G kinds are slow, the 3G and HSPA kinds fast, LTE
     * and NR very fast. Every other value, including an unknown subtype, becomes MOBILE_UNKNOWN.
     */
    private WifiNetwork.NetworkType typeOf(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return WifiNetwork.NetworkType.MOBILE_SLOW;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return WifiNetwork.NetworkType.MOBILE_FAST;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return WifiNetwork.NetworkType.MOBILE_VERY_FAST;
            default:
                return WifiNetwork.NetworkType.MOBILE_UNKNOWN;
        }
    }
}
