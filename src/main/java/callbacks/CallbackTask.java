/*
 * Carries a kind code plus a target and a value, and runs RTSP steps on a connection target: post
 * turns a DESCRIBE answer into queued track setups and starts them, while onPauseResponse moves a
 * playing connection back to ready.
 */
package callbacks;

import android.net.Uri;

import rtsp.RtpInfoParser;
import rtsp.RtspConnection;
import rtsp.RtspHeaders;
import rtsp.SessionDescription;

import support.Checks;

/**
 * Merged callback class; kind says which variant is meant. As a connection's message listener
 * (kind 13) the target is the connection. Kind 14 is a DESCRIBE answer: its target is the
 * response's headers and its value the parsed session description.
 */
public final class CallbackTask {

    public final int kind;
    public final Object target;
    public final Object value;

    public CallbackTask(int kind, Object target, Object value) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    /** Queues a track per media section and starts setting them up. */
    public final void post(CallbackTask describeAnswer) {
        RtspConnection connection = (RtspConnection) target;
        // A Content-Base header, when present, is the base for relative control urls; otherwise
        // the connection's own uri is.
        String contentBase = ((RtspHeaders) describeAnswer.target).first("Content-Base");
        Uri base = contentBase != null ? Uri.parse(contentBase) : connection.uri;
        for (SessionDescription.MediaSection media : ((SessionDescription) describeAnswer.value).media) {
            String control = media.attributes.get("control");
            connection.pendingTracks.add(RtpInfoParser.resolve(base, control != null ? control : "*"));
        }
        // No media sections means nothing to set up, so the session fails and continueSetup is
        // never called.
        if (connection.pendingTracks.isEmpty()) {
            connection.listener.onSessionFailed("No playable track.", null);
            return;
        }
        connection.continueSetup();
    }

    /** Playing becomes ready. */
    public final void onPauseResponse() {
        RtspConnection connection = (RtspConnection) target;
        // Requires state 2 (playing) before moving to 1 (ready).
        Checks.checkState(connection.state == 2);
        connection.state = 1;
    }
}
