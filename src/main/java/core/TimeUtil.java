/*
 * Converts milliseconds to microseconds by multiplying by 1000, e.g. 1500 gives 1500000; very
 * large inputs overflow without any check.
 */
package core;

public final class TimeUtil {

    public static long msToUs(long ms) {
        return ms * 1000;
    }
}
