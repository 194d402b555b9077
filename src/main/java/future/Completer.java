/*
 * Wraps a CompletableFuture; set completes it and returns true only for the first value, and later
 * values are ignored.
 */
package future;

import java.util.concurrent.CompletableFuture;

public final class Completer {

    public final CompletableFuture<Object> future = new CompletableFuture<>();

    public final boolean set(Object value) {
        return future.complete(value);
    }
}
