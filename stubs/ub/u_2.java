// Stand-in for Kotlin's mapOf / hashMapOf (R8-renamed): a map of the given pairs.
package ub;

import java.util.HashMap;

import tb.g_2;

public final class u_2 {

    public static HashMap c(g_2... pairs) {
        HashMap map = new HashMap();
        for (g_2 pair : pairs) {
            map.put(pair.a, pair.b);
        }
        return map;
    }
}
