package notifications;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.kapron.ap.hotspot.R;

import app.styles.ErrorReporter;
import app.wifi.EngagementStore;

/**
 * Rate prompt: once the app has been in use for a week and no rating was given in the last 25
 * days, a snackbar offers the store page. Its action marks the app rated.
 */
public class Notifier {

    public void show(final Activity activity) {
        try {
            final Context context = activity.getApplicationContext();
            final EngagementStore store = EngagementStore.getInstance(context);
            if (!store.isFirstRunOlderThan(7) || !store.isRateDue(context, 25)) {
                return;
            }
            Snackbar.make(activity.findViewById(android.R.id.content), R.string.rate_prompt, Snackbar.LENGTH_LONG)
                    .setAction(R.string.rate_action, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                store.markRated(context);
                                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=" + context.getPackageName())));
                            } catch (Exception e) {
                                ErrorReporter.getInstance().report(context, "rate open", true, e);
                            }
                        }
                    })
                    .show();
        } catch (Exception e) {
            ErrorReporter.getInstance().report(activity, "rate prompt", true, e);
        }
    }
}
