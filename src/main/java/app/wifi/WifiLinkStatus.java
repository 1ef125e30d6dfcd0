package app.wifi;

/**
 * Link status of a network; WifiTestState also passes it into the connectivity check.
 */
public enum WifiLinkStatus {
    CONNECTED, CONNECTED_NOIP, DISCONNECTED, CONNECTING, ERROR, PROBABLY_CAPTIVE_PORTAL
}
