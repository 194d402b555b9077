// Stand-in for Flutter's FlutterEngineCache (R8-renamed): engines kept by id.
package q2;

import io.flutter.embedding.engine.FlutterEngine;

import java.util.HashMap;

public final class c_2 {

    private static final c_2 instance = new c_2();

    public final HashMap<String, FlutterEngine> a = new HashMap<>();

    public static c_2 a() {
        return instance;
    }
}
