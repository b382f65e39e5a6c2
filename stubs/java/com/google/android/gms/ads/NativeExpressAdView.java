// Stand-in for Google Mobile Ads: the native express view (a placeholder box like the banners).
package com.google.android.gms.ads;

import android.content.Context;

public class NativeExpressAdView extends BaseAdView {
    public NativeExpressAdView(Context context) {
        super(context);
    }

    /**
     * The request is ignored here, unlike the real view, which sends its targeting to the ad
     * server.
     */
    public void loadAd(AdRequest request) {
        load();
    }
}
