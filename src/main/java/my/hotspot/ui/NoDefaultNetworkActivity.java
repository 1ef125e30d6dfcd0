/*
 * Holds a waiting screen until NetStateManager reports a usable network, and offers a one-time
 * snackbar with a shortcut to the system connectivity or data-usage settings. While the screen is
 * resumed, a Handler sends a tick update every second for one reused StateContext listener; that
 * listener hides the loading panel on timeout and finishes the activity when the network is ready.
 * onPause stops the Handler and onResume starts it again. Going back sends a NetworkManualCancel
 * update before finishing.
 */
package my.hotspot.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;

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

public class NoDefaultNetworkActivity extends AppCompatActivity {
	private Handler handler;
	private StateContext connectionListener;
	/**
	 * Makes sure the snackbar and the screen tracking happen only once per instance.
	 */
	private boolean mobileHintShown = false;

	@Override
	public void onBackPressed() {
		cancelConnectionWait(NetworkEvent.NetworkManualCancel);
		super.onBackPressed();
	}

	private void cancelConnectionWait(NetworkEvent reason) {
		try {
			// The cancel reason is posted with a new StateContext, not with connectionListener,
			// and then the activity finishes.
			StateContext state = new StateContext(this);
			NetStateManager.getInstance().postUpdate(state, reason);
			finish();
		}
		catch (Exception ex) {
			ErrorReporter.getInstance().report(this, "actmannetconn cancel", true, ex);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_not_default_net);

			Toolbar toolbar = findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);
			ActionBar actionBar = getSupportActionBar();
			if (null != actionBar) {
				actionBar.setHomeAsUpIndicator(R.drawable.ic_wifi_feed_36dp);
				actionBar.setDisplayHomeAsUpEnabled(true);
			}

			showMobileHint();
		} catch (Exception ex) {
			ErrorReporter.getInstance().report(this, "ncmn create", true, ex);
		}
	}

	private void stopUpdateHandler() {
		try {
			if (handler != null) {
				// Passing a null token removes every pending callback. Nulling the field also
				// stops a run already in progress from posting itself again in its finally block.
				handler.removeCallbacksAndMessages(null);
				handler = null;
			}
		} catch (Exception ex) {
			ErrorReporter.getInstance().report(this, "destTime", true, ex);
		}
	}

	private StateContext getConnectionListener() {
		// Built once and reused, so every tick sends the same listener.
		if (connectionListener == null) {
			connectionListener = new StateContext(this) {
				@Override
				public void onNotConnected() {
				}

				@Override
				public void onTimeout() {
					super.onTimeout();
					// Hiding the view and finishing are both posted through runOnUiThread.
					NoDefaultNetworkActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							hideLoading();
						}
					});
				}

				@Override
				public void onNetworkReady() {
					super.onNetworkReady();
					NoDefaultNetworkActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							NoDefaultNetworkActivity.this.finish();
						}
					});
				}
			};
		}
		return connectionListener;
	}

	private void hideLoading() {
		try {
			View loadingSpinner = findViewById(R.id.loadingPanel);
			loadingSpinner.setVisibility(View.GONE);
		}
		catch (Exception ex) {
			ErrorReporter.getInstance().report(this, "hidel", true, ex);
		}
	}

	private void startUpdateHandler() {
		// Created in onResume, so it is bound to the main thread's looper.
		handler = new Handler();
		Runnable pingUpdate = new Runnable() {
			@Override
			public void run() {
				try {
					// A tick is skipped once the activity is going away, but the repost still
					// happens until stopUpdateHandler nulls the handler.
					if (!isDestroyed() && !isFinishing()) {
						NetStateManager.getInstance().scheduleTimeTickUpdate(getConnectionListener());
					}
				} catch (Exception ex) {
					ErrorReporter.getInstance().report(NoDefaultNetworkActivity.this, "updatehandel", true, ex);
				} finally {
					// reschedule every second until the handler is stopped
					try {
						if (handler != null) {
							handler.postDelayed(this, 1000);
						}
					} catch (Exception ex2) {
						ErrorReporter.getInstance().report(NoDefaultNetworkActivity.this, "error running handler", true, ex2);
					}
				}
			}
		};
		handler.postDelayed(pingUpdate, 1000);
	}

	private void showMobileHint() {
		try {
			if (mobileHintShown) {
				return;
			}
			mobileHintShown = true;
			Analytics.getInstance().trackScreen(this);
			String text = getString(R.string.profile_connect_timeout_subtext) + " " + getString(R.string.data_usage_disable_mobile);
			Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), text, Snackbar.LENGTH_INDEFINITE)
					.setAction(R.string.ok, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							try {
								// From API 29 the system internet connectivity panel opens; older
								// versions target the settings data-usage screen by explicit
								// component, and its own catch reports the case where that screen
								// cannot be started.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
									startActivity(new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY));
								}
								else {
									try {
										Intent intent = new Intent(Intent.ACTION_MAIN);
										intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
									}
									catch(Exception ex) {
										ErrorReporter.getInstance().report(NoDefaultNetworkActivity.this, "turnoffmobileintent", true, ex);
									}
								}
							}
							catch (Exception ex) {
								ErrorReporter.getInstance().report(NoDefaultNetworkActivity.this, "turnoffmobile", true, ex);
							}
						}
					});
			snackbar.setTextMaxLines(2);
			snackbar.show();
		} catch (Exception ex) {
			ErrorReporter.getInstance().report(this, "mobilehint", true, ex);
		}
	}

	@Override
	protected void onPause() {
		stopUpdateHandler();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		startUpdateHandler();
	}
}
