/*
 * Tracks usage counters and timestamps in the default SharedPreferences. Each value is also cached
 * in a nullable field that is read from preferences on first access and then kept in memory.
 * getInstance creates the singleton and calls loadAll, which fills every cache and refreshes the
 * consent flags from ConsentChecker. onLaunch, incrementFreeFound and markRated update the cached
 * value and write it back with apply(), so the write is asynchronous. isRateDue and
 * isFirstRunOlderThan compare stored times with the current clock.
 */
package app.wifi;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Date;

public class EngagementStore {

    /**
     * Null means the value has not been read yet; a stored 0 means no first run has been recorded.
     */
    private Long firstRunTime;
    private Long launchCount;
    private Long freeFoundCount;
    private Long errorCount;
    private Long lastRateTime;
    private boolean gdprApplies;
    private boolean canShowAds;
    private boolean canShowPsAds;
    private static EngagementStore instance;

    private void putLong(Context context, String key, long value) {

        SharedPreferences.Editor preferencesEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        preferencesEditor.putLong(key, value);
        preferencesEditor.apply();
    }

    public static EngagementStore getInstance(Context context) {

        if (instance == null) {
            instance = new EngagementStore();
            // instance is assigned before loadAll because refreshFlags sets the flags through the
            // static instance, not through this.
            instance.loadAll(context);
        }
        return instance;
    }

    private long getLong(Context context, String key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Missing keys read as 0, so every counter starts at 0 and an unset timestamp is the
        // epoch.
        return preferences.getLong(key, 0);
    }

    private boolean isOlderThanDays(long timeMillis, int days) {
        long currentTime = new Date().getTime();
        // The cast to long keeps the product from overflowing int: 30 days is 2,592,000,000 ms,
        // which is above the int maximum of 2,147,483,647.
        return currentTime - timeMillis >= (long)days * 24 * 60 * 60 * 1000;
    }

    public void incrementFreeFound(Context context) {

        // Reading through the getter first loads the stored count if the cache is still null, so
        // the increment starts from the persisted value.
        freeFoundCount = getFreeFoundCount(context);
        freeFoundCount++;
        putLong(context, "hotspot.user.engagement.free_found.0", freeFoundCount);
    }


    public long getErrorCount(Context context) {

        if (errorCount == null) {
            errorCount = getLong(context, "hotspot.user.engagement.errors.0");
        }

        return errorCount;
    }

    public long getFirstRunTime(Context context) {

        if (firstRunTime == null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            firstRunTime = preferences.getLong("hotspot.user.engagement.first_run.0", 0);
        }

        return firstRunTime;
    }

    public long getFreeFoundCount(Context context) {

        if (freeFoundCount == null) {
            freeFoundCount = getLong(context, "hotspot.user.engagement.free_found.0");
        }

        return freeFoundCount;
    }

    public long getLaunchCount(Context context) {

        if (launchCount == null) {
            launchCount = getLong(context, "hotspot.user.engagement.lunch_times.0");
        }

        return launchCount;
    }

    public long getLastRateTime(Context context) {

        if (lastRateTime == null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            lastRateTime = preferences.getLong("my.hotspot.user.engagement.last.rate.1", 0);
        }

        return lastRateTime;

    }

    public void loadAll(Context context) {

        getFirstRunTime(context);
        getLaunchCount(context);
        getFreeFoundCount(context);
        getErrorCount(context);
        getLastRateTime(context);
        refreshFlags(context);

    }

    public boolean isGdprApplies() {
        return gdprApplies;
    }

    public boolean isFirstRunOlderThan(int days) {
        // Returns false while firstRunTime is still null, that is, before getFirstRunTime, loadAll
        // or onLaunch has run. A stored 0 (never recorded) is measured from the epoch, so it reads
        // as older.
        return firstRunTime != null && this.isOlderThanDays(firstRunTime, days);
    }

    public boolean isRateDue(Context context, int days) {
        // A network that was never rated leaves lastRateTime at 0, which counts from the epoch and
        // so makes the rating due. After markRated with days set to 3, it becomes due once
        // 259,200,000 ms have passed.
        return isOlderThanDays(getLastRateTime(context), days);
    }

    public void onLaunch(Context context) {

        // Only the first launch, when no time is stored, records the first-run time; later
        // launches only increment the count.
        if (getFirstRunTime(context) == 0) {

            firstRunTime = System.currentTimeMillis();

            SharedPreferences.Editor preferencesEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            preferencesEditor.putLong("hotspot.user.engagement.first_run.0", firstRunTime);
            preferencesEditor.apply();
        }

        launchCount = getLaunchCount(context);
        launchCount++;
        putLong(context, "hotspot.user.engagement.lunch_times.0", launchCount);
    }

    public void markRated(Context context) {

        lastRateTime = System.currentTimeMillis();
        SharedPreferences.Editor preferencesEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        preferencesEditor.putLong("my.hotspot.user.engagement.last.rate.1", lastRateTime);
        preferencesEditor.apply();


    }

    public void setGdprApplies(boolean gdprApplies) {
        this.gdprApplies = gdprApplies;
    }

    public void setCanShowAds(boolean canShowAds) {
        this.canShowAds = canShowAds;
    }

    public void setCanShowPsAds(boolean canShowPsAds) {
        this.canShowPsAds = canShowPsAds;
    }

    public void refreshFlags(Context context) {

        instance.setGdprApplies(ConsentChecker.isGdprApplies(context));
        instance.setCanShowAds(ConsentChecker.canShowAds(context));
        instance.setCanShowPsAds(ConsentChecker.canShowPsAds(context));
    }

}
