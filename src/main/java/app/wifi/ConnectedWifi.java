/*
 * Copies the state of the current Wi-Fi connection out of a WifiInfo once, at construction, and
 * serves it through the WifiNetwork2 getters plus IP and link-speed accessors. Later changes to
 * the connection are not seen by an existing instance.
 */
package app.wifi;

import android.net.wifi.WifiInfo;
import android.os.Build;

import util.IpFormatter;

public class ConnectedWifi extends WifiNetwork2 {
	private String bssid;
	private String displayIp;
	private int frequency;
	private boolean hasIp;
	private String ip;
	private int linkSpeed;
	private String linkSpeedUnit;
	private boolean open;
	private int rssi;
	private String ssid;

	public ConnectedWifi(WifiInfo wifiInfo) {
		this.ssid = wifiInfo.getSSID();
		// Every double-quote character is removed, so a reported "Cafe" becomes Cafe; a null or
		// empty SSID is kept as it is.
		if (this.ssid != null && !this.ssid.isEmpty() && this.ssid.contains("\"")) {
			this.ssid = this.ssid.replaceAll("\"", "");
		}
		try {
			// Below Android S, or if the security query throws, open stays false.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				this.open = wifiInfo.getCurrentSecurityType() == WifiInfo.SECURITY_TYPE_OPEN;
			} else {
				this.open = false;
			}
		} catch (Exception e) {
		}
		this.bssid = wifiInfo.getBSSID();
		this.rssi = wifiInfo.getRssi();
		this.linkSpeed = wifiInfo.getLinkSpeed();
		this.linkSpeedUnit = "Mbps";
		this.ip = IpFormatter.formatIp(wifiInfo.getIpAddress());
		// An address of 0 means none is assigned, so hasIp is false while ip still holds whatever
		// the formatter returns for 0.
		this.hasIp = wifiInfo.getIpAddress() != 0;
		this.displayIp = this.ip;
		// Below Lollipop, frequency stays 0.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			this.frequency = wifiInfo.getFrequency();
		}
	}

	@Override
	public String getCapabilities() {
		return this.displayIp;
	}

	@Override
	public int getFrequency() {
		return this.frequency;
	}

	@Override
	public int getLevel() {
		return this.rssi;
	}

	@Override
	public String getBssid() {
		return this.bssid;
	}

	@Override
	public String getSsid() {
		return this.ssid;
	}

	@Override
	public int getLevelChange() {
		return super.getLevelChange();
	}

	@Override
	public boolean isOpen() {
		return this.open;
	}

	public String getIp() {
		return this.ip;
	}

	public int getLinkSpeed() {
		return this.linkSpeed;
	}

	public String getLinkSpeedUnit() {
		return this.linkSpeedUnit;
	}
}
