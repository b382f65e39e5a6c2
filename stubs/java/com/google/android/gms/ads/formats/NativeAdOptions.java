// Stand-in for Google Mobile Ads: NativeAdOptions.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoOptions;

public class NativeAdOptions {
    public static final int ORIENTATION_ANY = 0;
    public static final int ADCHOICES_TOP_RIGHT = 1;

    public static class Builder {
        /**
         * Every setter drops its value and build returns empty options, while the real builder
         * carries them into the ad request.
         */
        public Builder setReturnUrlsForImageAssets(boolean value) {
            return this;
        }

        public Builder setImageOrientation(int orientation) {
            return this;
        }

        public Builder setRequestMultipleImages(boolean value) {
            return this;
        }

        public Builder setAdChoicesPlacement(int placement) {
            return this;
        }

        public Builder setVideoOptions(VideoOptions options) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
