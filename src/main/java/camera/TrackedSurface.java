/*
 * Wraps a termination future and keeps static counters of active and total surfaces, logging both
 * whenever a surface is created.
 */
package camera;

import android.util.Log;

import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

/** A surface whose termination is awaited; counts the surfaces in use and made. */
public final class TrackedSurface {

    /**
     * Static, so the counts span every surface in the process, and atomic, so concurrent
     * constructions are each counted.
     */
    public static final AtomicInteger activeCount = new AtomicInteger();
    public static final AtomicInteger totalCount = new AtomicInteger();

    public final Future<?> terminationFuture;
    public final Object lock = new Object();
    public Boolean closed = false;
    public int useCount;

    public TrackedSurface(Future<?> terminationFuture) {
        this.terminationFuture = terminationFuture;
        // Both counters rise once per construction; e.g. the third surface made logs
        // total_surfaces=3.
        logCounts(activeCount.incrementAndGet(), totalCount.incrementAndGet(), "Surface created");
    }

    public final void logCounts(int active, int total, String event) {
        Log.d("DeferrableSurface", event + "[total_surfaces=" + total + ", used_surfaces=" + active + "](" + this + ")");
    }
}
