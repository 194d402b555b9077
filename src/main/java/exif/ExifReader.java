/*
 * Reads an image's EXIF metadata from a stream and reduces its orientation tag to a rotation in
 * degrees.
 */
package exif;

import android.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

public final class ExifReader {

    public final ExifInterface exif;

    public ExifReader(InputStream input) throws IOException {
        // Parses the stream in the constructor, so read errors surface here as IOException.
        this.exif = new ExifInterface(input);
    }

    /** 0, 90, 180 or 270 from the EXIF orientation. */
    public final int rotationDegrees() {
        // A missing tag counts as normal; flips, transposes and unknown values also fall to 0.
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}
