/*
 * Bundles what a pipeline session must release: a presence tracker, a camera id source and a
 * lazily built camera closer, plus an atomic released flag.
 */
package core;

import closer.CameraCloser;

import java.util.concurrent.atomic.AtomicBoolean;

import kt.LazyValue;

import presence.CameraIdSource;
import presence.PresenceTracker;

/** What a pipeline session releases once. */
public final class ResourceGroup {

    /**
     * Atomic, so only one thread can win the change from false to true, for example through
     * compareAndSet.
     */
    public final AtomicBoolean released = new AtomicBoolean();
    public final PresenceTracker tracker;
    public final CameraIdSource cameraIdSource;
    /**
     * Lazy, so the closer is built only when first asked for.
     */
    public final LazyValue<CameraCloser> lazyCloser;

    public ResourceGroup(PresenceTracker tracker, CameraIdSource cameraIdSource, LazyValue<CameraCloser> lazyCloser) {
        this.tracker = tracker;
        this.cameraIdSource = cameraIdSource;
        this.lazyCloser = lazyCloser;
    }
}
