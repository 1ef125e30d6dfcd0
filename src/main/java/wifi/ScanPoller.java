/*
 * Asks the refresher to schedule a list refresh every two seconds, first two seconds after start,
 * on the Timer's background thread until stop is called.
 */
package wifi;

import java.util.Timer;
import java.util.TimerTask;

import my.hotspot.ui.MainNetListRefresher;

public class ScanPoller {
    private boolean stopped;
    private Timer timer = new Timer();
    private MainNetListRefresher listener;

    public ScanPoller(MainNetListRefresher onScanCompleted)
    {
        listener = onScanCompleted;
    }

    public void stop()
    {
        // The flag keeps a task already running from calling the listener after cancel; a
        // cancelled Timer cannot be started again.
        stopped = true;
        timer.cancel();
    }

    public void start()
    {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!stopped)
                    listener.scheduleRefresh();
            }
        }, 2000,2000);
    }
}
