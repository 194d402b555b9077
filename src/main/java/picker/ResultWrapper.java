/*
 * Declares success and error replies and links to the next wrapper through result.
 */
package picker;

/** A reply wrapper; result is the wrapper that takes the reply. */
public abstract class ResultWrapper {

    public ResultWrapper result;

    public abstract void success(Object value);

    public abstract void error(String code, String message, Object details);
}
