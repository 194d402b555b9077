/*
 * Signals through onReady that something has become ready.
 */
package core;

public interface ReadyCallback {

    void onReady();
}
