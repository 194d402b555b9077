/*
 * Computes a value from its supplier on the first getValue and caches it, with both methods
 * synchronized so the supplier runs once across threads.
 */
package kt;

import java.util.function.Supplier;

/** A value computed once, on first use. */
public final class LazyValue<T> {

    private Supplier<T> supplier;
    private T value;

    public LazyValue(Supplier<T> supplier) {
        this.supplier = supplier;
    }

    public final synchronized boolean isInitialized() {
        return supplier == null;
    }

    public final synchronized T getValue() {
        if (supplier != null) {
            value = supplier.get();
            // Dropping the supplier marks the value as computed and frees the supplier; if get
            // throws, the supplier stays and the next call tries again. A null result is cached
            // like any other value.
            supplier = null;
        }
        return value;
    }
}
