/*
 * Keeps a process-wide map from name to instance: constructing an instance registers it,
 * getInstance looks it up and delete unregisters it, all under the map's own lock.
 */
package apps;

import java.util.HashMap;

/** Named instances, kept by name until deleted. */
public final class AppInstance {

    private static final HashMap<String, AppInstance> instances = new HashMap<>();

    public final String name;

    public AppInstance(String name) {
        this.name = name;
        synchronized (instances) {
            // A second instance built with the same name replaces the first in the map.
            instances.put(name, this);
        }
    }

    public static AppInstance getInstance(String name) {
        synchronized (instances) {
            AppInstance instance = instances.get(name);
            if (instance == null) {
                throw new IllegalStateException("No instance named " + name);
            }
            return instance;
        }
    }

    public final void delete() {
        synchronized (instances) {
            // Removes the entry only while the map still holds this object, so deleting a replaced
            // instance leaves the newer one registered.
            instances.remove(name, this);
        }
    }
}
