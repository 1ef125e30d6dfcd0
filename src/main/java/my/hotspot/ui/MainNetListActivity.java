/*
 * Shows nearby Wi-Fi networks in a list that refreshes as scans complete, and lets the user open a
 * network or swipe it away. Scan broadcasts, swipes and lifecycle callbacks all call
 * requestUpdate, which throttles requests and hands the work to a single-thread executor.
 * runNetworkUpdate reads the scan results on that worker thread, drops ignored SSIDs, stores flags
 * and status text on each network, and posts the list to the UI thread. NetListAdapter then draws
 * each row from those stored values. Swiped networks go into the ignore list of the shared scan
 * history, which is saved whenever the activity pauses.
 */
package my.hotspot.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.material.snackbar.Snackbar;
import com.kapron.ap.hotspot.R;


import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import my.hotspot.HotSpotApplication;
import my.hotspot.ui.components.ProgressView;
import app.styles.ErrorReporter;
import wifi.NetListManager;
import wifi.ScanPoller;
import app.wifi.NetStateManager;
import app.wifi.NetworkStatusFormatter;
import app.wifi.ScanEntry;
import app.wifi.ScanHistory;
import app.wifi.ScanResults;
import app.wifi.SignalLevels;
import app.wifi.StateContext;
import app.wifi.SyncUtil;
import app.wifi.WifiNetwork2;

/**
 * The paused flag is set in onPause and cleared in onStart, onRestart and onResume, and isPaused
 * exposes it to other code.
 */
public class MainNetListActivity extends AppCompatActivity {
    /**
     * Created lazily by getExecutor and shut down in releaseResources; every runNetworkUpdate call
     * runs on its single worker thread.
     */
    private ThreadPoolExecutor executor;
    private boolean paused;


    /**
     * Starts at 0, so the first request always passes the 500 ms check.
     */
    private long lastUpdateTime = 0;

