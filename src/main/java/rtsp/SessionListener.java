/*
 * Callback told that a session failed, with a message and its cause.
 */
package rtsp;

public interface SessionListener {

    void onSessionFailed(String message, Throwable cause);
}
