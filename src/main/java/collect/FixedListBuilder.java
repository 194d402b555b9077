/*
 * Gathers items in an ArrayList and turns them into an ArrayFixedList on build.
 */
package collect;

import java.util.ArrayList;

public final class FixedListBuilder {

    public final ArrayList<Object> items;

    public FixedListBuilder(int capacity) {
        this.items = new ArrayList<>(capacity);
    }

    public final FixedListBuilder add(Object item) {
        items.add(item);
        return this;
    }

    public final ArrayFixedList build() {
        // toArray takes a snapshot, so items added after build do not change the built list.
        return new ArrayFixedList(items.toArray());
    }
}
