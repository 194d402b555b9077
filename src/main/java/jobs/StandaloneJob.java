/*
 * Marks a Cancellable job that adds no methods of its own.
 */
package jobs;

public interface StandaloneJob extends Cancellable {
}
