/*
 * Shows one banner ad inside an inflated container, taking the ad network from the shared
 * mediation config and trying another network when a request fails. loadAd or forceLoadAd first
 * detaches listeners from earlier requests. loadAdOfType or loadAdOfTypeWithIds then records the
 * network in adTypes and starts a request for a DFP PublisherAdView, a Facebook AdView or a
 * StartApp Banner. A success callback destroys whatever the container held and adds the new view.
 * A failure either asks pickNetworkExcluding for a network not yet tried or ends with
 * onFinalError. The host forwards its lifecycle through onPause, onResume and onDestroy.
 */
package com.prisavik.mobileads;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.util.ArrayList;

public class VKDFPAdView extends RelativeLayout
{
    /**
     * Receives loaded, error, click and final-error events; every call site checks it for null, so
     * it may stay unset and events are then dropped.
     */
    private VKAdViewListener listener;
    /**
     * The inner RelativeLayout from vk_adview_layout that holds the shown banner; each load path
     * rewrites its layout params before requesting, so its size depends on the last network tried.
     */
    private RelativeLayout adContainer;
    /**
     * The latest request for each network, held here until it loads so that clearAdListeners can
     * detach it and the lifecycle methods can reach it.
     */
    private PublisherAdView publisherAdView;
    private AdView facebookAdView;
    private Banner startAppBanner;
    private StartAppAd startAppAd;
    private Context context;
    /**
     * Networks tried since the last loadAd, in order; pickNetworkExcluding skips them so one chain
     * does not retry a network. Example: ADMOB fails and the list is [ADMOB]; FB then fails and
     * the list is [ADMOB, FB], so the next pick excludes both.
     */
    private ArrayList<Integer> adTypes = new ArrayList<Integer>();
    /**
     * Both flags default to true and only the attribute constructor changes them, so the
     * one-argument constructor always loads at once and always falls back on failure.
     */
    private boolean loadAdAfterInflate = true;
    private boolean spinAd = true;

    public VKDFPAdView(Context context)
    {
        super(context);
        this.context = context;
        // Inflation must come first because adContainer is looked up among the inflated children,
        // and every load path resizes it.
        inflate(context, R.layout.vk_adview_layout, this);
        adContainer = (RelativeLayout) findViewById(R.id.vk_ad_view);
        if(loadAdAfterInflate)loadAd();
    }

