/*
 * Loads and shows one rewarded video through either the AdMob or the Facebook SDK, choosing the
 * network from the shared mediation config. loadAd starts a pass; loadAdForNetwork records each
 * attempted network in triedNetworks and sets currentNetwork. Each SDK's load failure calls
 * loadFallbackAd to try the next untried network until none is left. Both SDK listeners translate
 * their events onto one VKRewardedVideoAdListener. Callers set the listener before loadAd, call
 * show once isLoaded is true, and forward the activity's resume, pause and destroy.
 */
package com.prisavik.mobileads;

import android.app.Activity;
import android.os.Bundle;

import com.adcolony.sdk.AdColony;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardData;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.jirbo.adcolony.AdColonyAdapter;
import com.jirbo.adcolony.AdColonyBundleBuilder;
import com.vungle.mediation.VungleAdapter;
import com.vungle.mediation.VungleExtrasBuilder;

import java.util.ArrayList;

public class VKRewardedVideoAd {
    private VKRewardedVideoAdListener adListener;
    private RewardedVideoAd admobAd;
    private com.facebook.ads.RewardedVideoAd facebookAd;
    /**
     * Holds the network whose ad was last requested. isLoaded and show dispatch on it, and it is
     * NONE once every option has failed.
     */
    private int currentNetwork;
    private Activity activity;
    private Bundle extrasBundle;
    /**
     * Records the networks attempted in the current loadAd pass. Only loadAd clears it, and it
     * feeds pickNetworkExcluding.
     */
    private ArrayList<Integer> triedNetworks = new ArrayList<>();

    /**
     * Forwards AdMob events to adListener; the started and left-application events are only
     * logged.
     */
    private RewardedVideoAdListener admobListener = new RewardedVideoAdListener() {
        @Override
        public void onRewardedVideoAdLoaded() {
            Logger.info("VKRewardedVideoAd: onRewardedVideoAdLoaded - admob video");
            if (adListener != null) {
                adListener.onRewardedVideoAdLoaded();
            }
        }

        @Override
        public void onRewardedVideoAdOpened() {
            Logger.info("VKRewardedVideoAd: onRewardedVideoAdOpened - admob video");
            if (adListener != null) {
                adListener.onRewardedVideoAdOpened();
            }
        }

        @Override
        public void onRewardedVideoStarted() {
            Logger.info("VKRewardedVideoAd: onRewardedVideoStarted - admob video");
        }

        @Override
        public void onRewardedVideoAdClosed() {
            Logger.info("VKRewardedVideoAd: onRewardedVideoAdClosed - admob video");
            if (adListener != null) {
                adListener.onRewardedVideoAdClosed();
            }
        }

        @Override
        public void onRewarded(RewardItem rewardItem) {
            Logger.info("VKRewardedVideoAd: onRewarded - admob video");
            if (adListener != null) {
                // true marks an AdMob reward, which carries the SDK's RewardItem.
                adListener.onRewarded(true, rewardItem);
            }

        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            Logger.info("VKRewardedVideoAd: onRewardedVideoAdLeftApplication - admob video");

        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
            Logger.info("VKRewardedVideoAd: onRewardedVideoAdFailedToLoad - admob video");
            // The fallback load starts before the caller hears of this failure. So when no network
            // is left, onRewardedVideoAdFinalFailedToLoad arrives before
            // onRewardedVideoAdFailedToLoad.
            loadFallbackAd();
            if (adListener != null) {
                adListener.onRewardedVideoAdFailedToLoad();
            }

        }
    };

