/*
 * Shows one native ad inside this RelativeLayout and chooses among the AdMob, Facebook and
 * StartApp networks through the shared VKAds mediation config, moving to another network when one
 * fails. loadAd starts a round: it seeds loadedTypes with the excluded networks and picks one, and
 * forceLoadAd runs clearAdViews to cut off the previous request before loadAdOfType records the
 * type and calls that network's loader. Each success callback first checks that its request is
 * still current. It then builds the new view, calls destroyAdViews to remove the old one, and
 * binds the ad's assets into a built-in or custom layout. Failure callbacks call loadFallbackAd
 * when spinAd is set, and the host must forward onPause, onResume and onDestroy.
 */
package com.prisavik.mobileads;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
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
 * Native Ad View - Mediation for AdMob, Facebook and StartApp
 */

public class VKNativeAdView extends RelativeLayout {

    /**
     * The constructor's context. Every SDK object, inflater and asset view below is built from it.
     */
    private Context context;
    /**
     * Holds the ad view on screen. destroyAdViews empties it, and each success branch then adds a
     * single new view.
     */
    private RelativeLayout adContainer;
    /**
     * Express view of the latest non-advanced AdMob request. It joins adContainer only after its
     * first successful load, so a non-null value does not mean it is shown.
     */
    private NativeExpressAdView expressAdView;
    /**
     * Wrapper built for the last advanced AdMob app-install ad, kept so onDestroy can destroy it.
     */
    private NativeAppInstallAdView appInstallAdView;
    /**
     * Wrapper built for the last advanced AdMob content ad, kept so onDestroy can destroy it.
     */
    private NativeContentAdView contentAdView;
    /**
     * Root of the last Facebook layout. Both the built-in and the custom layout are cast to
     * LinearLayout, so a custom layout used with this network needs a LinearLayout root.
     */
    private LinearLayout facebookAdView;
    /**
     * Root of the last StartApp layout, cast to LinearLayout in the same way as facebookAdView.
     */
    private LinearLayout startAppAdView;
    /**
     * Created on the first StartApp load and reused afterwards. Its only use here is forwarding
     * onPause and onResume.
     */
    private StartAppAd startAppAd;
    /**
     * The StartApp request whose callbacks may still act. Each callback compares the ad it
     * receives with it by identity.
     */
    private StartAppNativeAd startAppNativeAd;

    // Mediation: networks that are excluded or have already been tried
    private ArrayList<Integer> loadedTypes = new ArrayList<>();

    /**
     * The builder also marks whether the advanced AdMob request is still current. clearAdViews
     * nulls it, a new request replaces it, and the listeners return early unless it is theirs.
     */
    private AdLoader.Builder adLoaderBuilder;
    private AdLoader adLoader;

    /**
     * Facebook ad of the current request. clearAdViews detaches its listener and nulls it, and
     * onAdLoaded acts only on this exact object.
     */
    private NativeAd facebookNativeAd;

    /**
     * When true, each constructor calls loadAd right after inflating. The one-argument constructor
     * never changes it, so that form always starts loading at once.
     */
    private boolean loadAdAfterInflate = true;
    /**
     * When true, every failure callback calls loadFallbackAd. When false, a failure leaves the
     * container as it was.
     */
    private boolean spinAd = true;
    /**
     * Bitmask of network ids to skip, tested with a bitwise AND. Zero excludes nothing.
     */
    private int excludeTypes = 0;
    /**
     * Has effect only together with a non-zero customLayoutId. Otherwise AdMob uses express ads,
     * and Facebook and StartApp use their built-in layouts.
     */
    private boolean advancedMode = false;
    private int customLayoutId = 0;
    /**
     * Passed into the AdMob video options of both the advanced and the express request.
     */
    private boolean videoMuted = true;

    /**
     * Code-only constructor. Every option keeps its field default, so it starts loading at once
     * with no exclusions, spinning on, and no custom layout.
     */
    public VKNativeAdView(Context context) {
        super(context);
        this.context = context;
        // The base layout must contain a RelativeLayout with id vk_nativead_view. It is looked up
        // before loadAd, because the loaders write its layout params.
        inflate(context, R.layout.vk_nativeadview_layout, this);
        adContainer = (RelativeLayout) findViewById(R.id.vk_nativead_view);

        if (loadAdAfterInflate) {
            loadAd();
        }
    }

