// Stand-in for Facebook Audience Network: RewardedVideoAd. show plays no video and reports the
// impression, then, once show() has returned, the completion and the close.
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd implements Ad {
    private RewardedVideoAdListener adListener;
    private boolean loaded;

    public RewardedVideoAd(Context context, String placementId) {
    }

    public void setAdListener(RewardedVideoAdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Ignored here, while the SDK sends this data with its server-side reward callback.
     */
    public void setRewardData(RewardData rewardData) {
    }

    public void loadAd() {
        loaded = false;
        AdSettings.post(new Runnable() {
            @Override
            public void run() {
                loaded = !AdSettings.noFill;
                if (adListener == null) return;
                if (loaded) adListener.onAdLoaded(RewardedVideoAd.this);
                else adListener.onError(RewardedVideoAd.this, AdError.NO_FILL);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) return false;
        loaded = false;
        if (adListener != null) {
            adListener.onLoggingImpression(this);
            // The video plays after show() returns; it completes and closes when it ends.
            AdSettings.post(new Runnable() {
                @Override
                public void run() {
                    if (adListener == null) return;
                    adListener.onRewardedVideoCompleted();
                    adListener.onRewardedVideoClosed();
                }
            });
        }
        return true;
    }

    public void destroy() {
        adListener = null;
    }
}
