/*
 * Loads and immediately shows one interstitial, taking the network from the shared mediation
 * config and falling back to an untried network after each failure. It follows the same flow as
 * VKDFPFullScreen, but the ADMOB case uses the Mobile Ads InterstitialAd with
 * VKAds.idAdmobInterstitialAd and a plain AdRequest. adTypes holds the networks tried since
 * loadAd, and each ad object with its listener is built on first use and reused afterwards. When
 * the config returns NONE, the chain ends with only a log line.
 */
package com.prisavik.mobileads;

import android.app.Activity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.util.ArrayList;

public class VKFullScreen
{
    /**
     * Every network tried in the current chain, cleared only by loadAd; pickNetworkExcluding reads
     * it so a failed network is not requested again.
     */
    private ArrayList<Integer> adTypes = new ArrayList<>();
    private InterstitialAd admobInterstitial;
    private com.facebook.ads.InterstitialAd facebookInterstitial;
    private StartAppAd startAppAd;

    private Activity activity;

    public VKFullScreen(Activity activity)
    {
        this.activity = activity;
    }

    public void loadAd()
    {
        adTypes.clear();
        loadAdOfType(VKAds.getInstance().getMediationConfig().pickNetwork());
    }

    /**
     * adTypes always holds at least the failed network here, so the exclusion branch is the one
     * taken after a failure.
     */
    private void loadFallbackAd()
    {
        loadAdOfType(adTypes.size() == 0
                ? VKAds.getInstance().getMediationConfig().pickNetwork()
                : VKAds.getInstance().getMediationConfig().pickNetworkExcluding(adTypes));
    }

    /**
     * The network is added before its request, which lets its failure callback exclude it straight
     * away.
     */
    private void loadAdOfType(int adType)
    {
        if(adType != RequestAdsType.NONE)
        {
            adTypes.add(adType);
            if(adType == RequestAdsType.ADMOB)
            {
                // The listener is attached only when the object is created, so every later AdMob
                // load reuses this show-on-load and fallback behaviour.
                if(admobInterstitial == null)
                {
                    admobInterstitial = new InterstitialAd(activity);
                    admobInterstitial.setAdUnitId(VKAds.idAdmobInterstitialAd);
                    admobInterstitial.setAdListener(new AdListener()
                    {
                        @Override
                        public void onAdLoaded()
                        {
                            super.onAdLoaded();
                            Logger.log("VKFullScreen: Loaded - admob");
                            // Showing is done in the callback, so the host never calls show
                            // itself.
                            if(admobInterstitial != null)admobInterstitial.show();
                        }

                        @Override
                        public void onAdOpened()
                        {
                            super.onAdOpened();
                            Logger.log("VKFullScreen: Opened - admob");
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode)
                        {
                            Logger.log("VKFullScreen: Failed - admob " + errorCode);
                            // Each failure moves on, for example from ADMOB to a pick that
                            // excludes [ADMOB], until the config returns NONE.
                            loadFallbackAd();
                        }
                    });
                }

                AdRequest adRequest = (new AdRequest.Builder()).build();
                admobInterstitial.loadAd(adRequest);
            }
            else if(adType == RequestAdsType.FB)
            {
                if(facebookInterstitial == null)
                {
                    facebookInterstitial = new com.facebook.ads.InterstitialAd(activity, VKAds.idFacebookInterstitialAd);
                    facebookInterstitial.setAdListener(new InterstitialAdListener()
                    {
                        @Override
                        public void onAdClicked(Ad ad)
                        {
                            Logger.log("VKFullScreen: Clicked - facebook");
                        }

                        @Override
                        public void onAdLoaded(Ad ad)
                        {
                            Logger.log("VKFullScreen: Loaded - facebook");
                            if (facebookInterstitial != null) facebookInterstitial.show();
                        }

                        @Override
                        public void onError(Ad ad, AdError adError)
                        {
                            Logger.log("VKFullScreen: Failed - facebook " + adError.getErrorMessage());
                            loadFallbackAd();
                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad)
                        {
                            Logger.log("VKFullScreen: Dismissed - facebook");
                            // Nulling after destroy makes the next Facebook load build a new
                            // interstitial and reattach the listener.
                            if (facebookInterstitial != null)
                            {
                                facebookInterstitial.destroy();
                                facebookInterstitial = null;
                            }
                        }

                        @Override
                        public void onInterstitialDisplayed(Ad ad)
                        {
                            Logger.log("VKFullScreen: Displayed - facebook");
                        }

                        @Override
                        public void onLoggingImpression(Ad ad)
                        {
                            Logger.log("VKFullScreen: LoggingImpression - facebook");
                        }
                    });
                }
                facebookInterstitial.loadAd();
            }
            else if(adType == RequestAdsType.STARTAPP)
            {
                // One instance is kept, and every load passes the AdEventListener, so each loaded
                // ad is shown and each failure falls back.
                if(startAppAd == null) startAppAd = new StartAppAd(activity);
                startAppAd.loadAd(new AdEventListener()
                {
                    @Override
                    public void onReceiveAd(com.startapp.android.publish.adsCommon.Ad ad)
                    {
                        Logger.log("VKFullScreen: Loaded - startapp");
                        if (startAppAd != null) startAppAd.showAd();
                    }

                    @Override
                    public void onFailedToReceiveAd(com.startapp.android.publish.adsCommon.Ad ad)
                    {
                        Logger.log("VKFullScreen: Failed - startapp " + ad.getErrorMessage());
                        loadFallbackAd();
                    }
                });
            }
        }
        else
        {
            // The chain's end is only logged; the host gets no signal that no interstitial will
            // appear.
            Logger.log("VKFullScreen: Cannot get Ad - Type = 0");
        }
    }

    /**
     * Pause and resume reach only StartAppAd, which is created on the first StartApp load.
     */
    public void onPause()
    {
        if(startAppAd != null) startAppAd.onPause();
    }

    public void onResume()
    {
        if(startAppAd != null) startAppAd.onResume();
    }

    /**
     * Afterward both the AdMob and Facebook objects are null, so a later load recreates them on
     * demand.
     */
    public void onDestroy()
    {
        admobInterstitial = null;
        if(facebookInterstitial != null)
        {
            facebookInterstitial.destroy();
            facebookInterstitial = null;
        }
    }
}
