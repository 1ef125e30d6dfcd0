/*
 * Runs the real app in Robolectric for the start command. It loads a scan list into the Wi-Fi
 * shadow and launches whichever activity the manifest names as launcher. It waits until that
 * activity's update executor and the main looper are idle, then lays the window out at 1080 by
 * 1920. Finally it prints one line per laid-out list row and saves the drawn window as a PNG. The
 * launcher must be the main list activity, because the code casts to it to reach the executor.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.kapron.ap.hotspot.R;

import my.hotspot.AppCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The host's part of the README's start command: Robolectric starts the application from the
 * manifest and then its launcher activity, the radio's scan list comes from the text file named
 * by -Dscan (SSID,BSSID,capabilities,level,frequency a line), the first list update is let
 * through, each row is printed as shown and the screen is written to -Dpng.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Without -Dscan the list is read from stubs/scan.txt, relative to the working directory.
        // Lines that do not split into five fields are skipped by the parser.
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("scan", "stubs/scan.txt")), StandardCharsets.UTF_8);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(AppCase.parseScan(lines));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class name comes from the launch intent's component, so the manifest's launcher
        // activity is built and taken through create, start and resume.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        ThreadPoolExecutor updates = ((my.hotspot.ui.MainNetListActivity) activity).getExecutor();
        // Polls until no task is running and none is queued. There is no time limit, so an update
        // that never ends keeps this loop waiting.
        while (updates.getActiveCount() > 0 || !updates.getQueue().isEmpty()) {
            Thread.sleep(10);
        }
        // Results that the background updates posted to the main thread run only when the paused
        // main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        // The window is measured and laid out explicitly at a fixed size so that the list has
        // child rows to read and draw.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        RecyclerView list = activity.findViewById(R.id.netListDataTable);
        // Only rows the list has laid out are children, so networks below the 1920-pixel height
        // are not printed.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println(text(row, R.id.netListTableNetworkSSID) + " | "
                    + text(row, R.id.netListTableSignalLevel) + " | "
                    + text(row, R.id.taskListTableNetworkTestStatus));
        }
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Without -Dpng the image goes to target/screen.png. Quality 100 is passed, although PNG
        // ignores it.
        try (FileOutputStream out = new FileOutputStream(System.getProperty("png", "target/screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static String text(View row, int id) {
        return String.valueOf(((TextView) row.findViewById(id)).getText());
    }
}
