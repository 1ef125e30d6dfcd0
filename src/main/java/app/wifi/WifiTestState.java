/*
 * Tests a joined Wi-Fi network once on entry and turns the stored outcome into the next state;
 * nextState ignores the event. With bindToWifi on, from M, the check is tied to a Wi-Fi Network
 * and fails at once if none exists. A passing test leads to a free-network state, or, on Q and
 * later with a registered callback, to a manual connect or suggest state after unbinding. A portal
 * leads to a login, retry or no-default state, once per network. Any other result records a
 * failure and returns to idle.
 */
package app.wifi;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.content.Context;

import app.config.NetworkSettings;
import app.styles.Analytics;
import my.hotspot.HotSpotApplication;
import wifi.NetListManager;

public class WifiTestState extends NetState {

    /**
     * Set in onEnter and used there to build the result and decide whether a login URL is
     * attached.
     */
    private ConnectivityResult connectivityResult;
    /**
     * Read by nextState. Its ok flag is true only for INTERNET_CONNECTION, and its message holds a
     * login URL for a portal.
     */
    private ProbeResult testResult;

    public WifiTestState(WifiNetwork2 net) {
        this.network = net;
    }

    @Override
    protected void onEnter(StateContext context) {
        super.onEnter(context);
        // If the check below throws, this stays null and nextState keeps returning this.
        testResult = null;

        Network wifiNetwork = findWifiNetwork(context.getContext());
        // With bindToWifi off, or below M, a null network goes to the checker, which then uses the
        // default connection.
        if (wifiNetwork == null && NetworkSettings.bindToWifi && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //not bounded for any wifi network, fail
            testResult = new ProbeResult(false);
            connectivityResult = ConnectivityResult.ERROR;
            if (SyncUtil.isLogging()) {
                SyncUtil.log("not bounded for any wifi network, fail");
            }
            return;
        }

        ConnectivityManager cm = (ConnectivityManager) context.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        ConnectivityChecker checker = new ConnectivityChecker();
        WifiLinkStatus status = WifiLinkStatus.CONNECTED;
        // Below Q with captivePortalCheck on, an active network that is missing or not Wi-Fi
        // lowers the status passed to the checker to PROBABLY_CAPTIVE_PORTAL. Otherwise the
        // checker gets CONNECTED.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && NetworkSettings.captivePortalCheck) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork == null || activeNetwork.getType() != ConnectivityManager.TYPE_WIFI) {
                status = WifiLinkStatus.PROBABLY_CAPTIVE_PORTAL;
            }
        }
        // WifiTestNoCheckState passes false here.
        connectivityResult = checker.check(wifiNetwork, status, isInternetCheckEnabled());

        ProbeResult result = new ProbeResult(ConnectivityResult.INTERNET_CONNECTION.equals(connectivityResult));
        // Only CAPTIVE_PORTAL_TRY attaches the checker's login URL, and nextState treats a
        // non-null message as a portal.
        if (connectivityResult.equals(ConnectivityResult.CAPTIVE_PORTAL_TRY)) {
            result.setMessage(checker.getLoginUrl());
        }

        testResult = result;
    }

    @Override
    NetState nextState(StateContext context, NetworkEvent event) {
        ProbeResult result = testResult;
        // Stays in place while no result was stored.
        if (result == null) {
            return this;
        }
        try {
            if (result.isOk()) {
                //test succeeded
                final int sdk = Build.VERSION.SDK_INT;
                // On Q and later with a registered callback, the process binding is cleared and
                // the callback is unregistered and dropped before handing off to a manual connect
                // or suggest state.
                if (sdk >= Build.VERSION_CODES.Q && NetListManager.networkCallback != null) {
                    ConnectivityManager manager = (ConnectivityManager) context.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (NetListManager.networkCallback != null) {
                        manager.bindProcessToNetwork(null);
                        manager.unregisterNetworkCallback(NetListManager.networkCallback);
                        NetListManager.networkCallback = null;
                    }

                    String ssid = HotSpotApplication.getNetListManager().getCurrentSsid(context.getContext());
                    if (SyncUtil.isLogging()) {
                        SyncUtil.log("System active connection " + ssid + " :" + this.network.getSsid());
                    }

                    if (sdk >= Build.VERSION_CODES.R && NetListManager.isWifiChangeAllowed(context.getContext())) {
                        return NetStateManager.getInstance().createManualSuggestState(context, network);
                    }

                    return NetStateManager.getInstance().createManualConnectState(context, network);
                }
                // Below Q, or with no callback registered, the network counts as a free network
                // found.
                return NetStateManager.getInstance().createFreeNetworkState(context, network);
            } else {
                NetListManager manager = HotSpotApplication.getNetListManager();
                String loginUrl = result.getMessage();
                if (loginUrl != null) {
                    // Each network gets one login attempt. A later portal result for the same
                    // network records a failure and returns to idle.
                    if (!manager.getTestHistory().wasLoginTried(this.network)) {
                        //not tried before
                        Analytics.getInstance().trackCaptivePortal(context.getContext());
                        // Captured before the callback is cleared, so the retry decision below
                        // still sees that one was registered.
                        boolean callbackRegistered = NetListManager.networkCallback != null;
                        if (callbackRegistered && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            //remove network callback
                            ConnectivityManager manager2 = (ConnectivityManager) context.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                            manager2.bindProcessToNetwork(null);
                            manager2.unregisterNetworkCallback(NetListManager.networkCallback);
                            NetListManager.networkCallback = null;
                        }
                        //retry with system connection
                        if (callbackRegistered && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && NetListManager.isWifiChangeAllowed(context.getContext())) {
                                return NetStateManager.getInstance().createPortalRetryState(context, network);
                            } else {
                                return NetStateManager.getInstance().createRetryState(context, this.network);
                            }
                        }

                        // From Lollipop through P, when isWifiConnected reports false, the
                        // no-default-network hint comes before the portal login. Otherwise the
                        // portal opens directly.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !NetListManager.isWifiConnected(context.getContext())) {
                            if (SyncUtil.isLogging()) {
                                SyncUtil.log("Not default network WiFi" );
                            }
                            return NetStateManager.getInstance().createNoDefaultState(context, this.network, loginUrl);
                        } else {
                            if (SyncUtil.isLogging()) {
                                SyncUtil.log("Default network WiFi" );
                            }
                            return NetStateManager.getInstance().createCaptivePortalState(context, network, loginUrl);
                        }
                    } else {
                        SyncUtil.log("manual login already tried : " + this.network.getSsid());
                        manager.getTestHistory().recordFailureFor(this.network);
                        return NetStateManager.getInstance().createIdleState(context);
                    }
                } else {
                    // A failed test without a login URL records a failure for the network.
                    manager.getTestHistory().recordFailureFor(network);
                    return NetStateManager.getInstance().createIdleState(context);
                }
            }
        } catch (Exception ex) {
            HotSpotApplication.getErrorReporter().report(context.getContext(), "Net test result update error", true, ex);
        }
        // Reached only when the block above throws, after the exception has been reported.
        return null;
    }

    protected Network findWifiNetwork(Context context) {
        // Returns the first network of type Wi-Fi from getAllNetworks. It returns null when there
        // is none, when bindToWifi is off, or below M.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && NetworkSettings.bindToWifi) {
            //get wifi network
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            for (Network netw : cm.getAllNetworks()) {
                if (cm.getNetworkInfo(netw).getType() == ConnectivityManager.TYPE_WIFI) {
                    return netw;
                }
            }
        }
        return null;
    }

    /**
     * The value is passed to the checker, and WifiTestNoCheckState overrides it to false.
     */
    protected boolean isInternetCheckEnabled() {
        return true;
    }

}
