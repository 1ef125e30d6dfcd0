package app.net;

import com.google.android.gms.internal.ads.bb;
import com.google.android.gms.internal.ads.hg0;
import com.google.android.gms.internal.ads.wa;

/**
 * A type of {@link wa} to provide the error details
 * to {@link hg0}
 */
final class ListenerAdapter implements wa {

    final hg0 target;

    ListenerAdapter(final hg0 target) {
        this.target = target;
    }

    @Override
    public final void a(final bb result) {
        // Uses f on the hg0 that DataRequest also passes responses to through e.
        target.f(result);
    }
}
