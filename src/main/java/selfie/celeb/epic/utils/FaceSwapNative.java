/*
 * Declares static native bindings that take image and model data as long handles plus pixel
 * coordinates, and adds one Java overload of detectAndSwap that supplies default tuning values.
 * Only that overload has a Java body; every other call goes straight to native code, and its
 * results are the return values and whatever the native side writes into the objects behind the
 * handles.
 */
package selfie.celeb.epic.utils;

import android.support.annotation.FloatRange;

public class FaceSwapNative {
    public static native void detectFaces(long matAddrFrame, long matAddrResult);

    public static native void getFacePointsEx(long matAddrFrame, long matAddrModel, long matAddrPoints,
                                               int faceRectX, int faceRectY, int faceRectWidth, int faceRectHeight);

    public static native void getFacePointsExNoRect(long matAddrFrame, long matAddrModel, long matAddrPoints);

    public static native void switchGenderOnMakeupSet (boolean isFemale);

    public static native void initialize(String jccPath, String jerPath, String jlrPath, String pszPath,
                                         boolean useGpu);

    /**
     * Create a mask to paint a swapped face onto it.
     */
    public static native boolean createMask(long matAddrModel, int keyPoint1,
                                            int keyPoint2, int keyPoint3, int keyPoint4, long matAddrFrame, long matAddrMask);

    public static native int checkFaceQuality(long matAddrFrame, long matAddrMask, int leftEyePointX,
                                               int leftEyePointY, int rightEyePointY);

    /**
     * Forwards to the full native detectAndSwap with all seven scale factors at 1.0, isEnabled
     * true and resetSwapWithBlack false, and returns the native result unchanged.
     */
    public static int detectAndSwap( long matAddrModel, long matAddrFrame, long matAddrMask,
                                     int leftEyeX, int leftEyeY,
                                     int rightEyeX, int rightEyeY,
                                     int chinX, int chinY,
                                     int faceRectX, int faceRectY,
                                     int faceRectWidth, int faceRectHeight ) {
        // A new five-element array is passed as points and then dropped, so anything written into
        // it never reaches the caller of this overload.
        return detectAndSwap(matAddrModel, matAddrFrame, matAddrMask,
                leftEyeX, leftEyeY,
                rightEyeX, rightEyeY,
                chinX, chinY,
                faceRectX, faceRectY, faceRectWidth, faceRectHeight,
                1.0f, 1.0f, 1.0f, 1.0f,1.0f,1.0f,1.0f, true, false, new float[5]);
    }

    /**
     * The FloatRange annotations mark each scale as 0.0 to 2.0 for lint checks only; nothing at
     * run time rejects a value outside that range.
     */
    public static native int detectAndSwap(  long matAddrModel, long matAddrFrame, long matAddrMask,
                                             int leftEyeX, int leftEyeY,
                                             int rightEyeX, int rightEyeY,
                                             int chinX, int chinY,
                                             int faceRectX, int faceRectY,
                                             int faceRectWidth, int faceRectHeight,
                                             @FloatRange(from=0.0f, to=2.0f)
                                             float eyeScale, @FloatRange(from=0.0f, to=2.0f)
                                             float noseScale, @FloatRange(from=0.0f, to=2.0f)
                                             float mouthScale, @FloatRange(from=0.0f, to=2.0f)
                                             float chinScale, @FloatRange(from=0.0f, to=2.0f)
                                             float browScale, @FloatRange(from=0.0f, to=2.0f)
                                             float cheekScale, @FloatRange(from=0.0f, to=2.0f)
                                             float faceScale, boolean isEnabled, boolean resetSwapWithBlack,
                                             float points[]);
}
