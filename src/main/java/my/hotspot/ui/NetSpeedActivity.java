/*
 * Shows the current network (a connected Wi-Fi network or, failing that, mobile data) and runs a
 * user-started download speed test against an address typed into an edit box. onCreate picks a
 * layout with or without an ad banner, fills the address from saved history, wires the start
 * button and draws the network details and a zero speed gauge. While the activity is started, a
 * five-second timer re-reads network details on the UI thread and a telephony listener redraws the
 * signal pie from mobile signal strength, but only while no Wi-Fi is connected. The static
 * SpeedTestTask reports progress back through a weak reference, updating the gauge, downloaded
 * size and latency and merging each result into speedResult.
 */
package my.hotspot.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.kapron.ap.hotspot.R;

import app.styles.ErrorReporter;
import app.wifi.ConnectedWifi;
import app.wifi.EngagementStore;
import app.wifi.NetworkInfoProvider;
import app.wifi.SpeedGaugeUpdater;
import app.wifi.SpeedResult;
import app.wifi.WifiNetwork;

import strings.StringUtils;

import charts.PieSlice;
import history.SpeedTestHistory;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

import my.hotspot.HotSpotApplication;
import my.hotspot.ui.components.PieGraph;
import my.hotspot.ui.components.RoundSpeedGauge;

public class NetSpeedActivity extends AppCompatActivity
{
    /**
     * Created in onStart and cancelled and cleared in onStop, so each start/stop cycle gets a
     * fresh timer.
     */
    private Timer refreshTimer;
    /**
     * Accumulates the results reported by the speed test task; created on first use by saveResult.
     */
    private SpeedResult speedResult;
    /**
     * Last Wi-Fi network read by refreshNetworkInfo, null when none is connected; showSpeed passes
     * it with mobileNetworkInfo to the gauge updater.
     */
    private ConnectedWifi wifiInfo;
    /**
     * Assigned only when no Wi-Fi is found, so it keeps its last value after Wi-Fi connects again.
     */
    private WifiNetwork mobileNetworkInfo;
    /**
     * Registered with the TelephonyManager in onStart, unregistered and nulled in onStop.
     */
    private PhoneStateListener signalListener;
    /**
     * Written by refreshNetworkInfo; while true the signal listener skips drawing, so the pie
     * keeps the Wi-Fi level.
     */
    private boolean wifiConnected;
    /**
     * Screen size in density-independent pixels, computed in onCreate; stays zero if the display
     * metrics cannot be read.
     */
    private float screenWidthDp;
    private float screenHeightDp;

    // Reads the ASU level through reflection; -1 when it is not available.
    private int readAsuLevel(SignalStrength strength)
    {
        try
        {
            // Scans the public methods by name and invokes the first one called getAsuLevel; any
            // exception, such as a failed invocation or a non-Integer result, falls through to -1.
            for (Method m : SignalStrength.class.getMethods())
            {
                if (m.getName().equals("getAsuLevel"))
                {
                    return (Integer) m.invoke(strength);
                }
            }
        }
        catch (Exception ignored)
        {
        }
        // Also reached when no method of that name exists.
        return -1;
    }

    private String getUrlInput()
    {
        // Trimmed, so an address of only spaces becomes empty and the start button runs no test
        // for it.
        return ((EditText) findViewById(R.id.webAddressEditBox)).getText().toString().trim();
    }

    private int signalLevelOf(ConnectedWifi info)
    {
        // Maps the RSSI from getLevel onto 100 buckets, so the result runs 0..99 and fits the
        // 100-wide pie drawn by showWifiInfo.
        return android.net.wifi.WifiManager.calculateSignalLevel(info.getLevel(), 100);
    }

