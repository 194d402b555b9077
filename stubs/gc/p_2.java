// Stand-in for kotlin.jvm.functions.Function2 (R8-renamed).
package gc;

public interface p_2 {

    Object invoke(Object first, Object second);
}
