/*
 * Holds an atomic collecting flag and the StandaloneJob used for collecting, which stays null
 * until set.
 */
package presence;

import java.util.concurrent.atomic.AtomicBoolean;

import jobs.StandaloneJob;

/** Collects camera ids through its job while collecting is on. */
public final class CameraIdSource {

    public final AtomicBoolean collecting = new AtomicBoolean();
    public StandaloneJob job;
}
