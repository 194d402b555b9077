/*
 * Runs one of several small, unrelated actions, chosen by an integer code, on two untyped
 * arguments fixed at construction. This lets callers post work to executors or handlers without a
 * separate Runnable class per action. run() casts arg1 and arg2 to whatever the selected case
 * expects and acts on them. The cases cover image compression with a reply, RTSP response handling
 * and 405 replies to server requests, socket writes, callback delivery, pipeline teardown,
 * registry refreshes and stream-table cleanup. The larger cases live in private methods that read
 * the same two fields. Any shared state belongs to the objects passed in, so a code paired with
 * arguments of the wrong types fails with a ClassCastException when the task runs.
 */
package app.dispatch;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.util.Log;
import android.util.SparseArray;

import androidx.lifecycle.Observer;

import apps.AppInstance;

import audio.AudioHolder;

import callbacks.CallbackTask;

import camera.FrameSink;
import camera.ScreenHost;
import camera.ScreenOwner;
import camera.SharedResource;
import camera.StateRequest;
import camera.StreamCleaner;
import camera.TrackedSurface;

import channel.ResultCallback;

import closer.CameraCloser;

import collect.ArrayFixedList;
import collect.ArrayFixedMap;
import collect.FixedList;
import collect.FixedListBuilder;
import collect.FixedMultimap;

import com.cloudwebrtc.webrtc.audio.AudioSwitchManager;
import com.cloudwebrtc.webrtc.utils.AnyThreadResult;
import com.cloudwebrtc.webrtc.utils.AnyThreadSink;

import config.Settings;

import core.MessageConsumer;
import core.ReadyCallback;
import core.ResourceGroup;
import core.TimeUtil;

import errors.Failures;

import exif.ExifReader;

import fonts.FontCallback;

import formats.FormatRegistry;

import future.Completer;

import handlers.FormatHandler;

import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jobs.Cancellable;

import message.ByteMessage;

import parsing.MalformedMessageException;

import picker.ResultWrapper;

import pipeline.Frame;
import pipeline.PipelineSession;
import pipeline.PipelineStage;
import pipeline.ProcessRequest;
import pipeline.Processor;
import pipeline.SerialExecutor;
import pipeline.StageOutput;
import pipeline.StreamKey;

import presence.CameraIdSource;
import presence.PresenceTracker;

import registry.Binding;
import registry.Registration;
import registry.Registry;

import rtsp.KeepAliveMonitor;
import rtsp.PendingRequest;
import rtsp.RtpInfoParser;
import rtsp.RtspPlaybackException;
import rtsp.RtspConnection;
import rtsp.RtspHeaders;
import rtsp.RtspMessageUtil;
import rtsp.SdpParser;
import rtsp.SessionHeader;
import rtsp.SessionListener;
import rtsp.SocketWriter;
import rtsp.TimeRange;
import rtsp.UnsupportedTransportException;
import rtsp.UserInfo;

import rtspheaders.HeaderBuilder;

import rtspio.LineJoiner;
import rtspio.RtspEnvelope;

import storage.SaveCallback;
import storage.TargetRef;

import stream.OutboundStream;

import streams.StreamManager;

import support.Checks;
import support.DebugLog;
import support.TagLogger;
import support.Threads;

import tasks.CompletionSource;

import kt.Done;
import kt.LazyValue;

import work.IntentHandler;
import work.ValueSource;

/**
 * Runnable that performs one of several small tasks, selected by {@link #opcode},
 * on the two arguments it was created with.
 */
public final class DispatchTask implements Runnable {

    /**
     * Selects the branch in run(). Codes 0 through 28 each have a case. Every other value,
     * including the 29 set by the Context constructor, falls to the default branch, which treats
     * arg1 as a ReadyCallback and arg2 as a Context.
     */
    public final int opcode;
    /**
     * In most cases arg1 is the receiver or target and arg2 is the payload or completion handle,
     * but the exact types depend on opcode and are only checked by the casts in run().
     */
    public final Object arg1;
    public final Object arg2;

