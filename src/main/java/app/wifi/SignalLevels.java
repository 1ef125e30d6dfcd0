/*
 * Holds signal thresholds and a floor, and maps an RSSI to a 0–99 level, giving 50 if the platform
 * call throws.
 */
package app.wifi;

import android.net.wifi.WifiManager;

public abstract class SignalLevels {
	public static int mediumThreshold = -67;
	public static int strongThreshold = -57;
	public static int weakThreshold = -77;

	public static int getFloorLevel() {
		return -80;
	}

	public static int toLevel(int i) {
		try {
			return WifiManager.calculateSignalLevel(i, 100);
		} catch (Exception e) {
			return 50;
		}
	}
}
