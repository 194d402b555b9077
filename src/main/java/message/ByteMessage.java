/*
 * Marker type for messages; it declares no methods.
 */
package message;

public interface ByteMessage {
}
