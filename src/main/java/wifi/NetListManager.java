/*
 * Tracks Wi-Fi scanning and connection state by wrapping WifiManager and ConnectivityManager
 * lookups behind one instance. In test mode, scan results are built from the stored testHistory
 * and scan receivers are kept in a local set. Normal mode reads platform scan results and
 * registers receivers with the context. startScan rate-limits platform scans through lastScanTime,
 * getScanResults keeps the two most recent distinct result sets in previousScan and lastScan, and
 * isNetworkOpen later searches those two sets. Most failures go to the error reporter and become a
 * fallback value such as an empty result, null, false, true or ERROR instead of being thrown.
 */
package wifi;

import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import connectivity.ConnectionAvailability;
import connectivity.ConnectionFlags;
import my.hotspot.HotSpotApplication;
import app.wifi.ConnectedWifi;
import app.wifi.NetStateManager;
import app.wifi.ScanEntry;
import app.wifi.ScanHistory;
import app.wifi.ScanResults;
import app.wifi.SyncUtil;
import app.wifi.WifiLinkStatus;
import app.wifi.WifiNetwork2;
import app.styles.ErrorReporter;

/**
 * This class is for state surrounding the associated networks, i.e Wifi Networks
 * or Free Connectivity streams.
 */
public class NetListManager
{
    /**
     * Time in milliseconds of the last scan the platform accepted; it starts at zero, so the first
     * startScan call is never rate-limited.
     */
    private long lastScanTime;
    private boolean testMode;

    /**
     * Serves as the fake data source in test mode and is also passed to ScanResults.fromScan in
     * normal mode.
     */
    private ScanHistory testHistory = new ScanHistory();
    /**
     * Starts with empty results so getScanEntry has a value before the first setScanEntry.
     */
    private ScanEntry scanEntry = new ScanEntry(System.currentTimeMillis(), ScanResults.empty());
    private Map cachedNetworks = new HashMap<>();
    private Map scanResultsCache = new HashMap<>();

    private String overrideSsid = null;
    private final Object stateLock = new Object();
    /**
     * Only filled in test mode, where receivers are tracked here instead of being registered with
     * the platform.
     */
    private Set receivers = new HashSet();
    /**
     * In normal mode previousScan holds the newest distinct platform result and lastScan the one
     * before it; in test mode getScanResults overwrites lastScan with the fake list instead.
     */
    private ScanResults lastScan = null;
    private ScanResults previousScan = null;
    /**
     * Counts startScan calls that get past the rate limit, whether or not Wi-Fi is on or the
     * platform starts a scan; resetScanCount sets it back to zero.
     */
    private int scanCount = 0;
    private Object scanLock = new Object();
    public static ConnectivityManager.NetworkCallback networkCallback;

    public static boolean requestFailed;

    public NetListManager( boolean testMode )
    {
        this.testMode = testMode;
    }

    public ScanHistory getTestHistory()
    {
        return testHistory;
    }

    public synchronized ScanEntry getScanEntry()
    {
        return scanEntry;
    }

    public int getScanCount()
    {
        return scanCount;
    }

    /**
     * Test mode rebuilds the result from testHistory on every call. Otherwise a failure or null
     * from WifiManager.getScanResults yields an empty result without touching the stored pair, and
     * any other exception is reported and also yields an empty result.
     */
    public synchronized ScanResults getScanResults( Context context )
    {
        if (testMode)
        {
            lastScan = ScanResults.fromFakeList(context, testHistory);
            return lastScan;
        }
        else
        {
            try
            {
                WifiManager wifi = (WifiManager) context.getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);

                List<ScanResult> results = null;

                try
                {
                    results = wifi.getScanResults();
                }
                catch (Exception e)
                {
                    // unavailable scan results are treated as no results
                }

                if (results == null)
                    return ScanResults.empty();
                else
                {
                    // The older stored set, lastScan, is handed to fromScan together with
                    // testHistory when building the new result.
                    ScanResults newResults = ScanResults.fromScan(results, lastScan, testHistory);
                    // Only a result that differs from previousScan shifts the pair: once
                    // previousScan holds A, a later identical A leaves both fields alone, while a
                    // differing B makes lastScan A and previousScan B.
                    if (!newResults.sameAs(previousScan))
                    {
                        lastScan = previousScan;
                        previousScan = newResults;
                    }
                    return newResults;
                }

            }
            catch( Exception e)
            {
                HotSpotApplication.getErrorReporter().report( context, "problem getting scan result", true, e);
            }
        }

