// Stand-in for the Flutter engine and its binary messenger: per channel name the platform's
// handler and the Dart side's handler. No Dart VM runs; the Dart side is whoever calls
// invokePlatform and sets a Dart handler (the start class, a test).
package io.flutter.embedding.engine;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import java.util.HashMap;

public final class FlutterEngine {

    public final HashMap<String, MethodCallHandler> platformHandlers = new HashMap<>();
    public final HashMap<String, MethodCallHandler> dartHandlers = new HashMap<>();

    /** The Dart side calls a method of the platform on the channel. */
    public void invokePlatform(String channel, String method, Object arguments, Result result) {
        send(platformHandlers, channel, new MethodCall(method, arguments), result);
    }

    /** A channel without a handler answers notImplemented, as a missing reply does in Flutter. */
    public void send(HashMap<String, MethodCallHandler> handlers, String channel, MethodCall call, Result result) {
        MethodCallHandler handler = handlers.get(channel);
        if (handler != null) {
            handler.onMethodCall(call, result != null ? result : new Ignored());
        } else if (result != null) {
            result.notImplemented();
        }
    }

    private static final class Ignored implements Result {

        public void success(Object result) {
        }

        public void error(String code, String message, Object details) {
        }

        public void notImplemented() {
        }
    }
}
