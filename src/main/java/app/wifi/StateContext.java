/*
 * Gives states the application context and, through a weak reference, the activity. It also
 * provides empty callback hooks that a subclass can override.
 */
package app.wifi;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

public class StateContext {

    private final WeakReference activityRef;
    private final Context context;


    public StateContext(Activity activity) {
        this.activityRef = new WeakReference(activity);
        // The application context is taken once here, so getContext stays usable even after the
        // activity is collected and getActivity returns null.
        context = ((Activity)this.activityRef.get()).getApplicationContext();
    }

    public void onNetwork(WifiNetwork2 selected) {

    }

    public Context getContext() {
        return context;
    }

    public Activity getActivity() {

        return (Activity) activityRef.get();
    }

    public void onNotConnected() {

    }

    public void onRetry() {

    }

    public void onTimeout() {

    }

    public void onNetworkReady() {

    }
}
