package app.wifi;

/**
 * One speed-test sample. Depending on the constructor it is a byte-progress sample, an error, or a
 * resolved address with latency.
 */
public class SpeedResult {

    private long timestamp;
    private long totalBytes;
    private long receivedBytes;
    private String error;
    private String address;
    private long latency;
    private boolean done;

    public SpeedResult(long timestamp, long totalBytes, long receivedBytes) {
        this.timestamp = timestamp;
        this.totalBytes = totalBytes;
        this.receivedBytes = receivedBytes;
    }

    public long getLatency() {
        return latency;
    }

    public String getError() {
        return error;
    }

    public long getReceivedBytes() {
        return receivedBytes;
    }

    public String getAddress() {
        return address;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public long getTimestamp() {
        return timestamp;
    }


    /**
     * Only the String constructor sets error, so this is true only for error results.
     */
    public boolean hasError() {
        return this.error != null;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    /**
     * Copies only what the other result carries: the byte counters when its timestamp is positive,
     * and latency when it is positive. Error, address and done are never merged. Merging a
     * latency-only result (timestamp 0, latency 40) keeps these counters and sets latency to 40.
     */
    public void merge(SpeedResult withResult) {

        if (withResult.timestamp > 0) {
            timestamp = withResult.timestamp;
            totalBytes = withResult.totalBytes;
            receivedBytes = withResult.receivedBytes;
        }

        if (withResult.latency > 0) {
            latency = withResult.latency;
        }

    }

    public SpeedResult(String error) {
        this.error = error;
    }

    public SpeedResult(String address, long latencyResult) {
        this.address = address;
        this.latency = latencyResult;
    }

    public SpeedResult() {

    }
}
