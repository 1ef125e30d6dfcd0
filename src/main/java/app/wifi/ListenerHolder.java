package app.wifi;

import listeners.Listener;

public class ListenerHolder {
	private Listener listener;

	/**
	 * Detaches the callback before dropping the reference; a second call does nothing.
	 */
	public void release() {
		Listener current = this.listener;
		if (current != null) {
			current.setCallback(null);
			this.listener = null;
		}
	}

	public Listener getListener() {
		return this.listener;
	}

	/**
	 * Replacing a listener leaves the old one's callback set; call release first to clear it.
	 */
	public void setListener(Listener listener) {
		this.listener = listener;
	}
}
