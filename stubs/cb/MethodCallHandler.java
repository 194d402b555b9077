// Stand-in for Flutter's MethodChannel.MethodCallHandler.
package cb;

public interface MethodCallHandler {

    void onMethodCall(o_2 call, q_2 result);
}
