/*
 * Holds the uri, method code and headers of one sent request, all fixed at construction.
 */
package rtsp;

import android.net.Uri;

/** A request sent and not yet answered. */
public final class PendingRequest {

    public final Uri uri;
    public final int method;
    public final RtspHeaders headers;

    public PendingRequest(Uri uri, int method, RtspHeaders headers) {
        this.uri = uri;
        this.method = method;
        this.headers = headers;
    }
}