    private void hideKeyboard()
    {
        try
        {
            // Check if no view has focus:
            View view = this.getCurrentFocus();
            // Nothing to hide when no view has focus; any failure is ignored because hiding the
            // keyboard is cosmetic.
            if (view != null)
            {
                InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
        catch (Exception ignored)
        {
        }
    }

    private boolean isLandscape()
    {
        try
        {
            return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        }
        catch (Exception e)
        {
            HotSpotApplication.getErrorReporter().reportError(this, "is land", true, e);
            // A failed check counts as portrait, which in onCreate lets the small-screen rule drop
            // the ad banner.
            return false;
        }
    }

    private void openAppInfo()
    {
        Intent intent = new Intent(this, CustomerSupportActivity.class);
        startActivity(intent);
    }

    private void refreshNetworkInfo()
    {
        // Prefers Wi-Fi: the mobile network is queried only when no Wi-Fi is returned, and the
        // disconnected state is shown only when both are absent. Called from onCreate, after each
        // start tap, and by the refresh timer.
        try
        {
            // Reset first so that if the lookup throws, the signal listener is again allowed to
            // draw mobile strength.
            wifiConnected = false;
            wifiInfo = HotSpotApplication.getNetListManager().getCurrentWifiNetwork(getApplicationContext());
            if (wifiInfo != null)
            {
                wifiConnected = true;
                showWifiInfo(wifiInfo);
            }
            else
            {
                mobileNetworkInfo = new NetworkInfoProvider().getMobileNetwork(this);
                if (mobileNetworkInfo != null)
                {
                    showMobileNetworkInfo(mobileNetworkInfo);
                }
                else
                {
                    showDisconnected();
                }
            }
        }
        catch (Exception e)
        {
            HotSpotApplication.getErrorReporter().reportError(this, "network details", true, e);
        }
    }

    private void updateSignalGraph(int level, int maximumLevel)
    {
        // Draws the level as an opaque white slice and the rest up to maximumLevel as a
        // translucent one; Wi-Fi level 70 of 100 gives slices 70 and 30, mobile ASU 20 of 31 gives
        // 20 and 11. Callers keep level within 0..maximumLevel so the second slice is never
        // negative.
        PieGraph graph = findViewById(R.id.signalGraph);
        if (graph != null)
        {
            // Cleared each time so repeated refreshes replace the slices instead of adding to
            // them.
            graph.clearSlices();
            PieSlice current = new PieSlice();
            current.setColor(Color.parseColor("#FFFFFF"));
            current.setValue(level);
            graph.addSlice(current);
            PieSlice remaining = new PieSlice();
            remaining.setColor(Color.argb(100, 250, 250, 250));
            remaining.setValue(maximumLevel - level);
            graph.addSlice(remaining);
        }
    }

    private void showMobileNetworkInfo(WifiNetwork networkInfo)
    {
        if (networkInfo != null)
        {
            try
            {
                // Builds the second line as the carrier, then " - " and the detail when the detail
                // differs from it; carrier "A" with detail "LTE" gives "A - LTE", a detail equal
                // to the carrier gives "A", and a null carrier gives the detail alone.
                String separator = "";
                if (!StringUtils.isNullOrEmpty(networkInfo.getCarrier()))
                {
                    separator = " - ";
                }
                String line2Info = "";
                if (networkInfo.getDetail() != null && !networkInfo.getDetail().equals(networkInfo.getCarrier()))
                {
                    line2Info = separator + networkInfo.getDetail();
                }
                if (networkInfo.getCarrier() != null)
                {
                    line2Info = networkInfo.getCarrier() + line2Info;
                }
                setTextViewById(R.id.netViewNetworkInfo, line2Info);
                // Name followed by the generation, or the disconnected text when no name is known.
                String connected =
                    (networkInfo.getNetworkName() != null)
                    ? networkInfo.getNetworkName() + " " + networkInfo.getGeneration()
                    : getString(R.string.net_status_disconnected);
                setTextViewById(R.id.netViewNetworkName, connected);
                // Missing or empty link speed is shown as "0 Mbps".
                String linkSpeed = !StringUtils.isNullOrEmpty(networkInfo.getLinkSpeed()) ? networkInfo
                    .getLinkSpeed()
                    : "0 Mbps";
                setTextViewById(R.id.netSpeedLinkValue, linkSpeed);
            }
            catch (Exception e)
            {
                HotSpotApplication.getErrorReporter().reportError(this, "Net speed freq", true, e);
            }
        }
    }

    private void showWifiInfo(ConnectedWifi connectedWifi)
    {
        if (connectedWifi != null)
        {
            try
            {
                // A frequency of 0 is treated as unknown and leaves just "WiFi "; 2437 gives "WiFi
                // 2437 MHz".
                String freqText =
                    "WiFi " + (connectedWifi.getFrequency() != 0 ? connectedWifi.getFrequency() + " MHz" : "");
                setTextViewById(R.id.netViewNetworkInfo, freqText);
                setTextViewById(R.id.netViewNetworkName, connectedWifi.getSsid());
                showLinkSpeed(connectedWifi);
                int signalLevel = signalLevelOf(connectedWifi);
                // 100 matches the number of levels used by signalLevelOf.
                updateSignalGraph(signalLevel, 100);
            }
            catch (Exception e)
            {
                HotSpotApplication.getErrorReporter().reportError(this, "Net speed freq", true, e);
            }
        }
    }

    private void showDisconnected()
    {
        // Only the link speed and name change; the info line and the signal pie keep whatever they
        // last showed.
        setTextViewById(R.id.netSpeedLinkValue, "0 Mbps");
        setTextViewById(R.id.netViewNetworkName, getString(R.string.net_status_disconnected));
    }

    private void showLinkSpeed(ConnectedWifi connectedWifi)
    {
        try
        {
            setTextViewById(R.id.netSpeedLinkValue, connectedWifi.getLinkSpeed() + " " + connectedWifi.getLinkSpeedUnit());
        }
        catch (Exception e)
        {
            HotSpotApplication.getErrorReporter().reportError(this, "showing link speed", true, e);
        }
    }

    public static String formatBytes(long bytes)
    {
        // Zero or negative sizes give "0" with no unit.
        if (bytes <= 0)
        {
            return "0";
        }
        final String[] units = new String[] {"B", "kB", "MB", "GB", "TB"};
        // The truncated base-1024 logarithm picks the unit; 1,536,000 bytes gives log ≈ 2.05, so
        // 2, and 1,536,000 / 1,048,576 ≈ 1.46 formats as "1.5 MB".
        int digitGroups = (int) (Math.log10(bytes) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(bytes / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    public static String formatBitsPerSecond(long bytes)
    {
        if (bytes <= 0)
        {
            return "0.00 Kbps";
        }
        final String[] units = new String[] {"Bps", "Kbps", "Mbps", "Gbps", "Tbps"};
        // Same scheme in steps of 1000; 2,500,000 gives log ≈ 2.13, so 2, and "2.5 Mbps", while
        // 999 stays at index 0 as "999 Bps".
        int digitGroups = (int) (Math.log10(bytes) / Math.log10(1000));
        return new DecimalFormat("#,##0.#").format(bytes / Math.pow(1000, digitGroups)) + " " + units[digitGroups];
    }

    private void loadAd()
    {
        try
        {
            // The banner view exists only in the with-banner layout; in the other layout the
            // lookup returns null and no request is made.
            BaseAdView ad = (AdView) findViewById(R.id.adView3);
            if (ad != null)
            {
                AdRequest.Builder adBuilder = new AdRequest.Builder();
                AdRequest adRequest = adBuilder.build();
                ad.loadAd(adRequest);
            }
        }
        catch (Exception e)
        {
            HotSpotApplication.getErrorReporter().reportError(this, "showing adds", true, e);
        }
    }

    private void prefillTestSite()
    {
        try
        {
            // The history chooses a site using the first-run time stored by EngagementStore, and
            // the choice is written into the address box.
            long firstRunTime = EngagementStore
                .getInstance(getApplicationContext())
                .getFirstRunTime(this);
            SpeedTestHistory history = new SpeedTestHistory(this);
            String site = history.getTestSite(firstRunTime);
            EditText localUrl = findViewById(R.id.webAddressEditBox);
            localUrl.setText(site);
        }
        catch (Exception e)
        {
            ErrorReporter.getInstance().reportError(this, "testsite", true, e);
        }
    }

    private void saveResult(SpeedResult result)
    {
        // Created lazily so the first merge has a target; later results merge into the same
        // object.
        if (speedResult == null)
        {
            speedResult = new SpeedResult();
        }
        speedResult.merge(result);
    }

    private void setupStartButton()
    {
        View button = findViewById(R.id.startSpeedTestButton);
        if (button != null)
        {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the keyboard, and for a non-empty address swaps the latency panel for
                    // the progress view, starts a SpeedTestTask and records the address in
                    // history; network details are refreshed on every tap, even with an empty
                    // address.
                    try {
                        hideKeyboard();
                        String url = getUrlInput();
                        if (!url.isEmpty()) {
                            findViewById(R.id.delayTestProgress).setVisibility(View.VISIBLE);
                            findViewById(R.id.delayTestPanel).setVisibility(View.GONE);
                            // Runs asynchronously; the progress view is swapped back only when the
                            // task reports a result carrying an address.
                            new SpeedTestTask(NetSpeedActivity.this).execute(url);
                            SpeedTestHistory history = new SpeedTestHistory(
                                    NetSpeedActivity.this);
                            history.addTestSite(url);
                        }
                        refreshNetworkInfo();
                    } catch (Exception e) {
                        HotSpotApplication.getErrorReporter().reportError(
                                NetSpeedActivity.this,
                                "start speed test",
                                true,
                                e
                        );
                    }
                }
            });
        }
    }

    private void showDownloadSize(long downloadSize)
    {
        setTextViewById(R.id.netDownloadSize, formatBytes(downloadSize));
    }

    private void showSpeed(long speed)
    {
        // Writes the formatted rate, sets the gauge value, lets SpeedGaugeUpdater adjust the gauge
        // for the network fields read by refreshNetworkInfo, then redraws; unlike the text views,
        // the gauge view must exist.
        showSpeedText(R.id.netSpeedValue, speed);
        RoundSpeedGauge chart = findViewById(R.id.netSpeedChartView);
        chart.setCurrentValue(speed);
        new SpeedGaugeUpdater().updateGauge(chart, mobileNetworkInfo, wifiInfo, speed);
        chart.refresh();
    }

    private void setTextViewById(int viewId, String textValue)
    {
        // Ids missing from the current layout are skipped, so the same code serves both layouts.
        TextView view = findViewById(viewId);
        if (view != null)
        {
            view.setText(textValue);
        }
    }

    private void showSpeedText(int viewId, long speed)
    {
        String text = formatBitsPerSecond(speed);
        setTextViewById(viewId, text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            // The ad decision is made before setContentView because it selects the layout.
            boolean showAds = HotSpotApplication.shouldShowAds(this);
            boolean isLandscape = isLandscape();
            // Zeroed first so both stay zero if reading the metrics fails.
            screenHeightDp = screenWidthDp = 0;
            try
            {
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                // Pixels divided by density give dp; 1280 px at density 2.0 is 640 dp.
                float dpHeight = metrics.heightPixels / metrics.density;
                screenHeightDp = dpHeight;
                screenWidthDp = metrics.widthPixels / metrics.density;
                // Portrait screens under 480 dp tall get the layout without ads; 800 px at density
                // 2.0 is 400 dp, so no banner.
                if (!isLandscape && dpHeight < 480)
                {
                    showAds = false;
                }
            }
            catch (Exception e)
            {
                HotSpotApplication.getErrorReporter().reportError(this, "speed view for small", true, e);
            }
            int layoutId = showAds ? R.layout.net_speed_test_with_banner : R.layout.net_speed_test_view_noadds;
            setContentView(layoutId);
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null)
            {
                actionBar.setHomeAsUpIndicator(R.drawable.ic_wifi_feed_36dp);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            View chart = findViewById(R.id.netSpeedChartView);
            chart.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            if (showAds)
            {
                loadAd();
            }
            // Runs after setContentView because each step looks up views; showSpeed(0) then draws
            // an empty gauge using the network fields refreshNetworkInfo just set.
            prefillTestSite();
            setupStartButton();
            refreshNetworkInfo();
            showSpeed(0);
        }
        catch (Exception e)
        {
            HotSpotApplication.getErrorReporter().reportError(this, "Creating net speed activity", true, e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        try
        {
            // Inflate the menu; this adds items to the action bar if it is present.
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.net_speed_view_menu, menu);
        }
        catch (Exception e)
        {
            HotSpotApplication.getErrorReporter().reportError(
                this,
                "not able net speed menu ",
                false,
                e
            );
        }
        // Returns true even when inflation failed, so the menu is still displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the app-info item is handled here; every item, including home, is still passed to
        // super.
        final int menuId = item.getItemId();
        if (menuId == R.id.menu_app_info)
        {
            openAppInfo();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        try
        {
            // A new listener on each start, matched by the unregister in onStop.
            signalListener = new SignalStrengthListener();
            final TelephonyManager telManager = (TelephonyManager) getSystemService(android.content.Context.TELEPHONY_SERVICE);
            telManager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        }
        catch (Exception e)
        {
            HotSpotApplication.getErrorReporter().reportError(this, "add listener", true, e);
        }
        try
        {
            refreshTimer = new Timer();
            // First refresh five seconds after start, then every five seconds.
            refreshTimer.scheduleAtFixedRate(new RefreshTimerTask(), 5000, 5000);
        }
        catch (Exception e)
        {
            HotSpotApplication.getErrorReporter().reportError(this, "schedule timer", true, e);
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        try
        {
            // LISTEN_NONE unregisters the listener; nulling it makes a second stop do nothing.
            if (signalListener != null)
            {
                ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(signalListener, PhoneStateListener.LISTEN_NONE);
                signalListener = null;
            }
        }
        catch (Exception e)
        {
            HotSpotApplication.getErrorReporter().reportError(this, "remove listener", true, e);
        }
        try
        {
            if (refreshTimer != null)
            {
                // cancel stops future runs and purge drops cancelled tasks from the queue; onStart
                // creates a new timer.
                refreshTimer.cancel();
                refreshTimer.purge();
                refreshTimer = null;
            }
        }
        catch (Exception e)
        {
            HotSpotApplication.getErrorReporter().reportError(this, "cancel timer", true, e);
        }
    }

    private class RefreshTimerTask extends TimerTask
    {
        @Override
        public void run()
        {
            // Timer tasks run on the timer's own thread, so the refresh is posted to the UI thread
            // because it touches views.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshNetworkInfo();
                }
            });
        }
    }

    class SignalStrengthListener extends PhoneStateListener
    {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength)
        {
            super.onSignalStrengthsChanged(signalStrength);
            // While Wi-Fi is connected the pie shows the Wi-Fi level, and mobile readings must not
            // overwrite it.
            if (wifiConnected)
            {
                return;
            }
            // ASU runs 0..31 (LTE higher, drawn full); 99 (unknown) and -1 (unreadable) draw
            // an empty pie.
            final int asu = readAsuLevel(signalStrength);
            // ASU 15 draws 15 of 31, ASU 40 is capped to a full pie of 31, and 99 or -1 draws 0.
            final int level = asu < 0 || asu == 99 ? 0 : Math.min(asu, 31);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateSignalGraph(level, 31);
                }
            });
        }
    }

    public static class SpeedTestTask extends app.wifi.SpeedTestTask
    {
        /**
         * Holds the activity only weakly so it can be collected while a test runs; progress
         * arriving after that is dropped.
         */
        private WeakReference activityRef;

        public SpeedTestTask(NetSpeedActivity activity)
        {
            super();
            activityRef = new WeakReference(activity);
        }

        protected void updateProgress(SpeedResult... values)
        {
            super.onProgressUpdate(values);
            try
            {
                NetSpeedActivity reference = (NetSpeedActivity) activityRef.get();
                if (reference == null)
                {
                    return;
                }
                // Only the first reported value is examined.
                SpeedResult result = values[0];
                // An error is shown as a long toast with the error text appended, and the method
                // returns without touching the views.
                if (result != null && result.hasError())
                {
                    Resources resources = reference.getResources();
                    String msg = resources.getString(R.string.net_speed_connection_error);
                    msg += " " + result.getError();
                    Toast toast = Toast.makeText(reference, msg, Toast.LENGTH_LONG);
                    toast.show();
                    return;
                }
                // A positive elapsed time means download data is available: speed, size and gauge
                // are updated and the result merged.
                if (result != null && result.getElapsedTime() > 0)
                {
                    reference.showSpeed(result.getSpeed());
                    reference.showDownloadSize(result.getDownloadedBytes());
                    reference.saveResult(result);
                }
                // A result carrying an address ends the latency phase: the progress view is
                // hidden, the panel shown with the latency in ms, and the result merged.
                if (result != null && result.getAddress() != null)
                {
                    reference.findViewById(R.id.delayTestProgress).setVisibility(View.GONE);
                    reference.findViewById(R.id.delayTestPanel).setVisibility(View.VISIBLE);
                    reference.setTextViewById(
                        R.id.netSpeedConnectionValue,
                        result.getLatency() + " ms"
                    );
                    reference.saveResult(result);
                }
            }
            catch (Exception ignored)
            {
            }
        }

        @Override
        protected void onProgressUpdate(SpeedResult... values)
        {
            // The framework callback only delegates, so all progress handling lives in
            // updateProgress.
            updateProgress(values);
        }
    }
}
