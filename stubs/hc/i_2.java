// Stand-in for the Kotlin standard library's intrinsics (R8-renamed): equality that allows nulls.
package hc;

public final class i_2 {

    public static boolean a(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }
}
