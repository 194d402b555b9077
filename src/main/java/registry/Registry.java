/*
 * Tracks registrations in active and pending sets and indexes the open ones by their binding key.
 */
package registry;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/** Registrations, active and pending, and the open ones by their binding key. */
public final class Registry {

    public final Set<Registration> active = new HashSet<>();
    public final Set<Registration> pending = new HashSet<>();
    public final HashMap<Integer, Registration> byKey = new HashMap<>();

    /** Puts an open binding's key to its registration. */
    public final synchronized void refresh(Registration registration) {
        Binding binding = registration.binding;
        // Skips a registration with no binding, no target, or a closed endpoint; refresh never
        // removes an entry that has gone stale.
        if (binding != null && binding.ref != null && binding.ref.target.isOpen()) {
            // A later registration with the same key replaces the earlier one.
            byKey.put(binding.key(), registration);
        }
    }
}
