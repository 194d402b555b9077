/*
 * Wraps a LinkedHashMap from key to list of values, so keys keep their insertion order.
 */
package collect;

import java.util.LinkedHashMap;

/** Keys to lists of values, in the order they were added. */
public final class FixedMultimap {

    public final LinkedHashMap<String, FixedList> map;

    public FixedMultimap(LinkedHashMap<String, FixedList> map) {
        this.map = map;
    }

    /** The values of the key; empty when absent. */
    public final FixedList get(String key) {
        FixedList values = map.get(key);
        // Returns the shared EMPTY list for a missing key, so callers never get null.
        return values != null ? values : ArrayFixedList.EMPTY;
    }
}
