package app.wifi;

import android.net.Network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.config.NetworkSettings;

/**
 * Probes the address in NetworkSettings over the given network. The expected empty answer means
 * internet; a page or a redirect instead means a captive portal, whose login URL is kept for
 * getLoginUrl.
 */
public class ConnectivityChecker {

    private String loginUrl;

    public String getLoginUrl() {
        return loginUrl;
    }

    /**
     * With the internet check off the link status is trusted: CONNECTED counts as internet, a
     * probable portal as a login without a URL, anything else as an error.
     */
    public ConnectivityResult check(Network network, WifiLinkStatus status, boolean internetCheck) {
        loginUrl = null;
        if (!internetCheck) {
            if (WifiLinkStatus.CONNECTED.equals(status)) {
                return ConnectivityResult.INTERNET_CONNECTION;
            }
            return WifiLinkStatus.PROBABLY_CAPTIVE_PORTAL.equals(status)
                    ? ConnectivityResult.REQUIRES_LOGIN : ConnectivityResult.ERROR;
        }
        HttpURLConnection connection = null;
        try {
            URL url = new URL(NetworkSettings.probeUrl);
            connection = (HttpURLConnection) (network != null ? network.openConnection(url) : url.openConnection());
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setUseCaches(false);
            int code = connection.getResponseCode();
            if (code >= 300 && code < 400) {
                loginUrl = connection.getHeaderField("Location");
                return loginUrl != null ? ConnectivityResult.CAPTIVE_PORTAL_TRY : ConnectivityResult.REQUIRES_LOGIN;
            }
            String page = readPage(connection);
            if (code == 204 && page.isEmpty()) {
                return ConnectivityResult.INTERNET_CONNECTION;
            }
            String formUrl = new PortalUrlParser().findFormUrl(page);
            if (formUrl != null && new PageAnalyzer().isLoginPage(page)) {
                loginUrl = formUrl;
                return ConnectivityResult.CAPTIVE_PORTAL_TRY;
            }
            return ConnectivityResult.REQUIRES_LOGIN;
        } catch (Exception e) {
            SyncUtil.log("connectivity check " + e.getMessage());
            return ConnectivityResult.ERROR;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private String readPage(HttpURLConnection connection) throws Exception {
        InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            new StreamCopier().copy(null, in, out);
        }
        return out.toString("UTF-8");
    }
}
