/*
 * Robolectric tests for the support screen, the ad consent check and the screen that asks the user
 * to turn off mobile data. sent unwraps the chooser that every support mail goes through. support
 * writes the gdprApplies flag and clears the EngagementStore singleton before launching, so the
 * screen is built with that setting. The turn-off tests check inset padding, which settings screen
 * is opened, and when network callbacks are registered around leaving and returning.
 */
package my.hotspot.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.kapron.ap.hotspot.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

import app.styles.ErrorReporter;
import app.wifi.ConsentChecker;
import app.wifi.EngagementStore;
import my.hotspot.AppCase;

public class SupportScreensTest extends AppCase {

    private static Intent sent(CustomerSupportActivity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The mail is always offered through a chooser; the real intent is its EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private CustomerSupportActivity support(boolean gdpr) throws Exception {
        // Stored as 1 or 0 under the TCF preference key.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("IABTCF_gdprApplies", gdpr ? 1 : 0).commit();
        field(EngagementStore.class, "instance").set(null, null);
        return launch(CustomerSupportActivity.class, null).get();
    }

    @Test
    public void sendMailsSupportWithTheNewestDiagnosticsOnlyWhenTicked() throws Exception {
        // Prepares an hour-old log with text and an empty log; the report call below writes the
        // newest entry. Only that newest entry may reach the mail.
        File old = new File(app().getCacheDir(), "hotsp-diagnostics-old.log");
        try (FileWriter w = new FileWriter(old)) {
            w.write("old entry\n");
        }
        old.setLastModified(System.currentTimeMillis() - 3600000);
        new File(app().getCacheDir(), "hotsp-diagnostics-empty.log").createNewFile();
        ErrorReporter.getInstance().report(app(), "support check", true);
        CustomerSupportActivity activity = support(false);

        activity.findViewById(R.id.supportContactButton).performClick();
        Intent mail = sent(activity);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("support@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("[HO][60307][" + activity.getDeviceName() + "] " + activity.getString(R.string.app_name),
                mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // With the box unticked the mail has no body.
        assertNull(mail.getStringExtra(Intent.EXTRA_TEXT));

        ((CheckBox) activity.findViewById(R.id.attachDiagnosticsCheckbox)).setChecked(true);
        activity.findViewById(R.id.supportContactButton).performClick();
        String text = sent(activity).getStringExtra(Intent.EXTRA_TEXT);
        // Ticked, the body starts with the diagnostics marker and holds the fresh report but not
        // the old log's text.
        assertTrue(text.startsWith("---DIAGNOSTICS--\n"));
        assertTrue(text.contains("support check"));
        assertFalse(text.contains("old entry"));
    }

    @Test
    public void policyAndDeleteLinksOpenTheBrowserAndConsentNeedsAConnection() throws Exception {
        offline();
        CustomerSupportActivity activity = support(true);
        // Offline with GDPR set: the policy and delete links still open the browser with
        // ACTION_VIEW.
        activity.findViewById(R.id.euCookieConsentLink).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        activity.findViewById(R.id.deleteUserData).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("data-delete"));

        activity.findViewById(R.id.privacySettings).performClick();
        // Privacy settings need a connection: offline they give a toast, and with mobile data they
        // open a dialog.
        assertEquals(activity.getString(R.string.oem_unlock_enable_disabled_summary_connectivity), ShadowToast.getTextOfLatestToast());

        mobileData();
        activity.findViewById(R.id.privacySettings).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void adsNeedEveryPurposeOnConsentOrLegitimateInterest() {
        // 754 zeros then a 1, so only position 755 is set in both vendor strings. Purpose consents
        // 1000001011 set purposes 1, 7, 9 and 10.
        String vendor = new String(new char[754]).replace('\0', '0') + "1";
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("IABTCF_VendorConsents", vendor)
                .putString("IABTCF_VendorLegitimateInterests", vendor)
                .putString("IABTCF_PurposeConsents", "1000001011").commit();
        // With no purpose legitimate interests, ads are refused.
        assertFalse(ConsentChecker.canShowAds(app()));
        // Legitimate interest 01 sets purpose 2, and with it ads are allowed.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("IABTCF_PurposeLegitimateInterests", "01").commit();
        assertTrue(ConsentChecker.canShowAds(app()));
    }

    @Test
    public void consentAndDeleteLinksAreHiddenWithoutGdpr() throws Exception {
        CustomerSupportActivity activity = support(false);
        assertEquals(View.GONE, activity.findViewById(R.id.privacySettings).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.deleteUserData).getVisibility());
    }

    @Test
    public void turnOffMobileKeepsBelowTheBarsAndClosesOnceOffWifi() throws Exception {
        connectWifi("Free_Cafe");
        TurnOffMobileActivity activity = launch(TurnOffMobileActivity.class, null).get();
        View content = activity.findViewById(android.R.id.content);
        // System bars of 60 px at the top and 40 px at the bottom must become the content's top
        // and bottom padding.
        ViewCompat.dispatchApplyWindowInsets(content, new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 60, 0, 40)).build());
        assertEquals(60, content.getPaddingTop());
        assertEquals(40, content.getPaddingBottom());

        activity.findViewById(R.id.turn_off_btn1).performClick();
        // On this SDK the button opens the internet connectivity panel.
        assertEquals(Settings.Panel.ACTION_INTERNET_CONNECTIVITY, shadowOf(activity).getNextStartedActivity().getAction());

        // Still on WiFi, three seconds pass without the screen closing, and no network callback is
        // registered at that point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(activity.isFinishing());
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());

        // Once the connection moves to mobile data the screen finishes within a second, and one
        // callback is registered by then.
        mobileData();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());
    }

    @Test
    public void turnOffMobileFallsBackToDataUsageAndLeavingForSettingsDoesNotTrack() throws Exception {
        connectWifi("Free_Cafe");
        ActivityController<TurnOffMobileActivity> controller = launch(TurnOffMobileActivity.class, null);
        TurnOffMobileActivity activity = controller.get();
        // With activity checks on, an intent nothing resolves fails to start; only the data usage
        // screen is made resolvable, so the button falls back to it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "DataUsage";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_DATA_USAGE_SETTINGS), settings);

        activity.findViewById(R.id.turn_off_btn1).performClick();
        assertEquals(Settings.ACTION_DATA_USAGE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // Leaving for settings pauses and stops the screen with no network callback registered.
        controller.pause().stop();
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());

        // Coming back and leaving again registers one callback.
        controller.restart().resume().pause().stop();
        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());
        // Settings.Panel exists only from Q, so this confirms the run used a Q or later SDK.
        assertTrue(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q);
    }
}
