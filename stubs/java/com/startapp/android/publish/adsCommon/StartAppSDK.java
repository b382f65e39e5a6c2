// Stand-in for the StartApp SDK (not served here): StartAppSDK. Loads of every StartApp ad answer
// on the main looper, as the SDK does; a test's own call to setNoFill makes them answer "no fill".
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {
    static boolean noFill;

    /**
     * The ids and returnAds are ignored and nothing is contacted, unlike the SDK's init.
     */
    public static void init(Context context, String devId, String appId, boolean returnAds) {
    }

    /** For tests: true makes every later load fail with "No fill". */
    public static void setNoFill(boolean value) {
        noFill = value;
    }
}
