/*
 * Marker type for requests given to ScreenState.apply; it declares no methods.
 */
package camera;

public interface StateRequest {
}
