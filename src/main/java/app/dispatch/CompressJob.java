/*
 * Pairs a Flutter method call with the Result that answers it, so work done on another thread can
 * still reply on the main looper, where Flutter results are delivered.
 */
package app.dispatch;

import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel.Result;

/** One compression call: its arguments and the result that answers it on the main thread. */
public final class CompressJob {

    public final MethodCall call;
    public final Result result;

    public CompressJob(MethodCall call, Result result) {
        this.call = call;
        this.result = result;
    }

    /**
     * Posts rather than calls, so success runs later on the main thread, after reply has already
     * returned; a new Handler is made on each reply.
     */
    public final void reply(Object value) {
        new Handler(Looper.getMainLooper()).post(() -> result.success(value));
    }
}
