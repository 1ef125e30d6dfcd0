package history;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Remembers the last site a speed test ran against.
 */
public class SpeedTestHistory {
    private static final String KEY = "hotspot.speed.test.site";
    /**
     * The first-run time picks one of these, so users spread over the sites.
     */
    private static final String[] DEFAULT_SITES = {"www.wikipedia.org", "www.bbc.com", "www.cnn.com"};
    private final Context context;

    public SpeedTestHistory(Context context) {
        this.context = context;
    }

    public void addTestSite(String url) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY, url).apply();
    }

    public String getTestSite(long firstRunTime) {
        String site = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY, null);
        return site != null ? site : DEFAULT_SITES[(int) (Math.abs(firstRunTime) % DEFAULT_SITES.length)];
    }
}
