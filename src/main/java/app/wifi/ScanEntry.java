/*
 * Pairs a ScanResults snapshot with an elapsed value; only the results have a getter.
 */
package app.wifi;

public class ScanEntry {
	private long elapsed;
	private ScanResults scanResults;

	public ScanEntry(long elapsed, ScanResults scanResults) {
		this.elapsed = elapsed;
		this.scanResults = scanResults;
	}

	public ScanResults getScanResults() {
		return this.scanResults;
	}
}
