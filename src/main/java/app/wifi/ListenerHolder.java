package app.wifi;

import com.google.android.gms.ads.interstitial.InterstitialAd;

public class ListenerHolder {
	private InterstitialAd ad;

	/**
	 * Detaches the callback before dropping the reference; a second call does nothing.
	 */
	public void release() {
		InterstitialAd current = this.ad;
		if (current != null) {
			current.setFullScreenContentCallback(null);
			this.ad = null;
		}
	}

	public InterstitialAd getAd() {
		return this.ad;
	}

	/**
	 * Replacing an ad leaves the old one's callback set; call release first to clear it.
	 */
	public void setAd(InterstitialAd ad) {
		this.ad = ad;
	}
}
