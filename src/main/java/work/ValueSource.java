/*
 * Produces one value on demand, and may throw any checked exception while doing so.
 */
package work;

public interface ValueSource {

    Object compute() throws Exception;
}
