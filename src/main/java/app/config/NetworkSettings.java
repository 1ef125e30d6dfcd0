package app.config;

public abstract class NetworkSettings {
    /**
     * Before Q, a non-Wi-Fi active network hints at a captive portal.
     */
    public static boolean captivePortalCheck = true;
    /**
     * Tests run over the Wi-Fi network found in ConnectivityManager.
     */
    public static boolean bindToWifi = true;
    /**
     * Answers an empty 204 when the internet is reachable; a portal answers with a page or a
     * redirect instead.
     */
    public static String probeUrl = "http://connectivitycheck.gstatic.com/generate_204";
}
