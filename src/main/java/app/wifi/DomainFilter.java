/*
 * Holds a set of domain strings loaded from a gzip-compressed asset and answers exact-match
 * lookups, with a cache of results per query. The single instance is built and filled on the first
 * getInstance call; later calls ignore their Context.
 */
package app.wifi;

import android.content.Context;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.zip.GZIPInputStream;

import my.hotspot.HotSpotApplication;

public class DomainFilter {
	private static DomainFilter instance;
	private Map cache;
	private TreeSet set;

	public DomainFilter() {
		this.set = new TreeSet();
		this.cache = new HashMap();
	}

	public static DomainFilter getInstance(Context context) {
		if (instance == null) {
			instance = new DomainFilter();
			instance.loadDomains(context);
		}
		return instance;
	}

	/**
	 * The asset is first copied into memory, then gunzipped and read line by line, skipping empty
	 * lines. If anything fails, the error is reported and the set keeps the lines read so far.
	 */
	private void loadDomains(Context context) {
		try {
			StreamCopier copier = new StreamCopier();
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			copier.copy(context, context.getAssets().open("db1.dat"), byteArrayOutputStream);
			GZIPInputStream gZIPInputStream = new GZIPInputStream(
					new ByteArrayInputStream(byteArrayOutputStream.toByteArray()));
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(gZIPInputStream));
			while (true) {
				String readLine = bufferedReader.readLine();
				if (readLine != null) {
					if (!readLine.isEmpty()) {
						this.set.add(readLine);
					}
				} else {
					return;
				}
			}
		} catch (Exception e) {
			HotSpotApplication.getErrorReporter().reportError(context, "loading dp.dat", true, e);
		}
	}

	public boolean isListed(String str) {
		try {
			// Matching is exact and case-sensitive; each distinct query is cached, so the cache
			// grows with the number of different strings asked about.
			if (this.cache.containsKey(str) && this.cache.get(str) != null) {
				return ((Boolean) this.cache.get(str)).booleanValue();
			}
			boolean contains = this.set.contains(str);
			this.cache.put(str, Boolean.valueOf(contains));
			return contains;
		} catch (Exception e) {
			return false;
		}
	}
}
