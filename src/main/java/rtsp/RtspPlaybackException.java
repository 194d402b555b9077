/*
 * An IOException subtype for RTSP session failures, built from either a message or a cause.
 */
package rtsp;

import java.io.IOException;

/** The failure of an RTSP session. */
public class RtspPlaybackException extends IOException {

    public RtspPlaybackException(String message) {
        super(message);
    }

    public RtspPlaybackException(Throwable cause) {
        super(cause);
    }
}
