/*
 * Gives the Robolectric tests a shared base. Its helpers fill the Wi-Fi scan list, set the
 * connectivity shadow to one default network or none, and start activities while recording them. A
 * wait polls the executors and idles the main looper. Before each test the connectivity probe is
 * pointed at a closed local port. After each test the launched activities are closed and the
 * static singletons, flags and WorkManager instances are cleared, so the next test builds them
 * afresh as a new process would.
 */
package my.hotspot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import app.config.NetworkSettings;
import app.wifi.NetStateManager;
import wifi.NetListManager;

/**
 * Base of the Robolectric tests: feeds the Wi-Fi and connectivity shadows, lets the app's
 * background work settle, and after each test clears the process-wide state that a new process
 * would not have.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    /**
     * Read when the class loads, so the value in force before any test can be restored after each
     * one.
     */
    private static final String PROBE_URL = NetworkSettings.probeUrl;
    /** Nothing listens there: a probe that no test serves fails at once, on this machine. */
    private static final String NO_PROBE = "http://127.0.0.1:1/generate_204";
    /**
     * Controllers from launch, closed and forgotten after each test.
     */
    private final List<ActivityController<?>> launched = new ArrayList<>();

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the activity as the system would (created, started, resumed); closed after the test. */
    protected <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        // The controller is recorded before setup, so it is closed after the test even if setup
        // throws.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        launched.add(controller);
        return controller.setup();
    }

    /** One network a line: SSID,BSSID,capabilities,level,frequency. */
    public static List<ScanResult> parseScan(List<String> lines) {
        // Each line is split on commas and used only if it gives exactly five fields. For example,
        // "Free_Cafe,02:00:00:00:00:01,[ESS],-60,2412" gives level -60 and frequency 2412. An SSID
        // containing a comma, or an empty last field that split drops, causes the line to be
        // skipped. Only the two numbers are trimmed, and a non-numeric one throws
        // NumberFormatException.
        List<ScanResult> scan = new ArrayList<>();
        for (String line : lines) {
            String[] f = line.split(",");
            if (f.length == 5) {
                ScanResult r = new ScanResult();
                r.SSID = f[0];
                r.BSSID = f[1];
                r.capabilities = f[2];
                r.level = Integer.parseInt(f[3].trim());
                r.frequency = Integer.parseInt(f[4].trim());
                scan.add(r);
            }
        }
        return scan;
    }

    protected static void scan(String... lines) {
        // Sets the whole list the Wi-Fi shadow returns from a scan, built from the given lines.
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setScanResults(parseScan(Arrays.asList(lines)));
    }

    private static ShadowConnectivityManager connectivity() {
        return shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    private static NetworkInfo info(int type, boolean connected) {
        // Subtype 0 and marked available; connected selects CONNECTED for both the detailed and
        // the plain state, otherwise DISCONNECTED.
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    /** Wi-Fi connected to ssid (with an address), the default network; mobile data off. */
    protected static void connectWifi(String ssid) throws Exception {
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID(ssid);
        shadowOf(wifiInfo).setBSSID("02:00:00:00:00:01");
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByAddress(new byte[]{10, 0, 0, 5}));
        shadowOf(wifiInfo).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifiInfo).setFrequency(2437);
        shadowOf(wifiInfo).setLinkSpeed(72);
        shadowOf(wifiInfo).setRssi(-60);
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        setDefault(ConnectivityManager.TYPE_WIFI, NetworkCapabilities.TRANSPORT_WIFI);
    }

    /** Mobile data is the default network; Wi-Fi is off. */
    protected static void mobileData() {
        setDefault(ConnectivityManager.TYPE_MOBILE, NetworkCapabilities.TRANSPORT_CELLULAR);
    }

    /** No network at all. */
    protected static void offline() {
        ShadowConnectivityManager cm = connectivity();
        // Removes every added network, so the two disconnected type entries and the null active
        // info below are all that remain.
        cm.clearAllNetworks();
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, false));
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, false));
        cm.setActiveNetworkInfo(null);
    }

    private static void setDefault(int type, int transport) {
        // Starting from offline leaves at most one network: the previous default is dropped before
        // the new one is added.
        offline();
        ShadowConnectivityManager cm = connectivity();
        NetworkInfo connected = info(type, true);
        Network network = ShadowNetwork.newInstance(type);
        cm.addNetwork(network, connected);
        cm.setNetworkInfo(type, connected);
        cm.setActiveNetworkInfo(connected);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(transport);
        // Every default network reports 20,000 kbps downstream, whatever its transport.
        shadowOf(caps).setLinkDownstreamBandwidthKbps(20000);
        cm.setNetworkCapabilities(network, caps);
    }

    /** Waits until the given executors and the search's executor are idle and the main looper ran. */
    protected static void settle(ThreadPoolExecutor... executors) throws Exception {
        // Three rounds, because work run by the main looper may queue new tasks, and the search
        // executor may appear only after an earlier round.
        for (int round = 0; round < 3; round++) {
            List<ThreadPoolExecutor> all = new ArrayList<>(Arrays.asList(executors));
            // The search executor is a private field of the NetStateManager singleton and is null
            // while no search has created it.
            ThreadPoolExecutor search = (ThreadPoolExecutor) field(NetStateManager.class, "executor").get(NetStateManager.getInstance());
            if (search != null) {
                all.add(search);
            }
            for (ThreadPoolExecutor e : all) {
                // Each executor gets its own 20-second limit; when the limit passes, the loop
                // moves on without failing.
                long end = System.currentTimeMillis() + 20000;
                while ((e.getActiveCount() > 0 || !e.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
                    Thread.sleep(5);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Makes a private field readable and writable; the static ones are then read and set with a
     * null target.
     */
    protected static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    @Before
    public void probeThisMachine() {
        // Before each test the probe goes to the closed port, so only tests that start a server
        // reach one.
        NetworkSettings.probeUrl = NO_PROBE;
    }

    @After
    public void closeActivities() {
        for (ActivityController<?> controller : launched) {
            // Closing takes each recorded activity through pause, stop and destroy.
            controller.close();
        }
        launched.clear();
    }

    @After
    public void resetProcessState() throws Exception {
        // Tears down the state manager first, then nulls the static fields a fresh process would
        // leave unset. The WorkManager singletons are cleared so the next application start builds
        // a new instance.
        NetStateManager.destroy(app());
        NetListManager.networkCallback = null;
        NetListManager.requestFailed = false;
        NetworkSettings.probeUrl = PROBE_URL;
        field(HotSpotApplication.class, "netListManager").set(null, null);
        field(app.wifi.EngagementStore.class, "instance").set(null, null);
        field(core.ConnectionWatcher.class, "instance").set(null, null);
        field(androidx.work.impl.WorkManagerImpl.class, "sDefaultInstance").set(null, null);
        field(androidx.work.impl.WorkManagerImpl.class, "sDelegatedInstance").set(null, null);
    }
}
