/*
 * Shows one Wi-Fi network, picked by the SSID in the "selectedTask" intent extra, with its details
 * and a live signal chart. onCreate looks the network up once and builds the listener, chart and
 * detail views. Between onResume and onPause a Timer calls fetchScanResult every 2 seconds on its
 * own thread. That method looks the network up again, stores currentSignal and hands status text
 * to refreshUi, which redraws the chart on the UI thread. The timer thread and the UI thread share
 * currentSignal, minSignal, maxSignal and lastRefreshTime. When the shared StateContext listener
 * reports a network with another SSID, it opens a new instance of this screen for it.
 */
package my.hotspot.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.kapron.ap.hotspot.R;

import app.styles.ErrorReporter;
import app.wifi.ConnectedWifi;
import app.wifi.InterstitialAds;
import app.wifi.ListenerHolder;
import app.wifi.NetworkStatusFormatter;
import app.wifi.SignalLevels;
import app.wifi.StateContext;
import app.wifi.NetStateManager;
import app.wifi.WifiNetwork2;


import chartdata.Series;
import chartdata.SeriesDataset;

import chartrender.ChartRenderer;
import chartrender.SeriesRenderer;

import util.DimensHelper;

import chartstyle.PointStyle;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import my.hotspot.HotSpotApplication;

import wifi.NetListManager;

import notifications.Notifier;

public class NetViewActivity extends AppCompatActivity {
	/**
	 * Signal thresholds drawn as flat reference lines, matched by index to levelColors and to the
	 * three labels in setupChart; levelSeries is sized 3, so all three must stay the same length.
	 */
	private static final int[] levelValues = {SignalLevels.weakThreshold, SignalLevels.mediumThreshold, SignalLevels.strongThreshold};
	private static final int[] levelColors = {Color.RED, Color.YELLOW, Color.GREEN};
	/**
	 * Newest signal level, written by showNetworkDetails and by fetchScanResult on the timer
	 * thread, and read by addChartPoints on the UI thread; set to -100.0 while the network cannot
	 * be found.
	 */
	private double currentSignal;

	private Timer refreshTimer;
	private Series mainSeries;
	private Series[] levelSeries;
	private ChartRenderer chartRenderer;
	private SeriesDataset chartDataset;
	private GraphicalView chartView;
	/**
	 * Lowest and highest levels seen so far; they only ever widen, so the Y axis starts at
	 * -90..-50 and never shrinks back.
	 */
	private double minSignal = -80.0, maxSignal = -60.0;
	private DimensHelper dpScaler;
	/**
	 * Created in onCreate and handed to NetStateManager both by startManualTest and on every timer
	 * tick.
	 */
	private StateContext freeNetListener;
	/**
	 * Time in ms of the last chart redraw, used by the throttle in refreshUi.
	 */
	private long lastRefreshTime;
	/**
	 * Holds the interstitial ad loaded in onCreate, used by openSpeedTestView and released in
	 * onDestroy.
	 */
	private ListenerHolder interstitialAd;

