/*
 * Holds a message's header values under their canonical names and answers lookups by any spelling
 * of a known name. The constructor takes each name-to-list entry a HeaderBuilder collected and
 * wraps the lists as FixedLists in a FixedMultimap. first() and HeaderBuilder.add both go through
 * the same KNOWN table, so a lookup for "cseq" reaches the entry stored as "CSeq".
 */
package rtsp;

import collect.FixedList;
import collect.FixedMultimap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import rtspheaders.HeaderBuilder;

/** The headers of an RTSP message, by canonical name. */
public final class RtspHeaders {

    /**
     * Matched case-insensitively; no two entries differ only in case, so at most one can match a
     * given name.
     */
    private static final String[] KNOWN = {
            "Accept", "Allow", "Authorization", "Bandwidth", "Blocksize", "Cache-Control", "Connection",
            "Content-Base", "Content-Encoding", "Content-Language", "Content-Length", "Content-Location",
            "Content-Type", "CSeq", "Date", "Expires", "Location", "Proxy-Authenticate", "Proxy-Require",
            "Public", "Range", "RTP-Info", "RTCP-Interval", "Scale", "Session", "Speed", "Supported",
            "Timestamp", "Transport", "User-Agent", "Via", "WWW-Authenticate"};

    public final FixedMultimap values;

    public RtspHeaders(HeaderBuilder builder) {
        LinkedHashMap<String, FixedList> map = new LinkedHashMap<>();
        for (Map.Entry<String, ArrayList<String>> entry : builder.headers.entrySet()) {
            map.put(entry.getKey(), FixedList.copyOf(entry.getValue()));
        }
        this.values = new FixedMultimap(map);
    }

    /** The first value of the header; null when absent. */
    public final String first(String name) {
        // Names outside KNOWN come back unchanged, so they are found only when spelled exactly as
        // they were stored.
        FixedList list = values.get(canonicalName(name));
        return list.isEmpty() ? null : (String) list.get(0);
    }

    /** The standard spelling of a known header, whatever the case of the name given. */
    public static String canonicalName(String name) {
        for (String known : KNOWN) {
            if (known.equalsIgnoreCase(name)) {
                return known;
            }
        }
        return name;
    }
}
