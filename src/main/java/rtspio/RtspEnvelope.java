/*
 * Acts as an RTSP request sender through its three untyped fields: number is the next CSeq,
 * headers the last request sent, and payload the RtspConnection. buildRequest numbers a request
 * and attaches the common and Authorization headers. send records the request in the connection's
 * pendingRequests and writes it out. retryLastRequest rebuilds the last sent request, so it needs
 * at least one earlier send.
 */
package rtspio;

import android.net.Uri;

import collect.FixedList;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import rtsp.PendingRequest;
import rtsp.RtspConnection;
import rtsp.RtspHeaders;
import rtsp.RtspMessageUtil;

import rtspheaders.HeaderBuilder;

/**
 * A response is (status, headers, body). A connection's sender is (next CSeq, last request,
 * connection): it builds, numbers and sends the connection's requests.
 */
public final class RtspEnvelope {

    public int number;
    public Object headers;
    public Object payload;

    public RtspEnvelope(int number, Object headers, Object payload) {
        this.number = number;
        this.headers = headers;
        this.payload = payload;
    }

    /**
     * Adds CSeq, User-Agent, Session and, once a challenge and credentials are known,
     * Authorization.
     */
    public final PendingRequest buildRequest(int method, String sessionId, Map extraHeaders, Uri uri) {
        RtspConnection connection = (RtspConnection) payload;
        // Credentials go in Authorization only, never in the request line.
        if (uri.getUserInfo() != null) {
            // Drops everything up to the '@', so authority "user:pass@host:554" becomes
            // "host:554"; the Authorization value is then computed over this stripped URI.
            String authority = uri.getEncodedAuthority();
            uri = uri.buildUpon().encodedAuthority(authority.substring(authority.indexOf('@') + 1)).build();
        }
        // Post-increment: this request takes the current number and the next one built gets one
        // more, whether or not this request is ever sent.
        HeaderBuilder builder = new HeaderBuilder(connection.userAgent, sessionId, number++);
        if (connection.authInfo != null && connection.userInfo != null) {
            builder.add("Authorization", connection.authInfo.authorization(connection.userInfo, uri, method));
        }
        for (Map.Entry<String, String> entry : ((Map<String, String>) extraHeaders).entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        return new PendingRequest(uri, method, new RtspHeaders(builder));
    }

    /** Keeps the request by its CSeq and writes it to the connection's socket. */
    public final void send(PendingRequest request) {
        RtspConnection connection = (RtspConnection) payload;
        // The request is keyed by its CSeq number so the response carrying that number can be
        // matched to it; headers then holds it for retryLastRequest.
        connection.pendingRequests.put(Integer.parseInt(request.headers.first("CSeq")), request);
        headers = request;
        ArrayList<String> lines = new ArrayList<>();
        lines.add(RtspMessageUtil.methodName(request.method) + " " + request.uri + " RTSP/1.0");
        for (Map.Entry<String, FixedList> entry : request.headers.values.map.entrySet()) {
            for (Object value : entry.getValue()) {
                lines.add(entry.getKey() + ": " + value);
            }
        }
        // Joined by CRLF, the two empty entries end the message with the last header line, then
        // "\r\n\r\n", the blank line that closes an RTSP header block.
        lines.add("");
        lines.add("");
        connection.messageChannel.send(lines);
    }

    /** Sends the last request again with a new CSeq and the Authorization. */
    public final void retryLastRequest() {
        PendingRequest last = (PendingRequest) headers;
        LinkedHashMap<String, String> extra = new LinkedHashMap<>();
        // Only the first value of each header is carried over. CSeq, User-Agent, Session and
        // Authorization are left out because buildRequest regenerates them, with a fresh CSeq and
        // an Authorization from whatever challenge the connection holds now.
        for (Map.Entry<String, FixedList> entry : last.headers.values.map.entrySet()) {
            String name = entry.getKey();
            if (!name.equals("CSeq") && !name.equals("User-Agent") && !name.equals("Session")
                    && !name.equals("Authorization")) {
                extra.put(name, (String) entry.getValue().get(0));
            }
        }
        send(buildRequest(last.method, last.headers.first("Session"), extra, last.uri));
    }
}
