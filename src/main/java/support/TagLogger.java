/*
 * Logs an error-level logcat line under the caller's tag.
 */
package support;

import android.util.Log;

public final class TagLogger {

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
