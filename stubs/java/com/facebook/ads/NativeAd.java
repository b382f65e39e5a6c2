// Stand-in for Facebook Audience Network: NativeAd. A load answers on the main looper with a plain
// placeholder (short texts and solid images), or with "no fill".
package com.facebook.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd implements Ad {
    private AdListener adListener;
    private boolean loaded;
    private List<View> registeredViews;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        AdSettings.post(new Runnable() {
            @Override
            public void run() {
                if (adListener == null) return;
                if (AdSettings.noFill) {
                    adListener.onError(NativeAd.this, AdError.NO_FILL);
                    return;
                }
                loaded = true;
                adListener.onAdLoaded(NativeAd.this);
            }
        });
    }

    public String getAdTitle() {
        return loaded ? "Test native ad" : null;
    }

    public String getAdBody() {
        return loaded ? "A placeholder ad from the Audience Network stand-in" : null;
    }

    public String getAdCallToAction() {
        return loaded ? "Install" : null;
    }

    public String getAdSocialContext() {
        return loaded ? "Sponsored" : null;
    }

    public Image getAdIcon() {
        return loaded ? new Image(AdSettings.solidImage(64)) : null;
    }

    Bitmap getAdCoverImage() {
        return AdSettings.solidImage(160);
    }

    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        // This sets the bitmap at once, where the SDK first downloads the image from its URL.
        if (image != null) imageView.setImageBitmap(image.bitmap);
    }

    /** Clicks on the given views are reported to the listener. */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
        // The view argument is ignored and no impression is ever reported, while the SDK tracks
        // that view and calls onLoggingImpression once it shows.
        registeredViews = clickableViews;
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adListener != null) adListener.onAdClicked(NativeAd.this);
                }
            });
        }
    }

    public void unregisterView() {
        if (registeredViews == null) return;
        for (View clickable : registeredViews) clickable.setOnClickListener(null);
        registeredViews = null;
    }

    public void destroy() {
        adListener = null;
        loaded = false;
    }

    public static class Image {
        private final Bitmap bitmap;

        Image(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }
}
