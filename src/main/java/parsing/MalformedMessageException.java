/*
 * Signals an RTSP message that can't be parsed as an IOException, so it travels through paths that
 * already declare that type; create is a plain factory.
 */
package parsing;

import java.io.IOException;

/** An RTSP message or one of its parts that can't be parsed. */
public final class MalformedMessageException extends IOException {

    public MalformedMessageException(String message, Throwable cause) {
        super(message, cause);
    }

    public static MalformedMessageException create(String message, Throwable cause) {
        return new MalformedMessageException(message, cause);
    }
}
