/*
 * Sends error answers for compression jobs, posting them to the main looper the same way
 * CompressJob.reply posts successes.
 */
package app.dispatch;

import android.os.Handler;
import android.os.Looper;

public final class CompressReplies {

    /** Answers the job with an error without details, on the main thread. */
    public static void replyError(CompressJob job, String code, String message) {
        new Handler(Looper.getMainLooper()).post(() -> job.result.error(code, message, null));
    }
}
