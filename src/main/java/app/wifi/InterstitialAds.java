package app.wifi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import my.hotspot.HotSpotApplication;

public class InterstitialAds {

  public enum AdSlot {
    INTERSTITIAL1;
  }

  private String getAdUnitId(AdSlot as) {
    if (AdSlot.INTERSTITIAL1.equals(as)) {
      return "ca-app-pub-0000000000000000/0000000000";
    } else {
      return "";
    }
  }

  /**
   * Does nothing when the activity is finishing or destroyed. Any exception from starting is
   * swallowed.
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
  /**
   * Stores the loaded ad in the holder. A failed load sets the holder to null, so showInterstitial
   * then starts the intent directly.
   */
  public void loadInterstitial(final Activity c, final ListenerHolder h, AdSlot as) {
    try {
      final Context appContext = c.getApplicationContext();
      if (!isAdEnabled(as)) {
        return;
      }
      e1.f_2 adRequest = new e1.f_2.a_2().c();
      p1.a_2.b(appContext, getAdUnitId(as), adRequest
          , new p1.b_2() {
            @Override
            public void b(Object interstitialAd) {
              handleLoaded((p1.a_2) interstitialAd);
            }

            public void handleLoaded(final p1.a_2 interstitialAd) {
              try {
                h.setListener(interstitialAd);
              } catch (Exception e) {
                HotSpotApplication.getErrorReporter().reportError(appContext, "onadl", true, e);
              }
            }

            @Override
            public void a(e1.k_2 loadAdError) {
              try {
                h.setListener(null);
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
   * Shows the stored ad and starts the intent from b() or c(). Without an ad the intent starts at
   * once. Every path returns false.
   */
  public boolean showInterstitial(final ListenerHolder h, final Activity c, final Intent intent) {
    try {
      final p1.a_2 interstitialAd = h.getListener();

      final Context appContext = c.getApplicationContext();
      if (interstitialAd != null) {
        // With an ad but a finishing activity, the intent is never started.
        if (c.isDestroyed() || c.isFinishing()) {
          return false;
        }
        interstitialAd.c(new e1.j_2() {

          @Override
          public void e() {
            try {
              super.e();
              // Clearing the holder means a later call finds no ad and starts the intent directly.
              h.setListener(null);
            } catch (Exception e) {
              HotSpotApplication.getErrorReporter().reportError(appContext, "onadl", true, e);
            }

          }

          @Override
          public void b() {
            try {
              startActivitySafely(c, intent);
            } catch (Exception es) {
              HotSpotApplication.getErrorReporter().reportError(appContext, "onadl", true, es);
            }

          }

          @Override
          public void c(e1.a_2 adError) {
            try {
              startActivitySafely(c, intent);
            } catch (Exception es) {
              HotSpotApplication.getErrorReporter().reportError(appContext, "onadl", true, es);
            }

          }
        });
        interstitialAd.e(c);
      } else {
        c.startActivity(intent);
        return false;
      }
    } catch (Exception e) {
      HotSpotApplication.getErrorReporter().reportError(c, "show interst fwd", true, e);
      // The intent is still attempted after any exception, guarded against a finishing activity.
      startActivitySafely(c, intent);

      return false;
    }

    return false;
  }


}
