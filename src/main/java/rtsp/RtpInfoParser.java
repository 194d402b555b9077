/*
 * Parses RTP-Info header values into TrackTiming entries and resolves track urls against a base;
 * resolve also serves control urls from a session description.
 */
package rtsp;

import android.net.Uri;

import collect.ArrayFixedList;
import collect.FixedListBuilder;

import parsing.MalformedMessageException;

/** Parses an RTP-Info header: url, seq and rtptime per track. */
public final class RtpInfoParser {

    /** A relative url is resolved against the session uri; a missing seq or rtptime is -1. */
    public static ArrayFixedList parse(Uri sessionUri, String header) throws MalformedMessageException {
        FixedListBuilder timings = new FixedListBuilder(2);
        for (String track : header.split(",")) {
            Uri uri = null;
            int sequence = -1;
            long timestamp = -1;
            try {
                for (String attribute : track.split(";")) {
                    int equals = attribute.indexOf('=');
                    // An attribute with no '=' makes indexOf return -1 and substring throw, so it
                    // is reported as malformed; an empty header fails the same way.
                    String name = attribute.substring(0, equals).trim();
                    String value = attribute.substring(equals + 1).trim();
                    // Unknown names are ignored, and a repeated name keeps its last value.
                    if (name.equals("url")) {
                        uri = resolve(sessionUri, value);
                    } else if (name.equals("seq")) {
                        sequence = Integer.parseInt(value);
                    } else if (name.equals("rtptime")) {
                        timestamp = Long.parseLong(value);
                    }
                }
            } catch (RuntimeException e) {
                // Both bad numbers and a missing '=' end up here, with the track text as the
                // message.
                throw MalformedMessageException.create(track, e);
            }
            if (uri == null) {
                // Every track needs a url; seq and rtptime may be absent.
                throw MalformedMessageException.create("No url in RTP-Info: " + track, null);
            }
            timings.add(new TrackTiming(uri, sequence, timestamp));
        }
        return timings.build();
    }

    /** "*" is the base itself; a url with a scheme stands alone. */
    public static Uri resolve(Uri base, String url) {
        if (url.equals("*")) {
            return base;
        }
        // Any url containing :// counts as absolute.
        if (url.contains("://")) {
            return Uri.parse(url);
        }
        String prefix = base.toString();
        return Uri.parse(prefix.endsWith("/") ? prefix + url : prefix + "/" + url);
    }
}
