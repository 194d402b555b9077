package qb;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import kotlin.jvm.functions.Function2;

/**
 * Adapts a two-argument function into a method call handler: a call runs invoke(call, result).
 * The kind says which variant of the merged class is meant; 17 is the only one here.
 */
public final class i0_2 implements MethodCallHandler {

    public final int kind;
    public final Object target;

    public i0_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onMethodCall(MethodCall call, Result result) {
        ((Function2) target).invoke(call, result);
    }
}
