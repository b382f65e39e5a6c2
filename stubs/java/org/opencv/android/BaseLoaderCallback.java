// Stand-in for OpenCV's Android BaseLoaderCallback (org.opencv.android): a status other than SUCCESS means
// OpenCV could not be loaded, and the activity that asked for it is closed, as the library does.
package org.opencv.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class BaseLoaderCallback implements LoaderCallbackInterface {
    protected Context mAppContext;

    public BaseLoaderCallback(Context appContext) {
        mAppContext = appContext;
    }

    @Override
    public void onManagerConnected(int status) {
        if (status != SUCCESS) {
            Log.e("OpenCVLoader", "OpenCV initialization failed, status " + status);
            // No error dialog first, unlike the library: the activity finishes at once.
            if (mAppContext instanceof Activity) {
                ((Activity) mAppContext).finish();
            }
        }
    }
}
