package app.wifi;

/**
 * Same test, but with the internet check disabled.
 */
public class WifiTestNoCheckState extends WifiTestState {
    public WifiTestNoCheckState(WifiNetwork2 net) {
        super(net);
    }

    @Override
    protected boolean isInternetCheckEnabled() {
        return false;
    }
}
