package connectivity;

/**
 * A connection is available when mobile data, Wi-Fi or an added network is.
 */
public class ConnectionAvailability {
    private final boolean data;
    private final boolean connected;
    private final boolean added;

    public ConnectionAvailability(boolean data, boolean connected, boolean added) {
        this.data = data;
        this.connected = connected;
        this.added = added;
    }

    public boolean isAvailable() {
        return data || connected || added;
    }
}
