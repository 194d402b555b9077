/*
 * Lets observers register with observe and takes state changes as StateRequest objects.
 */
package camera;

import androidx.lifecycle.Observer;

public interface ScreenState {

    void observe(Observer observer);

    void apply(StateRequest request);
}
