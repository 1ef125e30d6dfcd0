/*
 * Plain holder for one network's description, used for both Wi-Fi and mobile connections. Fields
 * are set one by one through setters and read back through getters, with no validation. For mobile
 * entries the type encodes speed, which getGeneration turns into a generation label, and the
 * capabilities string doubles as the connection's detail.
 */
package app.wifi;

public class WifiNetwork {
  private String ssid;
  private String passphrase;
  private String bssid;
  private String capabilities;
  private String security;
  private NetworkType type;
  private String url;
  private String carrier;
  private String linkSpeed;


  public NetworkType getType() {
    return type;
  }

  /**
   * The type is null until setType is called, and getGeneration then returns an empty string.
   */
  public enum NetworkType {
    WIFI, MOBILE_SLOW, MOBILE_FAST, MOBILE_VERY_FAST, MOBILE_UNKNOWN
  }


  public String getCarrier() {
    return carrier;
  }

  /**
   * The connection's detail, such as the mobile subtype, is kept as its capabilities.
   */
  public String getDetail() {
    return capabilities;
  }

  /**
   * Returns the same value as getSsid.
   */
  public String getNetworkName() {
    return ssid;
  }

  /**
   * Mobile generation from the type: slow is 2G, fast 3G, very fast 4G; unknown or Wi-Fi is "".
   */
  public String getGeneration() {
    // Comparing from the constant's side keeps a null type from throwing.
    if (NetworkType.MOBILE_SLOW.equals(type)) {
      return "2G";
    } else if (NetworkType.MOBILE_FAST.equals(type)) {
      return "3G";
    } else if (NetworkType.MOBILE_VERY_FAST.equals(type)) {
      return "4G";
    }
    return "";
  }

  public String getLinkSpeed() {
    return linkSpeed;
  }

  public void setCarrier(String carrier) {
    this.carrier = carrier;
  }

  public void setLinkSpeed(String linkSpeed) {
    this.linkSpeed = linkSpeed;
  }

  public String getUrl() {
    return url;
  }

  public String getSsid() {
    return ssid;
  }


  public String getBssid() {
    return bssid;
  }


  public String getCapabilities() {
    return capabilities;
  }

  public String getSecurity() {
    return security;
  }

  public void setType(NetworkType type) {
    this.type = type;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public void setSsid(String ssid) {
    this.ssid = ssid;
  }

  public void setPassphrase(String passphrase) {
    this.passphrase = passphrase;
  }


  public void setBssid(String bssid) {
    this.bssid = bssid;
  }

  public void setCapabilities(String capabilities) {
    this.capabilities = capabilities;
  }

  public void setSecurity(String security) {
    this.security = security;
  }
}
