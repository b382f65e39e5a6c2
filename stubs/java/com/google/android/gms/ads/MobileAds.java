// Stand-in for Google Mobile Ads (AdMob/DFP, not served here): MobileAds. Loads of every gms ad
// answer on the main looper, as the SDK does; a test's own call to setNoFill makes them answer
// "no fill".
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    static boolean noFill;

    /**
     * This does nothing here, while the library starts the SDK with this application code.
     */
    public static void initialize(Context context, String applicationCode) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd(context);
    }

    /** For tests: true makes every later load answer ERROR_CODE_NO_FILL. */
    public static void setNoFill(boolean value) {
        noFill = value;
    }

    static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
