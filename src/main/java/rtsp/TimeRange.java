/*
 * Parses the start of an npt Range header into whole milliseconds and ignores any end value;
 * DEFAULT stands for a start of zero.
 */
package rtsp;

import parsing.MalformedMessageException;

/** An npt Range header. */
public final class TimeRange {

    public static final TimeRange DEFAULT = new TimeRange(0);

    public final long startMs;

    public TimeRange(long startMs) {
        this.startMs = startMs;
    }

    /** "npt=start-[end]"; a start of "now" is 0. */
    public static TimeRange parse(String header) throws MalformedMessageException {
        int dash = header.indexOf('-');
        if (!header.startsWith("npt=") || dash < 0) {
            throw MalformedMessageException.create("Unsupported range: " + header, null);
        }
        // The start is the text between "npt=" and the first dash: "npt=12.5-30" gives 12500, and
        // "npt=1.2345-" gives 1234 because the cast truncates. An empty start, as in "npt=-5",
        // fails parseDouble and is reported as malformed.
        String start = header.substring(4, dash);
        try {
            return new TimeRange(start.equals("now") ? 0 : (long) (Double.parseDouble(start) * 1000));
        } catch (NumberFormatException e) {
            throw MalformedMessageException.create(header, e);
        }
    }
}
