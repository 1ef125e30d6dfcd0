package connectivity;

public abstract class ConnectionFlags {
    /**
     * On API 29+ a matching Wi-Fi counts as connected only while the process is bound to a network.
     */
    public static boolean boundNetworkDisabled = false;
}
