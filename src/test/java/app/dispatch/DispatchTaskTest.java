/*
 * Robolectric tests of DispatchTask, whose first constructor argument is a code that selects what
 * run() does with the other two arguments. Each test builds real or stub arguments, calls run()
 * directly on the test thread, and checks the side effects. The cases cover releasing a pipeline
 * session, binding registrations, deleting an app instance, removing stream entries, completing
 * shared resources, surface termination, reporting results and errors, and handing a value to a
 * callback for the remaining codes.
 */
package app.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.HandlerThread;

import apps.AppInstance;

import audio.AudioHolder;

import camera.FrameSink;
import camera.ScreenHost;
import camera.ScreenOwner;
import camera.ScreenState;
import camera.SharedResource;
import camera.StateRequest;
import camera.StreamCleaner;
import camera.TrackedSurface;

import cc.welnetor.im.DartReply;

import channel.ResultCallback;

import closer.CameraCloser;

import com.cloudwebrtc.webrtc.audio.AudioSwitchManager;
import com.cloudwebrtc.webrtc.utils.AnyThreadResult;
import com.cloudwebrtc.webrtc.utils.AnyThreadSink;

import core.MessageConsumer;
import core.ResourceGroup;

import fonts.FontCallback;

import future.Completer;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kt.Done;
import kt.LazyValue;

import message.ByteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

import storage.SaveCallback;

import stream.OutboundStream;

import streams.StreamManager;

import tasks.CompletionSource;

import work.IntentHandler;

@RunWith(RobolectricTestRunner.class)
public class DispatchTaskTest {

    /**
     * Records whatever a task reports; a field left null means that outcome never arrived.
     */
    private static final class Outcome implements CompletionSource {

        Object result;
        Exception exception;

        public void setResult(Object value) {
            result = value;
        }

        public void setException(Exception error) {
            exception = error;
        }
    }

    private static final class Wrapper extends ResultWrapper {

        final List<Object> replies = new ArrayList<>();

        public void success(Object value) {
            // A null value makes success throw OutOfMemoryError, which lets the test see task 8
            // turn that error into an "out_of_memory" error reply.
            if (value == null) {
                throw new OutOfMemoryError();
            }
            replies.add(value);
        }

        public void error(String code, String message, Object details) {
            // Only the error code is kept, since that is all the assertions compare.
            replies.add(code);
        }
    }

    @Test
    public void releasesASessionOnce() {
        PresenceTracker tracker = new PresenceTracker();
        tracker.current = "camera0";
        tracker.count = 2;
        tracker.pending.add("camera1");
        CameraIdSource source = new CameraIdSource();
        source.collecting.set(true);
        List<String> closed = new ArrayList<>();
        source.job = cause -> closed.add("job");
        CameraCloser.CameraHolder camera = new CameraCloser.CameraHolder();
        camera.handle.set(() -> closed.add("camera"));
        LazyValue<CameraCloser> closer = new LazyValue<>(() -> new CameraCloser(camera));
        // Forces the lazy CameraCloser into existence so the first release has a camera to close;
        // the third run checks the case where it was never created.
        closer.getValue();
        HandlerThread thread = new HandlerThread("pipeline");
        thread.start();
        ExecutorService delegate = Executors.newSingleThreadExecutor();
        PipelineSession session = new PipelineSession(new ResourceGroup(tracker, source, closer), thread,
                new SerialExecutor(delegate));

        Completer first = new Completer();
        // Code 13 releases the session: the tracker is disabled and emptied, the source's job is
        // called and then cleared before the camera handle closes, the delegate executor shuts
        // down, and the completer finishes.
        new DispatchTask(13, session, first).run();
        assertFalse(tracker.enabled);
        assertEquals(0, tracker.count + tracker.pending.size());
        assertNull(tracker.current);
        assertNull(source.job);
        assertEquals(Arrays.asList("job", "camera"), closed);
        assertTrue(delegate.isShutdown() && first.future.isDone());

        Completer second = new Completer();
        // A second release adds nothing to closed but still completes its own completer.
        new DispatchTask(13, session, second).run();
        assertEquals(2, closed.size());
        assertTrue(second.future.isDone());

        LazyValue<CameraCloser> unused = new LazyValue<>(() -> new CameraCloser(camera));
        // With a LazyValue that was never read, the release does not create a CameraCloser just to
        // close it, and a null thread and executor do not make it throw.
        new DispatchTask(13, new PipelineSession(new ResourceGroup(tracker, source, unused), null, null), new Completer()).run();
        assertFalse(unused.isInitialized());
    }

