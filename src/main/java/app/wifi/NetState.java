package app.wifi;

/**
 * Subclasses that override onEnter must call super so the enter time is set and the entered state
 * is traced.
 */
public abstract class NetState {

    private long stateEnterTime;
    protected WifiNetwork2 network;

    protected void onEnter(StateContext context) {
        stateEnterTime = System.currentTimeMillis();
        if (SyncUtil.isLogging()) {
            SyncUtil.log("NAM enter state " + this.getClass().getSimpleName()  + " net " + (( network != null)? network.getSsid() : "null" ));
        }
    }

    boolean isTimedOut(int timeoutMilisec) {
        // Strictly greater: entered at 1000 with a 15000 timeout, it is timed out from 16001.
        return System.currentTimeMillis() - stateEnterTime  > timeoutMilisec;
    }

    abstract NetState nextState(StateContext context, NetworkEvent event);
}
