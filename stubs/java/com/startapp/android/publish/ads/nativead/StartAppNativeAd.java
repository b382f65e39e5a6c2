// Stand-in for the StartApp SDK: StartAppNativeAd. A load answers on the main looper with the
// asked number of placeholder ads, or with "no fill".
package com.startapp.android.publish.ads.nativead;

import android.content.Context;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.util.ArrayList;

public class StartAppNativeAd extends Ad {
    private final ArrayList<NativeAdDetails> nativeAds = new ArrayList<NativeAdDetails>();
    private int adsNumber;

    public StartAppNativeAd(Context context) {
        super(context);
    }

    public boolean loadAd(NativeAdPreferences preferences, AdEventListener listener) {
        nativeAds.clear();
        adsNumber = preferences.adsNumber;
        load(listener);
        return true;
    }

    @Override
    protected void onLoaded() {
        for (int i = 0; i < adsNumber; i++) nativeAds.add(new NativeAdDetails());
    }

    public ArrayList<NativeAdDetails> getNativeAds() {
        return nativeAds;
    }
}
