/*
 * Keeps an RTSP session alive by sending a request with the session id from the main looper and
 * rescheduling itself every intervalMs.
 */
package rtsp;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

/** Sends OPTIONS with the session id each interval, so that the session does not time out. */
public final class KeepAliveMonitor implements Runnable {

    public final RtspConnection connection;
    public final long intervalMs;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean started;

    public KeepAliveMonitor(RtspConnection connection, long intervalMs) {
        this.connection = connection;
        this.intervalMs = intervalMs;
    }

    @Override
    public final void run() {
        connection.messageSender.send(connection.messageSender.buildRequest(4, connection.sessionId,
                Collections.emptyMap(), connection.uri));
        // Each run queues the next one, so the cycle continues until this runnable's callbacks are
        // removed from the handler.
        handler.postDelayed(this, intervalMs);
    }
}
