/*
 * Takes a single successful result as an Object.
 */
package channel;

public interface ResultCallback {

    void success(Object result);
}
