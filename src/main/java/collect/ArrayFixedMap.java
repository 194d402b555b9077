/*
 * Presents a flat array of alternating keys and values as a read-only map; lookups come from
 * AbstractMap, which walks entrySet.
 */
package collect;

import java.util.AbstractMap;
import java.util.LinkedHashSet;
import java.util.Set;

/** An immutable map over an array of keys and values, in their order. */
public final class ArrayFixedMap extends AbstractMap<Object, Object> {

    public final Object[] keysAndValues;
    public final int size;

    private ArrayFixedMap(int size, Object[] keysAndValues) {
        this.size = size;
        this.keysAndValues = keysAndValues;
    }

    /** The third argument is not used here. */
    public static ArrayFixedMap create(int size, Object[] keysAndValues, Object unused) {
        return new ArrayFixedMap(size, keysAndValues);
    }

    @Override
    public final Set<Entry<Object, Object>> entrySet() {
        // Rebuilt on each call, so every get or containsKey is linear in size and allocates; order
        // follows the array, and with a repeated key get finds the first one.
        LinkedHashSet<Entry<Object, Object>> entries = new LinkedHashSet<>();
        for (int i = 0; i < size; i++) {
            // Pair i sits at 2i and 2i+1; e.g. size 1 over {"Range", "npt=0.000-"} gives the
            // single entry Range to npt=0.000-. Slots past 2*size are ignored.
            entries.add(new SimpleImmutableEntry<>(keysAndValues[2 * i], keysAndValues[2 * i + 1]));
        }
        return entries;
    }
}
