/*
 * Base of the read-only lists; copyOf reuses an existing FixedList and snapshots anything else
 * into an ArrayFixedList.
 */
package collect;

import java.util.AbstractList;
import java.util.Collection;

/** An immutable list. */
public abstract class FixedList<E> extends AbstractList<E> {

    public static FixedList copyOf(Collection collection) {
        // A null collection throws NullPointerException.
        return collection instanceof FixedList ? (FixedList) collection : new ArrayFixedList(collection.toArray());
    }
}
