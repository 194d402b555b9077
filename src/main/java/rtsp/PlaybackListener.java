/*
 * Notified once playback starts, with a start time and per-track timings.
 */
package rtsp;

import collect.FixedList;

public interface PlaybackListener {

    /** timings holds a TrackTiming per track. */
    void onPlaybackStarted(long startUs, FixedList timings);
}
