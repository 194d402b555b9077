// Stand-in for flutter_webrtc's AnyThreadSink: an event sink that may be fed from any thread.
package com.cloudwebrtc.webrtc.utils;

import java.util.function.Consumer;

public final class AnyThreadSink {

    public final Consumer<Object> eventSink;

    public AnyThreadSink(Consumer<Object> eventSink) {
        this.eventSink = eventSink;
    }

    public static void a(AnyThreadSink sink, Object value) {
        sink.eventSink.accept(value);
    }
}