    /**
     * After the throttle, an update is submitted only when no worker is active, so a request that
     * arrives while runNetworkUpdate is busy is dropped rather than queued. Example: a broadcast
     * at t=0 is accepted, a swipe at t=300 is dropped by the throttle, and a tick at t=700 passes
     * the throttle but is dropped if the t=0 update is still running.
     */
    private void requestUpdate() {
        try {
            // Calls within 500 ms of the last accepted one are dropped, and only traced. Only accepted calls move lastUpdateTime, so at most one update
            // starts per 500 ms however often broadcasts, swipes or ticks arrive.
            if (System.currentTimeMillis() - lastUpdateTime < 500) {
                if (SyncUtil.isLogging()) {
                    SyncUtil.log("tick<500");
                }
                return;
            }

            // The time is stored before the active-count check, so a request dropped because a
            // worker is busy still restarts the 500 ms window.
            lastUpdateTime = System.currentTimeMillis();

            if (getExecutor().getActiveCount() == 0) {
                getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        runNetworkUpdate();
                    }
                });
            }
        } catch (Exception ex) {
            HotSpotApplication.getErrorReporter()
                    .report(this, "networks on update", true, ex);
        }
    }
    /**
     * Built once in onCreate and handed to NetStateManager again on every UI update.
     */
    private StateContext freeFoundListener;

    /**
     * The override runs the base onNetwork first and then opens NetViewActivity for the reported
     * network, using the same "selectedTask" SSID extra as a row tap. The launch is skipped once
     * the activity is finishing or destroyed, because the callback can still fire after the screen
     * has closed.
     */
    private void setupFreeFoundListener() {
        freeFoundListener = new StateContext(this) {
            @Override
            public void onNetwork(WifiNetwork2 net) {
                super.onNetwork(net);
                try {
                    if (!(MainNetListActivity.this.isFinishing() || MainNetListActivity.this.isDestroyed())) {
                        Intent intent = new Intent(
                                MainNetListActivity.this,
                                NetViewActivity.class);
                        intent.putExtra("selectedTask", net.getSsid());
                        MainNetListActivity.this.startActivity(intent);
                    }
                } catch (Exception ex) {
                    ErrorReporter.getInstance().report(MainNetListActivity.this,
                            "MNLA onfreefound", true, ex);
                }

            }

        };


    }

    /**
     * Called only from onDestroy. It tears down NetStateManager for this activity, clears the
     * blocked entries of the shared scan history, and shuts down the executor. Shutdown lets a
     * running task finish but accepts no new tasks.
     */
    private void releaseResources() {
        try {
            NetStateManager.destroy(this);
            HotSpotApplication.getNetListManager().getTestHistory().clearBlocked();
            if (executor != null) {
                executor.shutdown();
            }
        } catch (Exception ex) {
            ErrorReporter.getInstance().report(this,
                    "destrmainnetlist", true, ex);
        }
    }

    /**
     * Reached from the app-info menu item; a failure to start the support screen is reported and
     * not thrown.
     */
    private void openSupport() {
        try {
            startActivity(new Intent(this, CustomerSupportActivity.class));
        } catch (Exception ex) {
            ErrorReporter.getInstance().report(this,
                    "opensett", true, ex);
        }
    }

    /**
     * Called from onResume only when ads are enabled, which is also when onCreate picked the
     * layout that has adView; the null check covers the other layout. A new AdRequest is loaded on
     * every resume.
     */
    private void showAds() {
        try {
            BaseAdView mAdView = (AdView) findViewById(R.id.adView);
            if (mAdView != null) {
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            }
        } catch (Exception ex) {
            HotSpotApplication.getErrorReporter()
                    .report(this, "showing adds", true, ex);
        }
    }

    /**
     * Registered in onStart and unregistered in onStop through NetListManager, so broadcasts
     * trigger updates only while the activity is started. Every action other than screen-off goes
     * to requestUpdate and shares its throttle.
     */
    private class ScanResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent == null) {
                    return;
                }
                String action =
                        intent.getAction();
                if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    return;
                }
                requestUpdate();
            } catch (Exception ex) {
                HotSpotApplication.getErrorReporter().report(context,
                        "rec scan result  ", false, ex);
            }
        }
    }

    /**
     * Package-level refresh hook that goes through the same 500 ms throttle and single-worker
     * check as broadcasts, so a tick that lands near another update does nothing.
     */
    void periodicRefresh() {
        try {
            requestUpdate();
        } catch (Exception ex) {
            HotSpotApplication.getErrorReporter().report(this,
                    "problem with periodic net refresh  ", true, ex);
        }
    }

    /**
     * The adapter starts with an empty list, which runNetworkUpdate later replaces. Swipes in
     * either direction remove a row, and dragging is off because no drag flags are set and onMove
     * returns false. Taps open the tapped network's detail screen.
     */
    private void setupRecyclerView(RecyclerView recyclerView) {
        try {
            List items = new ArrayList();
            adapter = new NetListAdapter(this, items);
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(
                    new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
                        @Override
                        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                              RecyclerView.ViewHolder target) {
                            return false;
                        }

                        @Override
                        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                            try {
                                // removeItem leaves the adapter's list unchanged and only ignores
                                // the SSID; the row leaves the data when the next accepted update
                                // filters out ignored networks.
                                int pos = viewHolder.getAdapterPosition();
                                adapter.removeItem(pos);
                                requestUpdate();
                            } catch (Exception ex) {
                                HotSpotApplication.getErrorReporter().report(
                                        MainNetListActivity.this, "net on swipe",
                                        true, ex);
                            }
                        }
                    });
            itemTouchHelper.attachToRecyclerView(recyclerView);

            recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener
                    (MainNetListActivity.this, recyclerView, new RecyclerItemTouchListener.ItemClickListener() {

                @Override
                public void onItemClick(View view, int position) {
                    // A touch that maps to no bound row opens nothing.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    try {
                        // Any exception while opening the network, such as a position that is
                        // stale after the list was replaced, is dropped without a report.
                        WifiNetwork2 item = adapter.getItem(position);
                        Intent intent = new Intent(
                                MainNetListActivity.this,
                                NetViewActivity.class);
                        intent.putExtra("selectedTask", item.getSsid());
                        startActivity(intent);
                    } catch (Exception ex) {
                    }
                }

                @Override
                public void onItemLongClick(View view, int position) {

                }
            }));

            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
            recyclerView.setAdapter(adapter);
        } catch (Exception ex) {
            HotSpotApplication.getErrorReporter().report(
                    this, "setup rec view",
                    true, ex);
        }
    }
    /**
     * Assigned in setupRecyclerView and used by the swipe and click callbacks and by the UI-thread
     * part of runNetworkUpdate.
     */
    private NetListAdapter adapter;

    /**
     * Called from onStart; getScanController creates the poller on first use.
     */
    void startScanning() {
        getScanController().start();
    }

    /**
     * Called from onStop. Clearing the field after stop means the next onStart builds a new
     * ScanPoller instead of restarting the stopped one.
     */
    void stopScanning() {

        getScanController().stop();
        scanController = null;
    }

    /**
     * Runs on the executor thread. It reads the latest scan results, requests a new scan, records
     * a ScanEntry and removes ignored SSIDs. It then stores the selected, failing, saved and
     * in-range flags and the status text on each network. Only the adapter, snackbar and
     * progress-bar changes are posted to the UI thread, together with the tip decision made here.
     */
    private void runNetworkUpdate() {
        try {
            final NetListManager netListManager = HotSpotApplication.getNetListManager();

            ScanHistory testHistory = netListManager.getTestHistory();

            NetworkStatusFormatter formatter =

                    new NetworkStatusFormatter(
                            MainNetListActivity.this,
                            netListManager.getCurrentWifiNetwork(getApplicationContext()), netListManager);

            ScanResults scanResults =
                    netListManager.getScanResults(
                            getApplicationContext());

            final List<WifiNetwork2> networks = scanResults.getNetworks();

            // The next scan is requested right after the current results are read, so each update
            // shows the previous scan and a later update reads the new one.
            netListManager.startScan(getApplicationContext());

            // Stamped with the time of this update.
            final ScanEntry result =
                    new ScanEntry(System.currentTimeMillis(),

                            scanResults);
            netListManager.setScanEntry(result);

            // drop the networks the user removed from the list
            for (ListIterator<WifiNetwork2> it = networks.listIterator(); it.hasNext(); ) {
                if (testHistory.isIgnored(it.next().getSsid())) {
                    it.remove();
                }
            }

            // The selected row comes from NetStateManager's current network, not from the one
            // passed to the formatter; a null here leaves every row unselected.
            WifiNetwork2 currentNetwork =
                    NetStateManager.getInstance().getCurrentNetwork
                            (MainNetListActivity.this);

            StringBuilder update = new StringBuilder();

            // The trace message names the current SSID, e.g. "ui update HomeNet", or "ui update
            // not in analysis" when there is no current network.
            if (SyncUtil.isLogging()) {
                if (currentNetwork != null) {
                    update = new StringBuilder("ui update ");
                    update.append(currentNetwork.getSsid());
                } else {
                    update = new StringBuilder("ui update ").append("not in analysis");
                }
                SyncUtil.log(update.toString());
            }

            // Each flag turns true at the first network with that property and then stays true;
            // together they decide whether the no-networks tip appears.
            boolean anySaved = false;
            boolean anyOpen = false;
            boolean anyActive = false;

            for (WifiNetwork2 net : networks) {
                // Networks are matched to the current one by SSID alone, so every entry with that
                // SSID is marked active.
                boolean active = (currentNetwork != null &&
                        currentNetwork.getSsid().equals(net.getSsid()));
                boolean open = formatter.isOpen(net);
                boolean failing = formatter.isFailing(net);
                boolean hasHistory = formatter
                        .hasHistory(net);
                boolean inRange = formatter
                        .isInRange(net);

                if (!anySaved) {
                    anySaved = hasHistory;
                }

                if (!anyOpen) {
                    anyOpen = open;
                }

                if (!anyActive) {
                    anyActive = active;
                }

                // bindView reads these four values back for row styling. Its open check calls
                // vNet.isOpen() itself rather than using formatter.isOpen.
                net.setSelected(active);
                net.setFailing(failing);
                net.setSaved(hasHistory);
                net.setInRange(inRange);

                // The last argument is false for every network built here.
                String status =
                        formatter.buildStatus(net,
                                open, failing,
                                hasHistory, inRange, false);

                // bindView reads the built status text back through getStatusText() and shows it
                // as the row's status line.
                net.setStatusText(status);
            }

            // The tip needs more than minScans scans in this session. On SDK 28 and above that
            // means at least 2 scans, below it at least 5.
            final int minScans = Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1 ?
                    1 : 4;

            // the tip is shown only after enough scans found nothing usable
            final boolean showTip = !anySaved && !anyActive && !anyOpen
                    && netListManager.getScanCount() > minScans;

            // View work is posted to the UI thread. networks and showTip are final so this
            // Runnable can capture them. If the activity closed while the worker ran, nothing is
            // touched.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }

                        NetStateManager nsc = NetStateManager
                                .getInstance();
                        nsc.scheduleTimeTickUpdate(freeFoundListener);

                        // The adapter takes the worker's list object itself, with no copy, and
                        // redraws every row. Swipe removal and row taps then index into this same
                        // list.
                        adapter.setItems(networks);
                        adapter.notifyDataSetChanged();

                        showNoNetworksTip(showTip);

                        updateScanProgress(netListManager);

                    } catch (Exception ex) {
                        HotSpotApplication.getErrorReporter().report(
                                MainNetListActivity.this,
                                "net list update run on ui", true, ex);
                    }
                }
            });


        } catch (final Exception ex) {
            HotSpotApplication.getErrorReporter().report(
                    MainNetListActivity.this,
                    "Network list update task", false, ex);
        }
    }

    /**
     * Keeps a raw List of WifiNetwork2 and casts on each access. Rows are drawn only from the
     * flags and status text that runNetworkUpdate stored on each network, plus the network's level
     * and level change.
     */
    public class NetListAdapter extends RecyclerView
            .Adapter<NetListAdapter.NetViewHolder> {
        /**
         * Used once in the constructor to resolve the theme's selectableItemBackground. If
         * resolution throws, backgroundResId stays 0, and setBackgroundResource(0) in
         * onCreateViewHolder then clears the row background.
         */
        private final TypedValue typedValue
                = new TypedValue();
        private int backgroundResId;
        private List items;

        NetListAdapter
                (MainNetListActivity activity,
                 List items) {

            try {
                activity.getTheme()
                        .resolveAttribute(R.attr.selectableItemBackground,
                                typedValue, true);
                backgroundResId = typedValue.resourceId;
            } catch (Exception ex) {
                HotSpotApplication.getErrorReporter().report(
                        activity, "recycler view init",
                        true, ex);
            }
            this.items = items;
        }

        /**
         * Looks up each row view by id once per inflated row from net_generic_list_item, so
         * bindView does not search the view tree on every bind.
         */
        class NetViewHolder extends RecyclerView.ViewHolder {
            final View rootView;
            final ImageView netTypeIcon;
            View signalDownIcon;
            View signalUpIcon;
            ProgressView testProgress;
            TextView statusText;
            TextView signalLevelText;
            TextView ssidText;
            View itemLayout;
            View testingProgressView;

            NetViewHolder(View view) {
                super(view);
                rootView = view;
                netTypeIcon = view
                        .findViewById(R.id
                                .netListTableNetType);

                signalDownIcon = view
                        .findViewById(R.id.netListTableSignalDown);

                signalUpIcon = view
                        .findViewById(R.id.netListTableSignalUp);

                testProgress = view
                        .findViewById(R.id.taskListTableProgress);
                statusText =
                        view.findViewById
                                (R.id
                                        .taskListTableNetworkTestStatus);

                signalLevelText =
                        view.findViewById
                                (R.id
                                        .netListTableSignalLevel);
                ssidText = view
                        .findViewById
                                (R.id
                                        .netListTableNetworkSSID);

                itemLayout = view.findViewById(R.id.netListItemLayout);

                testingProgressView = view.findViewById(R.id.networkTestingProgress);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(
                NetViewHolder holder,
                int position) {

            bindView(holder, position);
        }

        /**
         * Casts without a check; an index outside 0..size-1 throws, and the tap handler ignores
         * that.
         */
        WifiNetwork2 getItem(int position) {
            return (WifiNetwork2) items.get(position);
        }

        /**
         * Each bind first resets the icon, progress view and background, so a recycled row never
         * keeps the previous item's look. Later checks override earlier ones: saved wins over
         * failing, and failing wins over open. Example: a saved, failing, active network gets
         * orange with progress from the failing checks, then saved makes it green with the
         * language icon and no progress.
         */
        public void bindView(NetViewHolder viewHolder,
                             int i) {
            try {
                WifiNetwork2 vNet =
                        (WifiNetwork2) items.get(i);


                boolean open = vNet.isOpen();
                boolean failing = vNet.isFailing();
                boolean saved = vNet.isSaved();
                boolean inRange = vNet.isInRange();

                // Default look for a network that is neither open, failing nor saved: key icon on
                // a red background.
                viewHolder.netTypeIcon.setVisibility(View.VISIBLE);
                viewHolder.testingProgressView.setVisibility(View.GONE);
                viewHolder.netTypeIcon.setBackgroundResource(R.drawable.ic_baseline_vpn_key_32);
                viewHolder.itemLayout.setBackgroundResource(R.drawable.red_alpha_small_p);

                boolean active = vNet.isSelected();

                if (open) {
                    viewHolder.testingProgressView.setVisibility(View.GONE);
                    viewHolder.netTypeIcon.setVisibility(View.VISIBLE);
                    viewHolder.netTypeIcon.setBackgroundResource(R.drawable.ic_baseline_cell_tower_32);
                    viewHolder.itemLayout.setBackgroundResource(R.drawable.blue_alpha_small_p);
                }

                // For an active open or failing network, the testing progress replaces the type
                // icon.
                if (open && active) {
                    viewHolder.netTypeIcon.setVisibility(View.GONE);
                    viewHolder.testingProgressView.setVisibility(View.VISIBLE);
                    viewHolder.itemLayout.setBackgroundResource(R.drawable.blue_alpha_small_p);
                }

                if (failing) {
                    viewHolder.testingProgressView.setVisibility(View.GONE);
                    viewHolder.netTypeIcon.setVisibility(View.VISIBLE);
                    viewHolder.netTypeIcon.setBackgroundResource(R.drawable.ic_baseline_wifi_off_32);
                    viewHolder.itemLayout.setBackgroundResource(R.drawable.orange_alpha_small_p);
                }

                if (failing && active) {
                    viewHolder.netTypeIcon.setVisibility(View.GONE);
                    viewHolder.testingProgressView.setVisibility(View.VISIBLE);
                    viewHolder.itemLayout.setBackgroundResource(R.drawable.orange_alpha_small_p);
                }

                if (saved) {
                    viewHolder.testingProgressView.setVisibility(View.GONE);
                    viewHolder.netTypeIcon.setVisibility(View.VISIBLE);
                    viewHolder.netTypeIcon.setBackgroundResource(R.drawable.ic_baseline_language_32);
                    viewHolder.itemLayout.setBackgroundResource(R.drawable.green_alpha_small_p);
                }

                // recycled rows may have hidden arrows from a previous item
                viewHolder.signalDownIcon.setVisibility(View.VISIBLE);
                viewHolder.signalUpIcon.setVisibility(View.VISIBLE);

                // The arrows follow the sign of the level change. A fall shows only the down
                // arrow, a rise only the up arrow, and no change neither.
                if (vNet.getLevelChange() >= 0) {
                    viewHolder.signalDownIcon.setVisibility(View.GONE);
                }

                if (vNet.getLevelChange() <= 0) {
                    viewHolder.signalUpIcon.setVisibility(View.GONE);
                }

                viewHolder.ssidText.setText
                        (vNet.getSsid());

                // The raw level is shown with a " dB" suffix, while SignalLevels.toLevel turns it
                // into the progress value; the completed state marks networks that are in range.
                int level = vNet.getLevel();

                int signalLevel =
                        SignalLevels.toLevel(level);


                viewHolder.testProgress.setProgress
                        (signalLevel);

                viewHolder.testProgress.setCompleted(inRange);

                viewHolder.testProgress.invalidate();


                viewHolder.signalLevelText.setText
                        (level + " dB");

                // Cleared first, and a null status also leaves the line empty, because TextView
                // shows nothing for null text.
                viewHolder.statusText.setText("");

                final String status = vNet.getStatusText();

                viewHolder.statusText.setText(status);

            } catch (Exception ex) {
                HotSpotApplication.getErrorReporter()
                        .report(MainNetListActivity.this,
                                "popnet", false, ex);
            }
        }

        /**
         * Inflates without attaching to the parent, because RecyclerView attaches rows itself, and
         * applies the selectable background resolved in the constructor.
         */
        @Override
        public NetViewHolder onCreateViewHolder(
                ViewGroup viewGroup, int i) {
            LayoutInflater layoutInflater =
                    LayoutInflater.from(viewGroup.getContext());
            View view =
                    layoutInflater.inflate(R.layout
                            .net_generic_list_item, viewGroup, false);
            view.setBackgroundResource(backgroundResId);
            return new NetViewHolder(view);
        }

        /**
         * Removes nothing from items. It adds the SSID to the scan history's ignore list, which
         * runNetworkUpdate filters out, and shows a snackbar whose undo takes the SSID off that
         * list again. Undo requests no update, so the row comes back with the next accepted one.
         */
        public void removeItem(int position) {
            try {
                final WifiNetwork2 net =
                        (WifiNetwork2) items.get(position);
                // net is final so the undo listener can still reach its SSID after the adapter
                // list has been replaced.
                if (net != null) {
                    HotSpotApplication.getNetListManager()
                            .getTestHistory().ignore(net.getSsid());

                    Snackbar messageSnackbar = Snackbar.make
                            (findViewById(R.id.placeSnackBar),
                                    getString(R.string.net_list_removed),
                                    Snackbar.LENGTH_LONG);
                    messageSnackbar.setAction(R.string.net_list_remove_undo
                            , new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //restoring net back to the list
                            HotSpotApplication.getNetListManager()
                                    .getTestHistory().unignore(net.getSsid());
                        }
                    })
                            .show();

                }
            } catch (Exception ex) {
                HotSpotApplication.getErrorReporter().report(
                        MainNetListActivity.this, "remove network",
                        true, ex);
            }
        }

        /**
         * Swaps the list reference without notifying; runNetworkUpdate calls notifyDataSetChanged
         * right after this.
         */
        void setItems(List items) {
            this.items = items;
        }
    }

    /**
     * Returns true even when inflation failed, so the menu is still shown, possibly empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {

            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.task_list_view_menu, menu);
        } catch (Exception ex) {
            HotSpotApplication.getErrorReporter().report(this,
                    "crmenu", false, ex);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    /**
     * Tracks only the no-networks tip; the removal snackbar made in removeItem is separate and not
     * stored.
     */
    private Snackbar snackbar;

    /**
     * Called after every update. Hiding dismisses the tip only if it is showing or queued. Showing
     * does nothing while a tip is already up, so repeated empty updates keep one indefinite
     * snackbar instead of stacking new ones.
     */
    public void showNoNetworksTip(boolean visible) {
        try {
            if (!visible) {

                if (snackbar != null && snackbar.isShownOrQueued()) {
                    snackbar.dismiss();
                }
                return;
            }

            if (snackbar != null && snackbar.isShownOrQueued()) {
                return;
            }

            snackbar = Snackbar.make
                    (findViewById(R.id.placeSnackBar),
                            getString(R.string.net_status_no_open_networks_in_range),
                            Snackbar.LENGTH_INDEFINITE);

            // Allows four lines so the tip text is not cut to the default line limit.
            snackbar.setTextMaxLines(4);

            snackbar.show();
        } catch (final Exception ex) {
            HotSpotApplication.getErrorReporter().report(
                    this, "nonet tip", true, ex);
        }
    }

    /**
     * A new receiver is made on each onStart, and onStop unregisters whichever one is current.
     */
    private ScanResultReceiver scanReceiver;

    private ScanPoller scanController;

    /**
     * Builds a ScanPoller around a MainNetListRefresher for this activity on first use;
     * stopScanning clears the field, so a stopped poller is never reused.
     */
    public ScanPoller getScanController() {
        if (scanController == null) {
            scanController = new ScanPoller(new MainNetListRefresher(this));
        }
        return scanController;
    }

    /**
     * One core thread, one maximum thread, zero keep-alive and an unbounded queue, so tasks run
     * strictly one after another on the same worker.
     */
    public ThreadPoolExecutor getExecutor() {
        if (executor == null) {
            executor =
                    new ThreadPoolExecutor(1,
                            1,
                            0L,
                            TimeUnit.MILLISECONDS,

                            new LinkedBlockingQueue());
        }
        return executor;
    }

    /**
     * Picks the layout with or without the ad view, then sets up the list, toolbar and progress
     * bar, and builds the free-found listener. Every path into requestUpdate comes through
     * onStart, onRestart or onResume, which run after onCreate, so the listener exists before the
     * first UI update uses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(HotSpotApplication
                    .shouldShowAds(getApplicationContext())
                    ? R.layout.net_list_view_table
                    : R.layout.net_list_view_table_noadds);

            RecyclerView recyclerView =
                    findViewById(R.id.netListDataTable);

            setupRecyclerView(recyclerView);

            Toolbar toolbar = findViewById(R.id.toolbar);

            setSupportActionBar(toolbar);

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setHomeAsUpIndicator(R.drawable.ic_wifi_feed_36dp);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            showScanProgressView();

            setupFreeFoundListener();
        } catch (Exception ex) {
            HotSpotApplication.getErrorReporter().report(
                    this, "Error creating NetListActivity",
                    true, ex);
        }
    }

    private void showScanProgressView() {
        try {
            // The next-scan bar exists only for SDK 28 and above. updateScanProgress and minScans
            // use the same boundary.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
                return;
            }

            findViewById(R.id.next_scan_progress).setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            HotSpotApplication.getErrorReporter().report(this,
                    "show scan progress view", true, ex);
        }
    }

    /**
     * Progress is 30 minus the seconds left, so 12 seconds left gives 18. Results under 5 get 30
     * added: 27 seconds left gives 3 + 30 = 33, and 40 seconds left gives -10 + 30 = 20. The bar's
     * maximum comes from the layout.
     */
    private void updateScanProgress(NetListManager netListManager) {
        try {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
                return;
            }

            int progress = 30 - (int) netListManager.getSecondsUntilNextScan();

            if (progress < 5) {
                progress += 30;
            }

            ProgressBar progressBar = findViewById(R.id.next_scan_progress);
            progressBar.setProgress(progress);
        } catch (Exception ex) {
            HotSpotApplication.getErrorReporter().report(this,
                    "scan progress", true, ex);
        }
    }

    /**
     * Cleanup happens here rather than in onStop, so the executor and NetStateManager survive
     * while the activity is only stopped.
     */
    @Override
    protected void onDestroy() {
        releaseResources();
        super.onDestroy();
    }

    /**
     * Stores the new intent so later getIntent calls see it; no refresh is triggered here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Only the app-info item gets extra handling; every item, including that one and the home
     * button, still goes to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_app_info) {
            openSupport();

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves the scan history, including SSIDs swiped away in this session, every time the activity
     * pauses.
     */
    @Override
    protected void onPause() {
        paused = true;
        try {
            HotSpotApplication.getNetListManager().getTestHistory().save(this);
        } catch (Exception ex) {
            HotSpotApplication.getErrorReporter().report(this,
                    "Saving network testing history", true, ex);
        }
        super.onPause();
    }

    /**
     * The update is requested before paused is cleared. The onResume that follows also requests
     * one, and that call usually falls inside the 500 ms throttle.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        requestUpdate();
        paused = false;
    }

    /**
     * Resets the session scan count that showTip compares with minScans, so the tip needs fresh
     * scans after each return to the screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (HotSpotApplication.shouldShowAds(getApplicationContext())) {
                showAds();
            }

            final NetListManager netListManager = HotSpotApplication.getNetListManager();

            netListManager.resetScanCount();

            requestUpdate();

        } catch (Exception ex) {
            HotSpotApplication.getErrorReporter().report(this,
                    "Problem with NetListActivity resume ", false, ex);
        }

        paused = false;
    }

    /**
     * Registers the scan receiver, makes sure Wi-Fi is on, asks for an immediate scan and starts
     * the poller. On Android 10 and above, where apps can no longer switch Wi-Fi on themselves, it
     * shows a toast and opens the system Wi-Fi panel. Below that it calls enableWifi on a plain
     * background thread and ignores any failure.
     */
    @Override
    protected void onStart() {
        super.onStart();
        try {
            scanReceiver = new ScanResultReceiver();
            final NetListManager netListManager = HotSpotApplication.getNetListManager();
            netListManager.registerScanReceiver(this, scanReceiver);

            if (!netListManager.isWifiEnabled(getApplicationContext())) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    //show toast and open the Wi-Fi settings panel
                    Toast.makeText(
                            this,
                            R.string.wifi_quick_toggle_summary,
                            Toast.LENGTH_LONG).show();
                    startActivity(
                            new Intent(
                                    Settings.Panel.ACTION_WIFI));
                } else {
                    new Thread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        netListManager
                                                .enableWifi(
                                                        getApplicationContext());
                                    } catch (Exception ex) {
                                    }
                                }
                            }
                    ).start();
                }
            }

            netListManager.startScan(getApplicationContext());


            startScanning();

            paused = false;

        } catch (Exception ex) {
            HotSpotApplication.getErrorReporter().report(this,
                    "starting net list", true, ex);
        }
    }

    /**
     * Mirrors onStart by unregistering the receiver, then stopping and discarding the poller. An
     * update already running on the executor is not cancelled.
     */
    @Override
    public void onStop() {
        if (scanReceiver != null) {
            HotSpotApplication.getNetListManager()
                    .unregisterScanReceiver(this, scanReceiver);
        }
        try {
            stopScanning();
        } catch (Exception ex) {
            HotSpotApplication.getErrorReporter().report(this,
                    "problem stopping NetListActivity", true, ex);
        }

        super.onStop();
    }

    /**
     * True from onPause until onStart, onRestart or onResume clears it; each of those clears it
     * only at its end, after its own update request.
     */
    public boolean isPaused() {
        return paused;
    }
}
