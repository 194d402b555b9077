/*
 * Holds presence state, a current value, a count and pending items; enabled is volatile, so it can
 * be read without taking the lock.
 */
package presence;

import java.util.ArrayList;
import java.util.List;

/** Tracks which camera is present; its state is guarded by lock. */
public final class PresenceTracker {

    public volatile boolean enabled = true;
    public final Object lock = new Object();
    public Object current;
    public int count;
    public final List<Object> pending = new ArrayList<>();
}
