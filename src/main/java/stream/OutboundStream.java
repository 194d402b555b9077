/*
 * Single-method sink for ByteMessages, so a lambda or method reference can implement it.
 */
package stream;

import message.ByteMessage;

public interface OutboundStream {

    void send(ByteMessage message);
}
