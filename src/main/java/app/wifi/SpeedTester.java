/*
 * Estimates download speed by loading a page and then each distinct image it references, timing
 * each body read and counting bytes with the app's UID receive counter. measureUrl adds to running
 * totals on this instance and reports the cumulative rate after every URL. runTest drives the
 * sequence and signals completion with zeros.
 */
package app.wifi;

import android.net.TrafficStats;
import android.os.Process;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import progress.ProgressReporter;
import speed.SpeedListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class SpeedTester {
	private byte[] buffer = new byte[100000];
	private boolean cancelled;
	private Set seenImages = new HashSet();
	private long totalBytes;
	private long totalTimeNanos;

	private void measureUrl(String url, SpeedListener speedListener) throws IOException, InterruptedException {
		HttpURLConnection httpURLConnection = null;
		try {
			httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
			httpURLConnection.setRequestProperty("User-Agent", "Java WebBrowser");
			httpURLConnection.setConnectTimeout(7000);
			httpURLConnection.setReadTimeout(9000);
			httpURLConnection.setUseCaches(false);
			httpURLConnection.setRequestProperty("Accept-Encoding", "identity");
			httpURLConnection.setRequestProperty("Cache-Control", "no-cache");
			httpURLConnection.connect();
			// Bytes come from the UID-wide receive counter, so any other traffic of the app during
			// the read is counted too.
			long rxBefore = TrafficStats.getUidRxBytes(Process.myUid());
			long start = System.nanoTime();
			InputStream inputStream = httpURLConnection.getInputStream();
			while (inputStream.read(this.buffer) > 0) {
			}
			long end = System.nanoTime();
			this.totalTimeNanos += end - start;
			// The 100 ms pause lies after the end timestamp, so it is not part of the measured
			// time.
			Thread.sleep(100);
			long received = TrafficStats.getUidRxBytes(Process.myUid()) - rxBefore;
			this.totalBytes += received;
			inputStream.close();
			// The rate is 8e9 × bytes / nanoseconds: 1,000,000 bytes in 2,000,000,000 ns gives
			// 4,000,000 bits per second.
			long bytes = this.totalBytes;
			long nanos = this.totalTimeNanos;
			// elapsed nanoseconds, bits per second, bytes received
			speedListener.onProgress(nanos, 8000000000L * bytes / nanos, bytes);
		} catch (Throwable th) {
			// On any failure the connection is disconnected before the error is rethrown.
			if (httpURLConnection != null) {
				try {
					httpURLConnection.disconnect();
				} catch (Exception e2) {
				}
			}
			throw th;
		}
		try {
			httpURLConnection.disconnect();
		} catch (Exception e) {
		}
	}

	void runTest(String url, SpeedListener speedListener) throws IOException, InterruptedException {
		this.seenImages.clear();
		ProgressReporter.setListener(new SpeedListener() {
			@Override
			public void onProgress(long elapsed, long speed, long bytes) {
			}

			@Override
			public void onFinished(long elapsed, long speed, long bytes) {
			}
		});
		if (!url.startsWith("http")) {
			url = "http://" + url;
		}
		Element document = Jsoup.connect(url).get();
		Elements sources = document.select("[src]");
		measureUrl(url, speedListener);
		Iterator<Element> it = sources.iterator();
		while (it.hasNext()) {
			if (this.cancelled) {
				break;
			}
			Element element = it.next();
			// Only img elements are measured, once per absolute URL; an image that fails is
			// skipped and stays out of seenImages.
			if (element.tagName().equals("img")) {
				try {
					String src = element.attr("abs:src");
					if (!this.seenImages.contains(src)) {
						measureUrl(src, speedListener);
						this.seenImages.add(src);
					}
				} catch (Exception e) {
				}
			}
		}
		speedListener.onFinished(0, 0, 0);
	}
}