    @Test
    public void bindsAndRefreshesRegistrations() {
        List<String> order = new ArrayList<>();
        Registration open = new Registration(() -> order.add("bound"));
        // Code 19 runs the binding's attach action before the registration's own callback, giving
        // "attached" then "bound".
        new DispatchTask(19, open, new Binding(1, () -> order.add("attached"), () -> true)).run();
        assertEquals(Arrays.asList("attached", "bound"), order);

        Registration closed = new Registration(() -> { });
        closed.binding = new Binding(2, () -> { }, () -> false);
        Registry registry = new Registry();
        registry.byKey.put(2, closed);
        registry.pending.add(open);
        // Code 20 refreshes each registration against the registry. Afterwards open sits in byKey
        // under 1, and closed's entry under 2, whose binding check answers false, has been
        // removed. Both registrations join active, and pending empties.
        new DispatchTask(20, registry, open).run();
        new DispatchTask(20, registry, closed).run();
        assertEquals(Map.of(1, open), registry.byKey);
        assertEquals(Set.of(open, closed), registry.active);
        assertTrue(registry.pending.isEmpty());
    }

    @Test
    public void deletesANamedInstance() {
        new AppInstance("chat");
        Outcome deleted = new Outcome();
        // Code 21 deletes the instance named "chat"; deleting a name that no longer exists still
        // reports Done.INSTANCE instead of failing.
        new DispatchTask(21, "chat", deleted).run();
        assertSame(Done.INSTANCE, deleted.result);
        assertThrows(IllegalStateException.class, () -> AppInstance.getInstance("chat"));
        Outcome missing = new Outcome();
        new DispatchTask(21, "chat", missing).run();
        assertSame(Done.INSTANCE, missing.result);
    }

    @Test
    public void removesStreamEntriesOnTheMainThreadOnly() throws Exception {
        StreamManager manager = new StreamManager();
        StreamKey other = new StreamKey("b");
        manager.entries.put(new StreamKey("a"), 1);
        // Putting an equal key twice leaves one entry, and a Set holding a new StreamKey("a")
        // still matches it, so StreamKey compares by value.
        manager.entries.put(new StreamKey("a"), 2);
        manager.entries.put(other, 3);
        DispatchTask task = new DispatchTask(24, new StreamCleaner(manager), Set.of(new StreamKey("a")));
        task.run();
        assertEquals(Set.of(other), manager.entries.keySet());

        List<Throwable> failures = new ArrayList<>();
        // Run off the main thread, the same task throws IllegalStateException. It is caught and
        // recorded on the worker, because an exception on another thread would not fail the test.
        Thread worker = new Thread(() -> {
            try {
                task.run();
            } catch (IllegalStateException e) {
                failures.add(e);
            }
        });
        worker.start();
        worker.join();
        assertEquals(1, failures.size());
    }

    @Test
    public void completesASharedResourceWhenTheLastUserLeaves() {
        Completer completer = new Completer();
        SharedResource shared = new SharedResource(completer);
        ScreenHost first = () -> null;
        ScreenHost second = () -> null;
        shared.users.addAll(Arrays.asList(first, second));
        // Code 27 removes one user; only once users is empty does the completer finish, after
        // which its completer and future fields are cleared.
        new DispatchTask(27, shared, first).run();
        assertFalse(completer.future.isDone());
        new DispatchTask(27, shared, second).run();
        assertTrue(completer.future.isDone());
        assertNull(shared.completer);
        assertNull(shared.future);
    }

    @Test
    public void awaitsASurfaceTermination() {
        // activeCount is static and shared across tests, so the checks are relative to its value
        // at the start.
        int active = TrackedSurface.activeCount.get();
        TrackedSurface surface = new TrackedSurface(CompletableFuture.completedFuture(null));
        assertEquals(active + 1, TrackedSurface.activeCount.get());
        // Code 28 with an already completed future brings activeCount back down by one.
        new DispatchTask(28, surface, "trace").run();
        assertEquals(active, TrackedSurface.activeCount.get());

        CompletableFuture<Object> failed = new CompletableFuture<>();
        failed.completeExceptionally(new IOException("gone"));
        DispatchTask broken = new DispatchTask(28, new TrackedSurface(failed), "trace");
        // A future completed exceptionally makes code 28 throw IllegalArgumentException, whose
        // message ends with the surface's state.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, broken::run);
        assertTrue(e.getMessage().endsWith("[closed: false, use_count: 0] terminated with unexpected exception."));
    }

    @Test
    public void answersResultsAndErrors() {
        Wrapper outer = new Wrapper();
        Wrapper inner = new Wrapper();
        outer.result = inner;
        // Code 8 forwards the value to outer.result, here inner: "files" arrives as a success, and
        // null, whose success throws, arrives as the error code "out_of_memory".
        new DispatchTask(8, outer, "files").run();
        new DispatchTask(8, outer, null).run();
        assertEquals(Arrays.asList("files", "out_of_memory"), inner.replies);

        Outcome value = new Outcome();
        // Code 3 calls compute() and reports its value through setResult, or its exception through
        // setException, in which case result stays null.
        new DispatchTask(3, (work.ValueSource) () -> 5, value).run();
        assertEquals(5, value.result);
        Outcome thrown = new Outcome();
        new DispatchTask(3, (work.ValueSource) () -> {
            throw new IOException("no value");
        }, thrown).run();
        assertEquals("no value", thrown.exception.getMessage());
        assertNull(thrown.result);

        boolean[] ready = {false};
        // The context-and-Runnable constructor sets up AudioHolder.audioManager before running the
        // Runnable, which therefore sees it non-null.
        new DispatchTask(RuntimeEnvironment.getApplication(), () -> ready[0] = AudioHolder.audioManager != null).run();
        assertTrue(ready[0]);
    }

