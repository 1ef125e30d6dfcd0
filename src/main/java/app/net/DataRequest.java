package app.net;

import com.google.android.gms.internal.ads.hg0;
import com.google.android.gms.internal.ads.mf0;
import com.google.android.gms.internal.ads.qa;
import com.google.android.gms.internal.ads.qb;
import com.google.android.gms.internal.ads.ua;
import com.google.android.gms.internal.ads.ya;

import java.util.Map;

/**
 * This is a type of {@link ua} to send the {@link qa} from
 * the server to {@link hg0}
 */
public final class DataRequest extends ua {

    private final hg0 listener;

    private final mf0 connection = new mf0(null);

    public DataRequest(final String url, final Map headers, final hg0 listener) {
        // 0 is the GET method
        super(0, url, new ListenerAdapter(listener));
        this.listener = listener;
        // Uses GET to agree with method 0 given to the superclass.
        connection.d(url, "GET", null, null);
    }

    @Override
    protected final ya h(qa response) {
        return ya.b(response, qb.b(response));
    }

    @Override
    protected final void o(Object response) {
        final qa qa = (qa) response;
        // Fields c and a are reported before the body.
        connection.f(qa.c, qa.a);
        final byte[] body = qa.b;
        // Body reaches the connection only if mf0.k() holds and it is non-null; listener.e runs
        // regardless.
        if (mf0.k() && body != null) {
            connection.h(body);
        }
        listener.e(qa);
    }
}
