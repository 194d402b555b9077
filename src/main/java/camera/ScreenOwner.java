/*
 * Exposes a ScreenState through getState.
 */
package camera;

public interface ScreenOwner {

    ScreenState getState();
}
