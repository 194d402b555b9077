// Stand-in for Kotlin's EmptyList (R8-renamed).
package ub;

import java.util.Collections;
import java.util.List;

public final class r_2 {

    public static final List X = Collections.emptyList();
}
