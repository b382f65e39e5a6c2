// Stand-in for Google Mobile Ads (DFP): the DFP banner view, answering like the AdMob one.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.BaseAdView;

public class PublisherAdView extends BaseAdView {
    public PublisherAdView(Context context) {
        super(context);
    }

    /**
     * Only the first size is kept, unlike the real view, which can be served any of the sizes
     * given.
     */
    public void setAdSizes(AdSize... adSizes) {
        setAdSize(adSizes[0]);
    }

    public void loadAd(PublisherAdRequest request) {
        load();
    }
}