    private com.facebook.ads.RewardedVideoAdListener facebookListener = new com.facebook.ads.RewardedVideoAdListener() {
        @Override
        public void onRewardedVideoCompleted() {
            // Rewarded Video View Complete - the video has been played to the end.
            // You can use this event to initialize your reward
            Logger.info("VKRewardedVideoAd: Rewarded Video View Complete - the video has been played to the end. You can use this event to initialize your reward - fb video");
            if (adListener != null) {
                // false marks a Facebook reward, which comes with no RewardItem.
                adListener.onRewarded(false, null);
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            // Rewarded Video ad impression - the event will fire when the
            // video starts playing
            Logger.info("VKRewardedVideoAd: Rewarded Video ad impression - the event will fire when the video starts playing - fb video");
            if (adListener != null) {
                // The impression is reported to the listener as the opened event.
                adListener.onRewardedVideoAdOpened();
            }

        }

        @Override
        public void onRewardedVideoClosed() {
            // The Rewarded Video ad was closed - this can occur during the video
            // by closing the app, or closing the end card.
            Logger.info("VKRewardedVideoAd: The Rewarded Video ad was closed - this can occur during the video by closing the app, or closing the end card. - fb video");

            if (adListener != null) {
                adListener.onRewardedVideoAdClosed();
            }

        }

        @Override
        public void onError(Ad ad, AdError adError) {
            // Rewarded video ad failed to load
            Logger.info("VKRewardedVideoAd: Rewarded video ad failed to load - fb video");
            // Follows the same order as the AdMob failure path: the next network's load starts
            // before the listener is told.
            loadFallbackAd();
            if (adListener != null) {
                adListener.onRewardedVideoAdFailedToLoad();
            }

        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Rewarded video ad is loaded and ready to be displayed
            Logger.info("VKRewardedVideoAd: Video ad is loaded and ready to be displayed - fb video");
            if (adListener != null) {
                adListener.onRewardedVideoAdLoaded();
            }

        }

        @Override
        public void onAdClicked(Ad ad) {
            // Rewarded video ad clicked
            Logger.info("VKRewardedVideoAd: Video ad clicked - fb video");

        }
    };

    /**
     * Creates both SDK ad objects with their listeners and prepares the AdColony and Vungle extras
     * attached to every AdMob request. rewardData is optional and applies only to the Facebook ad.
     */
    public VKRewardedVideoAd(Activity ctx, String fbId, RewardData rewardData) {
        activity = ctx;

        // admob rewarded video ad
        admobAd = MobileAds.getRewardedVideoAdInstance(ctx);
        admobAd.setRewardedVideoAdListener(admobListener);


        // facebook rewarded video ad
        facebookAd = new com.facebook.ads.RewardedVideoAd(ctx, fbId);
        facebookAd.setAdListener(facebookListener);
        if (rewardData != null) {
            facebookAd.setRewardData(rewardData);
        }

        // adcolony mediation for admob
        String deviceId = DeviceUtil.getDeviceId(ctx);
        AdColony.configure(ctx, VKAds.idRewardedMediationAdColonyApp, VKAds.idRewardedMediationAdColonyZone);
        // These static settings are read when loadAdForNetwork later calls
        // AdColonyBundleBuilder.build().
        AdColonyBundleBuilder.setUserId(deviceId);
        AdColonyBundleBuilder.setShowPrePopup(true);
        AdColonyBundleBuilder.setShowPostPopup(false);

        // vungle mediation for admob
        String placementId = VKAds.idRewardedMediationVunglePlacement;
        // The bundle is built once and reused for every AdMob request, with the literal user id
        // "userId".
        extrasBundle = new VungleExtrasBuilder(new String[]{placementId})
                .setUserId("userId")
                .build();
    }

    /**
     * Starts a fresh pass: clearing triedNetworks forgets earlier attempts, and pre-adding
     * STARTAPP keeps pickNetworkExcluding from ever choosing it. If the random pick is STARTAPP,
     * the fallback takes the highest-weighted other network, which is Admob with the defaults. A
     * NONE pick goes straight to loadAdForNetwork and ends in a final failure.
     */
    public void loadAd() {
        triedNetworks.clear();
        triedNetworks.add(RequestAdsType.STARTAPP);

        int nw = VKAds.getInstance().getMediationConfig().pickNetwork();

        // StartApp (4) is never loaded as a rewarded video, so pick another network instead
        if(nw == RequestAdsType.STARTAPP){
            loadFallbackAd();
        } else
            loadAdForNetwork(nw);
    }

    /**
     * With an empty triedNetworks it draws randomly. Otherwise it takes the best-weighted network
     * not yet tried, which is NONE once every network is excluded.
     */
    private void loadFallbackAd() {

        int nw = RequestAdsType.NONE;
        if (triedNetworks.size() == 0) {
            // nothing tried yet
            nw = VKAds.getInstance().getMediationConfig().pickNetwork();
        } else {
            nw = VKAds.getInstance().getMediationConfig().pickNetworkExcluding(triedNetworks);
        }

        loadAdForNetwork(nw);
    }

    // 0 = no network left, 1 = Admob, 2 = Facebook
    private void loadAdForNetwork(int nw) {
        // Set even for NONE, so isLoaded then returns false and show does nothing.
        currentNetwork = nw;
        if (nw != RequestAdsType.NONE) {
            // Recorded before the load starts, so a failure callback already excludes this
            // network.
            triedNetworks.add(nw);

            if (nw == RequestAdsType.ADMOB) {
                AdRequest adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdColonyAdapter.class, AdColonyBundleBuilder.build())
                        .addNetworkExtrasBundle(VungleAdapter.class, extrasBundle)
                        .build();

                admobAd.loadAd(VKAds.idAdmobRewardVideoAd, adRequest);
            } else if (nw == RequestAdsType.FB) {
                facebookAd.loadAd();
            } else {
                // Any other id, StartApp included, cannot be loaded here and ends the pass as a
                // final failure.
                if (adListener != null) {
                    adListener.onRewardedVideoAdFinalFailedToLoad();
                }
            }
        } else {
            if (adListener != null) {
                adListener.onRewardedVideoAdFinalFailedToLoad();
            }
        }
    }

    public void setAdListener(VKRewardedVideoAdListener adListener) {
        this.adListener = adListener;
    }


    public boolean isLoaded() {
        // Checks only the network chosen last; for any other value the ad counts as not loaded.
        return currentNetwork == RequestAdsType.ADMOB ? admobAd.isLoaded() : currentNetwork == RequestAdsType.FB ? facebookAd.isAdLoaded() : false;
    }

    /**
     * Does nothing unless currentNetwork is AdMob or Facebook; isLoaded tells whether there is
     * anything to show.
     */
    public void show() {
        if (currentNetwork == RequestAdsType.ADMOB) {
            admobAd.show();
        } else if (currentNetwork == RequestAdsType.FB) {
            facebookAd.show();
        }
    }

    /**
     * Only the AdMob ad receives resume and pause; the Facebook ad is touched only in onDestroy.
     */
    public void onResume() {
        admobAd.resume(activity);
    }

    public void onPause() {
        admobAd.pause(activity);
    }

    public void onDestroy() {
        admobAd.destroy(activity);
        facebookAd.destroy();
    }
}
