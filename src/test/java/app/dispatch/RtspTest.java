package app.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import callbacks.CallbackTask;

import collect.FixedList;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rtsp.RtspConnection;
import rtsp.SocketWriter;
import rtsp.TrackTiming;
import rtsp.UnsupportedTransportException;

@RunWith(RobolectricTestRunner.class)
public class RtspTest {

    private final ByteArrayOutputStream socket = new ByteArrayOutputStream();
    private final List<Object> events = new ArrayList<>();

    private RtspConnection connect(String uri) {
        return new RtspConnection(Uri.parse(uri), "WelnetorIM", (message, cause) -> {
            events.add(message);
            events.add(cause);
        }, (startUs, timings) -> {
            events.add(startUs);
            events.add(timings);
        }, new SocketWriter(socket, Runnable::run));
    }

    private static void send(RtspConnection connection, int method, String... headers) {
        connection.messageSender.send(connection.messageSender.buildRequest(method, connection.sessionId,
                headers.length == 0 ? Collections.emptyMap() : Collections.singletonMap(headers[0], headers[1]),
                connection.uri));
    }

    private static void receive(RtspConnection connection, String... lines) {
        new DispatchTask(4, new CallbackTask(13, connection, null), FixedList.copyOf(Arrays.asList(lines))).run();
    }

    private String written() {
        String text = socket.toString(StandardCharsets.UTF_8);
        socket.reset();
        return text;
    }

    @Test
    public void playsASession() {
        RtspConnection connection = connect("rtsp://cam.test/live");
        send(connection, 4);
        assertEquals("OPTIONS rtsp://cam.test/live RTSP/1.0\r\nCSeq: 0\r\nUser-Agent: WelnetorIM\r\n\r\n", written());

        receive(connection, "RTSP/1.0 200 OK", "cseq: 0", "Public: OPTIONS, DESCRIBE, SETUP, PLAY", "");
        assertEquals("DESCRIBE rtsp://cam.test/live RTSP/1.0\r\nCSeq: 1\r\nUser-Agent: WelnetorIM\r\n"
                + "Accept: application/sdp\r\n\r\n", written());

        receive(connection, "RTSP/1.0 200 OK", "CSeq: 1", "Content-Base: rtsp://cam.test/live/", "", "v=0",
                "m=video 0 RTP/AVP 96", "a=control:track1", "m=audio 0 RTP/AVP 97", "a=control:track2");
        assertEquals("SETUP rtsp://cam.test/live/track1 RTSP/1.0\r\nCSeq: 2\r\nUser-Agent: WelnetorIM\r\n"
                + "Transport: RTP/AVP/TCP;unicast;interleaved=0-1\r\n\r\n", written());

        receive(connection, "RTSP/1.0 200 OK", "CSeq: 2", "Session: abc;timeout=30", "Transport: RTP/AVP/TCP", "");
        assertEquals(1, connection.state);
        assertEquals(30000, connection.sessionTimeoutMs);
        assertEquals("SETUP rtsp://cam.test/live/track2 RTSP/1.0\r\nCSeq: 3\r\nUser-Agent: WelnetorIM\r\n"
                + "Session: abc\r\nTransport: RTP/AVP/TCP;unicast;interleaved=2-3\r\n\r\n", written());

        receive(connection, "RTSP/1.0 200 OK", "CSeq: 3", "Session: abc", "Transport: RTP/AVP/TCP", "");
        assertTrue(written().startsWith("PLAY rtsp://cam.test/live RTSP/1.0\r\nCSeq: 4\r\n"
                + "User-Agent: WelnetorIM\r\nSession: abc\r\nRange: npt=0.000-\r\n"));

        receive(connection, "RTSP/1.0 200 OK", "CSeq: 4", "Range: npt=5.5-",
                "RTP-Info: url=track1;seq=7;rtptime=900,url=rtsp://cam.test/live/track2;seq=8;rtptime=1800", "");
        assertEquals(2, connection.state);
        assertEquals(5500000L, events.get(0));
        TrackTiming first = (TrackTiming) ((FixedList) events.get(1)).get(0);
        assertEquals("rtsp://cam.test/live/track1", first.uri.toString());
        assertEquals(7, first.sequenceNumber);
        assertEquals(2, ((FixedList) events.get(1)).size());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("OPTIONS rtsp://cam.test/live RTSP/1.0\r\nCSeq: 5\r\nUser-Agent: WelnetorIM\r\nSession: abc\r\n\r\n",
                written());
    }

    @Test
    public void digestChallengeIsAnsweredOnce() {
        RtspConnection connection = connect("rtsp://user:pass@cam.test/live");
        send(connection, 2);
        written();
        receive(connection, "RTSP/1.0 401 Unauthorized", "CSeq: 0", "WWW-Authenticate: Basic realm=\"cam\"",
                "WWW-Authenticate: Digest realm=\"cam\", nonce=\"n1\"", "");
        assertEquals("DESCRIBE rtsp://cam.test/live RTSP/1.0\r\nCSeq: 1\r\nUser-Agent: WelnetorIM\r\n"
                + "Authorization: Digest username=\"user\", realm=\"cam\", nonce=\"n1\", "
                + "uri=\"rtsp://cam.test/live\", response=\"5787c982da2a71db3e5b41ec244f7408\"\r\n\r\n", written());
        receive(connection, "RTSP/1.0 401 Unauthorized", "CSeq: 1", "WWW-Authenticate: Digest realm=\"cam\", nonce=\"n2\"", "");
        assertEquals("DESCRIBE 401", events.get(0));
    }

    @Test
    public void redirectsAndFailures() {
        RtspConnection connection = connect("rtsp://cam.test/live");
        send(connection, 2);
        receive(connection, "RTSP/1.0 302 Found", "CSeq: 0", "Location: rtsp://admin:secret@other.test/cam", "");
        assertEquals("admin", connection.userInfo.username);
        assertTrue(written().endsWith("DESCRIBE rtsp://other.test/cam RTSP/1.0\r\nCSeq: 1\r\n"
                + "User-Agent: WelnetorIM\r\nAccept: application/sdp\r\n\r\n"));

        receive(connection, "RTSP/1.0 200 OK", "CSeq: 77", "");
        assertEquals("", written());
        assertEquals(0, events.size());

        send(connection, 10, "Transport", "RTP/AVP;unicast;client_port=5000-5001");
        receive(connection, "RTSP/1.0 461 Unsupported Transport", "CSeq: 2", "");
        assertEquals("SETUP 461", events.get(0));
        assertTrue(events.get(1) instanceof UnsupportedTransportException);

        send(connection, 10, "Transport", "RTP/AVP/TCP;unicast;interleaved=0-1");
        receive(connection, "RTSP/1.0 200 OK", "CSeq: 3", "Transport: RTP/AVP/TCP", "");
        assertEquals("parsing.MalformedMessageException: Missing mandatory session or transport header", events.get(2));

        send(connection, 2);
        receive(connection, "RTSP/1.0 200 OK", "CSeq: 4", "", "v=0", "s=no media");
        assertEquals("No playable track.", events.get(4));
    }

    @Test
    public void serverRequestIsAnswered405() {
        RtspConnection connection = connect("rtsp://cam.test/live");
        connection.sessionId = "abc";
        receive(connection, "GET_PARAMETER rtsp://cam.test/live RTSP/1.0", "CSeq: 9", "");
        assertEquals("RTSP/1.0 405 Method Not Allowed\r\nCSeq: 9\r\nUser-Agent: WelnetorIM\r\nSession: abc\r\n\r\n",
                written());
        assertEquals(10, connection.messageSender.number);
    }
}
