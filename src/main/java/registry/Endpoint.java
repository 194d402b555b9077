/*
 * Reports through isOpen whether an endpoint is open.
 */
package registry;

public interface Endpoint {

    boolean isOpen();
}
