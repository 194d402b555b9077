/*
 * Holds the client state of one RTSP session and drives track setup: pendingTracks queues control
 * uris, and continueSetup sends one setup request per call, then the start request once the queue
 * is empty. Requests go out through messageSender, and failures reach the SessionListener.
 */
package rtsp;

import android.net.Uri;
import android.util.SparseArray;

import collect.ArrayFixedMap;

import java.util.ArrayDeque;

import rtspio.RtspEnvelope;

/** The client side of an RTSP session. States: -1 closed, 0 init, 1 ready, 2 playing. */
public final class RtspConnection {

    public final RtspEnvelope messageSender = new RtspEnvelope(0, null, this);
    public final SparseArray<PendingRequest> pendingRequests = new SparseArray<>();
    public final SessionListener listener;
    public final PlaybackListener playbackListener;
    public KeepAliveMonitor keepAliveMonitor;
    public Uri uri;
    public UserInfo userInfo;
    public AuthInfo authInfo;
    public boolean authAttempted;
    public String sessionId;
    public long sessionTimeoutMs = 60000;
    public int state;
    public long pendingSeekPositionUs;
    public final String userAgent;
    public final SocketWriter messageChannel;

    /** The control uris of the tracks still to set up, and how many have been set up. */
    public final ArrayDeque<Uri> pendingTracks = new ArrayDeque<>();
    public int tracksSetUp;

    public RtspConnection(Uri uri, String userAgent, SessionListener listener, PlaybackListener playbackListener,
                          SocketWriter messageChannel) {
        this.uri = uri;
        // Credentials are read from the uri at construction, so they reflect the first uri even if
        // uri is changed later.
        this.userInfo = RtspMessageUtil.parseUserInfo(uri);
        this.userAgent = userAgent;
        this.listener = listener;
        this.playbackListener = playbackListener;
        this.messageChannel = messageChannel;
    }

    /** SETUP for the next track (TCP interleaved), or PLAY from the start once all are set up. */
    public final void continueSetup() {
        // poll returns null on an empty queue, which signals that playback should start.
        Uri track = pendingTracks.poll();
        if (track == null) {
            // The range npt=0.000- asks for playback from the beginning, with no end.
            messageSender.send(messageSender.buildRequest(6, sessionId,
                    ArrayFixedMap.create(1, new Object[]{"Range", "npt=0.000-"}, null), uri));
            return;
        }
        // Each track takes the next pair of interleaved channels: the first gets 0-1, the second
        // 2-3, and so on.
        int channel = 2 * tracksSetUp++;
        messageSender.send(messageSender.buildRequest(10, sessionId, ArrayFixedMap.create(1,
                new Object[]{"Transport", "RTP/AVP/TCP;unicast;interleaved=" + channel + "-" + (channel + 1)}, null), track));
    }

    public static void dispatchError(RtspConnection connection, RtspPlaybackException error) {
        // String.valueOf turns a null message into the text null instead of failing.
        connection.listener.onSessionFailed(String.valueOf(error.getMessage()), error);
    }
}
