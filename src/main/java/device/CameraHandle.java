/*
 * Closes an open camera through close.
 */
package device;

public interface CameraHandle {

    void close();
}
