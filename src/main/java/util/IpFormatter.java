package util;

public abstract class IpFormatter {
    /**
     * WifiInfo gives the IPv4 address low byte first: 0x0100A8C0 is 192.168.0.1.
     */
    public static String formatIp(int ip) {
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
    }
}
