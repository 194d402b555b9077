/*
 * Holds the state for closing a camera once: a lock, a closed flag, and a holder whose atomic
 * reference carries the CameraHandle.
 */
package closer;

import device.CameraHandle;

import java.util.concurrent.atomic.AtomicReference;

/** Closes the camera once. */
public final class CameraCloser {

    public final Object lock = new Object();
    public boolean closed;
    public final CameraHolder camera;

    public CameraCloser(CameraHolder camera) {
        this.camera = camera;
    }

    public static final class CameraHolder {

        /**
         * Null until a handle is stored.
         */
        public final AtomicReference<CameraHandle> handle = new AtomicReference<>();
    }
}
