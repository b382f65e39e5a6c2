// Stand-in for the StartApp SDK: NativeAdPreferences.
package com.startapp.android.publish.ads.nativead;

public class NativeAdPreferences {
    int adsNumber = 1;

    public NativeAdPreferences setAdsNumber(int adsNumber) {
        this.adsNumber = adsNumber;
        return this;
    }

    /**
     * Ignored here, as are the image size setters: the ads always carry solid 150 and 340 px
     * images, whereas the SDK honours these settings.
     */
    public NativeAdPreferences setAutoBitmapDownload(boolean value) {
        return this;
    }

    public NativeAdPreferences setImageSize(NativeAdBitmapSize size) {
        return this;
    }

    public NativeAdPreferences setPrimaryImageSize(int size) {
        return this;
    }

    public NativeAdPreferences setSecondaryImageSize(int size) {
        return this;
    }

    public enum NativeAdBitmapSize {
        SIZE150X150
    }
}
