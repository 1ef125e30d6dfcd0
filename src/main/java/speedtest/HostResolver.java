package speedtest;

import java.net.InetAddress;
import java.net.URL;

import app.wifi.SyncUtil;

public class HostResolver {

    /**
     * Resolves the host of the address; a failed lookup is only logged, so its time still counts.
     */
    public void lookup(String address) {
        try {
            InetAddress.getByName(new URL(resolve(address)).getHost());
        } catch (Exception e) {
            SyncUtil.log("lookup " + e.getMessage());
        }
    }

    /**
     * The address to test: "example.org" becomes "http://example.org"; one with a scheme is kept.
     */
    public static String resolve(String address) {
        return address.startsWith("http") ? address : "http://" + address;
    }
}
