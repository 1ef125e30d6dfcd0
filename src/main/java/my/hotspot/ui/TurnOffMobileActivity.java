/*
 * Shows a screen with a button that opens the system connectivity or data settings. While the
 * screen is in the foreground, it checks once per second whether Wi-Fi is still connected. When
 * Wi-Fi is no longer connected, it hands a NetworkListener to ConnectionWatcher and finishes. The
 * launchingSettings flag is raised when settings are opened, so onStop does not register the
 * listener while the user is away in settings. onResume lowers the flag again. The polling Handler
 * exists only between onResume and onPause.
 */
package my.hotspot.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.widget.Button;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.kapron.ap.hotspot.R;

import app.styles.ErrorReporter;

import core.ConnectionWatcher;
import core.NetworkListener;

import wifi.NetListManager;

import systembars.SystemBarsHelper;

public class TurnOffMobileActivity extends AppCompatActivity {
    /**
     * Non-null only while resumed. onPause clears its queue and sets it to null.
     */
    private Handler handler;
    /**
     * Read from the "SELECTED_REQUEST_CODE" extra. It stays 0 when the extra is absent, because
     * getInt defaults to 0.
     */
    private int selectedRequestCode;
    private NetworkListener listener;
    /**
     * True from a button tap until the next onResume. It is cleared early if no settings screen
     * could be started.
     */
    private boolean launchingSettings;

    /**
     * Builds the listener lazily, so every call to track receives the same instance. The connect,
     * disconnect and state callbacks call super and then post to the UI thread. onIdle does not
     * call super, so the parent's idle handling is skipped.
     */
    private NetworkListener ensureListener() {
        if (listener == null) {
            listener = new NetworkListener(this) {
                @Override
                public void onConnected() {
                    super.onConnected();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }

                @Override
                public void onIdle() {
                    return;
                }

                @Override
                public void onDisconnected() {
                    super.onDisconnected();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }

                @Override
                public void onStateChanged() {
                    super.onStateChanged();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            };
        }
        return listener;
    }

    /**
     * Tries screens in order: the internet connectivity panel on API 29+, then data usage settings
     * on API 28 or wireless settings below that, then wireless settings as a last resort. For
     * example, on API 28 the first block is skipped and data usage settings open. If no activity
     * handles that intent, wireless settings open instead.
     */
    private void openDataSettings() {
        try {
            // Set before any start so that onStop, which fires when the settings screen covers
            // this one, skips registering the listener.
            launchingSettings = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Intent intent = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
                startActivity(intent);
                return;
            }
        } catch (Throwable t) {
            // Fall through to the settings screens.
        }

        try {
            Intent intent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                intent = new Intent(Settings.ACTION_DATA_USAGE_SETTINGS);
            } else {
                intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            }
            startActivity(intent);
        } catch (Exception e1) {
            try {
                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                startActivity(intent);
            } catch (Exception e2) {
                // The first failure, e1, is reported. The flag is cleared so that a later onStop
                // registers the listener normally.
                ErrorReporter.getInstance().report(
                        getApplicationContext(), "tomf", true, e1);
                launchingSettings = false;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // If setup up to the layout fails, the method returns early and skips the toolbar and
        // button wiring.
        try {
            EdgeToEdge.enable(this);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_turnoffmobile);
        } catch (Exception e) {
            ErrorReporter.getInstance().report(this, "tom create", true, e);
            return;
        }

        try {
            SystemBarsHelper.apply(this, null, true, true, true, true, true);

            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            Intent intent = this.getIntent();
            // Both the intent and its extras are checked, because a launch without extras leaves
            // selectedRequestCode at 0.
            if (intent != null && intent.getExtras() != null) {
                this.selectedRequestCode = intent.getExtras().getInt("SELECTED_REQUEST_CODE");
            }

            final Button turnOffButton = findViewById(R.id.turn_off_btn1);
            // The button is the only path into openDataSettings and the only place
            // launchingSettings becomes true.
            turnOffButton.setOnClickListener(v -> openDataSettings());
        } catch (Exception e) {ErrorReporter.getInstance().report(this, "tom create", true, e);}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        try {
            // Removing all callbacks drops the pending poll so it cannot run in the background.
            // Nulling the handler makes onResume build a fresh one.
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
        } catch (Exception ignore) {}
        super.onPause();
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();

            // Reset the flag set when opening the settings screen.
            launchingSettings = false;

            // Uses the main looper, so the polling runnable runs on the UI thread and can call
            // finish directly.
            this.handler = new Handler(this.getMainLooper());

            final Runnable r = new Runnable() {
                @Override
                public void run() {
                    try {
                        // Stops the loop if the activity has already begun finishing or has been
                        // destroyed.
                        if (isDestroyed() || isFinishing()) {
                            return;
                        }

                        // While Wi-Fi stays connected, the runnable re-posts itself every second.
                        // For example, if Wi-Fi drops 3.5 s after resume, the checks at 1, 2 and 3
                        // s re-post, and the check at 4 s takes the else branch.
                        if (NetListManager.isWifiConnected(getApplicationContext())) {
                            handler.postDelayed(this, 1000);
                        }
                        else {
                            // The listener is registered before finish. The onStop that follows
                            // passes the same instance to track again, because launchingSettings
                            // is false by then.
                            ConnectionWatcher.instance().track(ensureListener());
                            finish();
                        }
                    } catch (Exception e) {
                        ErrorReporter.getInstance().report(
                                getApplicationContext(), "tomrr", true, e);
                    }
                }
            };

            // The first check runs one second after resume, not immediately.
            this.handler.postDelayed(r, 1000);
        } catch (Exception e) {
            ErrorReporter.getInstance().report(this, "tomr", true, e);
        }
    }

    @Override
    protected void onStop() {
        try {
            // Leaving for settings skips registration. Any other stop, such as pressing home or
            // finishing, registers the shared listener.
            if (!launchingSettings) {
                ConnectionWatcher.instance().track(ensureListener());
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().report(this, "toms", true, e);
        }
        super.onStop();
    }
}
