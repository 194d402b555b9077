/*
 * Gives access to a ScreenOwner through getHost.
 */
package camera;

public interface ScreenHost {

    ScreenOwner getHost();
}
