/*
 * Keeps a HashMap from StreamKey to entries together with a monitor object. HashMap is not
 * thread-safe, so any access from more than one thread has to synchronize on lock.
 */
package streams;

import java.util.HashMap;

import pipeline.StreamKey;

/** Stream entries by key, guarded by lock. */
public final class StreamManager {

    public final Object lock = new Object();
    public final HashMap<StreamKey, Object> entries = new HashMap<>();
}
