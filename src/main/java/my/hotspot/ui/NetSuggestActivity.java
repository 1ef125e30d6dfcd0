/*
 * Asks the user to connect to a named network by hand and relays the choice to NetStateManager as
 * NetworkEvent updates. onCreate reads the network name and request code from the intent extras
 * and wires the connect and ignore buttons. While resumed, a Handler polls once a second, passing
 * a lazily created StateContext to scheduleTimeTickUpdate; its callbacks switch between the
 * loading and manual panels, show snackbars pointing to system settings or the internet panel, or
 * finish the activity once the network is ready. Polling starts in onResume and stops in onPause.
 */
package my.hotspot.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.kapron.ap.hotspot.R;

import app.styles.Analytics;
import app.styles.ErrorReporter;
import app.wifi.NetStateManager;
import app.wifi.NetworkEvent;
import app.wifi.StateContext;

public class NetSuggestActivity extends AppCompatActivity
{


    /**
     * From the SELECTED_NETWORK extra; stays null without extras.
     */
    private String networkName;
    /**
     * From the SELECTED_REQUEST_CODE extra; 0 when the extra is absent.
     */
    private int selectedRequestCode;
    /**
     * Set in startPolling and cleared by stopHandler; the polling runnable re-posts itself only
     * while this is non-null.
     */
    private Handler handler;
    /**
     * Built once on first use and reused on every poll tick.
     */
    private StateContext connectionCallback;
    /**
     * Limits the mobile-data hint to one showing per activity instance.
     */
    private boolean mobileHintShown = false;
    /**
     * Blocks a second settings snackbar while one is pending; cleared only when its OK action is
     * tapped.
     */
    private boolean settingsPending;

    private void finishWithState(NetworkEvent state)
    {
        try
        {
            // The event is posted before finish, so if posting throws the activity stays open.
            NetStateManager manager = NetStateManager.getInstance();
            StateContext cb = new StateContext(this);
            manager.postUpdate(cb, state);
            finish();
        }
        catch (Exception appE)
        {
            ErrorReporter.getInstance().reportError(this, "actmannetconn cancel", true, appE);
        }
    }

    private void connectManually()
    {
        try
        {
            // The loading panel is shown first; the activity then stays open, waiting for the
            // polling callbacks to report readiness or a timeout.
            showLoading();
            NetStateManager manager = NetStateManager.getInstance();
            StateContext cb = new StateContext(this);
            manager.postUpdate(cb, NetworkEvent.NetworkManualConnecting);
        }
        catch (Exception appE)
        {
            ErrorReporter.getInstance().reportError(this, "manc", true, appE);
        }
    }

