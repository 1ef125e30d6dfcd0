/*
 * Sets up process-wide services at startup: an error reporter, a forced dark night mode, a Wi-Fi
 * supplicant receiver on API 28 and below, engagement tracking, the saved test history,
 * WorkManager with a default configuration, and a first reminder schedule. The startup steps sit
 * in separate try blocks, so a failure in one does not stop the later ones. A lazily created
 * static NetListManager is shared across the app, and shouldShowAds returns its connectivity
 * check.
 */
package my.hotspot;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import app.styles.ErrorReporter;

import app.wifi.EngagementStore;
import app.wifi.SyncUtil;
import app.wifi.WifiStateReceiver;

import core.ReminderHelper;
import wifi.NetListManager;

public class HotSpotApplication extends Application {
    private static ErrorReporter errorReporter;
    private static NetListManager netListManager;

    private WifiStateReceiver wifiReceiver = new WifiStateReceiver();

    public static ErrorReporter getErrorReporter() {
        return ErrorReporter.getInstance();
    }

    /**
     * The manager is created on the first call and reused after that, so callers and onCreate
     * share one instance.
     */
    public static NetListManager getNetListManager() {
        if (netListManager == null) {
            netListManager = new NetListManager(false);
        }
        return netListManager;
    }

    public static boolean shouldShowAds(Context context) {
        boolean up = getNetListManager().isConnectionAvailable(context);
        SyncUtil.log("Show ads ? " + up);
        return up;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        errorReporter = new ErrorReporter();
        try {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } catch (Exception x) {
        }
        try {
            IntentFilter wFilter = new IntentFilter();
            wFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                registerReceiver(wifiReceiver, wFilter);
            }
        } catch (Exception e) {
            errorReporter.report(this, "app on create", true, e);
        }
        try {
            EngagementStore.getInstance(this).onLaunch(this);
            // The history saved when the list screen paused is brought back.
            getNetListManager().loadTestHistory(this);
            // WorkManager.initialize may run only once per process; here it runs before the
            // reminder scheduling that follows.
            WorkManager.initialize(this, new Configuration.Builder().build());
            ReminderHelper.of(this).scheduleFirst(this);
        } catch (Exception e) {
            errorReporter.report(this, "app start", true, e);
        }
    }

    @Override
    public void onTerminate() {
        try {
            // Mirrors the API check in onCreate, so unregistering is tried only where the receiver
            // was registered. Errors are ignored, and super.onTerminate runs regardless.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                unregisterReceiver(wifiReceiver);
            }
        } catch (Exception x) {
        } finally {
            super.onTerminate();
        }
    }
}
