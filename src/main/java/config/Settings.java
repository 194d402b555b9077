/*
 * Holds one static debug flag, false until set.
 */
package config;

public final class Settings {

    public static boolean debug;
}
