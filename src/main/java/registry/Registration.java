/*
 * Holds an on-bound callback and a Binding that stays null until assigned.
 */
package registry;

public final class Registration {

    public Binding binding;
    public final Runnable onBound;

    public Registration(Runnable onBound) {
        this.onBound = onBound;
    }
}
