/*
 * Holds the one current network state and moves it through transitions on a single background
 * worker. Callers post events with postUpdate or scheduleTimeTickUpdate, or force a new connect
 * state with scheduleTimeTick. Each job runs on a one-thread executor, so transitions happen one
 * at a time in submission order. Every create method builds a state and calls its onEnter before
 * returning it, so states arrive already entered. The query methods read the current state's type
 * to report whether a network is connected, found or being handled.
 */
package app.wifi;

import android.content.Context;
import android.os.Build;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.styles.ErrorReporter;
import my.hotspot.HotSpotApplication;
import wifi.NetListManager;

public class NetStateManager {

    /**
     * Created lazily by getInstance and cleared by destroy.
     */
    private static NetStateManager instance;
    /**
     * Single worker with an unbounded queue. It is created on first use and created again after
     * close sets it to null.
     */
    private ThreadPoolExecutor executor;
    /**
     * Current state. It is null before the first transition and after close, and in either case
     * updateState starts from a new FindNetworkState.
     */
    private NetState state;

    /**
     * Not synchronized. It traces the call, closes the executor and drops the instance, so the
     * next getInstance builds a fresh manager. Exceptions are reported, not rethrown.
     */
    public static void destroy(Context context) {
        try {
            if (SyncUtil.isLogging()) {
                SyncUtil.log("NAM destroy");
            }
            if (instance != null) {
                instance.close(context);
                instance = null;
            }
        } catch (Exception ex) {
            ErrorReporter.getInstance().report(context, "destrNAM", true, ex);
        }
    }

    public static synchronized  NetStateManager getInstance() {
        if (instance == null) {
            instance = new NetStateManager();
            instance.init();
        }
        return instance;
    }

    private ThreadPoolExecutor getExecutor(){
        if (executor == null) {
            executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
        }
        return executor;
    }

    private void init() {

    }

    /**
     * Runs on the worker thread. A null state is first replaced by an entered idle state, and then
     * the event is applied to it. Any exception during the transition is reported and the machine
     * falls back to an idle state.
     */
    private void updateState(StateContext context, NetworkEvent event) {
        try {
            if (state == null) {
                state = createIdleState(context);
            }
            // nextState returns either this, meaning no change, or a new state that a create
            // method has already entered, so onEnter is not called here.
            state = state.nextState(context, event);
        } catch (Exception e) {
            ErrorReporter.getInstance().report(context.getContext(), "statetr", true, e);
            state = createIdleState(context);
            state.onEnter(context);
        }
    }

    public WifiNetwork2 getCurrentNetwork(Context context) {
        try {
            // The searching state and the found-free-network state have no network in progress, so
            // both report none.
            if (state == null || state instanceof FindNetworkState || state instanceof NetworkFoundState) {
                return null;
            }
            return state.network;
        } catch (Exception e) {
            ErrorReporter.getInstance().report(context, "NAMcurr", true, e);
            return null;
        }
    }

    /**
     * Pending jobs are cleared before shutdown so queued transitions never run, while a job that
     * is already running still finishes. The state is reset only when an executor existed.
     */
    public  synchronized void close(Context context) {
        try {
            if (executor != null) {
                executor.getQueue().clear();
                executor.shutdown();
                executor = null;
                state = null;
            }
        } catch (Exception exc) {
            HotSpotApplication.getErrorReporter().report(context, "closeNAM", true, exc);
        }
    }

    public boolean hasFreeNetwork(Context context) {
        try {
            // True only while the machine is in NetworkFoundState, which WifiTestState moves to
            // after a passing test below Q or when no network callback is registered.
            return (state != null && state instanceof NetworkFoundState);
        } catch (Exception e) {
            ErrorReporter.getInstance().report(context, "namFreeNetwork?", true, e);
            return false;
        }
    }

    NetState createCaptivePortalState(StateContext context, WifiNetwork2 net, String portalUrl) {
        NetState state = new CaptivePortalLoginState(net, portalUrl);
        state.onEnter(context);
        return state;
    }

    NetState createNoDefaultState(StateContext context, WifiNetwork2 net, String portalUrl) {
        NetState state = new NoDefaultNetworkState(net, portalUrl);
        state.onEnter(context);
        return state;
    }