    @Test
    public void handsValuesOn() throws Exception {
        List<Object> got = new ArrayList<>();
        Intent intent = new Intent("open").putExtra("title", "hi");
        SaveCallback save = new SaveCallback() {
            public void onSaved(String path) {
                got.add(path);
            }

            public void onError(String message, String details) {
                got.add(details);
            }
        };
        AudioSwitchManager audio = new AudioSwitchManager();
        // The device list mixes a String and an Integer, so code 9 with Integer.class has to pick
        // by type, and it selects 7.
        audio.availableDevices.addAll(Arrays.asList("earpiece", 7));
        DartReply reply = new DartReply();
        Frame frame = new Frame() { };
        StageOutput output = new StageOutput() { };
        ProcessRequest request = new ProcessRequest() { };
        ByteMessage bytes = new ByteMessage() { };
        StateRequest change = new StateRequest() { };
        androidx.lifecycle.Observer observer = got::add;
        ScreenState state = new ScreenState() {
            public void observe(androidx.lifecycle.Observer o) {
                got.add(o);
            }

            public void apply(StateRequest r) {
                got.add(r);
            }
        };
        ScreenOwner owner = () -> state;

        new DispatchTask(1, (ResultCallback) got::add, "one").run();
        new DispatchTask(2, (IntentHandler) got::add, intent).run();
        // Codes 6 and 7 report to the SaveCallback: a Uri goes to onSaved as its path, and an
        // exception goes to onError with its message, "disk full", as details.
        new DispatchTask(6, save, Uri.parse("file:///sdcard/a.png")).run();
        new DispatchTask(7, save, new IOException("disk full")).run();
        new DispatchTask(9, audio, Integer.class).run();
        new DispatchTask(10, new AnyThreadResult(reply), "ten").run();
        new DispatchTask(11, new AnyThreadSink(got::add), "eleven").run();
        // Codes 12 and 15 push the frame or stage output into the FrameSink given as the second
        // argument; code 14 runs the stage with a null second argument.
        new DispatchTask(12, frame, (FrameSink) got::add).run();
        new DispatchTask(14, (PipelineStage) () -> got.add("stage"), null).run();
        new DispatchTask(15, output, (FrameSink) got::add).run();
        new DispatchTask(16, (Processor) got::add, request).run();
        new DispatchTask(17, (MessageConsumer) got::add, "seventeen").run();
        new DispatchTask(18, (OutboundStream) got::add, bytes).run();
        new DispatchTask(22, (FontCallback) got::add, Typeface.DEFAULT).run();
        // Code 25 gets the owner's state through the host and registers the observer there, and
        // code 26 applies the change to the owner's state; both reach got through the ScreenState
        // stub.
        new DispatchTask(25, (ScreenHost) () -> owner, observer).run();
        new DispatchTask(26, owner, change).run();
        // The expected list follows call order; codes 9 and 10 add nothing to got and are checked
        // through audio.selectedDevice and reply.value instead.
        assertEquals(Arrays.asList("one", intent, "/sdcard/a.png", "disk full", "eleven", frame, "stage", output,
                request, "seventeen", bytes, Typeface.DEFAULT, observer, change), got);
        assertEquals(7, audio.selectedDevice);
        assertEquals("ten", reply.value);

        CountDownLatch alone = new CountDownLatch(1);
        // With no background channel set, code 23 still counts the latch down.
        new DispatchTask(23, intent, alone).run();
        assertEquals(0, alone.getCount());
        FlutterEngine engine = new FlutterEngine();
        String channel = "plugins.flutter.io/firebase_messaging_background";
        // backgroundChannel is a static field, so it is pointed at a channel on a fresh engine
        // here and reset to null right after the call, which keeps other tests unaffected.
        FlutterFirebaseMessagingBackgroundService.flutterBackgroundExecutor.backgroundChannel = new MethodChannel(engine, channel);
        // The handler stands in for the Dart side: it records the call's "title" argument, "hi"
        // from the intent's extra, and answers with success.
        engine.dartHandlers.put(channel, (call, result) -> {
            got.add(call.argument("title"));
            result.success(null);
        });
        CountDownLatch answered = new CountDownLatch(1);
        new DispatchTask(23, intent, answered).run();
        FlutterFirebaseMessagingBackgroundService.flutterBackgroundExecutor.backgroundChannel = null;
        assertEquals(0, answered.getCount());
        assertEquals("hi", got.get(got.size() - 1));
    }
}
