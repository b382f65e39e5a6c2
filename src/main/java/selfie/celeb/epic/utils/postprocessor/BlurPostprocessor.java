/*
 * Blurs a Fresco-decoded bitmap in place by running the native iterative box blur with the radius
 * and pass count given to the constructor.
 */
package selfie.celeb.epic.utils.postprocessor;

import android.graphics.Bitmap;

import com.facebook.imagepipeline.nativecode.NativeBlurFilter;
import com.facebook.imagepipeline.request.BasePostprocessor;

public class BlurPostprocessor extends BasePostprocessor {
  protected int radius = BLUR_RADIUS;
  protected int iterations = BLUR_ITERATIONS;
  protected static final int BLUR_RADIUS = 25;
  protected static final int BLUR_ITERATIONS = 3;

  public BlurPostprocessor(int radius, int iterations) {
    this.radius = radius;
    this.iterations = iterations;
  }

  @Override
  public void process(Bitmap bitmap) {
    // The call takes iterations before radius, the reverse of the constructor.
    NativeBlurFilter.iterativeBoxBlur(bitmap, iterations, radius);
  }

}
