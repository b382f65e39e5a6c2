// Stand-in for Facebook Audience Network (not served here): AdSettings. Loads of every ad answer
// on the main looper, as the SDK does; a test's own call to setNoFill makes them answer "no fill".
package com.facebook.ads;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

public class AdSettings {
    static boolean noFill;

    /** For tests: true makes every later load answer AdError.NO_FILL. */
    public static void setNoFill(boolean value) {
        noFill = value;
    }

    static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    static Bitmap solidImage(int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3B5998);
        return bitmap;
    }
}
