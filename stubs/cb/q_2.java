// Stand-in for Flutter's MethodChannel.Result (R8-renamed).
package cb;

public interface q_2 {

    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();
}
