// Stand-in for androidx.lifecycle.Observer (R8-renamed).
package androidx.lifecycle;

public interface c0_2 {

    void onChanged(Object value);
}
