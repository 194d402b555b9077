/*
 * Presents an array as a read-only list; writes fall to AbstractList, which throws
 * UnsupportedOperationException.
 */
package collect;

/** An immutable list over an array. */
public final class ArrayFixedList<E> extends FixedList<E> {

    public static final ArrayFixedList EMPTY = new ArrayFixedList(new Object[0]);

    public final Object[] items;

    public ArrayFixedList(Object[] items) {
        // The array is kept, not copied, so later changes to it show through the list.
        this.items = items;
    }

    @Override
    public final E get(int index) {
        return (E) items[index];
    }

    @Override
    public final int size() {
        return items.length;
    }
}
