package app.wifi;

import com.google.android.gms.ads.interstitial.InterstitialAd;

public class ListenerHolder {
	private InterstitialAd listener;

	/**
	 * Detaches the callback before dropping the reference; a second call does nothing.
	 */
	public void release() {
		InterstitialAd current = this.listener;
		if (current != null) {
			current.setFullScreenContentCallback(null);
			this.listener = null;
		}
	}

	public InterstitialAd getListener() {
		return this.listener;
	}

	/**
	 * Replacing a listener leaves the old one's callback set; call release first to clear it.
	 */
	public void setListener(InterstitialAd listener) {
		this.listener = listener;
	}
}
