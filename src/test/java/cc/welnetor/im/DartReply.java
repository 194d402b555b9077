package cc.welnetor.im;

import io.flutter.plugin.common.MethodChannel.Result;

/** The Dart side's view of one reply. */
public final class DartReply implements Result {

    public Object value;
    public String error;
    public boolean answered;
    public boolean notImplemented;

    @Override
    public void success(Object result) {
        value = result;
        answered = true;
    }

    @Override
    public void error(String code, String message, Object details) {
        error = code + ": " + message;
        answered = true;
    }

    @Override
    public void notImplemented() {
        notImplemented = true;
        answered = true;
    }

    @Override
    public String toString() {
        return notImplemented ? "notImplemented" : error != null ? "error " + error : String.valueOf(value);
    }
}
