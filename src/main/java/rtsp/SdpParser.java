/*
 * Reads SDP text line by line. An m= line opens a new media section, and each a= line goes to the
 * attribute map of the latest section, or of the session while no m= line has been seen. Other
 * line types are only checked for the "x=" shape and then dropped.
 */
package rtsp;

import parsing.MalformedMessageException;

/** Parses a session description (RFC 4566): its attributes, and those of each media section. */
public final class SdpParser {

    public static SessionDescription parse(String sdp) throws MalformedMessageException {
        SessionDescription description = new SessionDescription();
        SessionDescription.MediaSection section = null;
        for (String line : sdp.split("\r?\n")) {
            if (line.isEmpty()) {
                continue;
            }
            // Blank lines are skipped, but every other line needs a type letter followed by '=';
            // "v0" throws.
            if (line.length() < 2 || line.charAt(1) != '=') {
                throw MalformedMessageException.create("Malformed SDP line: " + line, null);
            }
            String value = line.substring(2);
            if (line.charAt(0) == 'm') {
                section = new SessionDescription.MediaSection(value);
                description.media.add(section);
            } else if (line.charAt(0) == 'a') {
                // Splits at the first colon: "a=rtpmap:96 H264/90000" stores rtpmap with "96
                // H264/90000", "a=recvonly" stores recvonly with "", and a repeated name keeps
                // only its last value.
                int colon = value.indexOf(':');
                String name = colon < 0 ? value : value.substring(0, colon);
                String attribute = colon < 0 ? "" : value.substring(colon + 1);
                (section == null ? description.attributes : section.attributes).put(name, attribute);
            }
        }
        return description;
    }
}
