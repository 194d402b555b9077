package cc.welnetor.im;

import cb.q_2;

/** The Dart side's view of one reply. */
public final class DartReply implements q_2 {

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
