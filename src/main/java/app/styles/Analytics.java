/*
 * Each event becomes a fixed text name and goes to DiagnosticLog.logEvent with the flag true,
 * through one lazily created shared instance. The Context parameters are ignored by every method
 * except trackScreen, which builds the event name from the context's class.
 */
package app.styles;

import android.content.Context;

import app.wifi.DiagnosticLog;
import app.wifi.WifiNetwork2;

/**
 * Records app events in the DiagnosticLog. There is no analytics server.
 */
public class Analytics {
    private static Analytics instance;

    /**
     * Synchronized so that two threads making the first call at the same time still end up sharing
     * a single instance.
     */
    public static synchronized Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    private void event(String name) {
        DiagnosticLog.getInstance().logEvent(name, true);
    }

    public void logConnectSuccess(Context context) {
        event("connect success");
    }

    public void logManualConnectOpen(Context context) {
        event("manual connect open");
    }

    public void logMobileHint(Context context) {
        event("mobile hint");
    }

    public void logNetworkDetected(Context context) {
        event("network detected");
    }

    public void logNetworkFound(Context context) {
        event("network found");
    }

    /**
     * The SSID is appended, plus " new" when isNew is set, e.g. "network found Free_Cafe new". A
     * null network throws here before anything is logged.
     */
    public void logNetworkFoundEvent(Context context, WifiNetwork2 network, boolean isNew) {
        event("network found " + network.getSsid() + (isNew ? " new" : ""));
    }

    public void logNetworkNotFound(Context context) {
        event("network not found");
    }

    public void logSuggestConnected(Context context) {
        event("suggest connected");
    }

    public void logSuggestError(Context context) {
        event("suggest error");
    }

    public void logSuggestOpen(Context context) {
        event("suggest open");
    }

    public void logSuggestTimeout(Context context) {
        event("suggest timeout");
    }

    public void trackCaptivePortal(Context context) {
        event("captive portal");
    }

    public void trackPortalRetry(Context context) {
        event("portal retry");
    }

    /**
     * The runtime class is used, so passing an activity logs something like "screen
     * MainNetListActivity", whatever variable type the caller holds.
     */
    public void trackScreen(Context context) {
        event("screen " + context.getClass().getSimpleName());
    }
}
