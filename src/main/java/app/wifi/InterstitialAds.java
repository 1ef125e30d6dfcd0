/*
 * Loads and shows full-screen interstitial ads through the Google Mobile Ads SDK, keeping the
 * loaded ad in a ListenerHolder that the caller supplies. loadInterstitial runs first; its
 * callback stores the ad in the holder, or null on failure. showInterstitial then reads the
 * holder. With an ad, it shows it and starts the caller's intent once the ad is dismissed or fails
 * to show; without one, it starts the intent right away. Errors go to the application's error
 * reporter instead of being thrown.
 */
package app.wifi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import my.hotspot.HotSpotApplication;

public class InterstitialAds {

  /**
   * Each slot maps to one ad unit id in getAdUnitId.
   */
  public enum AdSlot {
    INTERSTITIAL1;
  }

  /**
   * Only INTERSTITIAL1 has an id; any other value, including null, returns an empty string.
   */
  private String getAdUnitId(AdSlot as) {
    if (AdSlot.INTERSTITIAL1.equals(as)) {
      return "ca-app-pub-0000000000000000/0000000000";
    } else {
      return "";
    }
  }

  /**
   * Skips the start when the activity is finishing or destroyed, so a late ad callback cannot
   * launch from a dead activity. Any exception from startActivity is caught and not reported.
   */
  private void startActivitySafely(Activity c, Intent i) {
    try {
      if (c.isDestroyed() || c.isFinishing()) {
        return;
      }
      c.startActivity(i);
    } catch (Exception e) {
    }
  }
  private boolean isAdEnabled(AdSlot as) {
    return true;
  }
  public void loadInterstitial(final Activity c, final ListenerHolder h, AdSlot as) {
    try {
      // The load and the error reports use the application context, so they are tied to the
      // application rather than to this activity.
      final Context appContext = c.getApplicationContext();
      if (!isAdEnabled(as)) {
        return;
      }
      AdRequest adRequest = new AdRequest.Builder().build();
      InterstitialAd.load(appContext, getAdUnitId(as), adRequest
          , new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
              handleLoaded(interstitialAd);
            }

            public void handleLoaded(final InterstitialAd interstitialAd) {
              try {
                h.setAd(interstitialAd);
              } catch (Exception e) {
                HotSpotApplication.getErrorReporter().reportError(appContext, "onadl", true, e);
              }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
              try {
                // Clearing the holder on failure makes a later showInterstitial take the no-ad
                // path and start the intent at once.
                h.setAd(null);
              } catch (Exception e) {
                HotSpotApplication.getErrorReporter().reportError(appContext, "onadlf", true, e);
              }
            }
          });
    } catch (Exception ne) {
      HotSpotApplication.getErrorReporter().reportError(c, "load interst", true, ne);
    }
  }

  /**
   * Shows the stored ad and starts the intent when it is dismissed or fails to show. Without an ad
   * the intent starts at once. Every path returns false.
   */
  public boolean showInterstitial(final ListenerHolder h, final Activity c, final Intent intent) {
    try {
      final InterstitialAd interstitialAd = h.getAd();

      final Context appContext = c.getApplicationContext();
      if (interstitialAd != null) {
        // When the activity is finishing, neither the ad is shown nor the intent started.
        if (c.isDestroyed() || c.isFinishing()) {
          return false;
        }
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

          @Override
          public void onAdShowedFullScreenContent() {
            try {
              super.onAdShowedFullScreenContent();
              // The holder is cleared as soon as the ad appears, so it no longer offers an ad that
              // has already been shown; the next show needs a fresh load.
              h.setAd(null);
            } catch (Exception e) {
              HotSpotApplication.getErrorReporter().reportError(appContext, "onadl", true, e);
            }

          }

          @Override
          public void onAdDismissedFullScreenContent() {
            try {
              startActivitySafely(c, intent);
            } catch (Exception es) {
              HotSpotApplication.getErrorReporter().reportError(appContext, "onadl", true, es);
            }

          }

          @Override
          public void onAdFailedToShowFullScreenContent(AdError adError) {
            try {
              startActivitySafely(c, intent);
            } catch (Exception es) {
              HotSpotApplication.getErrorReporter().reportError(appContext, "onadl", true, es);
            }

          }
        });
        // The intent is not started here; it waits for the dismissed or failed-to-show callback.
        interstitialAd.show(c);
      } else {
        c.startActivity(intent);
        return false;
      }
    } catch (Exception e) {
      // On any error the intent is still started, through the guarded helper, so the user's
      // navigation is not lost.
      HotSpotApplication.getErrorReporter().reportError(c, "show interst fwd", true, e);
      startActivitySafely(c, intent);

      return false;
    }

    return false;
  }


}
