/*
 * Robolectric tests of image compression driven through DispatchTask code 0. Each call wraps a
 * "compressWithList" MethodCall and a DartReply in a CompressJob and runs it. It then drains the
 * main looper so that a reply posted there is recorded before the checks. The tests cover scaling
 * a 640×480 JPEG toward 320×240, output format codes 0 (JPEG), 1 (PNG) and 3 (WebP), EXIF rotation
 * and kept EXIF, and the exact error text for format 2 and for undecodable bytes.
 */
package app.dispatch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Looper;

import cc.welnetor.im.DartReply;

import io.flutter.plugin.common.MethodCall;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CompressTest {

    /** A 640x480 JPEG, with the EXIF orientation given unless it is 0. */
    private static byte[] photo(int orientation) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        if (orientation == 0) {
            return jpeg.toByteArray();
        }
        // ExifInterface saves its changes back to a file, so the JPEG is written to a temporary
        // file and read back once the orientation tag is set.
        File file = File.createTempFile("photo", ".jpg");
        Files.write(file.toPath(), jpeg.toByteArray());
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return Files.readAllBytes(file.toPath());
    }

    private static DartReply compress(byte[] image, boolean autoCorrect, int format, boolean keepExif) {
        DartReply reply = new DartReply();
        MethodCall call = new MethodCall("compressWithList", Arrays.asList(image, 320, 240, 80, 0, autoCorrect, format, keepExif, 1));
        new DispatchTask(0, new CompressJob(call, reply), RuntimeEnvironment.getApplication()).run();
        shadowOf(Looper.getMainLooper()).idle();
        return reply;
    }

    private static BitmapFactory.Options bounds(DartReply reply) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the image header is read, which fills outMimeType, outWidth and outHeight without
        // decoding any pixels.
        options.inJustDecodeBounds = true;
        byte[] bytes = (byte[]) reply.value;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        return options;
    }

    @Test
    public void compressesToTheMinimumSize() throws Exception {
        DartReply reply = compress(photo(0), false, 1, false);
        BitmapFactory.Options options = bounds(reply);
        assertEquals("image/png", options.outMimeType);
        assertEquals(320, options.outWidth);
        assertEquals(240, options.outHeight);
    }

    @Test
    public void exifRotationSwapsTheTargetSides() throws Exception {
        byte[] rotated = photo(ExifInterface.ORIENTATION_ROTATE_90);
        DartReply reply = compress(rotated, true, 0, true);
        BitmapFactory.Options options = bounds(reply);
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(320, options.outWidth);
        // With autoCorrect the ROTATE_90 tag is applied, so the 480-wide, 640-tall picture scaled
        // to a width of 320 gets a height of 640 × 320 / 480 = 426.67, rounded to 427.
        assertEquals(427, options.outHeight);
        ExifInterface kept = new ExifInterface(new ByteArrayInputStream((byte[]) reply.value));
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90, kept.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));

        // Without autoCorrect the height comes out at 240, as it does for the unrotated photo.
        assertEquals(240, bounds(compress(rotated, false, 3, false)).outHeight);
        assertEquals("image/webp", bounds(compress(rotated, false, 3, false)).outMimeType);
    }

    @Test
    public void errorsAreAnswered() throws Exception {
        assertEquals("unsupported_format: No handler for format=2", compress(photo(0), false, 2, false).error);
        assertEquals("unknown: Cannot decode the image.", compress(new byte[]{1, 2, 3}, true, 0, false).error);
    }
}
