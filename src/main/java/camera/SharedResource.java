/*
 * Holds a resource shared by a set of ScreenHost users, together with a lock and a Completer whose
 * future stands for the resource's completion.
 */
package camera;

import future.Completer;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Future;

/** A resource shared by its users, completed when the last one leaves. */
public final class SharedResource {

    public final Object lock = new Object();
    public final Set<ScreenHost> users = new HashSet<>();
    public Completer completer;
    public Future<Object> future;

    public SharedResource(Completer completer) {
        this.completer = completer;
        // Taken from the completer, so completing it through set completes this future too.
        this.future = completer.future;
    }
}
