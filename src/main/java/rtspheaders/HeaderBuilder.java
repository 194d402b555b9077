/*
 * Accumulates header values in a LinkedHashMap from canonical name to list, so names keep the
 * order they were first added and a repeated name gathers all its values. RtspHeaders wraps the
 * finished map.
 */
package rtspheaders;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import rtsp.RtspHeaders;

/** Collects RTSP headers by their canonical names, in order. */
public final class HeaderBuilder {

    public final int kind;

    public final LinkedHashMap<String, ArrayList<String>> headers = new LinkedHashMap<>();

    public HeaderBuilder(int kind) {
        this.kind = kind;
    }

    /** The common headers of a message: CSeq, User-Agent and, when known, Session. */
    public HeaderBuilder(String userAgent, String sessionId, int cseq) {
        // CSeq is added first, then User-Agent, then Session when one is known: ("cam/1", null, 3)
        // yields only CSeq 3 and User-Agent cam/1.
        this(26);
        add("CSeq", String.valueOf(cseq));
        add("User-Agent", userAgent);
        if (sessionId != null) {
            add("Session", sessionId);
        }
    }

    public final HeaderBuilder add(String name, String value) {
        // The name and value are trimmed and the name is canonicalised, so " cseq" and "CSeq"
        // share one list.
        headers.computeIfAbsent(RtspHeaders.canonicalName(name.trim()), key -> new ArrayList<>()).add(value.trim());
        return this;
    }

    /** Adds "Name: value" lines. */
    public final HeaderBuilder addLines(List lines) {
        for (Object line : lines) {
            String text = (String) line;
            // Splitting at the first colon keeps colons inside values: "X-Note: a:b" gives X-Note
            // and a:b. A line without a colon throws, but any lines before it have already been
            // added.
            int colon = text.indexOf(':');
            if (colon < 0) {
                throw new IllegalArgumentException("Malformed header line: " + text);
            }
            add(text.substring(0, colon), text.substring(colon + 1));
        }
        return this;
    }
}
