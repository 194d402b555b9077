/*
 * Marker type for frames; it declares no methods.
 */
package pipeline;

public interface Frame {
}
