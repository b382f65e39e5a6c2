/*
 * Lazily creates a single holder whose one BlurPostprocessor, built with the fixed arguments 3 and
 * 10, goes unchanged to every caller of getPostprocessor.
 */
package selfie.celeb.epic.utils;

import android.content.Context;

import com.facebook.imagepipeline.request.Postprocessor;

import selfie.celeb.epic.utils.postprocessor.BlurPostprocessor;

public class BlurManager {
    private static BlurManager instance;

    private Postprocessor postprocessor = null;

    /**
     * Only the first call's context is taken; later calls return the existing instance whatever
     * they pass.
     */
    public static BlurManager getInstance(Context context) {
        if (instance == null) {
            instance = new BlurManager(context);
        }
        return instance;
    }

    private BlurManager(Context context) {
        postprocessor = new BlurPostprocessor(3, 10);
    }

    public Postprocessor getPostprocessor() {
        return postprocessor;
    }
}
