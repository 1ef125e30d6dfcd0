package app.wifi;

import java.util.LinkedList;
import java.util.List;

public abstract class SyncUtil {
	private static List pending = new LinkedList();

	/**
	 * Always returns false; the lock is taken with nothing done inside it.
	 */
	public static boolean isBusy() {
		synchronized (SyncUtil.class) {
		}
		return false;
	}

	public static synchronized void cancel(String str) {
	}
}
