/*
 * Receives mediated rewarded-video events: FailedToLoad fires per failed network,
 * FinalFailedToLoad when none remain.
 */
package com.prisavik.mobileads;

import com.google.android.gms.ads.reward.RewardItem;

public interface VKRewardedVideoAdListener {
    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdFailedToLoad();

    void onRewardedVideoAdOpened();

    void onRewardedVideoAdClosed();

    void onRewardedVideoAdFinalFailedToLoad();

    /**
     * sdk is true with an AdMob RewardItem and false with null for Facebook.
     */
    void onRewarded(boolean sdk, RewardItem item);
}
