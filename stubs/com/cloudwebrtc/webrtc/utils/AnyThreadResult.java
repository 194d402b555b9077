// Stand-in for flutter_webrtc's AnyThreadResult: a method result that may be answered from any
// thread.
package com.cloudwebrtc.webrtc.utils;

import cb.q_2;

public final class AnyThreadResult {

    public final q_2 result;

    public AnyThreadResult(q_2 result) {
        this.result = result;
    }

    public static void b(AnyThreadResult anyThreadResult, Object value) {
        anyThreadResult.result.success(value);
    }
}