    public VKDFPAdView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        inflate(context, R.layout.vk_adview_layout, this);
        adContainer = (RelativeLayout) findViewById(R.id.vk_ad_view);
        // Reads vk_loadAdAfterInflate and vk_spinAd from XML, each true when absent; recycle in
        // finally releases the TypedArray even if a read throws.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.VKAds, 0, 0);
        try
        {
            loadAdAfterInflate = typedArray.getBoolean(R.styleable.VKAds_vk_loadAdAfterInflate, true);
            spinAd = typedArray.getBoolean(R.styleable.VKAds_vk_spinAd, true);
        }
        finally
        {
            typedArray.recycle();
        }
        // Runs only after both flags are read, so a layout that sets vk_loadAdAfterInflate to
        // false gets no request until the host calls loadAd.
        if(loadAdAfterInflate)loadAd();
    }

    /**
     * Starts a new chain: clearing adTypes makes every network eligible again before the first
     * pick goes through forceLoadAd.
     */
    public void loadAd()
    {
        adTypes.clear();
        forceLoadAd(VKAds.getInstance().getMediationConfig().pickNetwork());
    }

    /**
     * With an empty list it picks as loadAd does; otherwise it excludes every network already
     * tried, and a NONE result ends the chain in forceLoadAd.
     */
    private void loadFallbackAd()
    {
        forceLoadAd(adTypes.size() == 0
                ? VKAds.getInstance().getMediationConfig().pickNetwork()
                : VKAds.getInstance().getMediationConfig().pickNetworkExcluding(adTypes));
    }

    /**
     * Loads a network using the ids stored in VKAds. NONE means the config offers no network, so
     * onFinalError is reported and nothing loads; this is how a fallback chain ends.
     */
    public void forceLoadAd(int adNetwork)
    {
        if (adNetwork != RequestAdsType.NONE)
        {
            // Detaches listeners from banners already in the container and from the request still
            // loading. Their later refresh or failure events then cannot start a second fallback
            // chain or be reported as the new load.
            clearAdListeners();
            loadAdOfType(adNetwork);
        }
        else
        {
            if (listener != null) listener.onFinalError();
            Logger.log("VKDFPAdView: Cannot get Ad - Type = 0");
        }
    }

    /**
     * Like the one-argument form but with caller-supplied ids: adId is the unit id for DFP and
     * Facebook, while for StartApp adId is the developer id and appId the app id.
     */
    public void forceLoadAd(int adNetwork, String adId, String appId)
    {
        if (adNetwork != RequestAdsType.NONE)
        {
            clearAdListeners();
            loadAdOfTypeWithIds(adNetwork, adId, appId);
        }
        else
        {
            if (listener != null) listener.onFinalError();
            Logger.log("VKDFPAdView: Cannot get Ad - Type = 0");
        }
    }

    /**
     * Covers both places a banner can live: views already shown in the container, and the
     * pending-request fields handled after the loop.
     */
    private void clearAdListeners()
    {
        if (adContainer.getChildCount() > 0)
        {
            for (int i = 0; i < adContainer.getChildCount(); i++)
            {
                View view = adContainer.getChildAt(i);
                if (view != null)
                {
                    if (view instanceof PublisherAdView)
                    {
                        ((PublisherAdView) view).setAdListener(null);
                    }
                    else if (view instanceof AdView)
                    {
                        ((AdView) view).setAdListener(null);
                    }
                    else if (view instanceof Banner)
                    {
                        ((Banner) view).setBannerListener(null);
                    }
                }
            }
        }
        // The request still loading is not in the container yet, so its listener is detached here.
        if (publisherAdView != null) publisherAdView.setAdListener(null);
        if (facebookAdView != null) facebookAdView.setAdListener(null);
        if (startAppBanner != null) startAppBanner.setBannerListener(null);
    }

    /**
     * Called only from success callbacks, just before the new banner is added, so the old banner
     * stays visible until a replacement has loaded. SDK views are destroyed and a StartApp Banner
     * is hidden, then removeAllViews empties the container so it never holds more than the new
     * banner.
     */
    private void destroyChildAds()
    {
        if (adContainer.getChildCount() > 0)
        {
            for (int i = 0; i < adContainer.getChildCount(); i++)
            {
                View view = adContainer.getChildAt(i);
                if (view != null)
                {
                    if (view instanceof PublisherAdView)
                    {
                        ((PublisherAdView) view).destroy();
                    }
                    else if (view instanceof AdView)
                    {
                        ((AdView) view).destroy();
                    }
                    else if (view instanceof Banner)
                    {
                        ((Banner) view).hideBanner();
                    }
                }
            }
        }
        adContainer.removeAllViews();
    }

    private void loadAdOfType(int adType)
    {
        // The network is recorded before its request starts, so its own failure callback already
        // excludes it from the next pick.
        adTypes.add(adType);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // An adType other than these three is recorded but starts no request, so no callback
        // follows for it.
        if(adType == RequestAdsType.ADMOB) loadDfpBanner(params, VKAds.idDFPBannerAd);
        else if(adType == RequestAdsType.FB) loadFacebookBanner(params, VKAds.idFacebookBannerAd);
        else if(adType == RequestAdsType.STARTAPP) loadStartAppBanner(params, VKAds.idStartAppDeveloper, VKAds.idStartApp);
    }

    private void loadAdOfTypeWithIds(int adType, String adId, String appId)
    {
        adTypes.add(adType);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Unlike loadAdOfType, banners loaded with explicit ids align to the container's right
        // edge instead of its centre.
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        if(adType == RequestAdsType.ADMOB) loadDfpBanner(params, adId);
        else if(adType == RequestAdsType.FB) loadFacebookBanner(params, adId);
        else if(adType == RequestAdsType.STARTAPP) loadStartAppBanner(params, adId, appId);
    }

    private void loadDfpBanner(RelativeLayout.LayoutParams params, String adUnitId)
    {
        // Full width with wrapped height, which replaces any fixed height an earlier StartApp load
        // set on the container.
        adContainer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        adContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        adContainer.requestLayout();

        // A new view is made for every request and the field is overwritten; a previously shown
        // view stays in the container until destroyChildAds removes it.
        publisherAdView = new PublisherAdView(context);
        publisherAdView.setAdSizes(AdSize.BANNER);
        publisherAdView.setAdUnitId(adUnitId);

        publisherAdView.setAdListener(new AdListener()
        {
            @Override
            public void onAdFailedToLoad(int errorCode)
            {
                if (listener != null) listener.onError(RequestAdsType.ADMOB);
                Logger.log("VKDFPAdView: Failed - dfp " + errorCode);
                // With spinAd off, a single failure ends the chain: the listener gets onError for
                // this network and then onFinalError.
                if(spinAd)loadFallbackAd();
                else  if (listener != null) listener.onFinalError();
            }

            @Override
            public void onAdLoaded()
            {
                super.onAdLoaded();
                // A banner already in the container has refreshed itself and stays as it is.
                if(publisherAdView != null && publisherAdView.getParent() == null)
                {
                    destroyChildAds();
                    adContainer.addView(publisherAdView, params);
                    if (listener != null) listener.onLoaded(RequestAdsType.ADMOB);
                    Logger.log("VKDFPAdView: Loaded - dfp");
                }
            }

            @Override
            public void onAdOpened()
            {
                super.onAdOpened();
                // The DFP opened event is what this class reports as a click.
                if (listener != null) listener.onClicked(RequestAdsType.ADMOB);
                Logger.log("VKDFPAdView: Clicked - dfp");
            }
        });

        PublisherAdRequest adRequest = (new PublisherAdRequest.Builder()).build();
        publisherAdView.loadAd(adRequest);
    }

    private void loadFacebookBanner(RelativeLayout.LayoutParams params, String adUnitId)
    {
        adContainer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        adContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        adContainer.requestLayout();

        // Banner height is 90 on tablets and 50 otherwise, chosen from VKAds.isTablet.
        facebookAdView = new AdView(context, adUnitId, VKAds.isTablet ? com.facebook.ads.AdSize.BANNER_HEIGHT_90 : com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        facebookAdView.setAdListener(new com.facebook.ads.AdListener()
        {
            @Override
            public void onError(Ad ad, AdError adError)
            {
                if (listener != null) listener.onError(RequestAdsType.FB);
                Logger.log("VKDFPAdView: Failed - facebook " + adError.getErrorMessage());
                if(spinAd)loadFallbackAd();
                else  if (listener != null) listener.onFinalError();
            }

            @Override
            public void onAdLoaded(Ad ad)
            {
                if(facebookAdView != null)
                {
                    destroyChildAds();
                    adContainer.addView(facebookAdView, params);
                    if (listener != null) listener.onLoaded(RequestAdsType.FB);
                    Logger.log("VKDFPAdView: Loaded - facebook");
                }
            }

            @Override
            public void onAdClicked(Ad ad)
            {
                if (listener != null) listener.onClicked(RequestAdsType.FB);
                Logger.log("VKDFPAdView: Clicked - facebook");
            }

            @Override
            public void onLoggingImpression(Ad ad)
            {
                Logger.log("VKDFPAdView: LoggingImpression - facebook");
            }
        });

        facebookAdView.loadAd();
    }

    private void loadStartAppBanner(RelativeLayout.LayoutParams params, String devId, String appId)
    {
        // The developer and app ids are written to the StartApp preferences file and committed
        // before the Banner is constructed, each value with its own commit.
        SharedPreferences prefs = context.getSharedPreferences("com.startapp.android.publish", Context.MODE_PRIVATE);
        if(prefs != null)
        {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("shared_prefs_devId", devId);
            edit.commit();

            edit.putString("shared_prefs_appId", appId);
            edit.commit();
        }

        // Created once and reused across loads; it is the StartApp object that onPause and
        // onResume forward to.
        if(startAppAd == null) startAppAd = new StartAppAd(context);
        adContainer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        // StartApp gets a fixed 320 by 50 dp slot converted to pixels; at density 2.0 the
        // container is 100 px tall and the banner 640 by 100 px.
        adContainer.getLayoutParams().height =  (int)(50 * getResources().getDisplayMetrics().density);
        params.width =  (int)(320 * getResources().getDisplayMetrics().density);
        params.height =  (int)(50 * getResources().getDisplayMetrics().density);
        adContainer.requestLayout();

        // The request is not followed by an explicit load call here; the listener's receive and
        // failure events add the banner or start the fallback.
        startAppBanner = new Banner(context);
        startAppBanner.setBannerListener(new BannerListener()
        {
            @Override
            public void onReceiveAd(View view)
            {
                if(startAppBanner != null)
                {
                    destroyChildAds();
                    adContainer.addView(startAppBanner, params);
                    if (listener != null) listener.onLoaded(RequestAdsType.STARTAPP);
                    Logger.log("VKDFPAdView: Loaded - startapp");
                }
            }

            @Override
            public void onFailedToReceiveAd(View view)
            {
                if (listener != null) listener.onError(RequestAdsType.STARTAPP);
                Logger.log("VKDFPAdView: Failed - startapp");
                if(spinAd)loadFallbackAd();
                else  if (listener != null) listener.onFinalError();
            }

            @Override
            public void onClick(View view)
            {
                if (listener != null) listener.onClicked(RequestAdsType.STARTAPP);
                Logger.log("VKDFPAdView: Clicked - startapp");
            }
        });
    }

    /**
     * The constructors may start a load before this is called; any event that arrives while the
     * listener is still null is dropped.
     */
    public void setAdListener(VKAdViewListener listener)
    {
        this.listener = listener;
    }

    /**
     * Only the DFP view and StartAppAd are paused; the Facebook view and the StartApp Banner get
     * no pause call.
     */
    public void onPause()
    {
        if(publisherAdView != null) publisherAdView.pause();
        if(startAppAd != null) startAppAd.onPause();
    }

    public void onResume()
    {
        if(publisherAdView != null) publisherAdView.resume();
        if(startAppAd != null) startAppAd.onResume();
    }

    /**
     * Destroys the DFP and Facebook views held in the fields; StartApp objects are not touched
     * here.
     */
    public void onDestroy()
    {
        if(publisherAdView != null) publisherAdView.destroy();
        if(facebookAdView != null) facebookAdView.destroy();
    }
}
