/*
 * Shows the customer support screen and wires up its links: a contact button that opens an email
 * chooser with optional diagnostics, two links that open policy pages in a browser, and an ads
 * consent link. sendDiagnostics saves the current diagnostic log and finds the newest non-empty
 * matching file in the cache directory. When the attach box is ticked, it puts that file's text in
 * the email body behind a marker line. Each handler catches its own exceptions, so a failure
 * leaves the screen open.
 */
package my.hotspot.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ShareCompat;

import com.kapron.ap.hotspot.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;

import app.styles.ErrorReporter;
import app.wifi.DiagnosticLog;
import app.wifi.EngagementStore;

import my.hotspot.HotSpotApplication;

import consent.ConsentDialog;

public class CustomerSupportActivity extends AppCompatActivity {

    /**
     * Set to true as soon as the consent dialog is shown from the privacy link.
     */
    private boolean adsConsentGiven;


    /**
     * Reads the file line by line and appends \n after each line. As a result, \r\n endings become
     * \n, and the result always ends with a newline unless the file has no lines.
     */
    private String readFile(File logFile) throws IOException {
        try (BufferedReader br = new BufferedReader(new FileReader(logFile))) {
            StringBuilder logContent = new StringBuilder();
            String line;

            while ((line = br.readLine()) != null) {
                logContent.append(line);
                logContent.append("\n");
            }

            return logContent.toString();
        }
    }

    private void sendDiagnostics() {
        try {
            // The log is saved before the cache directory is scanned, so a file it writes there
            // can be picked up below.
            DiagnosticLog.getInstance().saveLog(this);
            boolean attachDiagnostics = ((CheckBox) findViewById(R.id.attachDiagnosticsCheckbox)).isChecked();
            ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(this);
            builder.setType("message/rfc822")
                    .addEmailTo("support@app.example")
                    .setSubject("[HO][60307][" + getDeviceName() + "] " + getString(R.string.app_name));


            // listFiles returns null when the directory cannot be read, and the null check below
            // covers that case. Zero-length files are filtered out, so an empty log is never
            // attached.
            File[] logFiles = getCacheDir().listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return file.getName().startsWith("hotsp-diagnostics") &&
                            file.length() > 0;
                }
            });

            File last = null;
            if (attachDiagnostics && logFiles != null) {
                // Keeps the file with the greatest lastModified; on a tie the file listed first
                // stays. With no files, last stays null and the body is left unset.
                for (File file : logFiles) {
                    if (last == null) {
                        last = file;
                    } else if (file.lastModified() > last.lastModified()) {
                        last = file;
                    }
                }
                if (last != null) {
                    builder.setText("---DIAGNOSTICS--\n" +
                            readFile(last));
                }
            }

            // The chooser opens whether or not diagnostics were attached. Any exception, including
            // an IOException from readFile, is reported instead.
            builder.startChooser();
        } catch (Exception e1) {
            ErrorReporter.getInstance().report(this, "send diag", true, e1);
        }
    }

    /**
     * Avoids repeating the maker: manufacturer Maker with model Maker Z1 gives Maker Z1, and model
     * Z1 also gives Maker Z1. The prefix test is case-sensitive, and any exception yields ?.
     */
    public String getDeviceName() {
        try {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            if (model.startsWith(manufacturer)) {
                return model;
            } else {
                return manufacturer + " " + model;
            }
        } catch (Exception e) {
            return "?";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_support);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setHomeAsUpIndicator(R.drawable.ic_wifi_feed_36dp);
            ab.setDisplayHomeAsUpEnabled(true);
        }

        final ErrorReporter errorReporter = HotSpotApplication.getErrorReporter();

        // All listener setup shares one try block, so an exception here skips the remaining setup
        // and is reported once.
        try {
            findViewById(R.id.supportContactButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendDiagnostics();
                }
            });

            findViewById(R.id.euCookieConsentLink).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any failure to start the browser, such as no app handling the intent, is
                    // silently ignored; the delete-data link below does the same.
                    try {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/mobile-applications-policy-ho.html"));
                        startActivityForResult(browserIntent, 101);
                    } catch (Exception x) {
                    }
                }
            });

            final View adsConsentLink = findViewById(R.id.privacySettings);
            final View deleteUserDataLink = findViewById(R.id.deleteUserData);

            deleteUserDataLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://www.app.example/apps-privacy/data-delete-free-wifi-finder.html"));
                        startActivityForResult(browserIntent, 104);
                    } catch (Exception x) {
                    }
                }
            });

            // The consent link works only on Lollipop and later, and only when EngagementStore
            // reports that GDPR applies. Otherwise both links are hidden, even though the delete
            // listener is already attached.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                    EngagementStore.getInstance(getApplicationContext()).isGdprApplies()) {
                adsConsentLink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The dialog is offered only when NetListManager reports a connection;
                            // otherwise a long toast is shown instead.
                            if (HotSpotApplication.shouldShowAds(getApplicationContext())) {
                                new ConsentDialog().show(CustomerSupportActivity.this);
                                adsConsentGiven = true;
                            } else {
                                Toast.makeText(CustomerSupportActivity.this,
                                        R.string.oem_unlock_enable_disabled_summary_connectivity, Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception x) {
                            ErrorReporter.getInstance().report(CustomerSupportActivity.this,
                                    "adsConsentLink", true, x);
                        }
                    }
                });
            } else {
                adsConsentLink.setVisibility(View.GONE);
                deleteUserDataLink.setVisibility(View.GONE);
            }

        } catch (Exception e1) {
            errorReporter.report(this, "customer support on create", true, e1);
        }
    }

    /**
     * The lifecycle overrides only call through to the base class.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
