/*
 * Posts a reminder notification when reminder setting 3 is enabled and the active network is not
 * Wi-Fi, then asks ReminderHelper to schedule the next run. doWork applies its checks in order:
 * the setting and network check, then the notification permission, then createChannel before
 * showNotification so the channel exists when the notification is posted. Only the path that
 * reaches showNotification calls scheduleNextReminder. Both skip branches return before it. Every
 * path returns success, so WorkManager does not retry a run that failed.
 */
package my.hotspot.remind;

import compat.ChannelFactory;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.kapron.ap.hotspot.R;
import my.hotspot.ui.MainNetListActivity;

import core.ReminderHelper;

import app.styles.ErrorReporter;

public class WeeklyWifiReminderWorker extends Worker {

    public WeeklyWifiReminderWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();

        // Any exception from the checks, channel setup, posting or scheduling is reported under
        // "remind_w" and still ends in success.
        try {
            // Check if the reminder is still enabled and user is not on Wi-Fi
            if (!isNotOnWifi(context)) {
                // Reminder disabled or user is on Wi-Fi, skip this cycle
                return Result.success();
            }

            // Check notification permission (Android 13+)
            if (ContextCompat
                    .checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                // Cannot post, skip
                return Result.success();
            }

            // Create channel and show notification
            createChannel(context);
            showNotification(context);

            // Schedule the next reminder
            scheduleNextReminder(context);

        } catch (Exception e) {
            ErrorReporter.getInstance().report(context, "remind_w", true, e);
        }

        // A thrown exception also reaches this success, so a failed cycle is not retried.
        return Result.success();
    }

    /**
     * Returns true only when the reminder should fire. A disabled setting returns false, the same
     * result as being on Wi-Fi. When connectivity cannot be read (no manager, no active network or
     * no capabilities), the method counts that as not on Wi-Fi and the reminder fires. For
     * example, a phone on cellular only has no TRANSPORT_WIFI, so onWifi is false and the method
     * returns true.
     */
    private boolean isNotOnWifi(Context context) {
        if (!ReminderHelper.settings().isEnabled(context, 3)) {
            return false;
        }

        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return true;

        Network network = cm.getActiveNetwork();
        if (network == null) return true;

        NetworkCapabilities caps = cm.getNetworkCapabilities(network);
        if (caps == null) return true;

        boolean onWifi = caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);

        // Remind unless the active network is Wi-Fi
        return !onWifi;
    }

    private void createChannel(Context context) {
        // Notification channels exist only from API 26. Below that, NotificationCompat ignores the
        // channel id given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = context.getString(R.string.channel_weekly_wifi_reminder);
            String channelDesc = context.getString(R.string.channel_weekly_wifi_reminder_desc);
            // The id "weekly_wifi_reminder" must match the channel id in showNotification, or the
            // notification will not appear on API 26+.
            NotificationChannel channel = ChannelFactory.create(
                    "weekly_wifi_reminder",
                    channelName,
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(channelDesc);

            NotificationManager nm = context.getSystemService(NotificationManager.class);
            if (nm != null) {
                nm.createNotificationChannel(channel);
            }
        }
    }

    private void showNotification(Context context) {
        // NEW_TASK with CLEAR_TASK makes a tap open the list screen as a fresh task, because the
        // notification is posted from a worker and not from an activity.
        Intent intent = new Intent(context, MainNetListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across runs.
        // FLAG_IMMUTABLE is required when targeting API 31+.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String title = context.getString(R.string.weekly_wifi_reminder_title);
        String body = context.getString(R.string.weekly_wifi_reminder_message);

        Notification notification = new NotificationCompat.Builder(context, "weekly_wifi_reminder")
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(body)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .build();

        // Re-check the permission right before posting.
        if (ContextCompat.checkSelfPermission(context,
                android.Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) return;
        // The fixed id 1001 makes each new reminder replace an earlier one that is still showing,
        // instead of stacking a second one.
        NotificationManagerCompat.from(context)
                .notify(1001, notification);
    }

    private void scheduleNextReminder(Context context) {
        ReminderHelper.of(context).schedule(context);
    }
}
