/*
 * A WifiNetwork2 built from a given SSID, capability string and level instead of from a scan.
 * Equality is by SSID alone, so a HashSet keeps one entry per name.
 */
package app.wifi;

import java.util.Random;

public class FakeNetwork extends WifiNetwork2 {
	private String bssid;
	private String capabilities;
	private int level;
	private Random random = new Random();
	private String ssid;

	public FakeNetwork(String ssid, String capabilities, int level) {
		this.ssid = ssid;
		// Built from the first four SSID characters in hex: "abc123" gives 61:62:63:31:AF. An SSID
		// shorter than four characters throws here.
		this.bssid = String.format("%02X", Integer.valueOf(this.ssid.charAt(0) & 0xfffff)) + ":"
				+ String.format("%02X", Integer.valueOf(this.ssid.charAt(1) & 0xfffff)) + ":"
				+ String.format("%02X", Integer.valueOf(this.ssid.charAt(2) & 0xfffff)) + ":"
				+ String.format("%02X", Integer.valueOf(this.ssid.charAt(3) & 0xfffff)) + ":" + "AF";
		this.capabilities = capabilities;
		// Subtracts 0 to 4 from the given level, so -58 becomes somewhere from -58 to -62.
		this.level = level - this.random.nextInt(5);
		setLevelChange(this.random.nextInt());
	}

	@Override
	public String getCapabilities() {
		return this.capabilities;
	}

	@Override
	public int getFrequency() {
		return 240;
	}

	@Override
	public int getLevel() {
		return this.level;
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
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass() || !this.ssid.equals(((FakeNetwork) obj).ssid)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		return this.ssid.hashCode();
	}
}
