// Stand-in for Flutter's MethodChannel: a named channel on the engine's messenger.
package io.flutter.plugin.common;

import io.flutter.embedding.engine.FlutterEngine;

public final class MethodChannel {

    public final FlutterEngine messenger;
    public final String name;

    public MethodChannel(FlutterEngine messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Sets the platform side's handler of this channel. */
    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.platformHandlers.put(name, handler);
    }

    /** Invokes the Dart side; result may be null. */
    public void invokeMethod(String method, Object arguments, Result result) {
        messenger.send(messenger.dartHandlers, name, new MethodCall(method, arguments), result);
    }

    public interface MethodCallHandler {

        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {

        void success(Object result);

        void error(String code, String message, Object details);

        void notImplemented();
    }
}
