// Stand-in for loading Fresco's libimagepipeline.so, which this host does not have: its native methods run
// as the Java shadows beside this one, so there is nothing to load.
package selfie.celeb.epic.host;

import com.facebook.imagepipeline.nativecode.ImagePipelineNativeLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ImagePipelineNativeLoader.class)
public class ShadowImagePipelineNativeLoader {
    @Implementation
    protected static void load() {
    }
}
