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
     * The flag marks the entry in the log the same way DiagnosticLog does: true is "+", false "-".
     */
    public void report(Context context, String tag, boolean flag, Throwable e) {
        try {
            DiagnosticLog.getInstance().log(tag, e, flag);
            Log.e(TAG, tag, e);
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
