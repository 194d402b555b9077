/*
 * Decodes encoded image bytes, scales and rotates the bitmap, then writes it in one compression
 * format; for JPEG it can splice the source's Exif segment into the output. compress does the
 * work, and findExifSegment walks the source's JPEG markers to find that segment.
 */
package handlers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Compresses an image into one Bitmap.CompressFormat. */
public final class FormatHandler {

    public final Bitmap.CompressFormat format;

    public FormatHandler(Bitmap.CompressFormat format) {
        this.format = format;
    }

    /**
     * Scales down, keeping the aspect ratio, so that neither side falls below its minimum (never
     * up), then rotates and compresses. For JPEG with keepExif the source's EXIF goes along.
     */
    public final void compress(Context context, byte[] data, OutputStream output, int minWidth, int minHeight,
                               int quality, int rotate, boolean keepExif, int inSampleSize) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size above 1 decodes a smaller bitmap; e.g. 2 halves each side before the scale
        // step.
        options.inSampleSize = inSampleSize;
        Bitmap source = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (source == null) {
            throw new IOException("Cannot decode the image.");
        }
        int width = source.getWidth();
        int height = source.getHeight();
        // The larger ratio wins, so both sides stay at or above their minimum, capped at 1.
        // Example: 4000x3000 with minimums 1920x1080 gives ratios 0.48 and 0.36, so scale is 0.48
        // and the output is 1920x1440.
        float scale = Math.min(1f, Math.max((float) minWidth / width, (float) minHeight / height));
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postRotate(rotate);
        // Filtering is on, which smooths the result when scaling down.
        Bitmap bitmap = Bitmap.createBitmap(source, 0, 0, width, height, matrix, true);
        if (!keepExif || format != Bitmap.CompressFormat.JPEG) {
            bitmap.compress(format, quality, output);
            return;
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Compressed to memory first, because its start-of-image marker must be written before the
        // inserted segment.
        bitmap.compress(format, quality, jpeg);
        byte[] compressed = jpeg.toByteArray();
        // The source's APP1 (Exif) segment goes right after the output's start-of-image marker.
        output.write(compressed, 0, 2);
        int exif = findExifSegment(data);
        if (exif >= 0) {
            // The segment's length field counts its own two bytes, so two more bytes cover the
            // marker; e.g. a length of 0x0100 writes 258 bytes. findExifSegment already checked
            // that these length bytes exist.
            output.write(data, exif, 2 + ((data[exif + 2] & 0xff) << 8 | data[exif + 3] & 0xff));
        }
        // The rest of the new JPEG follows, starting at its first marker after start-of-image.
        output.write(compressed, 2, compressed.length - 2);
    }

    /** The offset of the APP1 marker of a JPEG's Exif segment, or -1. */
    public static int findExifSegment(byte[] jpeg) {
        // Starts after the two-byte start-of-image marker; each step needs four bytes, for the
        // marker and the length.
        int offset = 2;
        while (offset + 4 <= jpeg.length && (jpeg[offset] & 0xff) == 0xff) {
            int marker = jpeg[offset + 1] & 0xff;
            int length = (jpeg[offset + 2] & 0xff) << 8 | jpeg[offset + 3] & 0xff;
            // An APP1 counts only if the Exif identifier follows right after its length; other
            // APP1 segments are skipped.
            if (marker == 0xe1 && offset + 10 <= jpeg.length && new String(jpeg, offset + 4, 4).equals("Exif")) {
                return offset;
            }
            // Start of scan ends the header segments, so the bytes after it are image data, not
            // markers.
            if (marker == 0xda) {
                return -1;
            }
            // Jumps over the marker plus the segment; e.g. an APP0 of length 16 moves the offset
            // by 18. A byte that is not 0xff where a marker should be ends the walk with -1.
            offset += 2 + length;
        }
        return -1;
    }
}
