/*
 * Stand-in for the Google Mobile Ads SDK (no registry serves it). An ad service is not rebuilt:
 * a request carries nothing and loads no ad.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
