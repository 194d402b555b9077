/*
 * Ties an integer key and an attach callback to an optional Endpoint.
 */
package registry;

/** Binds a registration to an endpoint under a key. */
public final class Binding {

    public final int keyValue;
    public final Runnable onAttach;
    public final Ref ref;

    public Binding(int key, Runnable onAttach, Endpoint target) {
        this.keyValue = key;
        this.onAttach = onAttach;
        // A null target leaves ref null, which Registry.refresh treats as not open.
        this.ref = target != null ? new Ref(target) : null;
    }

    /**
     * Boxes the key so it can serve as a map key.
     */
    public final Integer key() {
        return keyValue;
    }

    public static final class Ref {

        public final Endpoint target;

        public Ref(Endpoint target) {
            this.target = target;
        }
    }
}
