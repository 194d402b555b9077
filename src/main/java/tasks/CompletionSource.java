/*
 * Receives a task's outcome, either a result value or an exception.
 */
package tasks;

public interface CompletionSource {

    void setResult(Object result);

    void setException(Exception exception);
}
