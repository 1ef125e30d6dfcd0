/*
 * Chooses which Wi-Fi network to use. pickNetwork keeps the currently connected network if it has
 * fewer than 3 recorded failures and its SSID is not ignored. Otherwise it sorts the scanned
 * catalog with a six-column key and returns the first entry that passes the open, non-printer,
 * signal and failure checks, or null if none does.
 */
package app.wifi;

import android.content.Context;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import wifi.NetListManager;
import wifi.NetworkSecurity;

public class NetworkSelector {
    private NetListManager scanner;
    private ScanResults       catalog;
    private ScanHistory stats;

    private DomainFilter      resolver;
    private FreeWifiFilter    filter;

    public NetworkSelector(NetListManager scanner, ScanHistory stats, DomainFilter resolver, ScanResults catalog) {
        this.scanner = scanner;
        this.stats = stats;
        this.catalog = catalog;
        this.resolver = resolver;
        filter = new FreeWifiFilter(resolver);

    }

    /**
     * In every column a larger value ranks higher. The columns are compared in order: open, recent
     * success, not blocked, free-looking name, fewer failures (MAX_VALUE minus the count, so 2
     * failures beat 5), then stronger signal.
     */
    private int[] sortKey(WifiNetwork2 n) {
        return new int[] {
                NetworkSecurity.isOpen(n) ? 1 : 0
              , stats.hasRecentSuccess(n) ? 1 : 0
              , stats.isBlocked(n) ? 0 : 1
              , filter.isFreeNetwork(n.getSsid()) ? 1 : 0
              , Integer.MAX_VALUE - stats.failureCount(n)
              , n.getLevel()
        };
    }

    /**
     * Sorts the given list in place.
     */
    private void sortNetworks(List<WifiNetwork2> networks, final ScanHistory history) {
        Collections.sort(networks,
                new Comparator<WifiNetwork2>() {
                    @Override
                    public int compare(WifiNetwork2 net1, WifiNetwork2 net2) {
                        int[] key1 = sortKey(net1);
                        int[] key2 = sortKey(net2);

                        for (int i = 0; i < 6; i++) {
                            int colOrder = Integer.compare(key1[i], key2[i]);
                            if (colOrder != 0) {
                                // Negating the comparison gives descending order, so a network
                                // with 1 in the open column comes before one with 0.
                                return -colOrder;
                            }
                        }
                        return 0;
                    }
                }
        );
    }


    public WifiNetwork2 findConnected(Context c) {
        WifiNetwork2 current = scanner.getCurrentWifiNetwork(c);
        // A connected network with 3 or more failures counts as not connected, which makes
        // pickNetwork look for another.
        return current != null && stats.failureCount(current) < 3
                ? current
                : null;
    }

    public WifiNetwork2 pickNetwork(Context c) {
        WifiNetwork2 current = findConnected(c);
        if (current == null || stats.isIgnored(current.getSsid())) {
            List<WifiNetwork2> wifiList = catalog.getNetworks();
            sortNetworks(wifiList, stats);

            for (WifiNetwork2 n : wifiList) {
                // Sorting only ranks the networks; this filter decides which are eligible.
                // Example: an open network whose level equals the floor is skipped because the
                // level must be strictly above it, and one with 8 failures is skipped too.
                if (!stats.isIgnored(n.getSsid())
                        && NetworkSecurity.isOpen(n)
                        && !filter.isPrinter(n.getSsid())
                        && SignalLevels.getFloorLevel() < n.getLevel()
                        && stats.failureCount(n) < 8
                        ) {
                    return n;
                }
            }
            return null;
        } else {
            return current;
        }
    }

}
