/*
 * Marker type for what a pipeline stage produces.
 */
package pipeline;

public interface StageOutput {
}
