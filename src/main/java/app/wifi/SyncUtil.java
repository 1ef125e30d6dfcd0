package app.wifi;

import java.util.LinkedList;
import java.util.List;

public abstract class SyncUtil {
	private static List pending = new LinkedList();

	/**
	 * Always returns false, so guarded trace messages are never built.
	 */
	public static boolean isLogging() {
		synchronized (SyncUtil.class) {
		}
		return false;
	}

	/**
	 * Trace message; nothing is recorded.
	 */
	public static synchronized void log(String message) {
	}
}
