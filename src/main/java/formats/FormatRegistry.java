/*
 * Maps numeric format codes to shared FormatHandler instances, filled once when the class loads.
 */
package formats;

import android.graphics.Bitmap;

import handlers.FormatHandler;

import java.util.HashMap;

/** Format code to handler: 0 JPEG, 1 PNG, 3 WEBP. 2 (HEIC) has no handler here. */
public final class FormatRegistry {

    /**
     * Looking up 2, or any other unlisted code, returns null.
     */
    public static final HashMap<Integer, FormatHandler> handlers = new HashMap<>();

    static {
        handlers.put(0, new FormatHandler(Bitmap.CompressFormat.JPEG));
        handlers.put(1, new FormatHandler(Bitmap.CompressFormat.PNG));
        handlers.put(3, new FormatHandler(Bitmap.CompressFormat.WEBP));
    }
}
