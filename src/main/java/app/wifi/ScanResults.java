/*
 * Builds and holds an ordered list of WifiNetwork2 entries, either from a platform scan or from a
 * fixed set of fake networks. fromScan keeps the strongest fresh result per SSID and compares each
 * one with the previous ScanResults to set its level change. Both builders then sort by the
 * ScanHistory ranking. sameAs and toString summarize a list by its size and its summed levels.
 */
package app.wifi;

import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.ScanResult;
import android.os.SystemClock;

import app.styles.ErrorReporter;
import wifi.NetworkSecurity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ScanResults {
	private List results;

	/**
	 * Stores the given list itself, and getNetworks returns that same list.
	 */
	ScanResults(List list) {
		this.results = list;
	}

	private static void addFakeNetwork(ScanHistory scanHistory, Set networks, FakeNetwork network, boolean success,
			boolean failure, boolean extra) {
		networks.add(network);
		if (success)
			scanHistory.recordSuccess(network);
		if (failure)
			scanHistory.recordFailureFor(network);
	}

	/**
	 * With no previous results the value is 1. A previous entry with the same SSID gives 0, 1 or
	 * -1 as the level stayed, rose or fell. An SSID absent before gives 1, and a null SSID gives
	 * 0.
	 */
	static int levelChange(ScanResult scanResult, ScanResults scanResults) {
		if (scanResults == null)
			return 1;
		if (scanResult.SSID != null) {
			for (WifiNetwork2 net : (List<WifiNetwork2>) scanResults.getNetworks()) {
				if (scanResult.SSID.equals(net.getSsid())) {
					if (scanResult.level == net.getLevel())
						return 0;
					return scanResult.level > net.getLevel() ? 1 : -1;
				}
			}
			return 1;
		}
		return 0;
	}

	/**
	 * The comparator reads these four values in order, higher first: A with keys {0,1,0,-60} sorts
	 * before B with {0,0,1,-50} because the second value decides.
	 */
	private static int[] sortKey(WifiNetwork2 wifiNetwork, ScanHistory scanHistory) {
		return new int[] {
				// 1. Number of successful connections
				scanHistory.successCount(wifiNetwork),
				// 2. Whether a successful connection was recorded (recent = 1)
				scanHistory.hasRecentSuccess(wifiNetwork) ? 1 : 0,
				// 3. Whether the network is open
				NetworkSecurity.isOpen(wifiNetwork) ? 1 : 0,
				// 4. Signal strength (higher level is better)
				wifiNetwork.getLevel() };
	}

	public static ScanResults fromScan(List list, ScanResults scanResults, ScanHistory scanHistory) {
		ScanResult kept;
		// Milliseconds since boot times 1000 gives microseconds, the unit of ScanResult.timestamp.
		long elapsedRealtime = SystemClock.elapsedRealtime() * 1000;
		HashMap strongest = new HashMap(list.size());
		Iterator it = list.iterator();
		while (it.hasNext()) {
			ScanResult result = (ScanResult) it.next();
			String ssid = result.SSID;
			// For duplicate SSIDs only the strongest level is kept; on a tie the first one seen
			// stays.
			if (ssid != null && !ssid.isEmpty() && isFresh(result, elapsedRealtime)
					&& ((kept = (ScanResult) strongest.get(result.SSID)) == null
							|| result.level > kept.level)) {
				strongest.put(result.SSID, result);
			}
		}
		ArrayList networks = new ArrayList(strongest.size());
		Iterator it2 = strongest.values().iterator();
		while (it2.hasNext()) {
			ScanResult result = (ScanResult) it2.next();
			if (result.SSID != null && !result.SSID.isEmpty()) {
				try {
					networks.add(new WifiNetwork2(result, levelChange(result, scanResults)));
				} catch (Exception e) {
					ErrorReporter.getInstance().logError("scanres", e);
				}
			}
		}
		sortNetworks(networks, scanHistory);
		return new ScanResults(networks);
	}

	public static ScanResults empty() {
		return new ScanResults(Collections.emptyList());
	}

	/**
	 * abc123 is recorded as a success on every call, so its success count grows each time and it
	 * sorts ahead of fakes with fewer successes.
	 */
	public static ScanResults fromFakeList(Context context, ScanHistory scanHistory) {
		HashSet hashSet = new HashSet(30);
		addFakeNetwork(scanHistory, hashSet, new FakeNetwork("abc123", "[WPA2-PSK-TKIP+CCMP][WPS][ESS]", -58), true,
				false, false);
		addFakeNetwork(scanHistory, hashSet, new FakeNetwork("WARPSTAR-2F526A-W", "[WPA2-PSK-TKIP+CCMP][WPS][ESS]",
				-76), false, false, false);
		addFakeNetwork(scanHistory, hashSet, new FakeNetwork("McD-Hotspot", "[ESS]", -69), false, false, false);
		addFakeNetwork(scanHistory, hashSet, new FakeNetwork("skywire", "[AA]", -65), false, false, false);
		// In any orientation but landscape three more fakes are listed.
		if (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
			addFakeNetwork(scanHistory, hashSet, new FakeNetwork("SANTOS-WIFI", "WEP", -77), false, false, false);
			addFakeNetwork(scanHistory, hashSet, new FakeNetwork("Wi2premium",
					"[WPA2-PSK-TKIP+CCMP][WPS][ESS][WPA2-PSK-TKIP+CCMP][WPS][ESS]", -69), false, false, false);
			addFakeNetwork(scanHistory, hashSet, new FakeNetwork("0001softbank", "WEP", -86), false, false, false);
		}
		ArrayList arrayList = new ArrayList(hashSet);
		sortNetworks(arrayList, scanHistory);
		return new ScanResults(arrayList);
	}

	private static boolean isFresh(ScanResult scanResult, long now) {
		long timestamp = scanResult.timestamp;
		// A timestamp of 0 always counts as fresh; a negative one, or one at least 180,000,000 µs
		// (180 s) old, is stale. At now=500,000,000, a timestamp of 400,000,000 is fresh.
		if (timestamp <= 0 || now - timestamp >= 180000000) {
			return timestamp == 0;
		}
		return true;
	}

	static void sortNetworks(List list, final ScanHistory scanHistory) {
		Collections.sort(list, new Comparator() {
			public int compareNetworks(WifiNetwork2 a, WifiNetwork2 b) {
				int[] keyA = ScanResults.sortKey(a, scanHistory);
				int[] keyB = ScanResults.sortKey(b, scanHistory);
				// Compare each part of the key in order, higher values first
				for (int i = 0; i < keyA.length; i++) {
					if (keyA[i] != keyB[i]) {
						return keyA[i] > keyB[i] ? -1 : 1;
					}
				}
				return 0;
			}

			@Override
			public int compare(Object obj, Object obj2) {
				return compareNetworks((WifiNetwork2) obj, (WifiNetwork2) obj2);
			}
		});
	}

	private long sumLevels(List list) {
		long sum = 0;
		Iterator it = list.listIterator();
		while (it.hasNext()) {
			sum += ((WifiNetwork2) it.next()).getLevel();
		}
		return sum;
	}

	public List getNetworks() {
		return this.results;
	}

	public boolean sameAs(ScanResults scanResults) {
		// Two lists match on size and level sum alone, so levels -50,-70 and -60,-60 count as the
		// same.
		if (scanResults == null || scanResults.getNetworks().size() != getNetworks().size()
				|| sumLevels(getNetworks()) != sumLevels(scanResults.getNetworks())) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "SortedScanResult{" + sumLevels(getNetworks()) + ":" + (this.results == null ? -1 : this.results.size())
				+ '}';
	}
}
