/*
 * Wraps the NotificationChannel constructor, a class that exists only from API 26.
 */
package compat;

import android.app.NotificationChannel;

public abstract class ChannelFactory {
    public static NotificationChannel create(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
