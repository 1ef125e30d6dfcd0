/*
 * Inputs passed to each state's nextState: timer ticks and user actions.
 */
package app.wifi;

public enum NetworkEvent {
    TimeTick,
    ViewChanged,
    Interrupt,
    NetworkManualConnecting,
    NetworkManualForget,
    NetworkManualCancel
}
