// Stand-in for Fresco's native blur (NativeBlurFilter in libimagepipeline.so), in Java: the given number
// of box blurs of the given radius, each across the rows and then down the columns, edges repeated.
package selfie.celeb.epic.host;

import android.graphics.Bitmap;

import com.facebook.imagepipeline.nativecode.NativeBlurFilter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeBlurFilter.class)
public class ShadowNativeBlurFilter {
    @Implementation
    protected static void nativeIterativeBoxBlur(Bitmap bitmap, int iterations, int radius) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] line = new int[Math.max(width, height)];
        for (int i = 0; i < iterations; i++) {
            for (int y = 0; y < height; y++) {
                blurLine(pixels, line, y * width, 1, width, radius);
            }
            for (int x = 0; x < width; x++) {
                blurLine(pixels, line, x, width, height, radius);
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * Each of the four channels of a pixel becomes the mean of the 2 * radius + 1 pixels around it, kept
     * as running sums along the line.
     */
    private static void blurLine(int[] pixels, int[] line, int start, int step, int length, int radius) {
        for (int i = 0; i < length; i++) {
            line[i] = pixels[start + i * step];
        }
        int diameter = 2 * radius + 1;
        int[] sums = new int[4];
        for (int k = -radius; k <= radius; k++) {
            addToSums(sums, line[Math.min(length - 1, Math.max(0, k))], 1);
        }
        for (int i = 0; i < length; i++) {
            int pixel = 0;
            for (int c = 0; c < 4; c++) {
                pixel |= (sums[c] / diameter) << (8 * c);
            }
            pixels[start + i * step] = pixel;
            addToSums(sums, line[Math.max(0, i - radius)], -1);
            addToSums(sums, line[Math.min(length - 1, i + radius + 1)], 1);
        }
    }

    private static void addToSums(int[] sums, int pixel, int sign) {
        for (int c = 0; c < 4; c++) {
            sums[c] += sign * ((pixel >>> (8 * c)) & 0xff);
        }
    }
}