	/**
	 * Called after the test button is bound, after a manual test starts, when the menu is built
	 * and on each throttled refresh, so the button follows the current lookup and override state.
	 */
	public void updateTestButtonVisibility() {
		View view = findViewById(R.id.testConnectButton);
		if (view != null) {
			view.setVisibility(isTestButtonEnabled() ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * The captured current is the network shown when the listener was built; if it is null, every
	 * reported network opens a new view.
	 */
	private void createFreeNetListener(final WifiNetwork2 current) {
		freeNetListener = new StateContext(this) {
			@Override
			public void onNetwork(WifiNetwork2 found) {
				// The base handling runs first, even when the checks below return early.
				super.onNetwork(found);
				try {
					if (NetViewActivity.this.isFinishing() || NetViewActivity.this.isDestroyed()) {
						return;
					}
					// A report for the SSID already on screen does not open a duplicate screen.
					if (current != null && found.getSsid().equals(current.getSsid())) {
						return;
					}
					// Uses the same extra key that findNetworkFromIntent and getSelectedSsid read.
					Intent intent = new Intent(NetViewActivity.this, NetViewActivity.class);
					intent.putExtra("selectedTask", found.getSsid());
					NetViewActivity.this.startActivity(intent);
				}
				catch (Exception ex) {
					ErrorReporter.getInstance().report(NetViewActivity.this, "MNLAV onfreefound", true, ex);
				}
			}
		};
	}

	private String formatCapabilities(String capabilities) {
		// Adds a space after every closing bracket so capability groups can wrap, e.g.
		// "[WPA2-PSK-CCMP][ESS]" becomes "[WPA2-PSK-CCMP] [ESS] ".
		capabilities = capabilities.replaceAll("]", "] ");
		return capabilities;
	}

	private DimensHelper getDpScaler() {
		if (dpScaler == null) {
			dpScaler = DimensHelper.getInstance(this);
		}
		return dpScaler;
	}

	private TextView getNetworkDescriptionView() {
		return (TextView) findViewById(R.id.netViewNetworkDescription);
	}

	private TextView getNetworkNameView() {
		return (TextView) findViewById(R.id.netViewNetworkName);
	}

	private TextView getNetworkStatusView() {
		return (TextView) findViewById(R.id.netViewNetworkStatus);
	}

	private TextView getNetworkFreqView() {
		return (TextView) findViewById(R.id.netViewNetworkFreq);
	}

	/**
	 * Returns null when there is no intent, no extras or no "selectedTask" value; otherwise it
	 * calls findNetwork with false, while fetchScanResult passes true.
	 */
	private WifiNetwork2 findNetworkFromIntent(Intent intent) {
		if (intent != null && intent.getExtras() != null) {
			String netSsid = (String) intent.getExtras().get("selectedTask");
			if (netSsid != null) {
				NetListManager netListManager = HotSpotApplication.getNetListManager();
				return netListManager.findNetwork(getApplicationContext(), netSsid, false);
			}
		}
		return null;
	}

	/**
	 * Returns only the raw SSID, with no lookup, so fetchScanResult can look it up with its own
	 * flag.
	 */
	private String getSelectedSsid(Intent intent) {
		if (intent != null && intent.getExtras() != null) {
			return (String) intent.getExtras().get("selectedTask");
		}
		return null;
	}

	/**
	 * Style for the main signal series; every size goes from dp to pixels through DimensHelper.
	 */
	private SeriesRenderer createSeriesRenderer() {
		SeriesRenderer renderer = new SeriesRenderer();
		renderer.setFillPoints(true);
		renderer.setLineWidth(getDpScaler().dpToPx(16));
		renderer.setPointSize(getDpScaler().dpToPx(16));
		renderer.setPointStyle(PointStyle.CIRCLE);
		renderer.setColor(Color.WHITE);
		renderer.setDisplayBoundingPoints(true);
		renderer.setStrokeWidth(getDpScaler().dpToPx(3));
		renderer.setGradientEnabled(false);
		return renderer;
	}

	/**
	 * Width in dp is widthPixels / density, e.g. 1080 px at density 2.625 gives about 411 dp; on
	 * failure it returns 0, which the landscape check in showNetworkDetails treats as narrow.
	 */
	private float getScreenWidthDp() {
		try {
			DisplayMetrics metrix = getResources().getDisplayMetrics();
			float screenWidthInPx = metrix.widthPixels;
			float scale = metrix.density;
			float screenWidthInDp = screenWidthInPx / scale;
			return screenWidthInDp;
		} catch (Exception ex) {
			HotSpotApplication.getErrorReporter().report(this, "get width", true, ex);
			return 0;
		}
	}

	/**
	 * The click opens the speed test for the network captured when the button was bound.
	 */
	private void bindSpeedTestButton(final NetworkStatusFormatter formatter, final WifiNetwork2 network) {
		try {
			View btn = findViewById(R.id.goToSpeedTestButton);
			if (btn != null) {
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						openSpeedTestView(network);
					}
				});
			}
		}
		catch (Exception ex) {
			HotSpotApplication.getErrorReporter().report(this, "create go to speed test button", true, ex);
		}
	}

