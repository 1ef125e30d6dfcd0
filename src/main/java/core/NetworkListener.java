package core;

import android.content.Context;

/**
 * Hooks for default-network changes that ConnectionWatcher reports; a subclass overrides them.
 */
public class NetworkListener {
    private final Context context;

    public NetworkListener(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public void onConnected() {
    }

    public void onDisconnected() {
    }

    public void onStateChanged() {
    }

    public void onIdle() {
    }
}
