package progress;

import speed.SpeedListener;

/**
 * Holds the listener of the speed test under way.
 */
public abstract class ProgressReporter {
    private static SpeedListener listener;

    public static synchronized void setListener(SpeedListener speedListener) {
        listener = speedListener;
    }
}
