/*
 * Wraps a Wi-Fi scan result with display and test flags (failing, in range, saved, selected,
 * status text) that other code sets. Capabilities, frequency, level, BSSID and SSID are read
 * straight from the ScanResult, so only objects built with the two-argument constructor can answer
 * them.
 */
package app.wifi;

import android.net.wifi.ScanResult;

import wifi.NetworkSecurity;

public class WifiNetwork2 {

    private ScanResult scanResult;
    private int levelChange;
    private String statusText;
    boolean failing;
    boolean inRange;
    boolean saved;
    boolean selected;

    public WifiNetwork2(ScanResult result, int levelChange) {

        this.scanResult = result;
        this.levelChange = levelChange;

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

    public String getSsid() {

        String ssid = scanResult.SSID;

        if (ssid == null || ssid.isEmpty()) {
            return ssid;
        }

        // All double quotes are removed, wherever they appear in the name: a quoted "Cafe" becomes
        // Cafe. Null and empty names are returned as they are.
        if (ssid.contains("\""))ssid = ssid.replaceAll("\"","");
        return ssid;
    }

    public int getLevelChange() {
        return levelChange;
    }

    public String getStatusText() {
        return statusText;
    }

    public boolean isFailing() {
        return failing;
    }

    public boolean isSaved() {
        return saved;
    }

    public boolean isOpen() {
        // Openness is decided by NetworkSecurity from this object; it is not stored here.
        return NetworkSecurity.isOpen(this);
    }

    public boolean isInRange() {
        return inRange;
    }

    public boolean isSelected() {
        return selected;
    }


    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public void setLevelChange(int levelChange) {
        this.levelChange = levelChange;
    }

    public void setInRange(boolean inRange) {
        this.inRange = inRange;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        // Renders as N{ssid bssid:level}, with the SSID quote-stripped.
        return "N{" +
                getSsid() + " " +
                getBssid() + ":" +
                getLevel() +
                "}";
    }

    /**
     * Leaves scanResult null.
     */
    public WifiNetwork2() {

    }
}
