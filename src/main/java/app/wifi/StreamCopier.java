/*
 * Moves bytes from one stream to another in 8192-byte chunks; the Context argument is not used.
 */
package app.wifi;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamCopier {
    /**
     * Copies everything and closes the input; the output stays open.
     */
    public void copy(Context context, InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int n;
            // The loop ends when read returns -1 at end of stream, and also when it returns 0.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
    }
}
