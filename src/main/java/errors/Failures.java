/*
 * Throws IllegalStateException, with no message, every time fail is called.
 */
package errors;

public final class Failures {

    /** Marks a branch that can't be reached. */
    public static void fail() {
        throw new IllegalStateException();
    }
}
