/*
 * Drives the weekly Wi-Fi reminder both through WorkManager, by reading the unique work named
 * "weekly_wifi_reminder", and by calling the worker's doWork directly on the test thread. The
 * tests check that the application start queues one reminder seven days out and that a second
 * start keeps it. They also check that a run off Wi-Fi posts a notification opening the main list
 * and queues the next reminder. Finally, being on Wi-Fi, setting the reminder preference to false,
 * or denying the notification permission each stop the post.
 */
package my.hotspot.remind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.preference.PreferenceManager;

import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;

import com.kapron.ap.hotspot.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import my.hotspot.AppCase;
import my.hotspot.HotSpotApplication;
import my.hotspot.ui.MainNetListActivity;

public class WeeklyWifiReminderWorkerTest extends AppCase {

    private static List<WorkInfo> queued() throws Exception {
        // Waits up to ten seconds for the query and throws if it does not finish in time.
        return WorkManager.getInstance(app()).getWorkInfosForUniqueWork("weekly_wifi_reminder").get(10, TimeUnit.SECONDS);
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static void runWorker() {
        // The parameters are built by hand with empty input and tags and a direct executor, so
        // doWork runs once and synchronously, with no scheduling by WorkManager.
        new WeeklyWifiReminderWorker(app(), new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.<String>emptyList(),
                new WorkerParameters.RuntimeExtras(), 1, 0, Runnable::run, null, null, null, null)).doWork();
    }

    @Test
    public void appStartQueuesOneReminderAWeekAheadAndAnotherStartKeepsIt() throws Exception {
        // The single entry comes from the application's start, which Robolectric runs before the
        // test.
        List<WorkInfo> first = queued();
        assertEquals(1, first.size());
        assertEquals(WorkInfo.State.ENQUEUED, first.get(0).getState());
        // The work spec is read on a separate thread and awaited; its initial delay must be 7
        // days, which is 604,800,000 ms.
        long delay = Executors.newSingleThreadExecutor().submit(() -> WorkManagerImpl.getInstance(app())
                .getWorkDatabase().workSpecDao().getWorkSpec(first.get(0).getId().toString()).initialDelay).get();
        assertEquals(TimeUnit.DAYS.toMillis(7), delay);

        // a new process starts the app again
        resetProcessState();
        ((HotSpotApplication) app()).onCreate();
        // The second start enqueues asynchronously, so the test pauses briefly before reading the
        // queue again.
        Thread.sleep(300);
        // The same id and still one entry show that the second start kept the existing work
        // instead of replacing it or adding another.
        assertEquals(first.get(0).getId(), queued().get(0).getId());
        assertEquals(1, queued().size());
    }

    @Test
    public void offWifiTheReminderIsPostedAndTheNextOneQueued() throws Exception {
        // Mobile data as the default network is the off-Wi-Fi case.
        mobileData();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        runWorker();

        List<Notification> posted = notifications().getAllNotifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("weekly_wifi_reminder", n.getChannelId());
        assertEquals(app().getString(R.string.weekly_wifi_reminder_title), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app().getString(R.string.weekly_wifi_reminder_message), n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainNetListActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // After a post, the unique queue holds two entries: the one from the application's start
        // and the next reminder.
        Thread.sleep(300);
        assertEquals(2, queued().size());
    }

    @Test
    public void nothingIsPostedOnWifiWhenDisabledOrWithoutPermission() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The permission is granted, so the Wi-Fi connection is the only thing left to stop the
        // post.
        connectWifi("HomeNet");
        runWorker();
        assertTrue(notifications().getAllNotifications().isEmpty());

        mobileData();
        // commit writes synchronously, so the next run already reads the disabled flag.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("hotspot.reminder.enabled.3", false).commit();
        runWorker();
        assertTrue(notifications().getAllNotifications().isEmpty());

        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("hotspot.reminder.enabled.3", true).commit();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        runWorker();
        assertTrue(notifications().getAllNotifications().isEmpty());
        Thread.sleep(300);
        // Runs that posted nothing leave the queue at the single entry from the application's
        // start.
        assertEquals(1, queued().size());
    }
}
