// Stand-in for OpenCV's Android loader (org.opencv.android) over openpnp OpenCV: the native library carried
// in the openpnp jar is loaded with nu.pattern.OpenCV.loadLocally().
package org.opencv.android;

import android.content.Context;
import android.util.Log;

public class OpenCVLoader {
    public static boolean initDebug() {
        try {
            nu.pattern.OpenCV.loadLocally();
            return true;
        } catch (Throwable e) {
            Log.e("OpenCVLoader", "OpenCV library not loaded", e);
            return false;
        }
    }

    /**
     * No OpenCV Manager app here: the library is loaded from the jar and the callback told the result.
     */
    public static boolean initAsync(String version, Context appContext, LoaderCallbackInterface callback) {
        // The callback runs at once, inside initAsync, unlike the library, where it comes later
        // when the manager service connects.
        callback.onManagerConnected(initDebug() ? LoaderCallbackInterface.SUCCESS : LoaderCallbackInterface.INIT_FAILED);
        return true;
    }
}
