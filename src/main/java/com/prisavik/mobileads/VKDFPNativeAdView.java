/*
 * Shows one native ad at a time from DFP, Facebook Audience Network or StartApp, with the network
 * picked by the shared mediation config in VKAds. loadAd picks a network. forceLoadAd cuts off the
 * callbacks of the previous request, and loadAdByType records the network in loadedTypes and
 * starts that network's request. The old ad stays on screen until a success callback calls
 * removeAdViews and adds the new view to adContainer. When a request fails and spinAd is on,
 * loadNextAd asks the config for a network not yet in loadedTypes, so repeated failures walk
 * through the networks. Each callback first checks that its request is still current, through
 * adLoaderBuilder, publisherAdView, facebookNativeAd or startAppNativeAd, and the host is expected
 * to forward onPause, onResume and onDestroy.
 */
package com.prisavik.mobileads;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.startapp.android.publish.ads.nativead.NativeAdDetails;
import com.startapp.android.publish.ads.nativead.NativeAdPreferences;
import com.startapp.android.publish.ads.nativead.StartAppNativeAd;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Ad view class
 *
 */
public class VKDFPNativeAdView extends RelativeLayout {
    private Context context;
    /**
     * Child of the inflated vk_nativeadview_layout that holds the shown ad; every success callback
     * empties it with removeAdViews and then adds its own view, so after a load it holds only the
     * new ad.
     */
    private RelativeLayout adContainer;

    // loading
    private ArrayList<Integer> loadedTypes = new ArrayList<Integer>();
    /**
     * Read from vk_loadAdAfterInflate only in the attribute constructor; the one-argument
     * constructor always sees the default true, so it always loads at once.
     */
    private boolean loadAdAfterInflate = true;

    // spin
    private boolean spinAd = true;

    /**
     * Bit mask of network ids to skip, read from vk_excludeTypes; 0 excludes nothing. loadAd puts
     * every weighted network that shares a bit with this mask into loadedTypes, so retries never
     * pick it.
     */
    private int excludeTypes = 0;

    // Advanced options
    private boolean advancedMode = false;
    /**
     * Layout used for all three networks when advancedMode is also set; 0 means the built-in
     * layouts, or the medium-rectangle PublisherAdView for DFP. Views with the vk_native_ad_* ids
     * are bound only if present, and for Facebook and StartApp the root is cast to LinearLayout.
     */
    private int customLayoutId = 0;
    /**
     * Start-muted flag passed to the DFP video options on both DFP paths; the Facebook and
     * StartApp paths do not read it.
     */
    private boolean videoMuted = true;

    // DFP
    private PublisherAdView publisherAdView;
    /**
     * Wrapper built for each DFP advanced app-install result; the field keeps the last one so
     * onDestroy can destroy it.
     */
    private NativeAppInstallAdView appInstallAdView;
    /**
     * Same role as appInstallAdView, for DFP advanced content ads.
     */
    private NativeContentAdView contentAdView;
    /**
     * Builder of the current DFP advanced request and also its identity. Callbacks compare it with
     * the builder they were made with and return once clearPreviousAds has nulled it or a newer
     * request has replaced it.
     */
    private AdLoader.Builder adLoaderBuilder;
    /**
     * Loader built from adLoaderBuilder; it is only stored and nulled, and no callback reads it.
     */
    private AdLoader adLoader;

    /**
     * Current Facebook request. onAdLoaded compares the delivered ad against it, so nulling it or
     * starting a newer request drops late results.
     */
    private NativeAd facebookNativeAd;
    /**
     * View that shows the Facebook ad and is passed to registerViewForInteraction.
     */
    private LinearLayout facebookAdView;

    /**
     * Created on the first StartApp load and kept across reloads, so onPause and onResume always
     * reach the same object.
     */
    private StartAppAd startAppAd;
    /**
     * Current StartApp request, compared by identity in both StartApp callbacks.
     */
    private StartAppNativeAd startAppNativeAd;
    private LinearLayout startAppAdView;

    /**
     * Code-only constructor: every option keeps its field default, so it loads at once with
     * spinning on, nothing excluded, the built-in layouts and muted DFP video.
     */
    public VKDFPNativeAdView(Context context) {
        super(context);
        this.context = context;

        inflate(this.context, R.layout.vk_nativeadview_layout, this);

        // Every load path resizes adContainer and adds children to it, so it must be set before
        // loadAd runs below.
        adContainer = (RelativeLayout) this.findViewById(R.id.vk_nativead_view);

        if (loadAdAfterInflate)
            loadAd();
    }

