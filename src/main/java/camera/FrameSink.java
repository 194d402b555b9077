/*
 * Receives items of type T one at a time through handle.
 */
package camera;

public interface FrameSink<T> {

    void handle(T item);
}
