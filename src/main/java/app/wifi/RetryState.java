/*
 * Variant of ManualConnectState whose connected step goes straight to a network test without the
 * internet check.
 */
package app.wifi;

public class RetryState extends ManualConnectState {

    public RetryState(WifiNetwork2 wifiNetwork2) {
        super(wifiNetwork2);
    }

    @Override
    protected NetState goConnected(StateContext context) {
        //start test
        return NetStateManager.getInstance().createWifiTestNoCheckState(context, network);
    }
}
