/*
 * Stand-in for the Google Mobile Ads SDK error type.
 */
package com.google.android.gms.ads;

public class AdError {
}
