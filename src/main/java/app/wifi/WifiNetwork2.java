package app.wifi;

import android.net.wifi.ScanResult;

import wifi.NetworkSecurity;

/**
 * Wraps one ScanResult plus UI and test flags. The scan-based getters read the ScanResult, so a
 * network built with the no-arg constructor must not use them.
 */
public class WifiNetwork2 {

    private ScanResult scanResult;
    private int index;
    private String ip;
    boolean connected;
    boolean trusted;
    boolean saved;
    boolean selected;

    public WifiNetwork2(ScanResult result, int index) {

        this.scanResult = result;
        this.index = index;

    }

    public String getCapabilities() {
        return scanResult.capabilities;
    }

    public int getFrequency() {
        return scanResult.frequency;
    }

    public int getLevel() {
        return scanResult.level;
    }

    public String getBssid() {
        return scanResult.BSSID;
    }

    /**
     * Removes every double quote, so "\"Cafe\"" becomes Cafe. A null or empty SSID is returned as
     * is. States compare this value with the current SSID using equals on this value.
     */
    public String getSsid() {

        String ssid = scanResult.SSID;

        if (ssid == null || ssid.isEmpty()) {
            return ssid;
        }

        if (ssid.contains("\""))ssid = ssid.replaceAll("\"","");
        return ssid;
    }

    public int getIndex() {
        return index;
    }

    public String getIp() {
        return ip;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isSaved() {
        return saved;
    }

    public boolean isOpen() {
        return NetworkSecurity.isOpen(this);
    }

    public boolean isTrusted() {
        return trusted;
    }

    public boolean isSelected() {
        return selected;
    }


    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTrusted(boolean trusted) {
        this.trusted = trusted;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        // Format: N{ssid bssid:level}.
        return "N{" +
                getSsid() + " " +
                getBssid() + ":" +
                getLevel() +
                "}";
    }

    public WifiNetwork2() {

    }
}
