/*
 * Joins a message's lines with CRLF and encodes them as UTF-8 on the calling thread. It then
 * passes a DispatchTask carrying this writer, the bytes and the original lines to the executor,
 * and the executor decides where that task runs.
 */
package rtsp;

import app.dispatch.DispatchTask;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Executor;

import rtspio.LineJoiner;

/** Writes messages to the connection's socket on its executor. */
public final class SocketWriter {

    public final OutputStream output;
    public final Executor executor;

    public SocketWriter(OutputStream output, Executor executor) {
        this.output = output;
        this.executor = executor;
    }

    public final void send(List lines) {
        byte[] bytes = new LineJoiner(RtspMessageUtil.lineSeparator, 0).join(lines).getBytes(StandardCharsets.UTF_8);
        executor.execute(new DispatchTask(this, bytes, lines));
    }
}
