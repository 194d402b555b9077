/*
 * Holds one track's URI, RTP sequence number and RTP timestamp; the timestamp is a long so that
 * the full unsigned 32-bit RTP range fits.
 */
package rtsp;

import android.net.Uri;

/** One track of an RTP-Info header. */
public final class TrackTiming {

    public final Uri uri;
    public final int sequenceNumber;
    public final long rtpTimestamp;

    public TrackTiming(Uri uri, int sequenceNumber, long rtpTimestamp) {
        this.uri = uri;
        this.sequenceNumber = sequenceNumber;
        this.rtpTimestamp = rtpTimestamp;
    }
}
