package app.wifi;

/**
 * One speed-test sample. Depending on the constructor it is a byte-progress sample, an error, or a
 * resolved address with latency.
 */
public class SpeedResult {

    private long elapsedTime;
    private long downloadedBytes;
    private long speed;
    private String error;
    private String address;
    private long latency;
    private boolean done;

    public SpeedResult(long elapsedTime, long downloadedBytes, long speed) {
        this.elapsedTime = elapsedTime;
        this.downloadedBytes = downloadedBytes;
        this.speed = speed;
    }

    public long getLatency() {
        return latency;
    }

    public String getError() {
        return error;
    }

    public long getSpeed() {
        return speed;
    }

    public String getAddress() {
        return address;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public long getElapsedTime() {
        return elapsedTime;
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
     * Copies only what the other result carries: elapsed time, byte count and speed when its
     * elapsed time is positive, and latency when it is positive. Error, address and done are never
     * merged. Merging a latency-only result (elapsed time 0, latency 40) keeps these values and
     * sets latency to 40.
     */
    public void merge(SpeedResult withResult) {

        if (withResult.elapsedTime > 0) {
            elapsedTime = withResult.elapsedTime;
            downloadedBytes = withResult.downloadedBytes;
            speed = withResult.speed;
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
