/*
 * Bridges a Flutter method channel to a Kotlin two-argument function: each incoming call passes
 * the call and its Result straight to the function stored in target.
 */
package cc.welnetor.im;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import kotlin.jvm.functions.Function2;

/**
 * Adapts a two-argument function into a method call handler: a call runs invoke(call, result).
 * The kind is the id that the caller gives (17, the only one here).
 */
public final class CallHandlerAdapter implements MethodCallHandler {

    public final int kind;
    public final Object target;

    public CallHandlerAdapter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * target is cast on every call, so a target that is not a Function2 fails with
     * ClassCastException at the first call rather than at construction; kind is not read here.
     */
    @Override
    public final void onMethodCall(MethodCall call, Result result) {
        ((Function2) target).invoke(call, result);
    }
}