        return ScanResults.empty();
    }

    public synchronized boolean hasOverrideSsid()
    {
        return overrideSsid != null;
    }

    /**
     * Compares after removing every double quote from the platform SSID, since the platform
     * reports SSIDs wrapped in quotes; the match is exact and case-sensitive, and a missing
     * connection returns false.
     */
    public boolean isConnectedTo(Context context, String ssid)
    {
        WifiManager wifi =  (WifiManager)context.getApplicationContext()
                .getSystemService( Context.WIFI_SERVICE );

        WifiInfo connectionInfo = wifi.getConnectionInfo();

        if (connectionInfo != null)
        {
            String connectedSsid = connectionInfo.getSSID();

            if (connectedSsid != null && connectedSsid.replaceAll( "\"", "" ).equals( ssid ))
                return true;
        }

        return false;
    }

    public boolean isWifiEnabled(Context context) {
        WifiManager wifi =  (WifiManager)context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE );
        return wifi.isWifiEnabled();
    }

    public void loadTestHistory( Context context)
    {
        try
        {
            testHistory.load( context );
        }
        catch (Exception e)
        {
            HotSpotApplication.getErrorReporter().report(context, "loading test history", true, e);
        }
    }

    /**
     * Uses the same windows as startScan, 31 seconds above API 27 and one second otherwise.
     * Integer division truncates, and the value turns negative once the window has passed: 12,500
     * ms after the last scan on API 28 gives (31000 - 12500) / 1000 = 18, and 40,000 ms gives -9.
     */
    public long getSecondsUntilNextScan()
    {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1)
            return (31000 - (System.currentTimeMillis() - lastScanTime)) / 1000;
        else
            return (1000 - (System.currentTimeMillis() - lastScanTime)) / 1000;
    }

    /**
     * A null receiver is logged and ignored. In normal mode the receiver is registered for
     * SCAN_RESULTS_AVAILABLE_ACTION, and unregisterScanReceiver undoes it in the same mode.
     */
    public synchronized void registerScanReceiver( ContextWrapper context, BroadcastReceiver receiver)
    {
        if (receiver == null)
        {
            Log.e("NetListManager", "Trying to register null receiver");
            return;
        }

        try
        {
            if (testMode)
                receivers.add( receiver );
            else
            {
                IntentFilter intentFilter = new IntentFilter( WifiManager.SCAN_RESULTS_AVAILABLE_ACTION );
                context.registerReceiver(receiver, intentFilter);
            }
        }
        catch(Exception e)
        {
            HotSpotApplication.getErrorReporter().report( context, "problem with registering receiver", true, e);
        }
    }

    public void resetScanCount()
    {
        scanCount = 0;
    }

    public synchronized void setOverrideSsid(String ssid)
    {
        overrideSsid = ssid;
    }

    public synchronized void setScanEntry( ScanEntry newEntry)
    {
        scanEntry = newEntry;
    }

    /**
     * Scan networks
     */
    public void startScan(Context context)
    {
        // rate-limit scans: at most one every 31 seconds above API 27, otherwise one per second
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1)
        {
            // An early return here also skips the scanCount increment, so rate-limited calls are
            // not counted.
            if (System.currentTimeMillis() - lastScanTime < 31000)
                return;
        }
        else
        {
            if (System.currentTimeMillis() - lastScanTime < 1000)
                return;
        }

        scanCount++;

        SyncUtil.log("Starting wifi scan!");

        try
        {
            WifiManager wifi = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);

            // When Wi-Fi is off, no scan is requested and lastScanTime stays put, so the next call
            // can try again at once.
            if (wifi.isWifiEnabled())
            {
                boolean scanStarted = wifi.startScan();

                // lastScanTime advances only when the platform accepts the request, so a refused
                // scan does not open a new waiting window.
                if (scanStarted)
                    lastScanTime = System.currentTimeMillis();
            }
        }
        catch (Exception e)
        {
            HotSpotApplication.getErrorReporter().report( context, "problem starting scan result", true, e);
        }
    }

    /**
     * Mirrors registerScanReceiver: test mode removes the receiver from the local set, and
     * otherwise the context unregisters it. A receiver that was never registered makes the
     * platform throw, which is reported.
     */
    public synchronized void unregisterScanReceiver( ContextWrapper context, BroadcastReceiver receiver)
    {
        if (receiver == null)
        {
            Log.e("NetListManager", "Trying to unregister null receiver");
            return;
        }

        try
        {
            if (testMode)
                receivers.remove( receiver );
            else
                context.unregisterReceiver( receiver );
        }
        catch (Exception e)
        {
            HotSpotApplication.getErrorReporter().report( context, "problem with unRegistering receiver", true, e);
        }
    }
    
    /**
     * Checks run in order: the Wi-Fi NetworkInfo, then the supplicant state of the current
     * connection, then whether Wi-Fi is still connecting, falling back to DISCONNECTED. Any
     * exception, including a null ssid reaching equals, is reported and gives ERROR.
     */
    public WifiLinkStatus getConnectionStatus(Context context, String ssid)
    {
        // first check wifi network connection state
        try
        {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService( Context.CONNECTIVITY_SERVICE );

            NetworkInfo activeNetworkInfo = connectivityManager.getNetworkInfo( ConnectivityManager.TYPE_WIFI );
            WifiManager wifi =  (WifiManager)context.getApplicationContext().getSystemService( Context.WIFI_SERVICE );
            
            // Once Wi-Fi reports connected, one of these three branches always returns: another
            // SSID gives DISCONNECTED, a matching SSID with IP address zero gives CONNECTED_NOIP,
            // and a matching SSID with a nonzero address gives CONNECTED.
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected())
            {
                WifiInfo connectionInfo = wifi.getConnectionInfo();
                String connectedSsid = connectionInfo.getSSID().replaceAll( "\"", "" );
                
                if (!ssid.equals( connectedSsid ))
                {
                    return WifiLinkStatus.DISCONNECTED;
                }
                else if ((connectionInfo.getIpAddress() == 0) && ssid.equals( connectedSsid ))
                {
                    return WifiLinkStatus.CONNECTED_NOIP;
                }
                else if ((connectionInfo.getIpAddress() != 0) && ssid.equals( connectedSsid ))
                {
                    return WifiLinkStatus.CONNECTED;
                }
            }

            WifiInfo connectionInfo = wifi.getConnectionInfo();
            // Reached only when the Wi-Fi NetworkInfo is missing or not connected; a completed
            // association to the requested SSID with a nonzero IP address can still count as
            // connected here.
            if (connectionInfo != null && (SupplicantState.COMPLETED == connectionInfo.getSupplicantState()))
            {
                String connectedSsid = connectionInfo.getSSID().replaceAll( "\"", "" );
                if (ssid.equals( connectedSsid ))
                {
                    NetworkInfo.DetailedState detailedState = WifiInfo.getDetailedStateOf(connectionInfo.getSupplicantState());
                    if (connectionInfo.getIpAddress() != 0)
                    {
                        // On API 29 and later with the flag set, a process-bound network is
                        // required for CONNECTED; without one, the method falls through to the
                        // connecting check below.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && ConnectionFlags.boundNetworkDisabled)
                        {
                            Network boundNetwork = connectivityManager.getBoundNetworkForProcess();
                            if (boundNetwork != null)
                            {
                                return WifiLinkStatus.CONNECTED;
                            }
                        }
                        else
                        {
                            // traffic not going over wifi is taken as a captive portal
                            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
                            {
                                return WifiLinkStatus.CONNECTED;
                            }
                            else
                                return WifiLinkStatus.PROBABLY_CAPTIVE_PORTAL;
                        }
                    }
                }
            }
            // isConnectedOrConnecting being true while isConnected is false means the link is
            // still being set up.
            if (activeNetworkInfo != null
                    && !activeNetworkInfo.isConnected() && activeNetworkInfo.isConnectedOrConnecting())
            {
                return WifiLinkStatus.CONNECTING;
            }

            return WifiLinkStatus.DISCONNECTED;
        }
        catch (Exception e)
        {
            HotSpotApplication.getErrorReporter().report( context, "wifiNetworkIsConnectedWithValidIp?", true, e );
            return WifiLinkStatus.ERROR;
        }
    }

    /**
     * The currently connected network wins when its SSID matches. Otherwise fullScan reads fresh
     * platform results, which also shifts scan history, and false reuses the stored scan entry. No
     * match or any failure returns null.
     */
    public synchronized WifiNetwork2 findNetwork( Context context, String ssid, boolean fullScan )
    {
        try
        {
            // If getCurrentWifiNetwork returns null, for example because the Wi-Fi NetworkInfo is
            // not connected or connecting, the search falls back to scan results.
            if (isConnectedTo(context, ssid))
            {
                ConnectedWifi connectedNet = getCurrentWifiNetwork(context);
                if (connectedNet != null)
                    return connectedNet;
            }
            ScanResults results;
            if (fullScan)
                results = getScanResults(context);
            else
                results = getScanEntry().getScanResults();
                
            List<WifiNetwork2> networks = results.getNetworks();
            for (WifiNetwork2 network : networks)
            {
                // The first network whose SSID matches exactly is returned, so duplicates later in
                // the list are never reached.
                if (network.getSsid().equals( ssid ))
                    return network;
            }
        }
        catch (Exception e)
        {
            HotSpotApplication.getErrorReporter().report( context, "bySSID", true, e );
        }

        return null;
    }

    /**
     * Only MODE_ALLOWED for this app's uid and package counts as allowed; any exception is
     * reported and returns true, so a failed check does not block Wi-Fi changes.
     */
    public static boolean isWifiChangeAllowed(Context context)
    {
        try
        {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService( Context.APP_OPS_SERVICE);
            int mode = appOps.unsafeCheckOp("android:change_wifi_state"
                ,android.os.Process.myUid()
                ,context.getApplicationContext().getPackageName());
            return mode == AppOpsManager.MODE_ALLOWED;
        }
        catch( Exception e )
        {
            ErrorReporter.getInstance().report( context, "changeWiFiAllowed?", true, e );
            return true;
        }
    }

    /**
     * From API 23 on, a missing active network or missing capabilities gives false, and otherwise
     * the result is whether the active network uses Wi-Fi transport. Below API 23 it returns true
     * without checking, and an exception is reported and also returns true.
     */
    public static boolean isWifiConnected(Context context)
    {
        try
        {
            final ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService( Context.CONNECTIVITY_SERVICE );
            boolean connectedOrConnecting = true;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                Network network = cm.getActiveNetwork();
                SyncUtil.log( "active network " + network );
                if (network == null)
                    return false;
                NetworkCapabilities nwc = cm.getNetworkCapabilities( network );

                if (nwc != null)
                {
                    connectedOrConnecting = nwc.hasTransport( NetworkCapabilities.TRANSPORT_WIFI );
                }
                else
                    connectedOrConnecting = false;
            }
            else
            {
                connectedOrConnecting = true;
            }

            return connectedOrConnecting;
        }
        catch( Exception e )
        {
            ErrorReporter.getInstance().report( context, "iswifidef?", true, e );
            return true;
        }
    }

    /**
     * A free network short-circuits to true. Otherwise mobile data counts when CONNECTED or
     * CONNECTING and Wi-Fi only when fully connected, and these are combined with whether an
     * override SSID is set by ConnectionAvailability. Any exception is reported and returns false.
     */
    public boolean isConnectionAvailable(Context context)
    {
        try
        {
            //check for Free Connectivity
            if (NetStateManager.getInstance().hasFreeNetwork(context))
                return true;
            
            //check for mobile data
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE );
            NetworkInfo mobile = connectivityManager.getNetworkInfo( ConnectivityManager.TYPE_MOBILE );
            
            boolean data = false;
            if ((mobile != null) && ((mobile.getState()==NetworkInfo.State.CONNECTED) || (mobile.getState()==NetworkInfo.State.CONNECTING)) )
            {
                data = true;
            } 
            
            boolean added = hasOverrideSsid();
    
            //check for wifi
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo( ConnectivityManager.TYPE_WIFI );
            boolean connected = (networkInfo != null && networkInfo.isConnected());
   
            ConnectionAvailability avail = new ConnectionAvailability(data, connected, added);
            return avail.isAvailable();
        }
        catch (Exception e)
        {
            HotSpotApplication.getErrorReporter().report( context, "adds connection available?", true, e);
            return false;
        }
    }

    /**
     * Returns a ConnectedWifi only while the Wi-Fi NetworkInfo is connected or connecting and the
     * platform reports a non-empty SSID; exceptions from the service lookups are not caught here.
     */
    public ConnectedWifi getCurrentWifiNetwork(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (ni == null || !ni.isConnectedOrConnecting())
            return null;
        WifiInfo info = ((WifiManager)context.getApplicationContext().getSystemService( Context.WIFI_SERVICE)).getConnectionInfo();
        if (info != null && !TextUtils.isEmpty(info.getSSID()))
            return new ConnectedWifi(info);
        return null;
    }

    public void enableWifi(Context context)
    {
        WifiManager wifi =  (WifiManager)context.getApplicationContext().getSystemService( Context.WIFI_SERVICE );
        wifi.setWifiEnabled(true);
    }

    /**
     * Each double quote becomes a space before trimming, so a quoted platform value of Home
     * becomes Home, while a quote inside the name leaves a space; null means no SSID or a reported
     * failure.
     */
    public String getCurrentSsid(Context context) {
        try {
            WifiManager wifi =  (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE );
            WifiInfo info = wifi.getConnectionInfo();
            if (info != null) {
                String ssid = info.getSSID();
                if (ssid != null) {
                    return ssid.replace('"', ' ').trim();
                }
            }
        } catch (Exception e) {
            HotSpotApplication.getErrorReporter().report( context, "getcurrentnet", true, e );
        }
        
        return null;

    }

    /**
     * Below API 31, a ConnectedWifi is looked up by SSID in lastScan and then previousScan, and
     * the first match supplies the open flag, with no match giving false. Other networks, and
     * every network from API 31 on, use their own isOpen. Exceptions are reported and give false.
     */
    public synchronized boolean isNetworkOpen(Context context, WifiNetwork2 net)
    {
        try
        {
            String ssid = net.getSsid();
            if (net instanceof ConnectedWifi && Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
            {
                List<WifiNetwork2> toSearch = new ArrayList<  >();
                if (lastScan != null)
                    toSearch.addAll(lastScan.getNetworks());
                if (previousScan != null)
                    toSearch.addAll(previousScan.getNetworks());

                for (WifiNetwork2 network: toSearch)
                {
                    if (ssid.equals(network.getSsid()))
                        return network.isOpen();
                }
                return false;
            }
            else
            {
                return net.isOpen();
            }
        }
        catch( Exception e )
        {
            ErrorReporter.getInstance().report( context, "isopen", true , e );
        }

        return false;
    }
}
