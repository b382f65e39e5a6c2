// Stand-in for Facebook Audience Network: InterstitialAd. show opens nothing on screen and reports
// the display and the impression.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private InterstitialAdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        loaded = false;
        AdSettings.post(new Runnable() {
            @Override
            public void run() {
                loaded = !AdSettings.noFill;
                if (adListener == null) return;
                if (loaded) adListener.onAdLoaded(InterstitialAd.this);
                else adListener.onError(InterstitialAd.this, AdError.NO_FILL);
            }
        });
    }

    public boolean show() {
        if (!loaded) return false;
        loaded = false;
        if (adListener != null) {
            adListener.onInterstitialDisplayed(this);
            // onInterstitialDismissed never follows here, while the SDK calls it when the user
            // closes the ad.
            adListener.onLoggingImpression(this);
        }
        return true;
    }

    public void destroy() {
        adListener = null;
    }
}
