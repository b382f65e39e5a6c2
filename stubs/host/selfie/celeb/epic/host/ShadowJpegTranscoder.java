// Stand-in for Fresco's native JPEG transcoder (JpegTranscoder in libimagepipeline.so), in Java: the JPEG is
// decoded, scaled by scaleNumerator / 8, turned as asked and encoded again at the given quality.
package selfie.celeb.epic.host;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.facebook.imagepipeline.nativecode.JpegTranscoder;

import java.io.InputStream;
import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JpegTranscoder.class)
public class ShadowJpegTranscoder {
    /** Clockwise turn of each EXIF orientation (1 to 8); 2, 4, 5 and 7 are also mirrored. */
    private static final int[] EXIF_ROTATION = {0, 0, 0, 180, 180, 90, 90, 270, 270};

    @Implementation
    protected static void nativeTranscodeJpeg(InputStream in, OutputStream out, int rotationAngle, int scaleNumerator,
                                              int quality) {
        transcode(in, out, rotationAngle, false, scaleNumerator, quality);
    }

    @Implementation
    protected static void nativeTranscodeJpegWithExifOrientation(InputStream in, OutputStream out, int exifOrientation,
                                                                 int scaleNumerator, int quality) {
        int orientation = exifOrientation >= 1 && exifOrientation <= 8 ? exifOrientation : 1;
        boolean mirror = orientation == 2 || orientation == 4 || orientation == 5 || orientation == 7;
        transcode(in, out, EXIF_ROTATION[orientation], mirror, scaleNumerator, quality);
    }

    private static void transcode(InputStream in, OutputStream out, int rotationAngle, boolean mirror,
                                  int scaleNumerator, int quality) {
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        Matrix matrix = new Matrix();
        matrix.setRotate(rotationAngle);
        matrix.postScale(scaleNumerator / 8f * (mirror ? -1 : 1), scaleNumerator / 8f);
        Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true)
                .compress(Bitmap.CompressFormat.JPEG, quality, out);
    }
}
