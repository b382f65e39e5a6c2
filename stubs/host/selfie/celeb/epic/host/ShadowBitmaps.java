// Stand-in for Fresco's native bitmap copy (Bitmaps in libimagepipeline.so), in Java: the pixels of one
// bitmap copied into another of the same size and config, as a postprocessor's copy does.
package selfie.celeb.epic.host;

import android.graphics.Bitmap;

import com.facebook.imagepipeline.nativecode.Bitmaps;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Bitmaps.class)
public class ShadowBitmaps {
    /**
     * The strides and the row count are ignored, and the whole source is copied, unlike Fresco's
     * native copy, which copies the given rows.
     */
    @Implementation
    protected static void nativeCopyBitmap(Bitmap destination, int destinationStride, Bitmap source, int sourceStride,
                                           int rows) {
        ByteBuffer buffer = ByteBuffer.allocate(source.getByteCount());
        source.copyPixelsToBuffer(buffer);
        buffer.rewind();
        destination.copyPixelsFromBuffer(buffer);
    }
}
