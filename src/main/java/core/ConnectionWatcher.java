/*
 * Keeps a single shared set of tracked listeners. Each new listener gets a default-network
 * callback that maps available to onConnected, lost to onDisconnected, capability changes to
 * onStateChanged and unavailable to onIdle.
 */
package core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import java.util.HashSet;
import java.util.Set;

import app.styles.ErrorReporter;

/**
 * Tracks the default network for listeners: each tracked listener gets its own callback,
 * registered once.
 */
public class ConnectionWatcher {
    private static ConnectionWatcher instance;
    /**
     * The base NetworkListener does not override equals, so duplicates are decided by identity.
     */
    private final Set<NetworkListener> tracked = new HashSet<>();

    public static synchronized ConnectionWatcher instance() {
        if (instance == null) {
            instance = new ConnectionWatcher();
        }
        return instance;
    }

    public synchronized void track(final NetworkListener listener) {
        try {
            // A repeat call with the same listener stops here, so that listener never gets a
            // second callback.
            if (!tracked.add(listener)) {
                return;
            }
            ConnectivityManager cm = (ConnectivityManager) listener.getContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // registerDefaultNetworkCallback needs API 24. If it throws, the listener has already
            // been added to the set, so later track calls skip it.
            cm.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    listener.onConnected();
                }

                @Override
                public void onLost(Network network) {
                    listener.onDisconnected();
                }

                @Override
                public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
                    listener.onStateChanged();
                }

                @Override
                public void onUnavailable() {
                    listener.onIdle();
                }
            });
        } catch (Exception e) {
            // The report goes against the listener's application context.
            ErrorReporter.getInstance().report(listener.getContext(), "track network", true, e);
        }
    }
}
