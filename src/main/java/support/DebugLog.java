/*
 * Writes debug-level logcat lines under a fixed tag and checks Settings.debug on every call.
 */
package support;

import android.util.Log;

import config.Settings;

public final class DebugLog {

    /** Logs only while Settings.debug is on. */
    public static void print(String message) {
        if (Settings.debug) {
            Log.d("ImageCompress", message);
        }
    }
}
