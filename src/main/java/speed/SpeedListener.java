package speed;

/**
 * Receives speed-test samples: elapsed nanoseconds, bits per second and bytes received.
 */
public interface SpeedListener {
    void onProgress(long elapsed, long speed, long bytes);

    void onFinished(long elapsed, long speed, long bytes);
}
