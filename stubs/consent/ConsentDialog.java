/*
 * Stand-in for the ad-consent SDK's form (no registry serves it): a plain dialog with a title, a
 * line of text and OK. It stores nothing.
 */
package consent;

import android.app.Activity;
import android.app.AlertDialog;

import com.kapron.ap.hotspot.R;

public class ConsentDialog {

    public void show(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.consent_title)
                .setMessage(R.string.consent_message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
