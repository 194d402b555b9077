/*
 * Forwards tasks to an ExecutorService, submitting each one while holding a lock.
 */
package pipeline;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/** An executor over delegate, used under lock. */
public final class SerialExecutor implements Executor {

    public final Object lock = new Object();
    public final ExecutorService delegate;

    public SerialExecutor(ExecutorService delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void execute(Runnable command) {
        // The lock orders submissions only; tasks still run whenever and wherever the delegate
        // schedules them.
        synchronized (lock) {
            delegate.execute(command);
        }
    }
}
