/*
 * Names a stream by its string id, fixed at construction.
 */
package pipeline;

/** A stream of a base stream named by id. */
public final class StreamKey {

    public final String id;

    public StreamKey(String id) {
        this.id = id;
    }
}
