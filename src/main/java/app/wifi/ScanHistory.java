/*
 * Keeps per-SSID counters and sets that ScanResults uses to rank networks and that callers use to
 * skip or flag them. Counting and lookup methods are synchronized on the instance. load and save
 * convert the failure map and the recent-success set to and from comma-separated preference
 * strings.
 */
package app.wifi;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Per-SSID connection history. Only SSIDs with at least 3 failures and the recent-success set are
 * persisted; success counts, blocked, ignored and login-tried SSIDs live only in memory.
 */
public class ScanHistory {
	/**
	 * SSID to Integer success count; an SSID that is absent reads as 0 through successCount.
	 */
	private Map successes = new HashMap();
	/**
	 * SSID to Integer failure count; a success resets the count to 0 but keeps the key.
	 */
	private Map failures = new HashMap();
	private Set blockedSsids = new HashSet();
	private Set ignoredSsids = new HashSet();
	private Set recentSuccesses = new HashSet();
	private Set loginTriedSsids = new HashSet();

	/**
	 * Collects the keys whose count is at least i: with {A=3, B=2} and i=3 the result is "A".
	 */
	private String joinKeysAtLeast(Map map, int i) {
		List list = new ArrayList();
		Iterator it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			if (((Integer) entry.getValue()).intValue() >= i) {
				list.add((String) entry.getKey());
			}
		}
		return join(list);
	}

	private String joinSet(Set set, int i) {
		List list = new ArrayList();
		Iterator it = set.iterator();
		while (it.hasNext()) {
			list.add((String) it.next());
		}
		return join(list);
	}

	/**
	 * Sets each listed SSID to a count of 1, replacing any count it already has.
	 */
	private void markAll(Map map, List list) {
		Iterator it = list.iterator();
		while (it.hasNext()) {
			map.put((String) it.next(), 1);
		}
	}

	public void clearBlocked() {
		try {
			this.blockedSsids.clear();
		} catch (Exception e) {
		}
	}

	/**
	 * Splits on commas and drops empty pieces, so "" yields an empty list and "a,,b" yields [a,
	 * b].
	 */
	public List splitList(String s) {
		ArrayList arrayList = new ArrayList();
		String[] split = s.split(",");
		int length = split.length;
		for (int i = 0; i < length; i++) {
			String str = split[i];
			if (str != null && !str.isEmpty()) {
				arrayList.add(str);
			}
		}
		return arrayList;
	}

	public String join(Collection collection) {
		StringBuilder sb = new StringBuilder();
		Iterator it = collection.iterator();
		while (it.hasNext()) {
			String str = (String) it.next();
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(str);
		}
		return sb.toString();
	}

	public synchronized int failureCount(WifiNetwork2 wifiNetwork2) {
		return this.failures.containsKey(wifiNetwork2.getSsid())
				? ((Integer) this.failures.get(wifiNetwork2.getSsid())).intValue()
				: 0;
	}

	public synchronized int successCount(WifiNetwork2 wifiNetwork2) {
		return this.successes.containsKey(wifiNetwork2.getSsid())
				? ((Integer) this.successes.get(wifiNetwork2.getSsid())).intValue()
				: 0;
	}

	public synchronized boolean isBlocked(WifiNetwork2 wifiNetwork2) {
		return this.blockedSsids.contains(wifiNetwork2.getSsid());
	}

	public synchronized boolean isIgnored(String ssid) {
		return this.ignoredSsids.contains(ssid);
	}

	/**
	 * Persisted failed SSIDs come back with a count of 1, not their saved count, and overwrite any
	 * count already in memory; a network saved at 3 failures must fail twice more before it is
	 * saved again.
	 */
	public void load(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		markAll(this.failures, splitList(sharedPreferences.getString("configuration.test.history.failed", "")));
		this.recentSuccesses.addAll(splitList(sharedPreferences.getString("configuration.test.history.succeeded", "")));
	}

	/**
	 * Writes only SSIDs with 3 or more failures; apply() stores the values asynchronously.
	 */
	public void save(Context context) {
		android.content.SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
		edit.putString("configuration.test.history.failed", joinKeysAtLeast(this.failures, 3));
		edit.putString("configuration.test.history.succeeded", joinSet(this.recentSuccesses, 1));
		edit.apply();
	}

	public synchronized void block(String ssid) {
		this.blockedSsids.add(ssid);
	}

	/**
	 * recordFailure and recordFailureFor do the same increment, keyed by a raw SSID or by a
	 * network's SSID; the first failure stores 1.
	 */
	public synchronized void recordFailure(String ssid) {
		Integer num = (Integer) this.failures.get(ssid);
		this.failures.put(ssid, Integer.valueOf(num != null ? num.intValue() + 1 : 1));
	}

	public synchronized void recordFailureFor(WifiNetwork2 wifiNetwork) {
		Integer num = (Integer) this.failures.get(wifiNetwork.getSsid());
		this.failures.put(wifiNetwork.getSsid(), Integer.valueOf(num != null ? num.intValue() + 1 : 1));
	}

	/**
	 * Besides counting the success, this zeroes the failure count, so a saved failure entry drops
	 * out at the next save, and it adds the SSID to the persisted recent set.
	 */
	public synchronized void recordSuccess(WifiNetwork2 wifiNetwork) {
		Integer num = (Integer) this.successes.get(wifiNetwork.getSsid());
		this.successes.put(wifiNetwork.getSsid(), Integer.valueOf(num != null ? num.intValue() + 1 : 1));
		this.failures.put(wifiNetwork.getSsid(), 0);
		this.recentSuccesses.add(wifiNetwork.getSsid());
	}

	/**
	 * In memory like the blocked set: a portal login is opened once per network and session.
	 */
	public synchronized void markLoginTried(String ssid) {
		this.loginTriedSsids.add(ssid);
	}

	public synchronized boolean wasLoginTried(WifiNetwork2 wifiNetwork2) {
		return this.loginTriedSsids.contains(wifiNetwork2.getSsid());
	}

	/**
	 * True when the success just recorded was the network's first.
	 */
	public synchronized boolean recordFound(WifiNetwork2 wifiNetwork2) {
		return successCount(wifiNetwork2) == 1;
	}

	public synchronized void ignore(String ssid) {
		this.ignoredSsids.add(ssid);
	}

	public synchronized void unignore(String ssid) {
		this.ignoredSsids.remove(ssid);
	}

	public boolean hasRecentSuccess(WifiNetwork2 wifiNetwork2) {
		return this.recentSuccesses.contains(wifiNetwork2.getSsid());
	}
}