    /**
     * XML constructor: it reads the VKAds attributes before the optional first load, so that load
     * already uses the configured exclusions, custom layout and mute flag.
     */
    public VKDFPNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        inflate(this.context, R.layout.vk_nativeadview_layout, this);
        adContainer = (RelativeLayout) this.findViewById(R.id.vk_nativead_view);

        // The finally block recycles the array even if a read throws; no attribute may be read
        // after that.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.VKAds, 0, 0);

        try {
            loadAdAfterInflate = a.getBoolean(R.styleable.VKAds_vk_loadAdAfterInflate, true);
            spinAd = a.getBoolean(R.styleable.VKAds_vk_spinAd, true);

            if (a.hasValue(R.styleable.VKAds_vk_excludeTypes)) {
                excludeTypes = a.getInt(R.styleable.VKAds_vk_excludeTypes, 0);
            }

            advancedMode = a.getBoolean(R.styleable.VKAds_vk_advancedMode, false);
            // getResourceId returns 0 when vk_customLayout is absent, and every load path treats 0
            // as having no custom layout.
            customLayoutId = a.getResourceId(R.styleable.VKAds_vk_customLayout, 0);
            videoMuted = a.getBoolean(R.styleable.VKAds_vk_videoMuted, true);
        } finally {
            a.recycle();
        }