	/**
	 * Passes the SSID under the shared "selectedTask" key and gives the intent to InterstitialAds
	 * along with the holder loaded in onCreate.
	 */
	private void openSpeedTestView(WifiNetwork2 network) {
		try {
			Intent intent = new Intent(this, NetSpeedActivity.class);
			intent.putExtra("selectedTask", network.getSsid());
			new InterstitialAds().showInterstitial(interstitialAd, this, intent);
		} catch (Exception ex) {
			HotSpotApplication.getErrorReporter().report(this, "go to speed view", true, ex);
		}
	}

	/**
	 * The main series and its renderer are added first, so series and renderers line up by index:
	 * 0 is the signal and 1 to 3 are the level lines.
	 */
	private void setupChart(Bundle savedInstanceState) {
		DimensHelper dp = getDpScaler();
		mainSeries = new Series("A");
		chartDataset = new SeriesDataset();
		chartDataset.addSeries(mainSeries);
		chartRenderer = new ChartRenderer();
		chartRenderer.addSeriesRenderer(createSeriesRenderer());
		chartRenderer.setAxesColor(Color.LTGRAY);
		chartRenderer.setLabelsColor(Color.rgb(136,136,136));
		chartRenderer.setMarginsColor(0);
		chartRenderer.setShowGrid(true);
		chartRenderer.setBackgroundColor(Color.argb(0, 1,1,1));
		chartRenderer.setPanEnabled(false);
		chartRenderer.setZoomEnabled(true);
		chartRenderer.setXLabelsTextSize(dp.dpToPx(14));
		chartRenderer.setYLabelsTextSize(dp.dpToPx(14));
		chartRenderer.setShowAxes(false);
		chartRenderer.setPointSize(dp.dpToPx(6));
		chartRenderer.setMargins(new int[]{dp.dpToPx(5),0,dp.dpToPx(1),0});
		chartRenderer.setShowLegend(true);
		chartRenderer.setFitLegend(false);
		chartRenderer.setAntialiasing(true);
		chartRenderer.setShowXLabels(true);
		chartRenderer.setShowYLabels(true);
		chartRenderer.setAxesVisible(true);

		String[] labels = new String[] {
				getString(R.string.net_view_signal_bad),
				getString(R.string.net_view_signal_good),
				getString(R.string.net_view_signal_excellent)
		};

		// Each level series starts with one point 30 seconds in the past, so its line already
		// spans the visible window before addChartPoints adds points to the right.
		levelSeries = new Series[3];
		SeriesRenderer[] levels = new SeriesRenderer[3];
		for (int i = 0; i < levelColors.length; i++) {
			levels[i] = new SeriesRenderer();
			levels[i].setColor(levelColors[i]);
			levels[i].setStrokeWidth(3);
			levels[i].setGradientEnabled(true);
			levelSeries[i] = new Series(labels[i]);
			long now = new Date().getTime();
			levelSeries[i].add(new Date(now - 30000), levelValues[i]);
			chartDataset.addSeries(levelSeries[i]);
			chartRenderer.addSeriesRenderer(levels[i]);
		}
	}

