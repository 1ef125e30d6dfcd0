/*
 * Picks a scale for a speed gauge: a starting range from the connection type, then larger ranges
 * until the speed fits, then a high mark tied to the chosen maximum.
 */
package app.wifi;

import my.hotspot.ui.components.RoundSpeedGauge;

public class SpeedGaugeUpdater {
	private static long unitBytes = 1000000;
	private static final long[] rangeLimits = new long[] { unitBytes * 1, unitBytes * 5, unitBytes * 50,
			unitBytes * 100, unitBytes * 1000, unitBytes * 1000000 };

	private void setRange(RoundSpeedGauge roundSpeedGauge, int i) {
		roundSpeedGauge.setRange(rangeLimits[i], i);
	}

	public void updateGauge(RoundSpeedGauge roundSpeedGauge, WifiNetwork wifiNetwork, ConnectedWifi connectedWifi,
			long speed) {
		roundSpeedGauge.setLowValues(500000.0F);
		setRange(roundSpeedGauge, 0);
		// Without Wi-Fi, slow mobile stays on range 0, fast, very fast and unknown mobile move to
		// 1, and anything else stays at 0; with Wi-Fi the start is always 1.
		if (connectedWifi == null) {
			if (wifiNetwork != null) {
				if (WifiNetwork.NetworkType.MOBILE_SLOW.equals(wifiNetwork.getType())) {
					setRange(roundSpeedGauge, 0);
				} else if (WifiNetwork.NetworkType.MOBILE_FAST.equals(wifiNetwork.getType())
						|| WifiNetwork.NetworkType.MOBILE_VERY_FAST.equals(wifiNetwork.getType())
						|| WifiNetwork.NetworkType.MOBILE_UNKNOWN.equals(wifiNetwork.getType())) {
					setRange(roundSpeedGauge, 1);
				}
			}
		} else {
			setRange(roundSpeedGauge, 1);
		}
		// Steps the range index up by one until the gauge maximum is at least the speed.
		while (speed > roundSpeedGauge.getMaxValue()) {
			setRange(roundSpeedGauge, roundSpeedGauge.getSpeedRangeIndex() + 1);
		}
		// A gauge maximum under 3,000,000 gets a high mark of 1e6, any larger one 3e6.
		roundSpeedGauge.setHighValues(roundSpeedGauge.getMaxValue() < unitBytes * 3 ? 1e6f : 3e6f);
	}
}