        if (loadAdAfterInflate)
            loadAd();
    }

    /**
     * Load new ad
     */
    public void loadAd() {
        // Each call starts a new rotation, so networks tried in an earlier rotation become
        // eligible again.
        loadedTypes.clear();

        // Marks excluded networks as already tried. Example: with weighted ids 1, 2 and 4 and
        // excludeTypes 2, loadedTypes becomes [2], so later pickNetworkExcluding calls skip
        // network 2.
        for (NetworkWeight item : VKAds.getInstance().getMediationConfig().getWeights())
            if ((item.getNetworkId() & excludeTypes) != 0)
                loadedTypes.add(item.getNetworkId());

        // The weighted pick may still land on an excluded network; in that case loadNextAd picks
        // again from the networks not in loadedTypes instead of loading it.
        int type = VKAds.getInstance().getMediationConfig().pickNetwork();

        if (isExcluded(type))
            loadNextAd();
        else
            forceLoadAd(type);
    }

    /**
     * Determine input network is in exclude list or not
     *
     * @param type Input
     * @return Excluded or not
     */
    private boolean isExcluded(int type) {
        // True when type shares any bit with the mask. Example: excludeTypes 6 excludes types 2
        // and 4 but not 1.
        return excludeTypes != 0 && (excludeTypes & type) != 0;
    }

    /**
     * Load next ad based on loadedTypes list
     */
    private void loadNextAd() {
        // An empty list means nothing was tried or excluded, so a plain weighted pick is used;
        // otherwise the config skips everything in loadedTypes. Example: after DFP (1) fails,
        // loadedTypes is [1] and the next pick comes from the other networks.
        int type = (loadedTypes.size() == 0) ? VKAds.getInstance().getMediationConfig().pickNetwork()
                : VKAds.getInstance().getMediationConfig().pickNetworkExcluding(loadedTypes);
        // The retry chain ends only when forceLoadAd receives RequestAdsType.NONE, so how many
        // retries happen depends on what the config returns once every network is in loadedTypes.
        forceLoadAd(type);
    }

    /**
     * Load new ad with exact type
     * @param type Ad network type
     */
    public void forceLoadAd(int type) {
        // On NONE nothing is cleared or removed, so the current ad and its callbacks stay as they
        // are.
        if (type != RequestAdsType.NONE) {
            // Cuts off the previous request first so its late result can't replace the ad asked
            // for here; the old view stays visible until the new ad's success callback swaps it.
            clearPreviousAds();

            loadAdByType(type);
        } else {
            Logger.log("VKDFPNativeAdView: Cannot get Ad - Type = 0");
        }
    }

    /**
     * Nullify loaded ad
     */
    private void clearPreviousAds() {
        // Clear callback
        if (adContainer.getChildCount() > 0) {
            // Detaches the listener of any shown PublisherAdView so its refreshes and failures
            // stop reaching this view; the other ad types are cut off through the fields handled
            // below.
            for (int i = 0; i < adContainer.getChildCount(); i ++) {
                View child = adContainer.getChildAt(i);
                if (child != null) {
                    if (child instanceof PublisherAdView)
                        ((PublisherAdView)child).setAdListener(null);
                }
            }
        }
        // The DFP view still loading is not in the container yet.
        if (publisherAdView != null)
            publisherAdView.setAdListener(null);

        // The DFP advanced callbacks return early unless adLoaderBuilder is the builder of their
        // own request, so clearing it makes them ignore results from the old loader.
        if (adLoaderBuilder != null) {
            // Clearing the builder's listeners goes with nulling the field; the callbacks already
            // built compare against the field and return once it is null.
            adLoaderBuilder.forAppInstallAd(null)
                    .forContentAd(null)
                    .withAdListener(null);

            adLoaderBuilder = null;
        }
        adLoader = null;

        // onError has no identity check, so removing the listener is what stops an old Facebook
        // failure from spinning; nulling the field makes onAdLoaded drop the old result.
        if (facebookNativeAd != null) {
            facebookNativeAd.setAdListener(null);
            facebookNativeAd = null;
        }

        // The StartApp callbacks return early unless this is their own request.
        startAppNativeAd = null;
    }

    /**
     * Destroys the DFP views in the container and then removes every child; Facebook and StartApp
     * views are only removed. Callers run it just before adding their new view, which is therefore
     * not yet a child and is never destroyed here.
     */
    private void removeAdViews() {
        // Destroy DFP ad views
        if (adContainer.getChildCount() > 0) {
            for (int i = 0; i < adContainer.getChildCount(); i ++) {
                View child = adContainer.getChildAt(i);
                if (child != null) {
                    if (child instanceof PublisherAdView)
                        ((PublisherAdView)child).destroy();
                    else if (child instanceof NativeAppInstallAdView)
                        ((NativeAppInstallAdView)child).destroy();
                    else if (child instanceof NativeContentAdView)
                        ((NativeContentAdView)child).destroy();
                }
            }
        }

        // Remove views
        adContainer.removeAllViews();
    }

    /**
     * Load by ad network type
     * @param type Input type (1: DFP, 2: Facebook, 4: StartApp)
     */
    private void loadAdByType(int type) {
        // Recorded before the request starts, so that request's failure callback calls loadNextAd
        // without repeating this network. A type matching none of the branches is still recorded
        // but starts no request, so no callback follows.
        loadedTypes.add(type);

        // Shared by the ad views of all networks: full width, wrapped height, centred
        // horizontally. The Facebook custom-layout path ignores it.
        RelativeLayout.LayoutParams adViewContainerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        adViewContainerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // RequestAdsType.ADMOB selects the DFP loaders; each network's ids come from static fields
        // on VKAds.
        if (type == RequestAdsType.ADMOB)
            loadDfpAd(adViewContainerParams, VKAds.idDFPNativeAd);
        else if (type == RequestAdsType.FB)
            loadFacebookAd(adViewContainerParams, VKAds.idFacebookNativeAd);
        else if (type == RequestAdsType.STARTAPP)
            loadStartAppAd(adViewContainerParams, VKAds.idStartAppDeveloper, VKAds.idStartApp);
    }

    private void loadDfpAd(final RelativeLayout.LayoutParams adViewParams, String adUnitId) {
        // The container is reset to full width and wrapped height before each DFP load, as the
        // Facebook path does too.
        adContainer.getLayoutParams().width = RelativeLayout.LayoutParams.MATCH_PARENT;
        adContainer.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        adContainer.requestLayout();

        // Native advanced needs both advancedMode and a non-zero customLayoutId; otherwise the
        // medium-rectangle PublisherAdView path below runs.
        if (advancedMode && customLayoutId != 0) {
            // The local copy is captured by the callbacks and compared with the field, which lets
            // clearPreviousAds or a newer request invalidate them.
            final AdLoader.Builder builder = adLoaderBuilder = new AdLoader.Builder(context, adUnitId);
            adLoaderBuilder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                    // Another builder, or none, means this request was cleared or replaced, so its
                    // result is dropped.
                    if (adLoaderBuilder != builder)
                        return;

                    Logger.log("VKDFPNativeAdView: Loaded - dfp native advanced - appinstall");

                    LayoutInflater inflater = LayoutInflater.from(context);
                    // adContainer is passed only so the root gets layout params; the view is not
                    // attached there but goes inside the SDK wrapper.
                    View view = inflater.inflate(customLayoutId, adContainer, false);

                    appInstallAdView = new NativeAppInstallAdView(context);
                    appInstallAdView.addView(view);

                    // Runs after the new wrapper is built but before it is added, so the previous
                    // ad stays until the replacement is ready and the replacement is not
                    // destroyed.
                    removeAdViews();
                    adContainer.addView(appInstallAdView, adViewParams);

                    // The custom layout may hold any subset of these ids; each asset below is
                    // bound only when its view exists.
                    FrameLayout mediaFrame = (FrameLayout) appInstallAdView.findViewById(R.id.vk_native_ad_media_frame);
                    ImageView iconView = (ImageView) appInstallAdView.findViewById(R.id.vk_native_ad_icon);
                    TextView titleView = (TextView) appInstallAdView.findViewById(R.id.vk_native_ad_title);
                    TextView bodyView = (TextView) appInstallAdView.findViewById(R.id.vk_native_ad_body);
                    Button callActionView = (Button) appInstallAdView.findViewById(R.id.vk_native_ad_call_to_action);

                    // Video callbacks are set only for ads with video content, and they only log
                    // the end of playback.
                    VideoController vc = nativeAppInstallAd.getVideoController();
                    if (vc.hasVideoContent()) {
                        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                            @Override
                            public void onVideoEnd() {
                                Logger.log("VKDFPNativeAdView: Video status: Video playback has ended.");
                                super.onVideoEnd();
                            }
                        });
                    }

                    // Each asset view is registered on the wrapper and filled; setNativeAd runs
                    // only at the end, after all of them.
                    if (titleView != null) {
                        appInstallAdView.setHeadlineView(titleView);
                        ((TextView) appInstallAdView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
                    }

                    if (bodyView != null) {
                        appInstallAdView.setBodyView(bodyView);
                        ((TextView) appInstallAdView.getBodyView()).setText(nativeAppInstallAd.getBody());
                    }

                    if (callActionView != null) {
                        appInstallAdView.setCallToActionView(callActionView);
                        ((Button) appInstallAdView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
                    }

                    // The icon view is registered only when the ad has an icon; otherwise the
                    // ImageView keeps its inflated state.
                    if (iconView != null) {
                        com.google.android.gms.ads.formats.NativeAd.Image icon = nativeAppInstallAd.getIcon();
                        if (icon != null) {
                            appInstallAdView.setIconView(iconView);
                            ((ImageView) appInstallAdView.getIconView()).setImageDrawable(icon.getDrawable());
                        }
                    }

                    // A new MediaView is added per ad; the frame comes from a freshly inflated
                    // layout, so no older MediaView is in it.
                    if (mediaFrame != null) {
                        MediaView mediaView = new MediaView(context);
                        mediaFrame.addView(mediaView);
                        appInstallAdView.setMediaView(mediaView);
                    }

                    appInstallAdView.setNativeAd(nativeAppInstallAd);
                }
            }).forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                    // Another builder, or none, means this request was cleared or replaced, so its
                    // result is dropped.
                    if (adLoaderBuilder != builder)
                        return;

                    Logger.log("VKDFPNativeAdView: Loaded - dfp native advanced - content");

                    LayoutInflater inflater = LayoutInflater.from(context);
                    View view = inflater.inflate(customLayoutId, adContainer, false);

                    // Mirrors the app-install callback, with a NativeContentAdView wrapper.
                    contentAdView = new NativeContentAdView(context);
                    contentAdView.addView(view);

                    removeAdViews();
                    adContainer.addView(contentAdView, adViewParams);

                    FrameLayout mediaFrame = (FrameLayout) contentAdView.findViewById(R.id.vk_native_ad_media_frame);
                    ImageView iconView = (ImageView) contentAdView.findViewById(R.id.vk_native_ad_icon);
                    TextView titleView = (TextView) contentAdView.findViewById(R.id.vk_native_ad_title);
                    TextView bodyView = (TextView) contentAdView.findViewById(R.id.vk_native_ad_body);
                    Button callActionView = (Button) contentAdView.findViewById(R.id.vk_native_ad_call_to_action);

                    VideoController vc = nativeContentAd.getVideoController();
                    if (vc.hasVideoContent()) {
                        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                            @Override
                            public void onVideoEnd() {
                                Logger.log("VKDFPNativeAdView: Video status: Video playback has ended.");
                                super.onVideoEnd();
                            }
                        });
                    }

                    if (titleView != null) {
                        contentAdView.setHeadlineView(titleView);
                        ((TextView) contentAdView.getHeadlineView()).setText(nativeContentAd.getHeadline());
                    }

                    if (bodyView != null) {
                        contentAdView.setBodyView(bodyView);
                        ((TextView) contentAdView.getBodyView()).setText(nativeContentAd.getBody());
                    }

                    if (callActionView != null) {
                        contentAdView.setCallToActionView(callActionView);
                        ((Button) contentAdView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
                    }

                    // Content ads carry a logo rather than an app icon, so the icon slot shows the
                    // logo and is registered as the logo view.
                    if (iconView != null) {
                        com.google.android.gms.ads.formats.NativeAd.Image logo = nativeContentAd.getLogo();
                        if (logo != null) {
                            contentAdView.setLogoView(iconView);
                            ((ImageView) contentAdView.getLogoView()).setImageDrawable(logo.getDrawable());
                        }
                    }

                    if (mediaFrame != null) {
                        MediaView mediaView = new MediaView(context);
                        mediaFrame.addView(mediaView);
                        contentAdView.setMediaView(mediaView);
                    }

                    contentAdView.setNativeAd(nativeContentAd);
                }
            }).withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Logged before the identity check, so failures of cleared requests still
                    // reach the log but never start a retry.
                    Logger.log("VKDFPNativeAdView: Failed - dfp native advanced " + errorCode);
                    if (adLoaderBuilder != builder)
                        return;

                    // With spinAd off, a failure leaves the previous ad, or an empty container, in
                    // place.
                    if (spinAd)
                        loadNextAd();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    Logger.log("VKDFPNativeAdView: Clicked - dfp native advanced");
                }
            }).withNativeAdOptions(
                    new NativeAdOptions.Builder()
                            .setReturnUrlsForImageAssets(false)
                            .setImageOrientation(NativeAdOptions.ORIENTATION_ANY)
                            .setRequestMultipleImages(false)
                            .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                            .setVideoOptions(new VideoOptions.Builder().setStartMuted(videoMuted).build())
                            .build());

            // Built only after every listener and option is set. The options ask for a single
            // image in any orientation, image assets not returned as URLs, AdChoices at top right
            // and video muted per videoMuted; the request has no targeting.
            adLoader = adLoaderBuilder.build();
            adLoader.loadAd(new PublisherAdRequest.Builder().build());
        } else {
            // This fallback path does not use adLoaderBuilder. Late callbacks from it are cut off
            // by clearPreviousAds detaching its listener instead.
            publisherAdView = new PublisherAdView(context);
            publisherAdView.setAdUnitId(adUnitId);
            // Always a medium rectangle, whatever size the container has.
            publisherAdView.setAdSizes(AdSize.MEDIUM_RECTANGLE);

            // Same mute setting as the advanced path uses.
            publisherAdView.setVideoOptions(new VideoOptions.Builder().setStartMuted(videoMuted).build());
            publisherAdView.getVideoController().setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    Logger.log("VKDFPNativeAdView: dfp native express, Video playback is finished.");
                    super.onVideoEnd();
                }
            });
            publisherAdView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);

                    Logger.log("VKDFPNativeAdView: Failed - dfp native express " + errorCode);

                    // Each failure moves on to the next untried network while spinAd is on; see
                    // loadNextAd.
                    if (spinAd)
                        loadNextAd();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    Logger.log("VKDFPNativeAdView: Clicked - dfp native express");
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                    // Guards against a callback arriving after publisherAdView is gone, and against
                    // the refresh of a view already shown.
                    if (publisherAdView == null || publisherAdView.getParent() != null)
                        return;

                    // The old ad is removed only now, once the replacement has an ad, so it stays
                    // visible until the new one has loaded.
                    removeAdViews();

                    adContainer.addView(publisherAdView, adViewParams);

                    Logger.log("VKDFPNativeAdView: Loaded - dfp native express");
                    // Only logged; video and non-video ads are shown the same way.
                    if (publisherAdView.getVideoController().hasVideoContent()) {
                        Logger.log("VKDFPNativeAdView: Received an ad that contains a video asset.");
                    } else {
                        Logger.log("VKDFPNativeAdView: Received an ad that does not contain a video asset.");
                    }
                }
            });
            // Starts the request; the view joins the container in onAdLoaded, not here.
            publisherAdView.loadAd(new PublisherAdRequest.Builder().build());
        }
    }

    /**
     * Requests one Facebook native ad and, when it loads, fills either the custom layout or
     * vk_fb_native_ad_layout.
     */
    private void loadFacebookAd(final RelativeLayout.LayoutParams adViewParams, String adUnitId) {
        adContainer.getLayoutParams().width = RelativeLayout.LayoutParams.MATCH_PARENT;
        adContainer.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        adContainer.requestLayout();

        // A new NativeAd per request, which also serves as the request's identity in onAdLoaded.
        facebookNativeAd = new NativeAd(context, adUnitId);
        facebookNativeAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Logger.log("VKDFPNativeAdView: Failed - facebook " + adError.getErrorMessage());

                // Spins on every error this listener receives; a replaced request stops arriving
                // here only because clearPreviousAds detached the listener.
                if (spinAd)
                    loadNextAd();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
                if (facebookNativeAd == null || facebookNativeAd != ad)
                    return;

                Logger.log("VKDFPNativeAdView: Loaded - facebook");

                // Clears any earlier view registration of this ad before a new view is registered
                // at the end of this callback.
                facebookNativeAd.unregisterView();

                if (advancedMode && customLayoutId != 0) {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    // The custom layout's root must be a LinearLayout here, because the inflate
                    // result is cast to one.
                    facebookAdView = (LinearLayout) inflater.inflate(customLayoutId, adContainer, false);

                    removeAdViews();

                    // Added without adViewParams, so it keeps the layout params it got from
                    // inflating with adContainer as parent.
                    adContainer.addView(facebookAdView);

                    FrameLayout mediaFrame = (FrameLayout) facebookAdView.findViewById(R.id.vk_native_ad_media_frame);
                    ImageView iconView = (ImageView) facebookAdView.findViewById(R.id.vk_native_ad_icon);
                    TextView titleView = (TextView) facebookAdView.findViewById(R.id.vk_native_ad_title);
                    TextView bodyView = (TextView) facebookAdView.findViewById(R.id.vk_native_ad_body);
                    Button callActionView = (Button) facebookAdView.findViewById(R.id.vk_native_ad_call_to_action);

                    if (titleView != null)
                        titleView.setText(facebookNativeAd.getAdTitle());

                    if (bodyView != null)
                        bodyView.setText(facebookNativeAd.getAdBody());

                    if (callActionView != null)
                        callActionView.setText(facebookNativeAd.getAdCallToAction());

                    if (iconView != null)
                        NativeAd.downloadAndDisplayImage(facebookNativeAd.getAdIcon(), iconView);

                    if (mediaFrame != null) {
                        com.facebook.ads.MediaView mediaView = new com.facebook.ads.MediaView(context);
                        mediaFrame.addView(mediaView);
                        mediaView.setNativeAd(facebookNativeAd);
                    }

                    // Only the views present in the custom layout become clickable; the body and
                    // the media frame are never in the list.
                    List<View> clickableViews = new ArrayList<View>();
                    if (iconView != null) clickableViews.add(iconView);
                    if (titleView != null) clickableViews.add(titleView);
                    if (callActionView != null) clickableViews.add(callActionView);

                    facebookNativeAd.registerViewForInteraction(facebookAdView, clickableViews);
                } else {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    // The built-in layout must hold every view looked up below, as none of them is
                    // null-checked.
                    facebookAdView = (LinearLayout) inflater.inflate(R.layout.vk_fb_native_ad_layout, adContainer, false);

                    removeAdViews();

                    adContainer.addView(facebookAdView, adViewParams);

                    // Set the Text.
                    ImageView nativeAdIcon = (ImageView) facebookAdView.findViewById(R.id.vk_native_ad_icon);
                    TextView nativeAdTitle = (TextView) facebookAdView.findViewById(R.id.vk_native_ad_title);
                    com.facebook.ads.MediaView nativeAdMedia = (com.facebook.ads.MediaView) facebookAdView.findViewById(R.id.vk_native_ad_media);
                    TextView nativeAdSocialContext = (TextView) facebookAdView.findViewById(R.id.vk_native_ad_social_context);
                    TextView nativeAdBody = (TextView) facebookAdView.findViewById(R.id.vk_native_ad_body);
                    Button nativeAdCallToAction = (Button) facebookAdView.findViewById(R.id.vk_native_ad_call_to_action);

                    nativeAdTitle.setText(facebookNativeAd.getAdTitle());
                    nativeAdSocialContext.setText(facebookNativeAd.getAdSocialContext());
                    nativeAdBody.setText(facebookNativeAd.getAdBody());
                    nativeAdCallToAction.setText(facebookNativeAd.getAdCallToAction());

                    // Downloading and setting the ad icon.
                    NativeAd.downloadAndDisplayImage(facebookNativeAd.getAdIcon(), nativeAdIcon);

                    // Download and setting the cover image.
                    nativeAdMedia.setNativeAd(facebookNativeAd);

                    // Add the AdChoices icon
                    LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.vk_ad_choices_container);
                    // findViewById searches this whole view tree, which includes facebookAdView
                    // because it was added to the container above.
                    AdChoicesView adChoicesView = new AdChoicesView(context, facebookNativeAd, true);
                    adChoicesContainer.addView(adChoicesView);

                    // Create a list of clickable views
                    List<View> clickableViews = new ArrayList<View>();
                    // Icon, title and call-to-action become clickable; body, media and social
                    // context do not.
                    clickableViews.add(nativeAdIcon);
                    clickableViews.add(nativeAdTitle);
                    clickableViews.add(nativeAdCallToAction);

                    // Register the icon, title and CTA button to listen for clicks.
                    facebookNativeAd.registerViewForInteraction(facebookAdView, clickableViews);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Logger.log("VKDFPNativeAdView: Clicked - facebook");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Logger.log("VKDFPNativeAdView: LoggingImpression - facebook");
            }
        });

        // Results arrive through the listener above; the shown view is unchanged until then.
        facebookNativeAd.loadAd();
    }

    /**
     * Requests one StartApp native ad and shows its first result in the custom layout or
     * vk_startapp_native_ad_layout.
     */
    private void loadStartAppAd(final RelativeLayout.LayoutParams adViewParams, String developerId, String appId) {
        // Stores the developer and app ids in the private preferences file
        // com.startapp.android.publish before the StartApp objects below are created.
        SharedPreferences sharedPrefs = context.getSharedPreferences("com.startapp.android.publish", Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString("shared_prefs_devId", developerId);
            // commit writes synchronously, and each id is committed separately.
            editor.commit();
            editor.putString("shared_prefs_appId", appId);
            editor.commit();
        }

        if (startAppAd == null)
            startAppAd = new StartAppAd(context);

        // A fresh native ad object is made per request. Clearing or replacing this field makes
        // late results be ignored.
        startAppNativeAd = new StartAppNativeAd(context);
        // Asks for one ad with automatic bitmap download at the 150x150 image size; the primary
        // and secondary image size values are passed as given.
        startAppNativeAd.loadAd(
                new NativeAdPreferences().setAdsNumber(1).setAutoBitmapDownload(true)
                        .setImageSize(NativeAdPreferences.NativeAdBitmapSize.SIZE150X150)
                        .setPrimaryImageSize(2)
                        .setSecondaryImageSize(4)
                , new AdEventListener() {

                    @Override
                    public void onReceiveAd(com.startapp.android.publish.adsCommon.Ad receivedAd) {
                        // Another value means this request was cleared or replaced, so the result
                        // is dropped.
                        if (startAppNativeAd != receivedAd)
                            return;

                        // Both branches below run only for the current request, after the identity
                        // check.
                        Logger.log("VKDFPNativeAdView: Loaded - startapp");

                        if (advancedMode && customLayoutId != 0) {
                            LayoutInflater inflater = LayoutInflater.from(context);
                            // As on the Facebook path, the custom root is cast to LinearLayout.
                            startAppAdView = (LinearLayout) inflater.inflate(customLayoutId, adContainer, false);

                            // Runs before the result is checked, so an empty ad list leaves the
                            // new layout on screen with nothing filled in.
                            removeAdViews();

                            adContainer.addView(startAppAdView, adViewParams);

                            FrameLayout mediaFrame = (FrameLayout) startAppAdView.findViewById(R.id.vk_native_ad_media_frame);
                            ImageView iconView = (ImageView) startAppAdView.findViewById(R.id.vk_native_ad_icon);
                            TextView titleView = (TextView) startAppAdView.findViewById(R.id.vk_native_ad_title);
                            TextView bodyView = (TextView) startAppAdView.findViewById(R.id.vk_native_ad_body);
                            Button callActionView = (Button) startAppAdView.findViewById(R.id.vk_native_ad_call_to_action);

                            ArrayList<NativeAdDetails> ads = startAppNativeAd.getNativeAds();

                            // Only the first entry is used, matching the single ad requested.
                            NativeAdDetails item = (ads.size() > 0) ? ads.get(0) : null;

                            if (item != null) {
                                // The impression is reported as soon as a result exists, before
                                // any view is filled.
                                item.sendImpression(context);

                                // Clicks are reported to StartApp by hand through sendClick; the
                                // icon and the call-to-action share this one listener.
                                View.OnClickListener adClickListener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Logger.log("VKDFPNativeAdView: Clicked - startapp");
                                        item.sendClick(context);
                                    }
                                };

                                if (mediaFrame != null) {
                                    // The media frame shows the secondary image when there is one
                                    // and is hidden otherwise.
                                    if (item.getSecondaryImageBitmap() != null) {
                                        mediaFrame.setVisibility(View.VISIBLE);
                                        ImageView mainImage = new ImageView(context);
                                        FrameLayout.LayoutParams frameParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                                        mainImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                        mediaFrame.addView(mainImage, frameParam);
                                        mainImage.setImageBitmap(item.getSecondaryImageBitmap());
                                    } else {
                                        mediaFrame.setVisibility(View.GONE);
                                    }
                                }

                                if (iconView != null) {
                                    iconView.setImageBitmap(item.getImageBitmap());
                                    iconView.setOnClickListener(adClickListener);
                                }

                                if (titleView != null) {
                                    titleView.setText(item.getTitle());
                                }

                                if (bodyView != null) {
                                    bodyView.setText(item.getDescription());
                                }

                                // The call-to-action gets only the click listener; its text stays
                                // as the layout sets it.
                                if (callActionView != null) {
                                    callActionView.setOnClickListener(adClickListener);
                                }
                            }
                        } else {
                            LayoutInflater inflater = LayoutInflater.from(context);
                            // The built-in layout must hold every view looked up below, as they
                            // are used without null checks.
                            startAppAdView = (LinearLayout) inflater.inflate(R.layout.vk_startapp_native_ad_layout, adContainer, false);

                            removeAdViews();

                            adContainer.addView(startAppAdView, adViewParams);

                            ImageView nativeAdIcon = (ImageView) startAppAdView.findViewById(R.id.vk_native_ad_icon);
                            TextView nativeAdTitle = (TextView) startAppAdView.findViewById(R.id.vk_native_ad_title);
                            TextView nativeAdBody = (TextView) startAppAdView.findViewById(R.id.vk_native_ad_body);
                            RatingBar nativeAdRatingBar = (RatingBar) startAppAdView.findViewById(R.id.vk_native_ad_rating_bar);
                            TextView nativeAdCategory = (TextView) startAppAdView.findViewById(R.id.vk_native_ad_category);
                            Button nativeAdCallToAction = (Button) startAppAdView.findViewById(R.id.vk_native_ad_call_to_action);

                            ArrayList<NativeAdDetails> ads = startAppNativeAd.getNativeAds();

                            // Same rule as the custom branch: only the first ad is shown, and an
                            // empty list leaves the layout unfilled.
                            NativeAdDetails ad = (ads.size() > 0) ? ads.get(0) : null;
                            if (ad != null) {
                                ad.sendImpression(context);

                                View.OnClickListener adClickListener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Logger.log("VKDFPNativeAdView: Clicked - startapp");
                                        ad.sendClick(context);
                                    }
                                };

                                // set adIcon
                                nativeAdIcon.setImageBitmap(ad.getImageBitmap());
                                // Icon and call-to-action are the only click targets on this
                                // layout.
                                nativeAdIcon.setOnClickListener(adClickListener);

                                // set title
                                nativeAdTitle.setText(ad.getTitle());

                                // setbody
                                nativeAdBody.setText(ad.getDescription());

                                // set category
                                nativeAdCategory.setText(ad.getCategory());

                                // set rating
                                nativeAdRatingBar.setRating(ad.getRating());

                                // set CTA
                                nativeAdCallToAction.setOnClickListener(adClickListener);
                            }
                        }
                    }

                    @Override
                    public void onFailedToReceiveAd(com.startapp.android.publish.adsCommon.Ad failedAd) {
                        // Logged before the identity check, so stale StartApp failures show in the
                        // log without starting a retry.
                        Logger.log("VKDFPNativeAdView: Failed - startapp");
                        if (startAppNativeAd != failedAd)
                            return;

                        // Retry happens only for the current request and only while spinAd is on.
                        if (spinAd)
                            loadNextAd();
                    }


                });
    }

    /**
     * Pause
     */
    public void onPause() {
        // Only the DFP banner view and the StartApp object are paused; native advanced and
        // Facebook ads get no pause call.
        if (publisherAdView != null)
            publisherAdView.pause();

        if (startAppAd != null)
            startAppAd.onPause();
    }

    /**
     * Resume
     */
    public void onResume() {
        // Mirrors onPause for the same two objects.
        if (publisherAdView != null)
            publisherAdView.resume();

        if (startAppAd != null)
            startAppAd.onResume();
    }

    /**
     * Destroy
     */
    public void onDestroy() {
        // Destroys the last object of each kind whether or not it is still shown; the fields keep
        // their references and StartApp gets no destroy call.
        if (publisherAdView != null)
            publisherAdView.destroy();

        if (appInstallAdView != null)
            appInstallAdView.destroy();

        if (contentAdView != null)
            contentAdView.destroy();

        if (facebookNativeAd != null) {
            // Detaches the ad from its registered view before the ad itself is destroyed.
            facebookNativeAd.unregisterView();
            facebookNativeAd.destroy();
        }
    }
}
