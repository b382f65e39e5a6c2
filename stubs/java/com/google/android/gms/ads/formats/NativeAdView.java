// Stand-in for Google Mobile Ads: the native ad view base. setNativeAd puts the ad's image into
// the registered media view.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    private View headlineView;
    private View bodyView;
    private View callToActionView;
    private MediaView mediaView;

    public NativeAdView(Context context) {
        super(context);
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    public View getHeadlineView() {
        return headlineView;
    }

    public void setBodyView(View view) {
        bodyView = view;
    }

    public View getBodyView() {
        return bodyView;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public void setMediaView(MediaView view) {
        mediaView = view;
    }

    /**
     * Only the placeholder image is put into the media view; the real method also registers the
     * view so the ad's impressions and clicks are recorded.
     */
    public void setNativeAd(NativeAd ad) {
        if (mediaView != null) mediaView.setImageDrawable(ad.image.getDrawable());
    }

    public void destroy() {
    }
}
