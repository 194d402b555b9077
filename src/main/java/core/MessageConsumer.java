/*
 * Accepts messages of any type through accept.
 */
package core;

public interface MessageConsumer {

    void accept(Object message);
}
