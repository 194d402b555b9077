// Stand-in for flutter_webrtc's AnyThreadResult: a method result that may be answered from any
// thread.
package com.cloudwebrtc.webrtc.utils;

import io.flutter.plugin.common.MethodChannel.Result;

public final class AnyThreadResult {

    public final Result result;

    public AnyThreadResult(Result result) {
        this.result = result;
    }

    public static void b(AnyThreadResult anyThreadResult, Object value) {
        anyThreadResult.result.success(value);
    }
}
