/*
 * Stand-in for the Google Mobile Ads SDK banner: a plain empty view that inflates from XML.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

public class AdView extends BaseAdView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
