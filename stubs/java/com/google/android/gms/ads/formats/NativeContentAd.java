// Stand-in for Google Mobile Ads: NativeContentAd.
package com.google.android.gms.ads.formats;

public class NativeContentAd extends NativeAd {
    /**
     * Returns the shared placeholder image rather than a served logo.
     */
    public NativeAd.Image getLogo() {
        return image;
    }

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