    /**
     * XML constructor. The attributes are read before the load below, so the first request already
     * uses them.
     */
    public VKNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflate(context, R.layout.vk_nativeadview_layout, this);
        adContainer = (RelativeLayout) findViewById(R.id.vk_nativead_view);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.VKAds, 0, 0);
        try {
            // Attributes left out fall back to the same values as the field initializers.
            loadAdAfterInflate = a.getBoolean(R.styleable.VKAds_vk_loadAdAfterInflate, true);
            spinAd = a.getBoolean(R.styleable.VKAds_vk_spinAd, true);
            if (a.hasValue(R.styleable.VKAds_vk_excludeTypes))
                excludeTypes = a.getInt(R.styleable.VKAds_vk_excludeTypes, 0);
            advancedMode = a.getBoolean(R.styleable.VKAds_vk_advancedMode, false);
            customLayoutId = a.getResourceId(R.styleable.VKAds_vk_customLayout, 0);
            videoMuted = a.getBoolean(R.styleable.VKAds_vk_videoMuted, true);
        } finally {
            // Recycling in finally returns the array even if a read throws.
            a.recycle();
        }

        if (loadAdAfterInflate) {
            loadAd();
        }
    }

    /**
     * Starts a fresh mediation round. loadedTypes is cleared and refilled with every configured
     * network whose id shares a bit with excludeTypes, so later fallback picks skip them. Example:
     * with weights for ids 1, 2 and 4 and excludeTypes 2, loadedTypes becomes [2]. If pickNetwork
     * then returns 2, the excluded branch hands over to loadFallbackAd, which picks while
     * excluding [2].
     */
    public void loadAd() {
        loadedTypes.clear();
        for (NetworkWeight weight : VKAds.getInstance().getMediationConfig().getWeights()) {
            if ((weight.getNetworkId() & excludeTypes) != 0) {
                loadedTypes.add(weight.getNetworkId());
            }
        }

        // pickNetwork is given no exclusions, so its result is tested against excludeTypes right
        // after.
        int type = VKAds.getInstance().getMediationConfig().pickNetwork();

        if (isTypeExcluded(type)) {
            loadFallbackAd();
        } else {
            forceLoadAd(type);
        }
    }

    /**
     * True when type shares any bit with the mask. For example, excludeTypes 6 matches types 2 and
     * 4 but not 1.
     */
    private boolean isTypeExcluded(int type) {
        return (excludeTypes != 0 && ((excludeTypes & type) != 0));
    }

    /**
     * Picks the network for a retry. If nothing has been excluded or tried yet, it makes a plain
     * pick. Otherwise it excludes every id in loadedTypes, which holds the excluded networks plus
     * every type loadAdOfType has started this round.
     */
    private void loadFallbackAd() {
        int nextType = RequestAdsType.NONE;
        if (loadedTypes.size() == 0) {
            nextType = VKAds.getInstance().getMediationConfig().pickNetwork();
        } else {
            nextType = VKAds.getInstance().getMediationConfig().pickNetworkExcluding(loadedTypes);
        }
        // A NONE result reaches forceLoadAd, which logs and returns, and that ends the round.
        forceLoadAd(nextType);
    }

    /**
     * Loads a given network directly and skips the exclusion test loadAd applies. It does not
     * reset loadedTypes, so the type is added to the current round's list.
     */
    public void forceLoadAd(int type) {
        if (type == RequestAdsType.NONE) {
            Logger.log("VKNativeAdView: Cannot get Ad - Type = 0");
            return;
        }

        // Must run before loadAdOfType. The loaders set fresh adLoaderBuilder, facebookNativeAd
        // and startAppNativeAd values, and clearAdViews would null them and make the new request's
        // own callbacks return early.
        clearAdViews();

        loadAdOfType(type);
    }

    /**
     * Cuts off pending requests but leaves all views in place. Removing the express listeners, of
     * the views shown and of the one still loading, stops a late result or failure from drawing
     * or starting another fallback.
     */
    private void clearAdViews() {
        // Express views already on screen are reached through the container's children.
        if (adContainer.getChildCount() > 0) {
            for (int i = 0; i < adContainer.getChildCount(); i++) {
                View view = adContainer.getChildAt(i);
                if (view != null && view instanceof NativeExpressAdView) {
                    ((NativeExpressAdView) view).setAdListener(null);
                }
            }
        }
        // An express request still loading is not yet a child, so it is reached through the field
        // instead.
        if (expressAdView != null) {
            expressAdView.setAdListener(null);
        }

        // The pending advanced callbacks are silenced by adLoaderBuilder becoming null, since each
        // one compares it with the builder it captured.
        if (adLoaderBuilder != null) {
            adLoaderBuilder.forAppInstallAd(null)
                    .forContentAd(null)
                    .withAdListener(null);
            adLoaderBuilder = null;
        }
        // Only the latest loader is referenced, and nothing reads it after its loadAd call.
        adLoader = null;
        if (facebookNativeAd != null) {
            // Detaching here keeps the old Facebook request's onError from starting a fallback
            // later.
            facebookNativeAd.setAdListener(null);
            facebookNativeAd = null;
        }

        // A null field makes the identity check in both StartApp callbacks fail for the pending
        // request.
        startAppNativeAd = null;
    }

    /**
     * Calls destroy on each Google ad view among the children, then removes every child. Other
     * views are only removed. It is called only from success callbacks, so the old ad stays
     * visible until a new one has loaded. Callers build the new view before calling it and add it
     * afterwards, so the new view is never destroyed here.
     */
    private void destroyAdViews() {
        if (adContainer.getChildCount() > 0) {
            for (int i = 0; i < adContainer.getChildCount(); i++) {
                View view = adContainer.getChildAt(i);
                if (view != null) {
                    if (view instanceof NativeExpressAdView) {
                        ((NativeExpressAdView) view).destroy();
                    } else if (view instanceof NativeAppInstallAdView) {
                        ((NativeAppInstallAdView) view).destroy();
                    } else if (view instanceof NativeContentAdView) {
                        ((NativeContentAdView) view).destroy();
                    }
                }
            }
        }
        // Removal happens after the loop, because removing inside it would shift the indices being
        // walked.
        adContainer.removeAllViews();
    }

    /**
     * The type is recorded before the request starts, so the fallback pick after a failure
     * excludes it. A type that matches none of the branches below starts nothing but still counts
     * as tried.
     */
    private void loadAdOfType(int type) {
        loadedTypes.add(type);

        // One set of params serves whichever view the chosen loader adds: full width, wrapped
        // height, centred horizontally.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // 1 - AdMob, 2 - Facebook, 4 - StartApp
        if (type == RequestAdsType.ADMOB) {
            loadAdMobAd(lp, VKAds.idAdmobNativeAd);
        } else if (type == RequestAdsType.FB) {
            loadFacebookAd(lp, VKAds.idFacebookNativeAd);
        } else if (type == RequestAdsType.STARTAPP) {
            loadStartAppAd(lp, VKAds.idStartAppDeveloper, VKAds.idStartApp);
        }
    }

    /**
     * In advanced mode with a custom layout, uses AdLoader for app-install or content ads bound
     * into customLayoutId. Otherwise it uses a MEDIUM_RECTANGLE express view. Both paths add their
     * view only in a success callback.
     */
    private void loadAdMobAd(final RelativeLayout.LayoutParams lp, final String adunit) {
        // The container's own size is reset on each load, so a full-width, wrap-height frame
        // surrounds whichever ad arrives.
        adContainer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        adContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        adContainer.requestLayout();

        if (advancedMode && customLayoutId != 0) {
            final AdLoader.Builder builder = new AdLoader.Builder(context, adunit);
            // The chain registers both ad formats, one failure listener and the native options.
            // The options ask for a single image of any orientation, image drawables rather than
            // URLs, AdChoices top right, and video starting muted per videoMuted. The stored
            // result is compared by identity in every callback, so the check matches only while
            // the chained calls return builder itself.
            adLoaderBuilder = builder
                    .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                        @Override
                        public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                            // clearAdViews nulls the builder and a new request replaces it, so a
                            // callback arriving after that is dropped here.
                            if (adLoaderBuilder != builder) {
                                return;
                            }
                            Logger.log("VKNativeAdView: Loaded - admob native advanced - appinstall");
                            // The layout is inflated with adContainer only to get its layout
                            // params, and is not attached. The wrapper created next is what
                            // registers the asset views with the ad.
                            View inflated = LayoutInflater.from(context)
                                    .inflate(customLayoutId, adContainer, false);

                            appInstallAdView = new NativeAppInstallAdView(context);
                            appInstallAdView.addView(inflated);

                            // The new wrapper is not yet a child, so this clears only the old ad.
                            destroyAdViews();
                            adContainer.addView(appInstallAdView, lp);

                            // Each asset view is optional, and ids missing from the custom layout
                            // are skipped. Where present, the casts require these exact widget
                            // types.
                            FrameLayout mediaFrame = (FrameLayout) appInstallAdView.findViewById(R.id.vk_native_ad_media_frame);
                            ImageView icon = (ImageView) appInstallAdView.findViewById(R.id.vk_native_ad_icon);
                            TextView headline = (TextView) appInstallAdView.findViewById(R.id.vk_native_ad_title);
                            TextView subhead = (TextView) appInstallAdView.findViewById(R.id.vk_native_ad_body);
                            Button button = (Button) appInstallAdView.findViewById(R.id.vk_native_ad_call_to_action);

                            VideoController vc = ad.getVideoController();

                            // The video callbacks only log. Ads without video get none.
                            if (vc.hasVideoContent()) {
                                vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                                    @Override
                                    public void onVideoEnd() {
                                        Logger.log("VKNativeAdView: Video status: Video playback has ended.");
                                        super.onVideoEnd();
                                    }
                                });
                            }

                            if (headline != null) {
                                appInstallAdView.setHeadlineView(headline);
                                ((TextView) appInstallAdView.getHeadlineView()).setText(ad.getHeadline());
                            }
                            if (subhead != null) {
                                appInstallAdView.setBodyView(subhead);
                                ((TextView) appInstallAdView.getBodyView()).setText(ad.getBody());
                            }
                            if (button != null) {
                                appInstallAdView.setCallToActionView(button);
                                ((Button) appInstallAdView.getCallToActionView()).setText(ad.getCallToAction());
                            }
                            // The icon view is registered only when the ad supplies an icon image.
                            if (icon != null) {
                                com.google.android.gms.ads.formats.NativeAd.Image iconImage = ad.getIcon();
                                if (iconImage != null) {
                                    appInstallAdView.setIconView(icon);
                                    ((ImageView) appInstallAdView.getIconView()).setImageDrawable(iconImage.getDrawable());
                                }
                            }
                            // A fresh MediaView goes into the frame of the newly inflated layout,
                            // so earlier media never carries over.
                            if (mediaFrame != null) {
                                MediaView mediaView = new MediaView(context);
                                mediaFrame.addView(mediaView);
                                appInstallAdView.setMediaView(mediaView);
                            }

                            // setNativeAd comes last, after every available asset view has been
                            // registered on the wrapper.
                            appInstallAdView.setNativeAd(ad);
                        }
                    }).forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                        @Override
                        public void onContentAdLoaded(NativeContentAd ad) {
                            // Same currency check as the app-install callback, against the same
                            // captured builder.
                            if (adLoaderBuilder != builder) {
                                return;
                            }
                            Logger.log("VKNativeAdView: Loaded - admob native advanced - content");
                            View inflated = LayoutInflater.from(context)
                                    .inflate(customLayoutId, adContainer, false);

                            contentAdView = new NativeContentAdView(context);
                            contentAdView.addView(inflated);

                            destroyAdViews();
                            adContainer.addView(contentAdView, lp);

                            FrameLayout mediaFrame = (FrameLayout) contentAdView.findViewById(R.id.vk_native_ad_media_frame);
                            // Content ads carry a logo rather than an icon, so the layout's icon
                            // slot shows the logo.
                            ImageView logo = (ImageView) contentAdView.findViewById(R.id.vk_native_ad_icon);
                            TextView headline = (TextView) contentAdView.findViewById(R.id.vk_native_ad_title);
                            TextView subhead = (TextView) contentAdView.findViewById(R.id.vk_native_ad_body);
                            Button button = (Button) contentAdView.findViewById(R.id.vk_native_ad_call_to_action);

                            VideoController vc = ad.getVideoController();

                            if (vc.hasVideoContent()) {
                                vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                                    @Override
                                    public void onVideoEnd() {
                                        Logger.log("VKNativeAdView: Video status: Video playback has ended.");
                                        super.onVideoEnd();
                                    }
                                });
                            }

                            if (headline != null) {
                                contentAdView.setHeadlineView(headline);
                                ((TextView) contentAdView.getHeadlineView()).setText(ad.getHeadline());
                            }
                            if (subhead != null) {
                                contentAdView.setBodyView(subhead);
                                ((TextView) contentAdView.getBodyView()).setText(ad.getBody());
                            }
                            if (button != null) {
                                contentAdView.setCallToActionView(button);
                                ((Button) contentAdView.getCallToActionView()).setText(ad.getCallToAction());
                            }
                            if (logo != null) {
                                com.google.android.gms.ads.formats.NativeAd.Image logoImage = ad.getLogo();
                                if (logoImage != null) {
                                    contentAdView.setLogoView(logo);
                                    ((ImageView) contentAdView.getLogoView()).setImageDrawable(logoImage.getDrawable());
                                }
                            }
                            if (mediaFrame != null) {
                                MediaView mediaView = new MediaView(context);
                                mediaFrame.addView(mediaView);
                                contentAdView.setMediaView(mediaView);
                            }

                            contentAdView.setNativeAd(ad);
                        }
                    }).
                            withAdListener(new AdListener() {
                                @Override
                                public void onAdFailedToLoad(int errorCode) {
                                    // Logged even for a stale request. Only the fallback sits
                                    // behind the check.
                                    Logger.log("VKNativeAdView: Failed - admob native advanced " + errorCode);
                                    if (adLoaderBuilder != builder) {
                                        return;
                                    }
                                    // With spinAd off, a failed advanced request leaves the
                                    // previous ad in place.
                                    if (spinAd) {
                                        loadFallbackAd();
                                    }
                                }

                                @Override
                                public void onAdOpened() {
                                    super.onAdOpened();
                                    Logger.log("VKNativeAdView: Clicked - admob native advanced");
                                }
                            })
                    .withNativeAdOptions(new NativeAdOptions.Builder()
                            .setReturnUrlsForImageAssets(false)
                            .setImageOrientation(NativeAdOptions.ORIENTATION_ANY)
                            .setRequestMultipleImages(false)
                            .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                            .setVideoOptions(new VideoOptions.Builder()
                                    .setStartMuted(videoMuted).build())
                            .build());

            // Builds the loader and starts one request. Its result arrives through the listeners
            // registered above.
            adLoader = adLoaderBuilder.build();
            adLoader.loadAd(new AdRequest.Builder().build());
        }
        // NATIVE EXPRESS
        else {
            // A new express view is made for every load. It stays out of adContainer until
            // onAdLoaded.
            expressAdView = new NativeExpressAdView(context);
            expressAdView.setAdUnitId(adunit);
            expressAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            expressAdView.setVideoOptions(new VideoOptions.Builder()
                    .setStartMuted(videoMuted).build());

            // These video callbacks only log the end of playback.
            expressAdView.getVideoController().setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    Logger.log("VKNativeAdView: admob native express, Video playback is finished.");
                    super.onVideoEnd();
                }
            });

            // clearAdViews removes this listener, so a request that has been replaced reports
            // nothing.
            expressAdView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // A failure on a view already on screen also lands here and starts a fallback.
                    // The shown ad stays until the next network's ad loads.
                    super.onAdFailedToLoad(errorCode);
                    Logger.log("VKNativeAdView: Failed - admob native express " + errorCode);
                    if (spinAd) {
                        loadFallbackAd();
                    }
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    Logger.log("VKNativeAdView: Clicked - admob native express");
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // A view already shown has refreshed itself and stays as it is.
                    if (expressAdView == null || expressAdView.getParent() != null) {
                        return;
                    }
                    // Runs only for the first load of this view, which is not yet a child and so
                    // is not destroyed here.
                    destroyAdViews();
                    adContainer.addView(expressAdView, lp);
                    Logger.log("VKNativeAdView: Loaded - admob native express");

                    VideoController vc = expressAdView.getVideoController();
                    if (vc.hasVideoContent()) {
                        Logger.log("VKNativeAdView: Received an ad that contains a video asset.");
                    } else {
                        Logger.log("VKNativeAdView: Received an ad that does not contain a video asset.");
                    }
                }

            });
            // The request uses default targeting. Results come through the listener set above.
            expressAdView.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Facebook loader. It inflates either the custom layout or the built-in layout once the ad
     * arrives, fills it from the ad's fields and registers it for clicks.
     */
    private void loadFacebookAd(final RelativeLayout.LayoutParams lp, String unit) {
        adContainer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        adContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        adContainer.requestLayout();

        // A new ad object per load. The field doubles as the marker for which request is current.
        facebookNativeAd = new NativeAd(context, unit);
        facebookNativeAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Logger.log("VKNativeAdView: Failed - facebook " + adError.getErrorMessage());
                if (spinAd) {
                    loadFallbackAd();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Drops loads from any ad other than the current one, including after clearAdViews
                // nulled the field.
                if (facebookNativeAd == null || facebookNativeAd != ad) {
                    return;
                }
                Logger.log("VKNativeAdView: Loaded - facebook");
                // Clears any earlier registration of this ad before its new view is registered
                // below.
                facebookNativeAd.unregisterView();

                if (advancedMode && customLayoutId != 0) {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    // The custom root is cast to LinearLayout. A different root type throws here.
                    facebookAdView = (LinearLayout) inflater.inflate(customLayoutId, adContainer, false);

                    destroyAdViews();
                    // Added without lp, so the custom root keeps the params it inflated with
                    // against adContainer.
                    adContainer.addView(facebookAdView);

                    FrameLayout mediaFrame = (FrameLayout) facebookAdView.findViewById(R.id.vk_native_ad_media_frame);
                    ImageView fbIcon = (ImageView) facebookAdView.findViewById(R.id.vk_native_ad_icon);
                    TextView fbTitle = (TextView) facebookAdView.findViewById(R.id.vk_native_ad_title);
                    TextView fbBody = (TextView) facebookAdView.findViewById(R.id.vk_native_ad_body);
                    Button fbButton = (Button) facebookAdView.findViewById(R.id.vk_native_ad_call_to_action);

                    // Each field is set only when the custom layout has that view.
                    if (fbTitle != null) {
                        fbTitle.setText(facebookNativeAd.getAdTitle());
                    }
                    if (fbBody != null) {
                        fbBody.setText(facebookNativeAd.getAdBody());
                    }
                    if (fbButton != null) {
                        fbButton.setText(facebookNativeAd.getAdCallToAction());
                    }
                    if (fbIcon != null) {
                        // The icon is downloaded into the view by the library helper, not loaded
                        // here.
                        NativeAd.downloadAndDisplayImage(facebookNativeAd.getAdIcon(), fbIcon);
                    }
                    // The media frame gets a new Facebook MediaView bound to this ad.
                    if (mediaFrame != null) {
                        com.facebook.ads.MediaView mediaView = new com.facebook.ads.MediaView(context);
                        mediaFrame.addView(mediaView);
                        mediaView.setNativeAd(facebookNativeAd);
                    }

                    // Only the icon, title and button that exist become clickable. The body and
                    // media are not listed.
                    List<View> clickableViews = new ArrayList<>();
                    if (fbIcon != null) {
                        clickableViews.add(fbIcon);
                    }
                    if (fbTitle != null) {
                        clickableViews.add(fbTitle);
                    }
                    if (fbButton != null) {
                        clickableViews.add(fbButton);
                    }
                    facebookNativeAd.registerViewForInteraction(facebookAdView, clickableViews);
                } else {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    // The built-in layout supplies every view below, so this branch reads them
                    // without null checks.
                    facebookAdView = (LinearLayout) inflater.inflate(R.layout.vk_fb_native_ad_layout, adContainer, false);

                    destroyAdViews();
                    adContainer.addView(facebookAdView, lp);

                    ImageView adIcon = (ImageView) facebookAdView.findViewById(R.id.vk_native_ad_icon);
                    TextView adTitle = (TextView) facebookAdView.findViewById(R.id.vk_native_ad_title);
                    com.facebook.ads.MediaView adMedia = (com.facebook.ads.MediaView) facebookAdView.findViewById(R.id.vk_native_ad_media);
                    TextView adSocialContext = (TextView) facebookAdView.findViewById(R.id.vk_native_ad_social_context);
                    TextView adBody = (TextView) facebookAdView.findViewById(R.id.vk_native_ad_body);
                    Button adCallToAction = (Button) facebookAdView.findViewById(R.id.vk_native_ad_call_to_action);

                    // Setting the Text
                    adTitle.setText(facebookNativeAd.getAdTitle());
                    // Social context is shown only in the built-in layout. The custom branch has
                    // no slot for it.
                    adSocialContext.setText(facebookNativeAd.getAdSocialContext());
                    adBody.setText(facebookNativeAd.getAdBody());
                    adCallToAction.setText(facebookNativeAd.getAdCallToAction());

                    // Download and display the ad icon.
                    NativeAd.downloadAndDisplayImage(facebookNativeAd.getAdIcon(), adIcon);

                    // Show the ad media.
                    adMedia.setNativeAd(facebookNativeAd);

                    // Add the AdChoices icon
                    LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.vk_ad_choices_container);
                    // adChoicesContainer above is searched from this whole view rather than
                    // facebookAdView. It can be found only because facebookAdView was added to the
                    // container first. A new AdChoicesView is added on each load.
                    AdChoicesView adChoicesView = new AdChoicesView(context, facebookNativeAd, true);
                    adChoicesContainer.addView(adChoicesView);

                    // Register the icon, title and CTA button to listen for clicks.
                    List<View> clickableViews = new ArrayList<>();
                    // The icon, title and call to action become clickable, while the body and
                    // media stay passive.
                    clickableViews.add(adIcon);
                    clickableViews.add(adTitle);
                    clickableViews.add(adCallToAction);
                    facebookNativeAd.registerViewForInteraction(facebookAdView, clickableViews);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                Logger.log("VKNativeAdView: Clicked - facebook");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Logger.log("VKNativeAdView: LoggingImpression - facebook");
            }
        });
        facebookNativeAd.loadAd();
    }

    /**
     * StartApp loader. It writes the ids, starts a one-ad request and, when the ad arrives, fills
     * a custom or built-in layout and routes clicks through sendClick.
     */
    private void loadStartAppAd(final RelativeLayout.LayoutParams lp, String devid, String appid) {
        // Register the developer id and app id
        SharedPreferences prefs = context.getSharedPreferences("com.startapp.android.publish", Context.MODE_PRIVATE);
        // The ids are stored in that preferences file before the StartApp objects below are
        // created. Each commit writes synchronously.
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("shared_prefs_devId", devid);
            edit.commit();

            edit.putString("shared_prefs_appId", appid);
            edit.commit();
        }

        // Only the first StartApp load creates this object, and later loads reuse it.
        if (startAppAd == null) {
            startAppAd = new StartAppAd(context);
        }

        // Each load creates a new native request. clearAdViews nulls this field, a newer request
        // replaces it, and both callbacks check it.
        startAppNativeAd = new StartAppNativeAd(context);

        // Requests one ad and has its bitmaps downloaded, so getImageBitmap can be shown directly
        // without a separate fetch.
        NativeAdPreferences nativePrefs = new NativeAdPreferences()
                .setAdsNumber(1)                // Number of ads to load
                .setAutoBitmapDownload(true)    // Retrieve the image bitmaps as well
                .setImageSize(NativeAdPreferences.NativeAdBitmapSize.SIZE150X150) // Image size
                .setPrimaryImageSize(2)
                .setSecondaryImageSize(4);

        startAppNativeAd.loadAd(nativePrefs, new AdEventListener() {
            @Override
            public void onReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
                // Stays null when the returned list is empty. In that case the new layout still
                // replaces the old ad but is left unfilled.
                NativeAdDetails adDetail = null;

                // Drops the callback once clearAdViews or a newer request has released this one.
                if (startAppNativeAd != ad) {
                    return;
                }
                Logger.log("VKNativeAdView: Loaded - startapp");
                // Same condition as the other networks. Without both settings the built-in layout
                // is used.
                if (advancedMode && customLayoutId != 0) {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    startAppAdView = (LinearLayout) inflater.inflate(customLayoutId, adContainer, false);

                    destroyAdViews();
                    adContainer.addView(startAppAdView, lp);

                    FrameLayout mediaFrame = (FrameLayout) startAppAdView.findViewById(R.id.vk_native_ad_media_frame);
                    ImageView adImage = (ImageView) startAppAdView.findViewById(R.id.vk_native_ad_icon);
                    TextView adTitle = (TextView) startAppAdView.findViewById(R.id.vk_native_ad_title);
                    TextView adDesc = (TextView) startAppAdView.findViewById(R.id.vk_native_ad_body);
                    Button adAction = (Button) startAppAdView.findViewById(R.id.vk_native_ad_call_to_action);

                    // Only the first ad of the list is shown, matching the one ad requested.
                    ArrayList<NativeAdDetails> ads = startAppNativeAd.getNativeAds();
                    if (ads.size() > 0) {
                        adDetail = ads.get(0);
                    }
                    if (adDetail != null) {
                        // One impression is sent per received ad, after its layout is on screen.
                        adDetail.sendImpression(context);
                        final NativeAdDetails finalAdDetail = adDetail;
                        // The image and the call to action share this handler, which reports the
                        // click for the captured ad.
                        View.OnClickListener onclick = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Logger.log("VKNativeAdView: Clicked - startapp");
                                finalAdDetail.sendClick(context);
                            }
                        };

                        // The media frame shows the secondary bitmap when there is one and is
                        // hidden otherwise, so an empty frame takes no space.
                        if (mediaFrame != null) {
                            if (adDetail.getSecondaryImageBitmap() != null) {
                                mediaFrame.setVisibility(VISIBLE);
                                ImageView adMedia = new ImageView(context);
                                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                        FrameLayout.LayoutParams.MATCH_PARENT,
                                        FrameLayout.LayoutParams.MATCH_PARENT
                                );
                                adMedia.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                mediaFrame.addView(adMedia, params);
                                adMedia.setImageBitmap(adDetail.getSecondaryImageBitmap());
                            } else {
                                mediaFrame.setVisibility(GONE);
                            }
                        }
                        // Each field is set only when the custom layout has that view.
                        if (adImage != null) {
                            adImage.setImageBitmap(adDetail.getImageBitmap());
                            adImage.setOnClickListener(onclick);
                        }
                        if (adTitle != null) {
                            adTitle.setText(adDetail.getTitle());
                        }
                        if (adDesc != null) {
                            adDesc.setText(adDetail.getDescription());
                        }
                        if (adAction != null) {
                            adAction.setOnClickListener(onclick);
                        }
                    }
                } else {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    // The built-in layout supplies every view below, including the rating bar and
                    // category, which the custom branch does not fill.
                    startAppAdView = (LinearLayout) inflater.inflate(R.layout.vk_startapp_native_ad_layout, adContainer, false);

                    destroyAdViews();
                    adContainer.addView(startAppAdView, lp);

                    ImageView adImage = (ImageView) startAppAdView.findViewById(R.id.vk_native_ad_icon);
                    TextView adTitle = (TextView) startAppAdView.findViewById(R.id.vk_native_ad_title);
                    TextView adDesc = (TextView) startAppAdView.findViewById(R.id.vk_native_ad_body);
                    RatingBar adRatingBar = (RatingBar) startAppAdView.findViewById(R.id.vk_native_ad_rating_bar);
                    TextView adCategory = (TextView) startAppAdView.findViewById(R.id.vk_native_ad_category);
                    Button adAction = (Button) startAppAdView.findViewById(R.id.vk_native_ad_call_to_action);

                    ArrayList<NativeAdDetails> ads = startAppNativeAd.getNativeAds();
                    if (ads.size() > 0) {
                        adDetail = ads.get(0);
                    }
                    if (adDetail != null) {
                        adDetail.sendImpression(context);
                        final NativeAdDetails finalAdDetail = adDetail;
                        View.OnClickListener onclick = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Logger.log("VKNativeAdView: Clicked - startapp");
                                finalAdDetail.sendClick(context);
                            }
                        };
                        // No null checks here, because the built-in layout provides all of these
                        // views.
                        adImage.setImageBitmap(adDetail.getImageBitmap());
                        adImage.setOnClickListener(onclick);
                        adTitle.setText(adDetail.getTitle());
                        adDesc.setText(adDetail.getDescription());
                        adCategory.setText(adDetail.getCategory());
                        adRatingBar.setRating(adDetail.getRating());
                        adAction.setOnClickListener(onclick);
                    }
                }
            }

            @Override
            public void onFailedToReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
                // Logged even for a stale request. Only the fallback sits behind the check.
                Logger.log("VKNativeAdView: Failed - startapp");
                if (startAppNativeAd != ad) {
                    return;
                }
                if (spinAd) {
                    loadFallbackAd();
                }
            }
        });

    }

    /**
     * Forwards only to startAppAd, which stays null until the first StartApp load, so before that
     * this does nothing.
     */
    public void onPause() {
        if (startAppAd != null) {
            startAppAd.onPause();
        }
    }

    /**
     * Same forwarding as onPause, with the same null guard.
     */
    public void onResume() {
        if (startAppAd != null) {
            startAppAd.onResume();
        }
    }

    /**
     * Destroys the Google views still referenced and the current Facebook ad. The StartApp objects
     * are left untouched.
     */
    public void onDestroy() {
        if (expressAdView != null) {
            expressAdView.destroy();
        }
        if (appInstallAdView != null) {
            appInstallAdView.destroy();
        }
        if (contentAdView != null) {
            contentAdView.destroy();
        }

        if (facebookNativeAd != null) {
            // The ad's view registration is cleared before the ad itself is destroyed.
            facebookNativeAd.unregisterView();
            facebookNativeAd.destroy();
        }
    }
}
