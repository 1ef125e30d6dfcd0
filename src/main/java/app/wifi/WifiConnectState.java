/*
 * One state of the network state machine. It asks Android to connect to a specific SSID and BSSID
 * through a WifiNetworkSpecifier request, then on each nextState call decides whether to stay,
 * move to the test state or go back to idle. onEnter starts the request. The ConnectivityManager
 * callback sets the waiting, connected and failed flags asynchronously, and nextState reads them.
 * On success the process is bound to the network and the callback is published in
 * NetListManager.networkCallback; every failure path records a failure for the SSID in the test
 * history.
 */
package app.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.MacAddress;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiNetworkSpecifier;

import wifi.NetListManager;
import my.hotspot.HotSpotApplication;

public class WifiConnectState extends NetState {

  /**
   * Written by the request callback and read by nextState; onEnter resets failed to false and
   * waiting to true.
   */
  private boolean failed;
  private boolean connected;
  private boolean waiting;
  /**
   * The pending request's callback, withdrawn when no answer comes in time.
   */
  private ConnectivityManager.NetworkCallback requestCallback;

  public WifiConnectState(WifiNetwork2 network) {
    this.network = network;
  }

  /**
   * Requests a connection to the given network and binds the process to it once available.
   */
  private void connectTo(final Context c, WifiNetwork2 network) {
    try {

      String ssid = network.getSsid();
      String bssid = network.getBssid();

      // MacAddress.fromString throws on a malformed BSSID. The catch below then marks the attempt
      // failed without filing any request.
      WifiNetworkSpecifier wifiNetworkSpecifier = new WifiNetworkSpecifier.Builder()
          .setSsid(ssid)
          .setBssid(MacAddress.fromString(bssid))
          .build();

      NetworkRequest networkRequest = new NetworkRequest.Builder()
          .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
          .setNetworkSpecifier(wifiNetworkSpecifier)
          .build();

      final ConnectivityManager cm =
          (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);


      ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
          super.onAvailable(network);
          try {
            if (SyncUtil.isLogging()) {
              SyncUtil.log("onavaiable called");
            }
            // Binding routes this process's traffic over the requested network, so later checks go
            // through it rather than through the default network.
            cm.bindProcessToNetwork(network);
            waiting = false;
            connected = true;
            // Publishes this callback in the shared NetListManager field; onLost clears it again.
            NetListManager.networkCallback = this;
          } catch (Exception e) {
            HotSpotApplication.getErrorReporter().reportError(c, "netonavail", true, e);
            failed = true;
          }
        }

        @Override
        public void onLost(Network network) {
          super.onLost(network);
          try {
            waiting = false;
            // Unbinds and unregisters on loss. Setting requestFailed tells nextState to
            // record a failure and go idle.
            cm.bindProcessToNetwork(null);
            cm.unregisterNetworkCallback(this);
            failed = true;
            NetListManager.networkCallback = null;
            NetListManager.requestFailed = true;
          } catch (Exception e) {
            HotSpotApplication.getErrorReporter().reportError(c, "onlost", true, e);
            failed = true;
          }
        }

        @Override
        public void onUnavailable() {
          super.onUnavailable();
          if (SyncUtil.isLogging()) {
            SyncUtil.log("onunavailable called");
          }
          // Sets both failed and the shared requestFailed flag. Because waiting is cleared, the
          // next nextState call takes the failed branch.
          waiting = false;
          failed = true;
          NetListManager.requestFailed = true;
        }
      };

      cm.requestNetwork(networkRequest, callback);
      requestCallback = callback;
    } catch (Exception e) {
      // If building or filing the request throws, the state fails at once, and the next nextState
      // records a failure and goes idle.
      waiting = false;
      failed = true;
      HotSpotApplication.getErrorReporter().reportError(c, "netspeca10", true, e);
    }
  }

  private void reportFailure(Context c, String ssid) {
    if (SyncUtil.isLogging()) {
      SyncUtil.log("Connection error (test failed) " + ssid);
    }
    // Failures are keyed by SSID, so every access point with that name shares one count.
    HotSpotApplication.getNetListManager().getTestHistory().recordFailure(ssid);
  }


  @Override
  protected void onEnter(StateContext c) {
     super.onEnter(c);
    try {
      // Flags are reset before the request is filed, so a late callback from the new request is
      // never overwritten.
      failed = false;
      waiting = true;
      connectTo(c.getContext(), network);
    } catch (Exception e) {
      failed = true;
      if (SyncUtil.isLogging()) {
        SyncUtil.log("wifi connect error " + e.getMessage());
      }
    }



  }

  @Override
  NetState nextState(StateContext c, NetworkEvent event) {

    String ssid = network.getSsid();

    // Stays in this state while waiting, up to the 15000 limit. After that it records a failure,
    // withdraws the request and returns to idle.
    if (waiting) {

      if (SyncUtil.isLogging()) {
        SyncUtil.log("Waiting for connection ");
      }
      if (isTimedOut(15000)){
        if (SyncUtil.isLogging()) {
          SyncUtil.log("Waiting for connection too long");
        }
        // For example, if no callback ever arrives, each call returns this until 15000 passes;
        // then exactly one failure is recorded and the request is withdrawn.
        reportFailure(c.getContext(), ssid);
        ((ConnectivityManager) c.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(requestCallback);
        return NetStateManager.getInstance().createIdleState(c);
      }else {
        return this;
      }

    } else {
      // failed with waiting cleared comes from onUnavailable, onLost, or an exception thrown while
      // requesting or binding.
      if (failed) {
        reportFailure(c.getContext(), ssid);
        return NetStateManager.getInstance().createIdleState(c);
      } else {

        // The status is fetched anew on each call. No IP and ERROR go idle with a failure,
        // CONNECTED and PROBABLY_CAPTIVE_PORTAL go to the test state, and anything else keeps
        // waiting.
        if (connected) {
          WifiLinkStatus status = HotSpotApplication.getNetListManager().getConnectionStatus(c.getContext(), ssid);

          if (WifiLinkStatus.CONNECTED_NOIP.equals(status)) {
            if (SyncUtil.isLogging()) {
              SyncUtil.log("Connected but no ip ");
            }
            reportFailure(c.getContext(), ssid);
            return NetStateManager.getInstance().createIdleState(c);
          } else {
            if (WifiLinkStatus.ERROR.equals(status)) {
              reportFailure(c.getContext(), ssid);
              return NetStateManager.getInstance().createIdleState(c);
            } else {
              // CONNECTED and PROBABLY_CAPTIVE_PORTAL both lead to the test state.
              if (WifiLinkStatus.CONNECTED.equals(status)) {
                return NetStateManager.getInstance().createWifiTestState(c, network);
              } else {
                if (WifiLinkStatus.PROBABLY_CAPTIVE_PORTAL.equals(status)) {
                  return  NetStateManager.getInstance().createWifiTestState(c, network);
                } else {
                  // The shared flag is cleared after use, so a later state does not count the same
                  // failure again.
                  if (NetListManager.requestFailed) {
                    NetListManager.requestFailed = false;
                    reportFailure(c.getContext(), ssid);
                    return  NetStateManager.getInstance().createIdleState(c);
                  } else {
                    // A second 15000 limit, checked only once connected while the status stays
                    // inconclusive.
                    if (isTimedOut(15000)){
                      reportFailure(c.getContext(), ssid);
                      return  NetStateManager.getInstance().createIdleState(c);
                    } else {
                      return this;
                    }
                  }

                }
              }
            }
          }

        } else {
          return this;
        }

      }
    }

  }


}
