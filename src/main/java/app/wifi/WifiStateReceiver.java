package app.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import my.hotspot.HotSpotApplication;

/**
 * Registered by the application for supplicant connection changes (API 28 and below); starts a
 * scan so the network list follows the change.
 */
public class WifiStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            HotSpotApplication.getNetListManager().startScan(context);
        } catch (Exception e) {
            HotSpotApplication.getErrorReporter().report(context, "wifi state change", true, e);
        }
    }
}
