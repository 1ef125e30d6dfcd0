package app.styles;

import com.kapron.ap.hotspot.R;

/**
 * Attribute sets read by the app's own views.
 */
public abstract class StyleableIds {
    /**
     * ProgressView: index 0 text size, index 1 bar height.
     */
    public static final int[] progressViewAttrs = R.styleable.ProgressView;
}
