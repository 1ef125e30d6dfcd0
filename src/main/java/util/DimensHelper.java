package util;

import android.content.Context;

/**
 * Converts dp to pixels with the display density of the context it was created for.
 */
public class DimensHelper {
    private final float density;

    private DimensHelper(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public static DimensHelper getInstance(Context context) {
        return new DimensHelper(context);
    }

    public int dpToPx(float dp) {
        return Math.round(dp * density);
    }
}
