package app.styles;

import android.content.Context;
import android.util.Log;

import app.wifi.DiagnosticLog;

/**
 * Writes each reported problem to the DiagnosticLog, so support can attach it, and to Logcat.
 * Never throws.
 */
public class ErrorReporter {
    private static final String TAG = "HotSpot";
    private static ErrorReporter instance;

    public static synchronized ErrorReporter getInstance() {
        if (instance == null) {
            instance = new ErrorReporter();
        }
        return instance;
    }

    /**
     * Entries are logged as failures; the flag picks the Logcat level, error when set, else
     * warning.
     */
    public void report(Context context, String tag, boolean flag, Throwable e) {
        try {
            DiagnosticLog.getInstance().log(tag, e, false);
            if (flag) {
                Log.e(TAG, tag, e);
            } else {
                Log.w(TAG, tag, e);
            }
        } catch (Throwable ignored) {
        }
    }

    public void report(Context context, String tag, boolean flag) {
        report(context, tag, flag, null);
    }

    public void report(String tag, Exception e) {
        report(null, tag, true, e);
    }

    public void reportError(Context context, String tag, boolean flag, Throwable e) {
        report(context, tag, flag, e);
    }

    public void logError(String tag, Throwable e) {
        report(null, tag, true, e);
    }
}
