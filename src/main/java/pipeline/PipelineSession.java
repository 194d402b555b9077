/*
 * Groups a session's releasable resources with its handler thread and the executor that runs work
 * on that thread, all three fixed at construction.
 */
package pipeline;

import android.os.HandlerThread;

import core.ResourceGroup;

import java.util.concurrent.Executor;

/** A camera pipeline session: its resources, its thread and the executor on it. */
public final class PipelineSession {

    public final ResourceGroup resources;
    public final HandlerThread thread;
    public final Executor executor;

    public PipelineSession(ResourceGroup resources, HandlerThread thread, Executor executor) {
        this.resources = resources;
        this.thread = thread;
        this.executor = executor;
    }
}
