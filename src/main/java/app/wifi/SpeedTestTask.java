/*
 * Runs a latency and download speed test off the main thread and reports everything through
 * publishProgress as SpeedResult objects. First comes a latency-only result with the resolved
 * address, then one result per SpeedTester progress callback, then a final one marked done. Any
 * exception from resolving or testing is published as an error result instead.
 */
package app.wifi;

import android.os.AsyncTask;

import speedtest.HostResolver;
import speed.SpeedListener;

public abstract class SpeedTestTask extends AsyncTask<String, SpeedResult, String> {


    private long measureLatency(String address) {

        long start = System.currentTimeMillis();
        new HostResolver().lookup(address);
        return (System.currentTimeMillis() - start);

    }


    protected String runSpeedTest(String... address) {


        final SpeedTester tester = new SpeedTester();
        // Averages three lookup times with integer division: 30, 45 and 61 ms give 136 / 3 = 45.
        long latency = (measureLatency(address[0]) + measureLatency(address[0]) + measureLatency(address[0])) / 3;

        try {
            String resolvedAddress = HostResolver.resolve(address[0]);
            publishProgress(new SpeedResult(resolvedAddress, latency));
            tester.runTest(resolvedAddress, new SpeedListener() {

                @Override
                public void onProgress(long elapsed, long speed, long bytes) {
                    try {
                        SpeedTestTask.this.publishProgress(new SpeedResult(elapsed, bytes, speed));
                    }
                    catch (Exception ex) {

                    }
                }


                @Override
                public void onFinished(long elapsed, long speed, long bytes) {


                    try {
                        SpeedResult res = new SpeedResult(elapsed, bytes, speed);
                        res.setDone(true);
                        SpeedTestTask.this.publishProgress(res);


                    }
                    catch (Exception ex) {

                    }

                }


            });
        }
        catch (Exception ex) {
            publishProgress(new SpeedResult(ex.getMessage()));
        }
        // The result string is always null; callers read results from the progress updates.
        return null;
    }

    @Override
    protected String doInBackground(String... url) {
        return runSpeedTest(url);
    }
}
