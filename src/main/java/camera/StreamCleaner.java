/*
 * Holds the StreamManager it was built with and has no methods.
 */
package camera;

import streams.StreamManager;

public final class StreamCleaner {

    public final StreamManager manager;

    public StreamCleaner(StreamManager manager) {
        this.manager = manager;
    }
}
