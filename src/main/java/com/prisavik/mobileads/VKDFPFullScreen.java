/*
 * Loads and immediately shows one interstitial, taking the network from the shared mediation
 * config and trying another network each time a request fails. loadAd resets adTypes, and
 * loadAdOfType records each network before requesting it, so loadFallbackAd can ask
 * pickNetworkExcluding for one not yet tried. Each network's ad object and listener are created on
 * first use and reused by later loads, and each success callback calls show itself. The chain
 * stops when the config returns NONE, which is only logged, so the caller receives no result
 * events.
 */
package com.prisavik.mobileads;

import android.app.Activity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.util.ArrayList;

public class VKDFPFullScreen
{
    /**
     * Networks tried since the last loadAd; a failed network stays excluded from later picks until
     * loadAd clears the list.
     */
    private ArrayList<Integer> adTypes = new ArrayList<Integer>();
    private PublisherInterstitialAd dfpInterstitial;
    private InterstitialAd facebookInterstitial;
    private StartAppAd startAppAd;

    private Activity activity;

    public VKDFPFullScreen(Activity activity)
    {
        this.activity = activity;
    }

    /**
     * Example: the pick gives FB and it fails, so adTypes is [FB] and the next request goes to a
     * network the config chooses from the rest.
     */
    public void loadAd()
    {
        adTypes.clear();
        loadAdOfType(VKAds.getInstance().getMediationConfig().pickNetwork());
    }

    private void loadFallbackAd()
    {
        loadAdOfType(adTypes.size() == 0
                ? VKAds.getInstance().getMediationConfig().pickNetwork()
                : VKAds.getInstance().getMediationConfig().pickNetworkExcluding(adTypes));
    }

    /**
     * A value other than NONE and the three known networks is recorded but starts no request, so
     * the chain stops silently.
     */
    private void loadAdOfType(int adType)
    {
        if(adType != RequestAdsType.NONE)
        {
            adTypes.add(adType);
            if(adType == RequestAdsType.ADMOB)
            {
                // The interstitial and its listener are built only once, so later loads reuse the
                // same object and the same show-on-load callback.
                if(dfpInterstitial == null)
                {
                    dfpInterstitial = new PublisherInterstitialAd(activity);
                    dfpInterstitial.setAdUnitId(VKAds.idDFPInterstitialAd);
                    dfpInterstitial.setAdListener(new AdListener()
                    {
                        @Override
                        public void onAdLoaded()
                        {
                            super.onAdLoaded();
                            Logger.log("VKDFPFullScreen: Loaded - dfp");
                            // The show call sits in the load callback, so every successful load is
                            // displayed without any further call from the host.
                            if(dfpInterstitial != null)dfpInterstitial.show();
                        }

                        @Override
                        public void onAdOpened()
                        {
                            super.onAdOpened();
                            Logger.log("VKDFPFullScreen: Opened - dfp");
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode)
                        {
                            Logger.log("VKDFPFullScreen: Failed - dfp " + errorCode);
                            // Failure always falls back; unlike the banner view, there is no flag
                            // that stops after one failure.
                            loadFallbackAd();
                        }
                    });
                }

                PublisherAdRequest adRequest = (new PublisherAdRequest.Builder()).build();
                dfpInterstitial.loadAd(adRequest);
            }
            else if(adType == RequestAdsType.FB)
            {
                if(facebookInterstitial == null)
                {
                    facebookInterstitial = new InterstitialAd(activity, VKAds.idFacebookInterstitialAd);
                    facebookInterstitial.setAdListener(new InterstitialAdListener()
                    {
                        @Override
                        public void onAdClicked(Ad ad)
                        {
                            Logger.log("VKDFPFullScreen: Clicked - facebook");
                        }

                        @Override
                        public void onAdLoaded(Ad ad)
                        {
                            Logger.log("VKDFPFullScreen: Loaded - facebook");
                            if (facebookInterstitial != null) facebookInterstitial.show();
                        }

                        @Override
                        public void onError(Ad ad, AdError adError)
                        {
                            Logger.log("VKDFPFullScreen: Failed - facebook " + adError.getErrorMessage());

                            loadFallbackAd();
                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad)
                        {
                            Logger.log("VKDFPFullScreen: Dismissed - facebook");
                            // Destroyed and nulled after dismissal so the next Facebook load
                            // builds a fresh instance with its listener.
                            if (facebookInterstitial != null)
                            {
                                facebookInterstitial.destroy();
                                facebookInterstitial = null;
                            }
                        }

                        @Override
                        public void onInterstitialDisplayed(Ad ad)
                        {
                            Logger.log("VKDFPFullScreen: Displayed - facebook");
                        }

                        @Override
                        public void onLoggingImpression(Ad ad)
                        {
                            Logger.log("VKDFPFullScreen: LoggingImpression - facebook");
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
                        Logger.log("VKDFPFullScreen: Loaded - startapp");
                        if (startAppAd != null) startAppAd.showAd();
                    }

                    @Override
                    public void onFailedToReceiveAd(com.startapp.android.publish.adsCommon.Ad ad)
                    {
                        Logger.log("VKDFPFullScreen: Failed - startapp " + ad.getErrorMessage());
                        loadFallbackAd();
                    }
                });
            }
        }
        else
        {
            Logger.log("VKDFPFullScreen: Cannot get Ad - Type = 0");
        }
    }

    /**
     * Only StartAppAd receives pause and resume; the DFP and Facebook objects get no such calls
     * here.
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
     * Drops the DFP reference and destroys the Facebook one; a later loadAd creates both again
     * when their network is picked.
     */
    public void onDestroy()
    {
        dfpInterstitial = null;
        if(facebookInterstitial != null)
        {
            facebookInterstitial.destroy();
            facebookInterstitial = null;
        }
    }
}
