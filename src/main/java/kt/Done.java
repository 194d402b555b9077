/*
 * Provides the single Done value; the private constructor stops any other from being made.
 */
package kt;

/** The one value of a task that completes with nothing. */
public final class Done {

    public static final Done INSTANCE = new Done();

    private Done() {
    }
}
