// Stand-in for OpenCV's Android loader callback (org.opencv.android): the status codes the app switches on.
package org.opencv.android;

public interface LoaderCallbackInterface {
    int SUCCESS = 0;
    int INIT_FAILED = 0xff;

    /**
     * No onPackageInstall here, unlike the library's interface.
     */
    void onManagerConnected(int status);
}
