// Stand-in for Flutter's MethodChannel (R8-renamed): a named channel on the engine's messenger.
package cb;

import io.flutter.embedding.engine.FlutterEngine;

public final class r_2 {

    public final FlutterEngine messenger;
    public final String name;

    public r_2(FlutterEngine messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Sets the platform side's handler of this channel. */
    public void b(MethodCallHandler handler) {
        messenger.platformHandlers.put(name, handler);
    }

    /** Invokes the Dart side; result may be null. */
    public void a(String method, Object arguments, q_2 result) {
        messenger.send(messenger.dartHandlers, name, new o_2(method, arguments), result);
    }
}
