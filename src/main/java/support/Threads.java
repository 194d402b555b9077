/*
 * Throws IllegalStateException unless the calling thread runs the main Looper; a thread with no
 * Looper fails too.
 */
package support;

import android.os.Looper;

public final class Threads {

    public static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Not in the main thread");
        }
    }
}
