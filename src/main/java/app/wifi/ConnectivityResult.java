/*
 * Outcomes of a connectivity check; WifiTestState counts only INTERNET_CONNECTION as success.
 */
package app.wifi;

public enum ConnectivityResult {
    REQUIRES_LOGIN, ERROR, INTERNET_CONNECTION, CAPTIVE_PORTAL_TRY,
}
