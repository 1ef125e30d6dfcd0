package app.net;

import com.google.android.gms.internal.ads.hg0;
import com.google.android.gms.internal.ads.xa;

/**
 * A type of {@link hg0} to deliver the response from the server to the caller/listener.
 */
final class ResponseFuture extends hg0 implements xa {

    @Override
    public final void a(final Object response) {
        // Passes the response object through unchanged, without casting or checking it.
        e(response);
    }

    ResponseFuture(final NetworkClient client) {
    }
}
