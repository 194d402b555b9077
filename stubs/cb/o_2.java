// Stand-in for Flutter's MethodCall (R8-renamed): the method name and its arguments.
package cb;

import java.util.Map;

public final class o_2 {

    public final String a;
    public final Object arguments;

    public o_2(String method, Object arguments) {
        this.a = method;
        this.arguments = arguments;
    }

    /** An argument of a map; null when the arguments or the key are absent. */
    public Object a(String key) {
        return arguments == null ? null : ((Map) arguments).get(key);
    }
}
