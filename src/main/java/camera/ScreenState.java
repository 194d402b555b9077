package camera;

import androidx.lifecycle.c0_2;

public interface ScreenState {

    void observe(c0_2 observer);

    void apply(StateRequest request);
}
