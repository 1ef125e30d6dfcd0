package my.hotspot.ui;

import app.wifi.SyncUtil;

/**
 * Runs periodicRefresh on the UI thread, skipped while the activity is finishing or paused. On
 * failure, the error is traced.
 */
public class MainNetListRefresher implements Runnable {
	private MainNetListActivity activity;
	public MainNetListRefresher(MainNetListActivity activity) {
		this.activity = activity;
	}

	public void scheduleRefresh() {
		activity.runOnUiThread(this);
	}

	@Override
	public void run() {
		try {
			if (activity != null && !activity.isFinishing()) {
				if (!activity.isPaused()) {
					activity.periodicRefresh();
				}
			}
		}
		catch (Exception ex) {
			if (SyncUtil.isLogging()) {
				SyncUtil.log("netrefrerr " + ex.getMessage());
			}
		}
	}
}