    private void stopHandler()
    {
        try
        {
            if (handler != null)
            {
                // A null token removes every pending callback and message, which stops the
                // self-reposting poll runnable.
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
        }
        catch (Exception appE)
        {
            ErrorReporter.getInstance().reportError(this, "destTime", true, appE);
        }
    }

    private void showSettingsSnackbar()
    {
        try
        {
            // The message lists an instruction and then the settings path segments joined with "
            // /"; the snackbar stays until its OK action opens system settings with request code
            // 1242.
            if (settingsPending)
            {
                return;
            }
            settingsPending = true;
            String msg = getString(R.string.change_wifi_state_app_detail_switch) + "\n";
            msg += getString(R.string.settings_label_launcher) + " /";
            msg += getString(R.string.app_and_notification_dashboard_title) + " /";
            msg += getString(R.string.special_access) + " /";
            msg += getString(R.string.change_wifi_state_title) + " /";
            msg += getString(R.string.app_name);
            Snackbar snackbar = Snackbar.make(
                findViewById(R.id.content), msg, Snackbar.LENGTH_INDEFINITE
            );
            snackbar.setAction(
                R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            startActivityForResult(intent, 1242);
                            settingsPending = false;
                        } catch (Exception appE) {
                            ErrorReporter.getInstance().reportError(
                                NetSuggestActivity.this,
                                "changewifisett",
                                true,
                                appE
                            );
                        }
                    }
                }
            );
            // Five lines let the long settings path wrap instead of being cut off.
            snackbar.setTextMaxLines(5);
            snackbar.show();
        }
        catch (Exception appE)
        {
            ErrorReporter.getInstance().reportError(this, "ewcp", true, appE);
        }
    }

    private StateContext getConnectionCallback()
    {
        // Maps state callbacks to the UI: not connected shows the mobile hint, retry shows the
        // settings snackbar, timeout shows the manual buttons, and network ready finishes. All but
        // onRetry post their work through runOnUiThread and call super first.
        if (connectionCallback == null)
        {
            connectionCallback = new StateContext(NetSuggestActivity.this) {

                @Override
                public void onNotConnected()
                {
                    super.onNotConnected();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showMobileHint();
                        }
                    });
                }

                @Override
                public void onRetry()
                {
                    showSettingsSnackbar();
                }

                @Override
                public void onTimeout()
                {
                    super.onTimeout();
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            showManualPanel();
                        }
                    });
                }

                @Override
                public void onNetworkReady()
                {
                    super.onNetworkReady();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try
                            {
                                finish();
                            }
                            catch (Exception ignored)
                            {

                            }
                        }
                    });
                }
            };
        }
        return connectionCallback;
    }

    private void showManualPanel()
    {
        try
        {
            // The inverse of showLoading: hides the spinner panel and shows both manual buttons.
            findViewById(R.id.loadingPanel).setVisibility(View.GONE);
            findViewById(R.id.manualNetworkConnectButton).setVisibility(View.VISIBLE);
            findViewById(R.id.manualNetworkIgnoreButton).setVisibility(View.VISIBLE);
        }
        catch (Exception appE)
        {
            ErrorReporter.getInstance().reportError(this, "hidel", true, appE);
        }
    }

    private void startPolling()
    {
        // First tick one second after resume, then once a second.
        handler = new Handler();


        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try
                {
                    // A finishing or destroyed activity skips the tick, but the finally block
                    // still re-posts.
                    if (isDestroyed() || isFinishing())
                    {
                        return;
                    }
                    NetStateManager manager = NetStateManager.getInstance();
                    StateContext cb = getConnectionCallback();
                    manager.scheduleTimeTickUpdate(cb);
                }
                catch (Exception appE)
                {
                    ErrorReporter.getInstance().reportError(NetSuggestActivity.this, "updatehandel", true, appE);
                }
                finally
                {
                    try
                    {
                        if (handler != null)
                        {
                            // Runs even after the early return, so the loop continues until
                            // stopHandler clears the handler.
                            handler.postDelayed(this, 1000);
                        }
                    }
                    catch (Exception e)
                    {
                        ErrorReporter.getInstance().reportError(NetSuggestActivity.this, "error running handler", true, e);
                    }
                }
            }
        };
        handler.postDelayed(runnable, 1000);
    }

    private void showLoading()
    {
        try
        {
            findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
            findViewById(R.id.manualNetworkConnectButton).setVisibility(View.GONE);
            findViewById(R.id.manualNetworkIgnoreButton).setVisibility(View.GONE);
        }
        catch (Exception appE)
        {
            ErrorReporter.getInstance().reportError(this, "showl", true, appE);
        }
    }

    private void showMobileHint()
    {
        try
        {
            // Logged and shown once per instance; the snackbar stays until dismissed.
            if (mobileHintShown)
            {
                return;
            }
            mobileHintShown = true;
            Analytics.getInstance().logMobileHint(this);
            String msg = getString(R.string.profile_connect_timeout_subtext) + " ";
            msg += getString(R.string.data_usage_disable_mobile);
            Snackbar snackbar = Snackbar.make(
                findViewById(android.R.id.content), msg, Snackbar.LENGTH_INDEFINITE
            );
            snackbar.setAction(
                R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The internet connectivity panel exists only from Android 10 (Q) on;
                            // on older versions the tap opens nothing.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                Intent intent = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
                                startActivity(intent);
                            }
                        } catch (Exception appE) {
                            ErrorReporter.getInstance().reportError(NetSuggestActivity.this, "interpan", true, appE);
                        }
                    }
                }
            );
            snackbar.setTextMaxLines(3);
            snackbar.show();

        }
        catch (Exception appE)
        {
            ErrorReporter.getInstance().reportError(this, "mobilehint", true, appE);
        }
    }

    @Override
    public void onBackPressed()
    {
        View panel = findViewById(R.id.loadingPanel);
        // While the spinner is visible, back only reveals the manual buttons; a second back posts
        // NetworkManualCancel and leaves.
        if (panel.getVisibility() == View.VISIBLE)
        {
            showManualPanel();
        }
        else
        {
            finishWithState(NetworkEvent.NetworkManualCancel);
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            setContentView(R.layout.activity_net_manual_pick);
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null)
            {
                actionBar.setHomeAsUpIndicator(R.drawable.ic_wifi_feed_36dp);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            Intent intent = getIntent();
            // Extras are optional; without them the name box is cleared and the request code stays
            // 0.
            if (intent != null && intent.getExtras() != null)
            {
                networkName = intent.getExtras().getString("SELECTED_NETWORK");
                selectedRequestCode = intent.getExtras().getInt("SELECTED_REQUEST_CODE");
            }
            TextView networkNameBox = findViewById(R.id.networkNameBox);
            networkNameBox.setText(networkName);
            View button = findViewById(R.id.manualNetworkConnectButton);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    connectManually();
                }
            });
            button = findViewById(R.id.manualNetworkIgnoreButton);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWithState(NetworkEvent.NetworkManualForget);
                }
            });
        }
        catch (Exception appE)
        {
            ErrorReporter.getInstance().reportError(this, "ncmn create", true, appE);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onPause()
    {
        // Stopped before super; onResume creates a new handler each time, so the stop here keeps
        // two polling loops from running at once.
        stopHandler();
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        startPolling();
    }
}