    /**
     * General constructor; the caller must pass arguments whose types match the casts made for the
     * chosen opcode.
     */
    public DispatchTask(int opcode, Object arg1, Object arg2) {
        this.opcode = opcode;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    /**
     * Fixes the code to 5, so run() writes the byte array to the writer's output stream.
     */
    public DispatchTask(SocketWriter sink, byte[] bytes, List list) {
        this.opcode = 5;
        this.arg1 = sink;
        this.arg2 = bytes;
    }

    @Override
    public final void run() {
        // Each case returns directly, so the branches never fall through into each other.
        switch (opcode) {
            case 0: {
                CompressJob request = (CompressJob) arg1;
                Context context = (Context) arg2;

                // The method-call arguments arrive as a positional list: image bytes, width,
                // height, quality, extra rotation, auto-correction flag, format code, keep-EXIF
                // flag and sample size. The int and boolean casts depend on the list holding boxed
                // Integer and Boolean values in exactly these slots.
                List arguments = (List) request.call.arguments;

                byte[] image = (byte[]) arguments.get(0);

                int width = (int) arguments.get(1);

                int height = (int) arguments.get(2);

                int quality = (int) arguments.get(3);

                int rotate = (int) arguments.get(4);

                boolean autoCorrectionAngle = (boolean) arguments.get(5);

                int format = (int) arguments.get(6);

                boolean keepExif = (boolean) arguments.get(7);

                int inSampleSize = (int) arguments.get(8);

                // Stays 0 when auto-correction is off or when the EXIF read throws, so a broken or
                // missing EXIF block never stops the compression.
                int rotation = 0;

                if (autoCorrectionAngle) {
                    try {
                        rotation = new ExifReader(new ByteArrayInputStream(image)).rotationDegrees();
                    } catch (Exception ignored) {
                    }
                }

                int dstWidth, dstHeight;

                // A quarter-turn EXIF rotation swaps the target box. For example, a requested
                // 800x600 with an EXIF rotation of 90 becomes 600x800, so the output keeps the
                // requested shape after rotating.
                if (rotation == 90 || rotation == 270) {
                    dstWidth = height;
                    dstHeight = width;
                } else {
                    dstWidth = width;
                    dstHeight = height;
                }
                // The handler is looked up by the numeric format code. An unknown code gets an
                // "unsupported_format" error reply, and the task returns before any compression
                // work.
                FormatHandler compressor = FormatRegistry.handlers.get(format);
                if (compressor == null) {
                    DebugLog.print("No support format.");
                    CompressReplies.replyError(request, "unsupported_format", "No handler for format=" + format);
                    return;
                }

                // The caller's rotation and the EXIF rotation are added without normalising. For
                // example, 90 plus 270 passes 360 to the handler.
                int angle = rotate + rotation;

                // Output is gathered in memory and sent as one byte array. If the handler throws,
                // the reply becomes an "unknown" error carrying the exception message, or
                // "compress failed" when that message is null. The stack trace is printed only
                // when Settings.debug is set.
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                try {
                    compressor.compress(context, image, outputStream, dstWidth, dstHeight, quality, angle, keepExif, inSampleSize);
                    request.reply(outputStream.toByteArray());
                } catch (Exception e) {
                    if(Settings.debug){
                        e.printStackTrace();
                    }
                    String message = e.getMessage();
                    CompressReplies.replyError(request, "unknown", message != null ? message : "compress failed");
                } finally {
                    try {
                        outputStream.close();
                    } catch (IOException ignored) {
                    }
                }
                return;
            }
            case 1: {
                ResultCallback pendingResult = (ResultCallback) arg1;
                Object result = arg2;
                // A null callback is skipped, so the result is dropped without an error.
                if (pendingResult != null) {
                    pendingResult.success(result);
                }
                return;
            }
            case 2:
                ((IntentHandler) arg1).handle((Intent) arg2);
                return;
            case 3: {
                ValueSource request = (ValueSource) arg1;
                CompletionSource result = (CompletionSource) arg2;
                // Only Exception is routed to setException. An Error thrown by compute() escapes
                // run() and leaves the completion unset.
                try {
                    result.setResult(request.compute());
                    return;
                } catch (Exception e) {
                    result.setException(e);
                }
                return;
            }
            case 4: {
                // arg1 wraps the connection as its target. arg2 is one received message split into
                // lines: start line, header lines, an empty line, then body lines.
                CallbackTask rtspCallback = (CallbackTask) arg1;

                FixedList message = (FixedList) arg2;

                RtspConnection rtspClient = (RtspConnection) rtspCallback.target;

                RtspEnvelope messageBuilder = rtspClient.messageSender;

                SparseArray pendingRequests = rtspClient.pendingRequests;

                Pattern statusLinePattern = RtspMessageUtil.statusLinePattern;

                // A start line that matches the status-line pattern marks a response to one of our
                // requests. Any other start line is handled as a request sent by the server.
                if (statusLinePattern.matcher((CharSequence) message.get(0)).matches()) {
                    // Response: match it to the pending request by CSeq.
                    Matcher statusLineMatcher = statusLinePattern.matcher((CharSequence) message.get(0));
                    // The pattern is matched a second time here, because a Matcher needs a
                    // successful matches() before group() can be read.
                    Checks.checkArgument(statusLineMatcher.matches());

                    String rtspStatusCodeString = statusLineMatcher.group(1);
                    // getClass() acts as a null check, so a missing status-code group throws
                    // NullPointerException instead of passing null to parseInt.
                    rtspStatusCodeString.getClass();

                    int rtspStatusCode = Integer.parseInt(rtspStatusCodeString);

                    // The first empty line ends the headers and must come after the start line.
                    // For ["RTSP/1.0 200 OK", "CSeq: 3", "", "v=0"], the index is 2, the header
                    // lines are ["CSeq: 3"] and the body is "v=0".
                    int headersEndIndex = message.indexOf("");
                    Checks.checkArgument(headersEndIndex > 0);

                    List headerLines = message.subList(1, headersEndIndex);

                    HeaderBuilder headersBuilder = new HeaderBuilder(26);

                    headersBuilder.addLines(headerLines);

                    RtspHeaders headers = new RtspHeaders(headersBuilder);

                    // Body lines are joined back into one string with the RTSP line separator.
                    String contentString = new LineJoiner(RtspMessageUtil.lineSeparator, 0).join(message.subList(headersEndIndex + 1, message.size()));

                    String headerCseqString = headers.first("CSeq");
                    // A response without CSeq throws NullPointerException here. This and the
                    // parseInt below run before the try, so their failures leave run() instead of
                    // reaching dispatchError.
                    headerCseqString.getClass();

                    int headerCSeq = Integer.parseInt(headerCseqString);

                    SessionListener listener = rtspClient.listener;

                    PendingRequest originalRequest = (PendingRequest) pendingRequests.get(headerCSeq);

                    // Responses whose CSeq has no pending request are ignored.
                    if (originalRequest == null) {

                        return;
                    }

                    // The pending entry is removed before any handling, so a repeated response
                    // with the same CSeq is dropped by the check above.
                    pendingRequests.remove(headerCSeq);
                    int requestMethod = originalRequest.method;

                    try {
                        switch (rtspStatusCode) {
                            case 200:
                                switch (requestMethod) {
                                    // A successful reply to these method codes needs no follow-up.
                                    case 1:
                                    case 3:
                                    case 7:
                                    case 8:
                                    case 9:
                                    case 11:
                                    case 12:
                                        return;
                                    case 2: {

                                        // The body of a method-2 reply is parsed as SDP and posted
                                        // back through the callback as a new task with code 14,
                                        // together with the headers.
                                        CallbackTask describeResponse = new CallbackTask(14, headers, SdpParser.parse(contentString));
                                        rtspCallback.post(describeResponse);

                                        return;
                                    }
                                    case 4: {

                                        // The Public header is turned into a list of supported
                                        // method codes.
                                        final FixedList publicHeader = FixedList.copyOf(RtspMessageUtil.parsePublicHeader(headers.first("Public")));

                                        // A keep-alive monitor is created only by a successful
                                        // method-6 reply. Once one exists, later method-4 replies
                                        // end here and trigger no new request.
                                        if (rtspClient.keepAliveMonitor != null) {

                                            return;
                                        }

                                        // An empty Public list is treated as allowing everything.
                                        // Otherwise method 2 must be listed for the client to send
                                        // a method-2 request with "Accept: application/sdp" to the
                                        // current URI and session.
                                        if (publicHeader.isEmpty() || publicHeader.contains(2)) {
                                            Uri requestUri = rtspClient.uri;
                                            String sessionId = rtspClient.sessionId;

                                            messageBuilder.getClass();

                                            messageBuilder.send(messageBuilder.buildRequest(2, sessionId, ArrayFixedMap.create(1, new Object[]{"Accept", "application/sdp"}, null), requestUri));
                                        } else {
                                            listener.onSessionFailed("DESCRIBE not supported.", null);
                                        }

                                        return;
                                    }
                                    case 5:

                                        rtspCallback.onPauseResponse();
                                        return;
                                    case 6: {

                                        final String rangeHeader = headers.first("Range");
                                        TimeRange initRange;
                                        if (rangeHeader == null) {

                                            // Without a Range header the start comes from
                                            // TimeRange.DEFAULT.
                                            initRange = TimeRange.DEFAULT;
                                        } else {
                                            initRange = TimeRange.parse(rangeHeader);
                                        }

                                        ArrayFixedList trackTimingList;
                                        try {
                                            String rtpInfo = headers.first("RTP-Info");
                                            if (rtpInfo == null) {
                                                trackTimingList = ArrayFixedList.EMPTY;
                                            } else {
                                                trackTimingList = RtpInfoParser.parse(rtspClient.uri, rtpInfo);
                                            }

                                        } catch (MalformedMessageException e) {
                                            // A malformed RTP-Info header is tolerated and gives
                                            // an empty timing list instead of failing the session.
                                            trackTimingList = ArrayFixedList.EMPTY;
                                        }

                                        final FixedList trackTimings =
                                                FixedList.copyOf(trackTimingList);

                                        int sessionState = rtspClient.state;

                                        // The connection must be in state 1 or 2. Any other state
                                        // throws IllegalStateException, which the catch clauses
                                        // below do not handle.
                                        Checks.checkState(
                                                sessionState == 1 || sessionState == 2);

                                        rtspClient.state = 2;
                                        if (rtspClient.keepAliveMonitor == null) {
                                            // Keep-alives are scheduled at half the session
                                            // timeout. For example, a 60000 ms timeout gives a
                                            // 30000 ms interval.
                                            long intervalMs = rtspClient.sessionTimeoutMs / 2L;
                                            KeepAliveMonitor monitor =
                                                    new KeepAliveMonitor(
                                                            rtspClient, intervalMs);
                                            rtspClient.keepAliveMonitor = monitor;
                                            // The started flag ensures the monitor is posted to
                                            // its handler only once.
                                            if (!monitor.started) {
                                                monitor.started = true;
                                                monitor.handler.postDelayed(monitor, intervalMs);
                                            }
                                        }

                                        // The pending seek position is reset before the listener
                                        // hears the start position, which is converted from
                                        // initRange.startMs to microseconds.
                                        rtspClient.pendingSeekPositionUs = -9223372036854775807L;
                                        rtspClient.playbackListener.onPlaybackStarted(
                                                TimeUtil.msToUs(initRange.startMs), trackTimings);
                                        return;
                                    }
                                    case 10: {
                                        String sessionHeader = headers.first("Session");
                                        String transportHeader = headers.first("Transport");
                                        // Both headers are required. The MalformedMessageException
                                        // thrown here is caught below and reported through
                                        // dispatchError.
                                        if (sessionHeader == null || transportHeader == null) {
                                            throw MalformedMessageException.create("Missing mandatory session or transport header", null);
                                        }

                                        SessionHeader sessionValues = RtspMessageUtil.parseSessionHeader(sessionHeader);
                                        // State -1 is excluded here; the setup result is then
                                        // recorded as state 1 with the server's session id and
                                        // timeout before setup continues.
                                        Checks.checkState(rtspClient.state != -1);

                                        rtspClient.state = 1;
                                        rtspClient.sessionId = sessionValues.sessionId;
                                        rtspClient.sessionTimeoutMs = sessionValues.timeoutMs;

                                        rtspClient.continueSetup();
                                        return;
                                    }
                                    default:
                                        // Any method code not listed above throws
                                        // IllegalStateException, which escapes the catch clauses
                                        // below.
                                        throw new IllegalStateException();
                                }

                            case 461: {
                                // The failure text is the method name, a space and the status
                                // code, for example "<name> 461".
                                String failureMessage = RtspMessageUtil.methodName(requestMethod) + " " + rtspStatusCode;
                                String rtpTransportString = originalRequest.headers.first("Transport");
                                // The original request must carry a Transport header, or this null
                                // check throws NullPointerException.
                                rtpTransportString.getClass();
                                RtspConnection.dispatchError(rtspClient,
                                        requestMethod == 10 && !rtpTransportString.contains("TCP")
                                                ? new UnsupportedTransportException(failureMessage)
                                                : new RtspPlaybackException(failureMessage));

                                return;
                            }
                            case 401: {
                                // Authentication is retried at most once, and only when
                                // credentials are known.
                                if (rtspClient.userInfo != null && !rtspClient.authAttempted) {
                                    final FixedList authenticateHeaders = headers.values.get(RtspHeaders.canonicalName("WWW-Authenticate"));
                                    if (authenticateHeaders.isEmpty()) {
                                        throw MalformedMessageException.create("Missing WWW-Authenticate header in a 401 response.", null);
                                    }
                                    // The loop stops at the first challenge with scheme 2. If no
                                    // challenge has that scheme, authInfo keeps the last one
                                    // parsed.
                                    for (int i = 0; i < authenticateHeaders.size(); i++) {
                                        rtspClient.authInfo = RtspMessageUtil.parseAuthHeader((String) authenticateHeaders.get(i));
                                        if (rtspClient.authInfo.scheme == 2) {
                                            break;
                                        }
                                    }
                                    // The last request is resent with the new auth info, and the
                                    // flag set right after makes a second 401 fall through to the
                                    // error below.
                                    messageBuilder.retryLastRequest();
                                    rtspClient.authAttempted = true;
                                    return;
                                }
                                RtspConnection.dispatchError(rtspClient,
                                        new RtspPlaybackException(RtspMessageUtil.methodName(requestMethod) + " " + rtspStatusCode));
                                return;
                            }
                            case 301:
                            case 302: {
                                // A redirect resets the state to 0 unless it is -1.
                                if (rtspClient.state != -1) {
                                    rtspClient.state = 0;
                                }
                                String locationString = headers.first("Location");
                                if (locationString == null) {
                                    listener.onSessionFailed("Redirection without new location.", null);
                                    return;
                                }

                                rtspClient.uri = Uri.parse(locationString);

                                // Credentials are replaced only when the new location carries user
                                // info; otherwise the earlier credentials are kept.
                                UserInfo userInfo = RtspMessageUtil.parseUserInfo(rtspClient.uri);
                                if (userInfo != null) {
                                    rtspClient.userInfo = userInfo;
                                }

                                Uri requestURI = rtspClient.uri;
                                String sessionId1 = rtspClient.sessionId;

                                messageBuilder.getClass();
                                // The client restarts by sending a method-2 request to the
                                // redirected URI, reusing the current session id.
                                messageBuilder.send(messageBuilder.buildRequest(2, sessionId1, ArrayFixedMap.create(1, new Object[]{"Accept", "application/sdp"}, null), requestURI));
                                return;
                            }
                            default: {
                                String failureMessage = RtspMessageUtil.methodName(requestMethod) + " " + rtspStatusCode;
                                RtspConnection.dispatchError(rtspClient, new RtspPlaybackException(failureMessage));
                                return;
                            }
                        }
                    } catch (MalformedMessageException e) {
                        RtspConnection.dispatchError(rtspClient, new RtspPlaybackException(e));
                    } catch (IllegalArgumentException e) {
                        RtspConnection.dispatchError(rtspClient, new RtspPlaybackException(e));
                    }

                } else {
                    // Request from the server: answer with 405 Method Not Allowed.
                    CharSequence firstReqLine = (CharSequence) message.get(0);
                    // The server's request line must match, or checkArgument throws
                    // IllegalArgumentException.
                    Matcher requestLineMatcher = RtspMessageUtil.requestLinePattern.matcher(firstReqLine);
                    Checks.checkArgument(requestLineMatcher.matches());

                    String methodString = requestLineMatcher.group(1);
                    methodString.getClass();
                    RtspMessageUtil.parseMethod(methodString);

                    String requestedUriString = requestLineMatcher.group(2);
                    requestedUriString.getClass();
                    Uri.parse(requestedUriString);

                    // Headers and body are split the same way as for responses. The request's body
                    // is joined but otherwise not acted on.
                    int headersEndIndex = message.indexOf("");
                    Checks.checkArgument(headersEndIndex > 0);

                    List headerTokens = message.subList(1, headersEndIndex);

                    HeaderBuilder headersBuilder = new HeaderBuilder(26);
                    headersBuilder.addLines(headerTokens);
                    RtspHeaders headers = new RtspHeaders(headersBuilder);

                    List body = message.subList(headersEndIndex + 1, message.size());
                    LineJoiner bodyParser = new LineJoiner(RtspMessageUtil.lineSeparator, 0);
                    bodyParser.join(body);

                    String headerCseqString = headers.first("CSeq");
                    headerCseqString.getClass();
                    // The server's CSeq is echoed in the reply.
                    int headerCSeq = Integer.parseInt(headerCseqString);

                    RtspConnection connection = (RtspConnection) messageBuilder.payload;

                    // The reply headers are built from the connection's user agent, its session id
                    // and the echoed CSeq.
                    HeaderBuilder responseHeadersBuilder = new HeaderBuilder(connection.userAgent, connection.sessionId, headerCSeq);

                    RtspHeaders responseHeaders = new RtspHeaders(responseHeadersBuilder);

                    // Every server request gets status 405 with an empty body.
                    RtspEnvelope messageToSend = new RtspEnvelope(405, responseHeaders, "");

                    RtspHeaders fullHeaders = (RtspHeaders) messageToSend.headers;

                    int rtspStatusCode = messageToSend.number;

                    boolean containsCseq = fullHeaders.first("CSeq") != null;
                    Checks.checkArgument(containsCseq);

                    FixedListBuilder responseBuilder = new FixedListBuilder(4);

                    String statusType;
                    // This maps the status code to its reason text. A code missing from the table
                    // goes to Failures.fail(). With the 405 built above, the 405 entry is the one
                    // used.
                    switch (rtspStatusCode) {
                        case 200:
                            statusType = "OK";
                            break;
                        case 400:
                            statusType = "Bad Request";
                            break;

                        case 401:
                            statusType = "Unauthorized";
                            break;

                        case 301:
                            statusType = "Move Permanently";
                            break;
                        case 302:
                            statusType = "Move Temporarily";
                            break;
                        case 404:
                            statusType = "Not Found";
                            break;
                        case 405:
                            statusType = "Method Not Allowed";
                            break;
                        case 454:
                            statusType = "Session Not Found";
                            break;
                        case 455:

                            statusType = "Method Not Valid In This State";
                            break;
                        case 456:
                            statusType = "Header Field Not Valid";
                            break;
                        case 457:
                            statusType = "Invalid Range";
                            break;
                        case 461:
                            statusType = "Unsupported Transport";
                            break;
                        case 500:
                            statusType = "Internal Server Error";
                            break;
                        case 505:
                            statusType = "RTSP Version Not Supported";
                            break;
                        default:
                            Failures.fail();
                            statusType = null;
                            break;

                    }

                    ArrayFixedList finalResponse;
                    if (statusType == null) {
                        finalResponse = null;
                    } else {
                        // The reply is built as lines: the status line, then one "Name: value"
                        // line per header value, then an empty line, then the body. Locale.US
                        // keeps the formatting independent of the device locale. For example:
                        // "RTSP/1.0 405 Method Not Allowed", "CSeq: 7", …, "", "".
                        String statusLine = "RTSP/1.0 " + rtspStatusCode + " " + statusType;
                        responseBuilder.add(statusLine);

                        FixedMultimap headersMap = fullHeaders.values;
                        Iterator headerNames = headersMap.map.keySet().iterator();
                        while (headerNames.hasNext()) {
                            String name = (String) headerNames.next();
                            FixedList values = headersMap.get(name);
                            for (int i = 0; i < values.size(); i++) {
                                String headerLine = String.format(Locale.US, "%s: %s", name, values.get(i));

                                responseBuilder.add(headerLine);
                            }
                        }
                        responseBuilder.add("");
                        responseBuilder.add((String) messageToSend.payload);
                        finalResponse = responseBuilder.build();
                    }

                    connection.messageChannel.send(finalResponse);

                    // The next outgoing sequence number is raised past the server's CSeq. A local
                    // 5 with a server CSeq of 7 becomes 8, while a local 9 stays 9.
                    int currentSequence = messageBuilder.number;
                    messageBuilder.number = Math.max(currentSequence, headerCSeq + 1);
                }

                return;
            }
            case 5: {
                SocketWriter writer = (SocketWriter) arg1;
                byte[] inputBytes = (byte[]) arg2;
                // Write failures are caught here and do not leave run().
                try {

                    writer.output.write(inputBytes);
                } catch (Exception ignored) {
                }
                return;
            }
            case 6: {
                SaveCallback callback = (SaveCallback) arg1;
                Uri uri = (Uri) arg2;
                // The saved file is reported by its URI path, not the full URI string.
                callback.onSaved(uri.getPath());
                return;
            }
            case 7: {
                SaveCallback result = (SaveCallback) arg1;
                IOException error = (IOException) arg2;
                // A fixed description is sent together with the I/O exception's message.
                result.onError("Error while saving file", error.getMessage());
                return;
            }
            case 8: {
                ResultWrapper wrapper = (ResultWrapper) arg1;
                Object data = arg2;
                ResultWrapper safeResult = wrapper.result;
                // Running out of memory while delivering the result becomes an "out_of_memory"
                // error reply on the same callback instead of an uncaught Error.
                try {
                    safeResult.success(data);
                } catch (OutOfMemoryError e) {
                    safeResult.error("out_of_memory", "Selected files are too large to load into memory.", null);
                }
                return;
            }
            case 9: {
                AudioSwitchManager manager = (AudioSwitchManager) arg1;
                Class type = (Class) arg2;
                AudioSwitchManager.a(manager, type);
                return;
            }
            case 10: {
                AnyThreadResult result = (AnyThreadResult) arg1;
                Object value = arg2;
                AnyThreadResult.b(result, value);
                return;
            }
            case 11: {
                AnyThreadSink sink = (AnyThreadSink) arg1;
                Object value = arg2;
                AnyThreadSink.a(sink, value);
                return;
            }
            case 12: {
                Frame frame = (Frame) arg1;
                FrameSink frameSink = (FrameSink) arg2;

                frameSink.handle(frame);
                return;
            }
            case 13:
                releaseResources();
                return;
            case 14: {
                PipelineStage first = (PipelineStage) arg1;
                PipelineStage second = (PipelineStage) arg2;
                first.release();
                // The second stage is optional; the first is always released first.
                if (second != null) {
                    second.release();
                }
                return;
            }
            case 15: {
                StageOutput output = (StageOutput) arg1;
                FrameSink sink = (FrameSink) arg2;
                sink.handle(output);
                return;
            }
            case 16: {
                Processor processor = (Processor) arg1;
                ProcessRequest request = (ProcessRequest) arg2;
                processor.process(request);
                return;
            }
            case 17: {
                MessageConsumer consumer = (MessageConsumer) arg1;
                Object message = arg2;
                consumer.accept(message);
                return;
            }
            case 18: {
                OutboundStream outboundStreamer = (OutboundStream) arg1;
                ByteMessage byteMessage = (ByteMessage) arg2;

                outboundStreamer.send(byteMessage);
                return;
            }
            case 19: {
                Registration registration = (Registration) arg1;
                Binding binding = (Binding) arg2;

                // onAttach runs before the binding is stored, and onBound runs after, so onBound
                // sees registration.binding already set.
                binding.onAttach.run();

                registration.binding = binding;

                registration.onBound.run();
                return;
            }
            case 20:
                updateRegistrations();
                return;
            case 21: {
                String source = (String) arg1;
                CompletionSource completer = (CompletionSource) arg2;
                Done done = Done.INSTANCE;
                // An IllegalStateException from the lookup or from delete still completes with
                // Done, exactly as success does. Any other exception fails the completion.
                try {
                    AppInstance instance = AppInstance.getInstance(source);

                    instance.delete();

                    completer.setResult(done);
                } catch (IllegalStateException e) {
                    completer.setResult(done);
                } catch (Exception e) {
                    completer.setException(e);
                }
                return;
            }
            case 22: {
                FontCallback fontLoader = (FontCallback) arg1;
                Typeface typeface = (Typeface) arg2;

                fontLoader.onLoaded(typeface);
                return;
            }
            case 23: {
                Intent intent = (Intent) arg1;
                CountDownLatch latch = (CountDownLatch) arg2;
                // The latch goes to the background executor along with the intent, so the thread
                // that created this task can wait on it.
                FlutterFirebaseMessagingBackgroundService.flutterBackgroundExecutor.executeDartCallbackInBackgroundIsolate(intent, latch);
                return;
            }
            case 24:
                removeMatchingEntries();
                return;
            case 25: {
                ScreenHost host = (ScreenHost) arg1;
                Observer observer = (Observer) arg2;

                host.getHost().getState().observe(observer);
                return;
            }
            case 26: {
                ScreenOwner owner = (ScreenOwner) arg1;
                StateRequest request = (StateRequest) arg2;

                owner.getState().apply(request);
                return;
            }
            case 27:
                releaseEntry();
                return;
            case 28:
                handleSurfaceTermination();
                return;
            default: {
                Context context = (Context) arg2;
                ReadyCallback callback = (ReadyCallback) arg1;

                // The AudioManager is stored in the static holder before onReady runs, so the
                // callback can read it as soon as it is called.
                AudioHolder.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                callback.onReady();
                return;
            }
        }
    }

    /** Releases the session's resources once, stops its thread and completes the caller. */
    private void releaseResources() {
        // arg1 is the session to tear down, and arg2 is completed once teardown ends.
        PipelineSession session = (PipelineSession) arg1;
        Completer completer = (Completer) arg2;

        ResourceGroup resources = session.resources;
        AtomicBoolean released = resources.released;
        // getAndSet makes the resource teardown happen once, even if this task runs more than
        // once. The executor shutdown, thread quit and completion below still run every time.
        boolean alreadyReleased = released.getAndSet(
                true);

        if (!alreadyReleased) {
            PresenceTracker tracker = resources.tracker;

            // The tracker is disabled first, then its state is cleared under its lock, so no
            // half-cleared state is visible to other holders of that lock.
            tracker.enabled = false;

            synchronized (tracker.lock) {
                tracker.current = null;
                tracker.count = 0;
                tracker.pending.clear();
            }

            CameraIdSource cameraIdSource = resources.cameraIdSource;

            Log.i("PipePresenceSrc", "Stopping camera ID flow collection.");
            AtomicBoolean collecting = cameraIdSource.collecting;

            // compareAndSet ensures that only the call that actually moves the source out of
            // collecting cancels and clears the job.
            boolean stopped = collecting.compareAndSet(true, false);

            if (stopped) {
                Cancellable collectJob = cameraIdSource.job;
                if (collectJob != null) {
                    collectJob.cancel(null);
                }

                cameraIdSource.job = null;
            }

            LazyValue lazyCloser = (LazyValue) resources.lazyCloser;
            boolean initialized = lazyCloser.isInitialized();
            // The closer is touched only if it was already created, so teardown never creates one
            // just to close it.
            if (initialized) {
                CameraCloser cameraCloser = (CameraCloser) lazyCloser.getValue();
                synchronized (cameraCloser.lock) {

                    // Closing twice is treated as a broken invariant and throws
                    // IllegalStateException.
                    if (cameraCloser.closed) {
                        throw new IllegalStateException("Check failed.");
                    }

                    cameraCloser.camera.handle.get().close();

                    cameraCloser.closed = true;
                }
            }
        }

        if (session.thread != null) {

            Executor executor = session.executor;
            if (executor instanceof SerialExecutor) {

                SerialExecutor serialExecutor = (SerialExecutor) executor;

                Object lock = serialExecutor.lock;

                synchronized(lock) {

                    // The delegate is shut down under the executor's lock and only if it is still
                    // running.
                    if (!serialExecutor.delegate.isShutdown()) {
                        serialExecutor.delegate.shutdown();
                    }

                }

            }

            session.thread.quit();
        }

        // Completion comes last, so anyone waiting on it resumes only after the teardown above has
        // finished.
        completer.set(null);
    }

    private void updateRegistrations() {
        Registry registry = (Registry) arg1;
        Registration newRegistration = (Registration) arg2;

        synchronized (registry) {

            // The snapshot is taken before the new registration is added. Usually it excludes that
            // registration, so the refresh at the end does not repeat it.
            HashSet<Registration> previouslyActive =
                    new HashSet(registry.active);
            registry.pending.remove(newRegistration);
            registry.active.add(newRegistration);

            Binding binding = newRegistration.binding;
            // An endpoint counts as open only if the binding, its ref and the ref's target all
            // exist and the target reports isOpen().
            boolean noOpenEndpoint = binding == null
                    || binding.ref == null
                    || !binding.ref.target.isOpen();

            if (noOpenEndpoint) {
                Integer key;

                Binding keyBinding = newRegistration.binding;
                if (keyBinding != null) {
                    key = keyBinding.key();
                } else {
                    key = null;
                }
                boolean hasKey = key != null;
                // When there is no open endpoint, the by-key entry for the binding's key is
                // dropped. When the key is null, nothing is removed.
                if (hasKey) {
                    HashMap byKey =
                            (HashMap) registry.byKey;

                    Binding removedBinding = newRegistration.binding;
                    Integer removedKey;
                    if (removedBinding != null) {
                        removedKey = removedBinding.key();
                    } else {
                        removedKey = null;
                    }
                    byKey.remove(removedKey);
                }
            }

            // The new registration is refreshed first, then each registration that was active
            // before it, all inside the registry's monitor.
            registry.refresh(newRegistration);

            Iterator<Registration> previous = previouslyActive.iterator();
            while (previous.hasNext()) {
                Registration registration = previous.next();
                registry.refresh(registration);
            }

        }
    }

    private void removeMatchingEntries() {
        StreamCleaner cleaner = (StreamCleaner) arg1;

        Set targetDescriptors = (Set) arg2;

        StreamManager manager = cleaner.manager;
        // This must run on the main thread, and the table is then changed under the manager's
        // lock.
        Threads.checkMainThread();

        synchronized (manager.lock) {

            Iterator<StreamKey> targetDescriptorsIter = targetDescriptors.iterator();
            while (targetDescriptorsIter.hasNext()) {

                StreamKey targetDescriptor = targetDescriptorsIter.next();

                Iterable<StreamKey> existingDescriptors =
                        ((HashMap) manager.entries).keySet();

                // Matches are gathered first and removed in a second pass, because removing from a
                // HashMap while iterating its key set throws ConcurrentModificationException.
                // Every entry whose key has the same id as a target is removed. For example, a
                // target with id "a" removes the keys ("a", x) and ("a", y).
                ArrayList<StreamKey> matchingDescriptors =
                        new ArrayList();
                Iterator<StreamKey> iterator1 = existingDescriptors.iterator();
                while (iterator1.hasNext()) {
                    Object element = iterator1.next();
                    StreamKey descriptor = (StreamKey) element;
                    boolean sameBaseStream = descriptor.id.equals(targetDescriptor.id);
                    if (sameBaseStream) {
                        matchingDescriptors.add(descriptor);
                    }
                }

                Iterator<StreamKey> iterator2 = matchingDescriptors.iterator();
                while (iterator2.hasNext()) {
                    StreamKey element = iterator2.next();
                    ((HashMap) manager.entries).remove(element);
                }
            }

        }
    }

    private void handleSurfaceTermination() {
        TrackedSurface surface = (TrackedSurface) arg1;

        String stackTrace = (String) arg2;

        try {
            // This blocks until the surface's termination future completes.
            surface.terminationFuture.get();

            // Only a normal termination decrements the active count; the total count is read for
            // the log line.
            int count = TrackedSurface.activeCount.decrementAndGet();
            int total = TrackedSurface.totalCount.get();

            surface.logCounts(count, total, "Surface terminated");

        } catch (Exception e) {
            // arg2 holds a stack trace captured before this task ran. It is logged so a failure
            // can be traced to where the surface was set up.
            TagLogger.error("DeferrableSurface",
                    "Unexpected surface termination for " + surface + "\nStack Trace:\n"
                            + stackTrace);
            // The closed flag and use count are read under the surface's lock, and the failure is
            // raised as IllegalArgumentException with the original exception as its cause.
            synchronized (surface.lock) {

                Boolean closed = surface.closed;
                int useCount = surface.useCount;
                String message = String.format(
                        "DeferrableSurface %s [closed: %b, use_count: %s] terminated with unexpected exception.",
                        surface, closed, useCount);

                throw new IllegalArgumentException(message, e);
            }
        }
    }

    private void releaseEntry() {
        SharedResource sharedResource = (SharedResource) arg1;
        ScreenHost host = (ScreenHost) arg2;

        synchronized (sharedResource.lock) {

            // Removing a host that is not in the set changes nothing.
            sharedResource.users.remove(host);

            // The shared completer is completed only when the last user leaves. Both references
            // are then cleared.
            if (sharedResource.users.isEmpty()) {

                sharedResource.completer.set(null);

                sharedResource.completer = null;
                sharedResource.future = null;

            }

        }
    }

    /**
     * Sets code 29, which has no case of its own, so run() uses the default branch. Note the
     * order: the callback goes to arg1 and the context to arg2.
     */
    public DispatchTask(
            Context context,
            ReadyCallback readyCallback) {
        this.opcode = 29;
        this.arg2 = context;
        this.arg1 = readyCallback;
    }
}
