package app.dispatch;

import android.os.Handler;
import android.os.Looper;

import cb.o_2;
import cb.q_2;

/** One compression call: its arguments and the result that answers it on the main thread. */
public final class CompressJob {

    public final o_2 call;
    public final q_2 result;

    public CompressJob(o_2 call, q_2 result) {
        this.call = call;
        this.result = result;
    }

    public final void reply(Object value) {
        new Handler(Looper.getMainLooper()).post(() -> result.success(value));
    }
}
