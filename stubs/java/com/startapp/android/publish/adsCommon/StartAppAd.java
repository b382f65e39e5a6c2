// Stand-in for the StartApp SDK: StartAppAd (interstitial). showAd opens nothing on screen.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class StartAppAd extends Ad {
    private boolean loaded;

    public StartAppAd(Context context) {
        super(context);
    }

    /**
     * This and disableAutoInterstitial do nothing here; the SDK turns off its splash ad and its
     * automatic interstitials.
     */
    public static void disableSplash() {
    }

    public static void disableAutoInterstitial() {
    }

    public boolean loadAd(AdEventListener listener) {
        loaded = false;
        load(listener);
        return true;
    }

    public boolean loadAd() {
        return loadAd(null);
    }

    @Override
    protected void onLoaded() {
        loaded = true;
    }

    public boolean showAd() {
        boolean shown = loaded;
        loaded = false;
        return shown;
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
