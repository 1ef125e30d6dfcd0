/*
 * A network counts as open only when it is non-null, has a capabilities string, and that string
 * contains none of WEP, PSK, WPA, WPS or EAP.
 */
package wifi;

import app.wifi.WifiNetwork2;

public abstract class NetworkSecurity
{
    public static boolean isOpen( WifiNetwork2 network )
    {
        return network != null &&
        network.getCapabilities() != null &&
        !network.getCapabilities().contains("WEP") &&
        !network.getCapabilities().contains("PSK") &&
        !network.getCapabilities().contains("WPA") &&
        !network.getCapabilities().contains("WPS") &&
        !network.getCapabilities().contains("EAP");
    }
}
