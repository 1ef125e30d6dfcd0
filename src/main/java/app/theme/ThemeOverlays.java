/*
 * Builds the context a view should inflate with when its attributes or default style name an
 * overlay style. wrapContext first reads the overlay style and wraps the context in a
 * ContextThemeWrapper with it. It then layers the view's own theme attribute on top. When no
 * overlay is set, or the context is already a wrapper carrying that same theme resource, the given
 * context comes back unchanged.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import resources.ThemeAttrs;

/**
 * Wraps a context with the theme overlay declared in its attributes.
 */
public abstract class ThemeOverlays {

  /**
   * The TypedArray returned for this array is indexed by position, so THEME_THEME and
   * THEME_THEME_OVERLAY must match the order of the entries here.
   */
  private static final int[] THEME_ATTRS =
      new int[] {
          android.R.attr.theme,
          ThemeAttrs.THEME_OVERLAY_ATTR,
      };
  private static final int[] STYLE_ATTRS =
      new int[] {
          ThemeAttrs.STYLE_OVERLAY_ATTR,
      };

  private static final int THEME_THEME = 0;
  private static final int THEME_THEME_OVERLAY = 1;
  private static final int STYLE_STYLE_OVERLAY = 0;

  /**
   * Returns the android theme, or the theme overlay when no android theme is set.
   */
  private static int readThemeAttr(Context context, AttributeSet attrs) {
    TypedArray a = context.obtainStyledAttributes(attrs, THEME_ATTRS);
    int theme = a.getResourceId(THEME_THEME, 0);
    int themeOverlay = a.getResourceId(THEME_THEME_OVERLAY, 0);
    a.recycle();
    // An explicit android:theme wins. For example, theme 0 with overlay X yields X, and theme T
    // with overlay X yields T.
    return theme != 0 ? theme : themeOverlay;
  }

  private static int readStyleAttr(
      Context context,
      AttributeSet attrs,
      int defStyleAttr,
      int defStyleRes
  ) {
    // Passing defStyleAttr and defStyleRes means an overlay set in the default style is found too,
    // not only one written in the layout.
    TypedArray a = context.obtainStyledAttributes(attrs, STYLE_ATTRS, defStyleAttr, defStyleRes);
    int styleOverlay = a.getResourceId(STYLE_STYLE_OVERLAY, 0);
    a.recycle();
    return styleOverlay;
  }

  public static Context wrapContext(
      Context context,
      AttributeSet attrs,
      int defStyleAttr,
      int defStyleRes
  ) {
    final int style = readStyleAttr(context, attrs, defStyleAttr, defStyleRes);
    // Prevents a second wrapper when the context already carries this overlay as its theme
    // resource.
    final boolean wrapped =
        context instanceof ContextThemeWrapper && ((ContextThemeWrapper) context).getThemeResId() == style;
    if (style != 0 && !wrapped) {
      Context contextWrapper = new ContextThemeWrapper(context, style);
      // the theme attributes are read from the unwrapped context
      final int theme = readThemeAttr(context, attrs);
      if (theme != 0) {
        // With force set to true, the theme's values replace those the overlay already set.
        contextWrapper.getTheme().applyStyle(theme, true);
      }
      return contextWrapper;
    }
    return context;
  }
}
