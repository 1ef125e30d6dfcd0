/*
 * Checks, through the public helpers of the speed screen, how sizes and speeds are formatted, how
 * the round gauge picks its range, how partial speed results combine, and how a test address and
 * the stored test sites are handled.
 */
package app.wifi;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import history.SpeedTestHistory;
import my.hotspot.AppCase;
import my.hotspot.ui.NetSpeedActivity;
import my.hotspot.ui.components.RoundSpeedGauge;
import speedtest.HostResolver;

/**
 * The rules the speed test screen rests on.
 */
public class SpeedRulesTest extends AppCase {

    @Test
    public void sizesUse1024StepsAndSpeedsUse1000Steps() {
        // Sizes step by 1024: 1536 / 1024 = 1.5 gives "1.5 kB", and a whole result drops its
        // decimals, as "3 MB" shows.
        assertEquals("0", NetSpeedActivity.formatBytes(0));
        assertEquals("1.5 kB", NetSpeedActivity.formatBytes(1536));
        assertEquals("3 MB", NetSpeedActivity.formatBytes(3 * 1024 * 1024));
        // Speeds step by 1000: 2,500,000 / 1,000,000 = 2.5 gives "2.5 Mbps". A negative input
        // gives the zero text in Kbps, and 999 stays below the first step.
        assertEquals("0.00 Kbps", NetSpeedActivity.formatBitsPerSecond(-5));
        assertEquals("999 Bps", NetSpeedActivity.formatBitsPerSecond(999));
        assertEquals("2.5 Mbps", NetSpeedActivity.formatBitsPerSecond(2500000));
    }

    @Test
    public void gaugeStartsFromTheConnectionTypeAndStepsUpUntilTheSpeedFits() {
        RoundSpeedGauge gauge = new RoundSpeedGauge(app(), null);
        SpeedGaugeUpdater updater = new SpeedGaugeUpdater();
        WifiNetwork slow = new WifiNetwork();
        slow.setType(WifiNetwork.NetworkType.MOBILE_SLOW);
        // With speed 0 only the connection type decides the range: slow mobile gives index 0,
        // whose maximum is 1,000,000.
        updater.updateGauge(gauge, slow, null, 0);
        assertEquals(0, gauge.getSpeedRangeIndex());
        assertEquals(1000000, gauge.getMaxValue(), 0);

        WifiNetwork fast = new WifiNetwork();
        fast.setType(WifiNetwork.NetworkType.MOBILE_FAST);
        updater.updateGauge(gauge, fast, null, 0);
        assertEquals(1, gauge.getSpeedRangeIndex());

        // A speed of 60,000,000 does not fit the slow starting range, so the gauge moves up to
        // index 3, whose maximum of 100,000,000 holds it.
        updater.updateGauge(gauge, slow, null, 60000000);
        assertEquals(3, gauge.getSpeedRangeIndex());
        assertEquals(100000000, gauge.getMaxValue(), 0);
    }

    @Test
    public void resultsMergeOnlyWhatTheyCarry() {
        SpeedResult kept = new SpeedResult();
        // Each merge copies only the fields its source carries. The timing result sets time, bytes
        // and speed, the host result adds latency 40, and the bare "timeout" result overwrites
        // none of them.
        kept.merge(new SpeedResult(1000, 5000, 400));
        kept.merge(new SpeedResult("127.0.0.1", 40));
        kept.merge(new SpeedResult("timeout"));
        assertEquals(1000, kept.getElapsedTime());
        assertEquals(5000, kept.getDownloadedBytes());
        assertEquals(400, kept.getSpeed());
        assertEquals(40, kept.getLatency());
    }

    @Test
    public void addressGetsASchemeAndTheSiteIsRememberedElseChosenByFirstRun() {
        assertEquals("http://example.org", HostResolver.resolve("example.org"));
        assertEquals("https://example.org", HostResolver.resolve("https://example.org"));

        SpeedTestHistory history = new SpeedTestHistory(app());
        // Slots 3 and 0 give the same site and slots 1 and 2 differ; storing an address makes it
        // the site of slot 1.
        assertEquals(history.getTestSite(3), history.getTestSite(0));
        assertEquals(false, history.getTestSite(1).equals(history.getTestSite(2)));
        history.addTestSite("127.0.0.1/x");
        assertEquals("127.0.0.1/x", history.getTestSite(1));
    }
}
