// Stand-in for Google Mobile Ads: NativeAppInstallAd.
package com.google.android.gms.ads.formats;

public class NativeAppInstallAd extends NativeAd {
    /**
     * Returns the shared placeholder image rather than a served icon.
     */
    public NativeAd.Image getIcon() {
        return image;
    }

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
