package my.hotspot;

import android.app.AppOpsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppOpsManager;

/**
 * The user has not let the app change Wi-Fi: the app-op check answers "ignored" (Robolectric
 * answers it from a service stub that always allows).
 */
@Implements(AppOpsManager.class)
public class WifiChangeDenied extends ShadowAppOpsManager {
    @Implementation
    protected int unsafeCheckOp(String op, int uid, String packageName) {
        return AppOpsManager.MODE_IGNORED;
    }
}
