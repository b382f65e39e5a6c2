/*
 * Shows one banner ad inside a layout container, taking it from the AdMob, Facebook or StartApp
 * SDK and trying another network when one fails. A load starts at loadAd or forceLoadAd, which
 * detach old callbacks and call loadAdOfType; that records the network in requestedTypes and
 * builds a fresh banner view whose listener does the rest. On success the listener destroys the
 * previous children and adds the new banner, so the old ad stays visible until then. On failure it
 * reports onError and either asks the mediation config for an untried network or reports
 * onFinalError.
 */
package com.prisavik.mobileads;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.util.ArrayList;

/**
 * This class represents for a banner Ad
 */
public class VKAdView extends RelativeLayout {
    private RelativeLayout adContainer;
    private Context context;

    private AdView admobBannerView;
    private com.facebook.ads.AdView facebookBannerView;
    private Banner startAppBannerView;
    private StartAppAd startAppAd;

    /**
     * Only the attribute constructor can turn this off; the one-argument constructor always sees
     * true and loads at once.
     */
    private boolean loadAdAfterInflate = true;
    /**
     * When true, each failed banner triggers loadNextAd; when false, the first failure ends the
     * attempt with onFinalError.
     */
    private boolean spinAd = true;
    /**
     * Networks tried since the last loadAd; loadNextAd excludes them so a spin does not retry a
     * network that already failed. forceLoadAd does not clear it, so it keeps growing across
     * direct forced loads.
     */
    private ArrayList<Integer> requestedTypes = new ArrayList<>();

    private VKAdViewListener adListener;

    public VKAdView(Context context) {
        super(context);
        this.context = context;
        // The container must be found before any load, because every load path resizes and fills
        // adContainer.
        inflate(context, R.layout.vk_adview_layout, this);
        adContainer = (RelativeLayout) this.findViewById(R.id.vk_ad_view);
        if (loadAdAfterInflate) {
            this.loadAd();
        }
    }

    public VKAdView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        inflate(context, R.layout.vk_adview_layout, this);
        adContainer = (RelativeLayout) this.findViewById(R.id.vk_ad_view);

