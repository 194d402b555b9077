/*
 * Holds a parsed SDP as mutable collections that SdpParser fills: the session attributes and the
 * media sections in m= line order, each section with its own attribute map. LinkedHashMap keeps
 * the attributes in first-seen order.
 */
package rtsp;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/** A parsed SDP: the session's attributes and its media sections. */
public final class SessionDescription {

    public final LinkedHashMap<String, String> attributes = new LinkedHashMap<>();

    public final ArrayList<MediaSection> media = new ArrayList<>();

    public static final class MediaSection {

        /** The value of the m= line, such as "video 0 RTP/AVP 96". */
        public final String description;

        public final LinkedHashMap<String, String> attributes = new LinkedHashMap<>();

        public MediaSection(String description) {
            this.description = description;
        }
    }
}