	/**
	 * Shown only above API 27, matching the same check in updateScanProgress, and only when the
	 * device is not connected to the shown network.
	 */
	private void showNextScanProgress(final WifiNetwork2 network) {
		try {
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
				return;
			}
			final NetListManager wAPI = HotSpotApplication.getNetListManager();
			if (network != null && !wAPI.isConnectedTo(getApplicationContext(), network.getSsid())) {
				findViewById(R.id.next_scan_progress).setVisibility(View.VISIBLE);
			}
		} catch (Exception ex) {
			HotSpotApplication.getErrorReporter().report(this, "show scan progress view", true, ex);
		}
	}

	/**
	 * True only when the intent's SSID resolves to a network and no override SSID is set; each
	 * call does a full lookup, and any error gives false.
	 */
	private boolean isTestButtonEnabled() {
		try {
			return findNetworkFromIntent(getIntent()) != null && !HotSpotApplication.getNetListManager().hasOverrideSsid();
		}
		catch (Exception ex) {
			HotSpotApplication.getErrorReporter().report(this, "connect button enabled?", true, ex);
		}
		return false;
	}

	private boolean isLandscape() {
		try {
			return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		} catch (Exception ex) {
			HotSpotApplication.getErrorReporter().report(this, "is land", true, ex);
		}
		return false;
	}

	private void openCustomerSupport() {
		Intent intent = new Intent(this, CustomerSupportActivity.class);
		startActivity(intent);
	}

	/**
	 * Fills the text views once, from the lookup done in onCreate; a null network only sets the
	 * name to "?". In landscape under 500 dp the frequency label is left out, e.g. "2437 MHz
	 * (bssid)" instead of the label, a space and then the same text.
	 */
	private void showNetworkDetails(WifiNetwork2 network) {
		try {
			if (network != null) {
				String freq;
				if (isLandscape() && getScreenWidthDp() < 500) {
					freq = "";
				}
				else {
					freq = getString(R.string.wifi_frequency) + " ";
				}
				freq += network.getFrequency() + " MHz";

				setNetworkFreq(freq + " (" + network.getBssid() + ")");
				setNetworkName(network.getSsid());
				setNetworkDescription(formatCapabilities(network.getCapabilities()));

				final NetListManager wAPI = HotSpotApplication.getNetListManager();
				final ConnectedWifi currentNetwork = wAPI.getCurrentWifiNetwork(getApplicationContext());
				NetworkStatusFormatter formatter = new NetworkStatusFormatter(this, currentNetwork, wAPI);
				getNetworkStatusView().setText(formatter.describe(network, true));
				// Seeds the chart value before the first timer tick.
				currentSignal = network.getLevel();
				bindSpeedTestButton(formatter, network);
				bindTestConnectButton(formatter, network);
			}
			else {
				getNetworkNameView().setText("?");
			}
		}
		catch (Exception ex) {
			HotSpotApplication.getErrorReporter().report(this, "net view ui update", true, ex);
		}
	}

	private void bindTestConnectButton(NetworkStatusFormatter formatter, WifiNetwork2 network) {
		try {
			View view = findViewById(R.id.testConnectButton);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						startManualTest();
					}
				});
			}
			updateTestButtonVisibility();
		} catch (Exception ex) {
			HotSpotApplication.getErrorReporter().report(this, "create go to speed test button", true, ex);
		}
	}

	/**
	 * Looks the network up again from the intent, then schedules a tick with freeNetListener, so a
	 * network it finds can open a new screen through onNetwork. The "testing" text stays until
	 * refreshUi next sets a status.
	 */
	private void startManualTest() {
		try {
			WifiNetwork2 network = findNetworkFromIntent(getIntent());
			if (network != null) {
				NetStateManager.getInstance().scheduleTimeTick(freeNetListener, network);
				TextView view = getNetworkStatusView();
				if (view != null) {
					view.setText(getString(R.string.net_status_testing));
				}
				updateTestButtonVisibility();
			}
		}
		catch (Exception ex) {
			HotSpotApplication.getErrorReporter().report(this, "manual test open network", true, ex);
		}
	}

	/**
	 * Called from the timer thread, so all view work is posted to the UI thread. A null status
	 * leaves the current text in place.
	 */
	private void refreshUi(final String status) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (isFinishing() || isDestroyed()) {
						return;
					}
					if (status != null) {
						TextView view = getNetworkStatusView();
						if (view != null) {
							view.setText(status);
						}
					}
					// the chart is redrawn at most every 700 ms
					long now = System.currentTimeMillis();
					// lastRefreshTime changes only when a redraw happens, so a skipped call does
					// not push back the next redraw; with the 2-second timer, normal ticks always
					// pass.
					if (now - lastRefreshTime > 700) {
						addChartPoints();
						updateTestButtonVisibility();
						lastRefreshTime = now;
					}
				}
				catch (Exception ex) {
					HotSpotApplication.getErrorReporter().report(NetViewActivity.this, "refresh ui chart", true, ex);
				}
			}
		});
	}

	private void loadAdBanner() {
		try {
			BaseAdView adView = (AdView) findViewById(R.id.adView2);
			if (adView != null) {
				adView.loadAd(new AdRequest.Builder().build());
			}
		}
		catch (Exception ex) {
			HotSpotApplication.getErrorReporter().report(this, "showing adds", true, ex);
		}
	}

	/**
	 * Runs on the Timer's background thread, not the UI thread.
	 */
	private final class RefreshTask extends TimerTask {
		@Override
		public void run() {
			fetchScanResult();
		}
	}

	/**
	 * Needs setupChart to have run first, since it uses chartDataset and chartRenderer. Each call
	 * adds another chart view, and onCreate calls it once.
	 */
	public void addChartView() {
		LinearLayout chart = (LinearLayout) findViewById(R.id.signalChartView);
		int orientation = getResources().getConfiguration().orientation;
		if (Configuration.ORIENTATION_PORTRAIT == orientation) {
			chartRenderer.setXLabelsCount(15);
		}
		chartView = ChartFactory.getTimeChartView(this, chartDataset, chartRenderer, "H:mm:ss");
		chart.addView(chartView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * The X window runs from 20 s before time to 2 s after it; the Y range is padded by 10 on each
	 * side, e.g. min -85 and max -60 give -95..-50.
	 */
	private void updateChartRange(long time) {
		chartRenderer.setRange(new double[]{
				(double)(time - (20*1000)), (double)(time + (2*1000)),
				minSignal - 10,  maxSignal + 10f
		});
	}

	/**
	 * Needs setupChart and addChartView to have run. Level points are placed 5 s ahead, past the
	 * window's right edge at time+2 s, so the reference lines reach across the whole chart.
	 */
	private void addChartPoints() {
		double signal = currentSignal;
		if (minSignal > signal) {
			minSignal = signal;
		}
		if (maxSignal < signal) {
			maxSignal = signal;
		}
		Date now = new Date();
		long time = now.getTime();
		for (int i = 0; i < levelColors.length; i++) {
			levelSeries[i].add(new Date(time + (5*1000)), levelValues[i]);
		}
		mainSeries.add(now, signal);
		updateChartRange(time);
		chartView.repaint();
	}

	public void setNetworkDescription(String description) {
		TextView view = getNetworkDescriptionView();
		if (view != null) {
			view.setText(description);
		}
	}

	public void setNetworkFreq(String freq) {
		getNetworkFreqView().setText(freq);
	}

	public void setNetworkName(String name) {
		getNetworkNameView().setText(name);
	}

	/**
	 * Progress is 30 minus the truncated seconds until the next scan, plus 30 when that is under
	 * 5: e.g. 10 s left gives 20, and 28 s left gives 2, which becomes 32.
	 */
	private void updateScanProgress(NetListManager wAPI) {
		try {
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
				return;
			}
			int secondsUntilRescan = 30 - (int)wAPI.getSecondsUntilNextScan();
			if (secondsUntilRescan < 5) {
				secondsUntilRescan += 30;
			}

			ProgressBar progress = ((ProgressBar) findViewById(R.id.next_scan_progress));
			progress.setProgress(secondsUntilRescan);
		} catch (Exception ex) {
			HotSpotApplication.getErrorReporter().report(this, "scan progress", true, ex);
		}
	}

	/**
	 * The tick update for freeNetListener is posted before the lookup. A found network that is not
	 * a ConnectedWifi also triggers a new scan; a missing network drops the signal to -100.0 so
	 * the chart shows the loss. Errors here are reported with false, unlike elsewhere in this
	 * class.
	 */
	public void fetchScanResult() {
		NetListManager wAPI = HotSpotApplication.getNetListManager();
		try {
			NetStateManager.getInstance().scheduleTimeTickUpdate(freeNetListener);
			String selectedSsid = getSelectedSsid(getIntent());
			WifiNetwork2 network = wAPI.findNetwork(getApplicationContext(), selectedSsid, true);
			if (network != null) {
				currentSignal = network.getLevel();
				NetworkStatusFormatter formatter = new NetworkStatusFormatter(getApplicationContext(), wAPI.getCurrentWifiNetwork(this), wAPI);
				String status = formatter.describe(network, true);
				refreshUi(status);
				if (!(network instanceof ConnectedWifi)) {
					wAPI.startScan(getApplicationContext());
					updateScanProgress(wAPI);
				}
			}
			else {
				wAPI.startScan(getApplicationContext());
				updateScanProgress(wAPI);
				currentSignal = -100.0;
				refreshUi(null);
			}
		}
		catch (Exception ex) {
			HotSpotApplication.getErrorReporter().report(this, "Error receiving netview scan result", false, ex);
		}
	}

	/**
	 * The layout depends on showAds. setupChart must come before addChartView, and
	 * showNetworkDetails sets the first signal value. The first exception skips all remaining
	 * steps and is reported.
	 */
	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		try {
			boolean showAds = HotSpotApplication.shouldShowAds(getApplicationContext());

			setContentView(showAds
					? R.layout.net_details_view_appcompat_with_banner
					: R.layout.net_details_view_appcompat_noadds);

			Toolbar toolbar = findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);
			ActionBar actionBar = getSupportActionBar();
			if (null != actionBar) {
				actionBar.setHomeAsUpIndicator(R.drawable.ic_wifi_feed_36dp);
				actionBar.setDisplayHomeAsUpEnabled(true);
			}

			if (showAds) {
				loadAdBanner();
			}

			WifiNetwork2 network = findNetworkFromIntent(getIntent());
			createFreeNetListener(network);
			setupChart(savedInstance);
			showNetworkDetails(network);
			addChartView();
			showNextScanProgress(network);

			// Releases any earlier holder before replacing it; on a fresh create the field is
			// null.
			ListenerHolder ad = interstitialAd;
			if (ad != null) {
				ad.release();
			}
			interstitialAd = new ListenerHolder();
			InterstitialAds ads = new InterstitialAds();
			ads.loadInterstitial(this, interstitialAd, InterstitialAds.AdSlot.INTERSTITIAL1);
		}
		catch (Exception ex) {
			HotSpotApplication.getErrorReporter().report(this, "Error creating net view activity", true, ex);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.task_view_menu, menu);
			updateTestButtonVisibility();
		}
		catch (Exception ex) {
			HotSpotApplication.getErrorReporter().report(this, "Net view menu inflation", true, ex);
		}
		return true;
	}

	/**
	 * If onCreate failed before the holder was made, the exception this causes is reported and
	 * super.onDestroy still runs.
	 */
	@Override
	protected void onDestroy() {
		try {
			// Released only when an ad was attached. The field is cleared either way.
			if (interstitialAd.getAd() != null) {
				interstitialAd.release();
			}
			interstitialAd = null;
		} catch (Exception ex) {
			HotSpotApplication.getErrorReporter().report(this, "destr", true, ex);
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Still passes the item to super, so up navigation and other items get the default
		// handling.
		if (item.getItemId() == R.id.menu_app_info) {
			openCustomerSupport();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Makes a new Timer on every resume; the first fetch runs after 500 ms, then every 2000 ms. A
	 * Notifier is shown when NetListManager reports a connection is available.
	 */
	@Override
	public void onResume() {
		super.onResume();
		try {
			refreshTimer = new Timer();
			refreshTimer.scheduleAtFixedRate(new RefreshTask(), 500, 2000);
			NetListManager netAPI = HotSpotApplication.getNetListManager();
			if (netAPI.isConnectionAvailable(getApplicationContext())) {
				(new Notifier()).show(this);
			}
		}
		catch (Exception ex) {
			HotSpotApplication.getErrorReporter().report(this, "resuming net view", true, ex);
		}
	}

	/**
	 * A cancelled java.util.Timer cannot take new tasks, so the field is nulled and onResume makes
	 * a new one. Errors here are ignored.
	 */
	@Override
	protected void onPause() {
		try {
			if (refreshTimer != null) {
				refreshTimer.cancel();
				refreshTimer.purge();
				refreshTimer = null;
			}
		}
		catch (Exception ex) {
		}
		super.onPause();
	}

	/**
	 * Asks for a scan as soon as the screen becomes visible, before the refresh timer starts in
	 * onResume.
	 */
	@Override
	protected void onStart() {
		try {
			super.onStart();
			NetListManager netListManager = HotSpotApplication.getNetListManager();
			netListManager.startScan(getApplicationContext());
		}
		catch (Exception ex) {
			HotSpotApplication.getErrorReporter().report(this, "net view start", true, ex);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
