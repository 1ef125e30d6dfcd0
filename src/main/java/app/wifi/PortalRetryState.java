/*
 * Variant of ManualSuggestState whose connected step counts a portal retry and then tests with the
 * internet check off.
 */
package app.wifi;

import app.styles.Analytics;

public class PortalRetryState extends ManualSuggestState {
    public PortalRetryState(WifiNetwork2 net) {
        super(net);
    }

    @Override
    protected NetState goConnected(StateContext context) {
        Analytics.getInstance().trackPortalRetry(context.getContext());
        return NetStateManager.getInstance().createWifiTestNoCheckState(context, network);
    }
}
