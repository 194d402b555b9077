package rtsp;

/** The server refused the transport of a SETUP. */
public final class UnsupportedTransportException extends androidx.datastore.preferences.protobuf.k_2 {

    public UnsupportedTransportException(String message) {
        super(message);
    }
}
