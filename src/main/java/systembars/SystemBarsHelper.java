package systembars;

import android.app.Activity;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Keeps content clear of the system bars drawn edge to edge.
 */
public abstract class SystemBarsHelper {

    /**
     * Pads the view (the content view when null) by the system-bar insets on the named sides; with
     * ime the keyboard counts as a bar too. The view's own padding is kept underneath.
     */
    public static void apply(Activity activity, View view, final boolean top, final boolean bottom,
                             final boolean left, final boolean right, final boolean ime) {
        final View target = view != null ? view : activity.findViewById(android.R.id.content);
        final int l = target.getPaddingLeft(), t = target.getPaddingTop();
        final int r = target.getPaddingRight(), b = target.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(target, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                int types = WindowInsetsCompat.Type.systemBars() | (ime ? WindowInsetsCompat.Type.ime() : 0);
                Insets bars = insets.getInsets(types);
                v.setPadding(l + (left ? bars.left : 0), t + (top ? bars.top : 0),
                        r + (right ? bars.right : 0), b + (bottom ? bars.bottom : 0));
                return insets;
            }
        });
    }
}
