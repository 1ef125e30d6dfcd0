package my.hotspot;

import android.net.Network;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetwork;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Robolectric's Network cannot open connections (its DNS call is missing on the JVM); here it
 * opens them as a plain connection, which on this machine is the only network there is.
 */
@Implements(Network.class)
public class OpenableNetwork extends ShadowNetwork {
    @Implementation
    protected URLConnection openConnection(URL url) throws IOException {
        return url.openConnection();
    }
}