        // Both attributes default to true when the XML omits them, and the typed array is recycled
        // in finally even if reading throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.VKAds, 0, 0);
        try {
            loadAdAfterInflate = a.getBoolean(R.styleable.VKAds_vk_loadAdAfterInflate, true);
            spinAd = a.getBoolean(R.styleable.VKAds_vk_spinAd, true);
        } finally {
            a.recycle();
        }
        if (loadAdAfterInflate) {
            this.loadAd();
        }
    }

    /**
     * Loads the ad from a network chosen by the mediation config
     */
    public void loadAd() {
        // Starting a fresh round makes every network eligible again for spinning.
        this.requestedTypes.clear();
        this.forceLoadAd(VKAds.getInstance().getMediationConfig().pickNetwork());
    }

    /**
     * Loads the ad from a network not tried yet (used when spinAd is true)
     *
     */
    private void loadNextAd() {
        // Each failure callback has already added its own network to requestedTypes, so the
        // exclusion skips it and every network tried earlier in this round; if the config answers
        // NONE, forceLoadAd ends the round with onFinalError.
        forceLoadAd(requestedTypes.size() == 0 ?
                VKAds.getInstance().getMediationConfig().pickNetwork() :
                VKAds.getInstance().getMediationConfig().pickNetworkExcluding(requestedTypes));
    }

    /**
     * Loads Ad from the a specific with predetermined IDs
     */
    public void forceLoadAd(int type) {
        // NONE means the config offered no network, so no view is created and the listener gets
        // onFinalError instead of onError.
        if (type != RequestAdsType.NONE) {
            // Detach listeners from banners already shown or still loading, so their late callbacks
            // cannot start another spin while the new request runs.
            clearListeners();
            this.loadAdOfType(type);
        } else {
            if (adListener != null) {
                adListener.onFinalError();
            }
            Logger.log("VKAdView: Cannot get Ad - Type = 0");
        }
    }

    /**
     * Load Ad from the a specific with given IDs.
     */
    public void forceLoadAd(int type, String vkUnitId, String vkAppId) {
        // Same flow as forceLoadAd(int) but the caller's ids replace the ones in VKAds; vkAppId is
        // read only for StartApp, where vkUnitId serves as the developer id.
        if (type != RequestAdsType.NONE) {
            clearListeners();
            this.loadAdOfTypeWithIds(type, vkUnitId, vkAppId);
        } else {
            if (adListener != null) {
                adListener.onFinalError();
            }
            Logger.log("VKAdView: Cannot get Ad - Type = 0");
        }
    }

    /**
     * Reaches the views already added to the container and the banners still loading, which are
     * not children yet.
     */
    private void clearListeners() {
        // remove all listener
        if (adContainer.getChildCount() > 0) {
            // The loop only changes listeners, never the child list, so indexing by position
            // reaches every child.
            for (int i = 0; i < adContainer.getChildCount(); i++) {
                View ad = adContainer.getChildAt(i);
                if (ad != null) {
                    if (ad instanceof AdView)
                        ((AdView) ad).setAdListener(null);
                    else if (ad instanceof com.facebook.ads.AdView)
                        ((com.facebook.ads.AdView) ad).setAdListener(null);
                    else if (ad instanceof Banner)
                        ((Banner) ad).setBannerListener(null);
                }
            }
        }
        if (admobBannerView != null)
            admobBannerView.setAdListener(null);
        if (facebookBannerView != null)
            facebookBannerView.setAdListener(null);
        if (startAppBannerView != null)
            startAppBannerView.setBannerListener(null);
    }

    /**
     * Called from a success callback just before the new banner is added, so the new banner is not
     * among the children and survives. AdMob and Facebook views are destroyed and StartApp banners
     * only hidden, then removeAllViews detaches them all.
     */
    private void destroyChildAds() {
        if (adContainer.getChildCount() > 0) {
            for (int i = 0; i < adContainer.getChildCount(); i++) {
                View ad = adContainer.getChildAt(i);
                if (ad != null) {
                    if (ad instanceof AdView)
                        ((AdView) ad).destroy();
                    else if (ad instanceof com.facebook.ads.AdView)
                        ((com.facebook.ads.AdView) ad).destroy();
                    else if (ad instanceof Banner)
                        ((Banner) ad).hideBanner();
                }
            }
        }
        adContainer.removeAllViews();
    }

    private void loadAdOfType(int type) {
        this.requestedTypes.add(type); // user recently used this type --> later, we won't pick this type any more
        // The params object is captured by the listener and used when the banner is finally added,
        // so it is built per request; here banners are centred horizontally.
        final LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_HORIZONTAL);
        if (type == RequestAdsType.ADMOB) {
            this.loadAdmob(params, VKAds.idAdmobBannerAd);
        } else if (type == RequestAdsType.FB) {
            this.loadFacebook(params, VKAds.idFacebookBannerAd);
        } else if (type == RequestAdsType.STARTAPP) {
            this.loadStartApp(params, VKAds.idStartAppDeveloper, VKAds.idStartApp);
        }
    }

    private void loadAdOfTypeWithIds(int type, String vkUnitId, String vkAppId) {
        this.requestedTypes.add(type);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Banners loaded with caller ids are aligned to the right edge instead of centred.
        params.addRule(ALIGN_PARENT_RIGHT);
        if (type == RequestAdsType.ADMOB) {
            this.loadAdmob(params, vkUnitId);
        } else if (type == RequestAdsType.FB) {
            this.loadFacebook(params, vkUnitId);
        } else if (type == RequestAdsType.STARTAPP) {
            this.loadStartApp(params, vkUnitId, vkAppId);
        }
    }

    private void loadAdmob(final RelativeLayout.LayoutParams params, String vkUnitId) {
        // The container's own layout params are changed in place, so a fixed height left by an
        // earlier StartApp load is replaced by wrap_content.
        adContainer.getLayoutParams().width = LayoutParams.MATCH_PARENT;
        adContainer.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        adContainer.requestLayout();

        // A new view is made for each request and the field now points to it, so clearListeners,
        // onPause and onDestroy reach this banner rather than an earlier one.
        admobBannerView = new AdView(context);
        admobBannerView.setAdSize(AdSize.BANNER);
        admobBannerView.setAdUnitId(vkUnitId);
        admobBannerView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (adListener != null)
                    adListener.onError(RequestAdsType.ADMOB);
                Logger.log("VKAdView: Failed - admob " + errorCode);

                // After onError for this network the round either continues with an untried
                // network or ends with onFinalError, so a listener may see several onError calls
                // before the final outcome.
                if (spinAd) {
                    loadNextAd();
                } else {
                    if (adListener != null)
                        adListener.onFinalError();
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Old banners are replaced only once the new one has an ad, so the previous banner
                // stays visible during the request. A banner already shown has refreshed itself.
                if (admobBannerView != null && admobBannerView.getParent() == null) {
                    destroyChildAds();
                    adContainer.addView(admobBannerView, params);
                    if (adListener != null)
                        adListener.onLoaded(RequestAdsType.ADMOB);
                    Logger.log("VKAdView: Loaded - admob");
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // AdMob reports a click as the ad opening, so it is forwarded as onClicked.
                if (adListener != null)
                    adListener.onClicked(RequestAdsType.ADMOB);
                Logger.log("VKAdView: Clicked - admob");
            }
        });

        // A plain request with no targeting; the outcome arrives only through the listener set
        // above.
        AdRequest adRequest = new AdRequest.Builder().build();
        admobBannerView.loadAd(adRequest);
    }

    private void loadFacebook(final RelativeLayout.LayoutParams params, String vkUnitId) {
        adContainer.getLayoutParams().width = LayoutParams.MATCH_PARENT;
        adContainer.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        adContainer.requestLayout();

        // Tablets, as flagged by the resource read in VKAds.initialize, get the 90-high Facebook
        // size and phones the 50-high one.
        facebookBannerView = new com.facebook.ads.AdView(context, vkUnitId,
                VKAds.isTablet ? com.facebook.ads.AdSize.BANNER_HEIGHT_90 : com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        facebookBannerView.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                if (adListener != null)
                    adListener.onError(RequestAdsType.FB);
                Logger.log("VKAdView: Failed - facebook " + adError.getErrorMessage());

                if (spinAd) {
                    loadNextAd();
                } else {
                    if (adListener != null)
                        adListener.onFinalError();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (facebookBannerView != null) {
                    destroyChildAds();
                    adContainer.addView(facebookBannerView, params);
                    if (adListener != null)
                        adListener.onLoaded(RequestAdsType.FB);
                    Logger.log("VKAdView: Loaded - facebook");
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (adListener != null)
                    adListener.onClicked(RequestAdsType.FB);
                Logger.log("VKAdView: Clicked - facebook");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Logger.log("VKAdView: LoggingImpression - facebook");
            }
        });

        // The listener is attached before loadAd so the callbacks above receive this request's
        // outcome.
        facebookBannerView.loadAd();
    }

    private void loadStartApp(final RelativeLayout.LayoutParams params, String vkDeveloperId, String vkAppId) {
        // The developer and app ids are written into the StartApp preferences file before the
        // Banner is created, so they are in place when it is made; each commit writes
        // synchronously.
        SharedPreferences prefs = context.getSharedPreferences("com.startapp.android.publish", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("shared_prefs_devId", vkDeveloperId);
            editor.commit();
            editor.putString("shared_prefs_appId", vkAppId);
            editor.commit();
        }

        // One StartAppAd is kept for the view's life and reused across loads; onPause and onResume
        // forward to it.
        if (startAppAd == null)
            startAppAd = new StartAppAd(context);
        adContainer.getLayoutParams().width = LayoutParams.MATCH_PARENT;
        // StartApp gets a fixed size: the container is 50dp high and the banner 320 by 50dp,
        // converted with the screen density and truncated to int; at density 2.0 that is 100 px
        // high and 640 px wide, at 1.5 it is 75 and 480.
        adContainer.getLayoutParams().height = (int) (50 * getResources().getDisplayMetrics().density);
        params.width = (int) (320 * getResources().getDisplayMetrics().density);
        params.height = (int) (50 * getResources().getDisplayMetrics().density);
        adContainer.requestLayout();
        // As with the other networks, the view joins the container only in onReceiveAd; a failure
        // spins or ends the round like the AdMob path.
        startAppBannerView = new Banner(context);
        startAppBannerView.setBannerListener(new BannerListener() {
            @Override
            public void onReceiveAd(View view) {
                if (startAppBannerView != null) {
                    destroyChildAds();
                    adContainer.addView(startAppBannerView, params);
                    if (adListener != null)
                        adListener.onLoaded(RequestAdsType.STARTAPP);
                    Logger.log("VKAdView: Loaded - startapp");
                }
            }

            @Override
            public void onFailedToReceiveAd(View view) {
                if (adListener != null)
                    adListener.onError(RequestAdsType.STARTAPP);
                Logger.log("VKAdView: Failed - startapp");

                if (spinAd) {
                    loadNextAd();
                } else {
                    if (adListener != null)
                        adListener.onFinalError();
                }
            }

            @Override
            public void onClick(View view) {
                if (adListener != null)
                    adListener.onClicked(RequestAdsType.STARTAPP);
                Logger.log("VKAdView: Clicked - startapp");
            }
        });
    }

    /**
     * The listener is read at callback time, so it may be set after the constructor's automatic
     * load has started and still receive that load's events.
     */
    public void setAdListener(VKAdViewListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Pauses only the latest AdMob banner and the StartAppAd object; the Facebook banner is not
     * touched here.
     */
    public void onPause() {
        if (admobBannerView != null)
            admobBannerView.pause();
        if (startAppAd != null)
            startAppAd.onPause();
    }

    public void onResume() {
        if (admobBannerView != null)
            admobBannerView.resume();
        if (startAppAd != null)
            startAppAd.onResume();
    }

    /**
     * Destroys the latest AdMob and Facebook banners held in the fields; StartApp banners are only
     * hidden, in destroyChildAds.
     */
    public void onDestroy() {
        if (admobBannerView != null)
            admobBannerView.destroy();
        if (facebookBannerView != null)
            facebookBannerView.destroy();
    }
}