    NetState createWifiState(StateContext context, WifiNetwork2 net) {
        NetState state;
        // Chooses the connect strategy by platform level. R and later with Wi-Fi change allowed
        // use SuggestConnectState, Q and later otherwise use WifiConnectState, and older versions
        // use WifiConnectState2. Example: on Q with change allowed, the R test fails, so
        // WifiConnectState is used.
        final int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.Q) {
            if (sdk >= Build.VERSION_CODES.R && NetListManager.isWifiChangeAllowed(context.getContext())) {
                state = new SuggestConnectState(net);
            } else {
                state = new WifiConnectState(net);
            }
        } else {
            state = new WifiConnectState2(net);
        }
        state.onEnter(context);
        return state;
    }

    NetState createFreeNetworkState(StateContext context, WifiNetwork2 net) {
        NetState state = new NetworkFoundState(net);
        state.onEnter(context);
        return state;
    }

    NetState createManualConnectState(StateContext context, WifiNetwork2 net) {
        NetState state = new ManualConnectState(net);
        state.onEnter(context);
        return state;
    }

    NetState createRetryState(StateContext context, WifiNetwork2 net) {
        NetState state = new RetryState(net);
        state.onEnter(context);
        return state;
    }

    NetState createPortalRetryState(StateContext context, WifiNetwork2 net) {
        NetState state = new PortalRetryState(net);
        state.onEnter(context);
        return state;
    }

    NetState createManualSuggestState(StateContext context, WifiNetwork2 net) {
        NetState state = new ManualSuggestState(net);
        state.onEnter(context);
        return state;
    }

    NetState createIdleState(StateContext context) {
        NetState state = new FindNetworkState();
        state.onEnter(context);
        return state;
    }

    NetState createWifiTestState(StateContext context, WifiNetwork2 net) {
        NetState state = new WifiTestState(net);
        state.onEnter(context);
        return state;
    }

    NetState createWifiTestNoCheckState(StateContext context, WifiNetwork2 net) {
        NetState state = new WifiTestNoCheckState(net);
        state.onEnter(context);
        return state;
    }

    public void scheduleTimeTick(final StateContext context, final WifiNetwork2 net) {
        try {
            // A job is submitted only when nothing is waiting in the queue, so bursts of calls
            // collapse into one. A job that is already running does not count, so one more can
            // queue behind it.
            if (getExecutor().getQueue().size() < 1) {
                getExecutor().submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Replaces the state outright, and the old state receives no event.
                            state = createWifiState(context, net);
                        } catch (Exception e2) {
                            ErrorReporter.getInstance().report(context.getContext(), "timeTickNAM", true, e2);
                        }
                    }
                });
            }
        } catch (Exception ex) {
            HotSpotApplication.getErrorReporter().report(context.getContext(), "timetck", true, ex);
        }
    }

    public WifiNetwork2 getConnectedNetwork(Context context) {
        try {
            // Only a WifiTestState counts as connected, including its subclass
            // WifiTestNoCheckState.
            if (state == null || !(state instanceof WifiTestState)) {
                return null;
            }
            return state.network;
        } catch (Exception e) {
            ErrorReporter.getInstance().report(context, "NAMcurr", true, e);
            return null;
        }
    }

    public void scheduleTimeTickUpdate(final StateContext context) {
        try {
            // Shares the same queue check as scheduleTimeTick, so a pending connect job also
            // suppresses this tick and the reverse.
            if (getExecutor().getQueue().size() < 1) {
                getExecutor().submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            updateState(context, NetworkEvent.TimeTick);
                        } catch (Exception e2) {
                            ErrorReporter.getInstance().report(context.getContext(), "timeTickNAM", true, e2);
                        }
                    }
                });
            }
        } catch (Exception ex) {
            HotSpotApplication.getErrorReporter().report(context.getContext(), "timetck", true, ex);
        }
    }

    public void postUpdate(final StateContext context, final NetworkEvent event) {
        // Unlike the tick methods, every event is queued even when jobs are already pending, so no
        // posted event is dropped.
        getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    updateState(context, event);
                } catch (Exception err) {
                    ErrorReporter.getInstance().report(context.getContext(), "updateNAM", true, err);
                }
            }
        });
    }
}
