/*
 * An RtspPlaybackException subtype, so handlers that catch that type also catch this one.
 */
package rtsp;

/** The server refused the transport of a SETUP. */
public final class UnsupportedTransportException extends RtspPlaybackException {

    public UnsupportedTransportException(String message) {
        super(message);
    }
}
