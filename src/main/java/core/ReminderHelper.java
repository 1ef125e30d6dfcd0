package core;

import android.content.Context;
import android.preference.PreferenceManager;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

import my.hotspot.remind.WeeklyWifiReminderWorker;

/**
 * Weekly Wi-Fi reminder: its on/off settings and its one queued WorkManager run.
 */
public class ReminderHelper {
    static final String WORK_NAME = "weekly_wifi_reminder";
    private static final Settings SETTINGS = new Settings();
    private final WorkManager workManager;

    private ReminderHelper(Context context) {
        workManager = WorkManager.getInstance(context.getApplicationContext());
    }

    public static Settings settings() {
        return SETTINGS;
    }

    public static ReminderHelper of(Context context) {
        return new ReminderHelper(context);
    }

    /**
     * Queues the next reminder a week ahead. Called from the running reminder, it waits for that
     * run to end.
     */
    public void schedule(Context context) {
        enqueue(ExistingWorkPolicy.APPEND_OR_REPLACE);
    }

    /**
     * Queues the first reminder a week ahead, keeping one that is already queued.
     */
    public void scheduleFirst(Context context) {
        enqueue(ExistingWorkPolicy.KEEP);
    }

    private void enqueue(ExistingWorkPolicy policy) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(WeeklyWifiReminderWorker.class)
                .setInitialDelay(7, TimeUnit.DAYS)
                .build();
        workManager.enqueueUniqueWork(WORK_NAME, policy, request);
    }

    public static class Settings {
        /**
         * One preference per reminder kind, on until the user turns it off.
         */
        public boolean isEnabled(Context context, int kind) {
            return PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean("hotspot.reminder.enabled." + kind, true);
        }
    }
}
