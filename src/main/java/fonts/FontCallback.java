/*
 * Receives a Typeface once it has been loaded.
 */
package fonts;

import android.graphics.Typeface;

public interface FontCallback {

    void onLoaded(Typeface typeface);
}
