/*
 * Holds process-wide ad settings, read once from app resources, plus a counter of started overlay
 * holders. getInstance lazily builds the single instance from the first context passed, and later
 * contexts are ignored. The counter's increment and decrement report the 0-to-1 and 1-to-0
 * transitions. Callers use these to react only at those edges.
 */
package com.prisavik.inads;

import android.content.Context;

public class AdsConfig {

    private static AdsConfig instance = null;

    //--- define attrs
    private int appId = 1;

    private boolean popupEnabled = true;

    private boolean overlayLifecycleEnabled = true;

    private boolean impAdEnabled = true;
    private boolean shortenAdEnabled = true;
    private boolean fbInviteEnabled = false;
    private boolean bannerAdEnabled = false;
    private boolean androidIdEnabled = true;

    /**
     * Counts started holders that follow the lifecycle; decrement never takes it below zero.
     */
    private volatile int overlayCount = 0;

    private boolean globalEnabled = true;

    public AdsConfig(Context context) {
        appId = context.getResources().getInteger(R.integer.vk_app_id);

        popupEnabled = context.getResources().getBoolean(R.bool.vk_popup_enable);

        overlayLifecycleEnabled = context.getResources().getBoolean(R.bool.vk_overlay_follow_lifecycle_enable);

        impAdEnabled = context.getResources().getBoolean(R.bool.vk_impad_enable);
        shortenAdEnabled = context.getResources().getBoolean(R.bool.vk_shortenad_enable);
        fbInviteEnabled = context.getResources().getBoolean(R.bool.vk_fbinvite_enable);
        bannerAdEnabled = context.getResources().getBoolean(R.bool.vk_bannerad_enable);
        androidIdEnabled = context.getResources().getBoolean(R.bool.vk_get_androidid);

        globalEnabled = context.getResources().getBoolean(R.bool.vk_global);

        overlayCount = 0;
    }

    public static AdsConfig getInstance(Context context) {
        if (instance == null) {
            instance = new AdsConfig(context);
        }

        return instance;
    }

    public int getAppId() {
        return appId;
    }

    public boolean getPopupEnabled() {
        return popupEnabled;
    }

    public boolean canShowOverlay() {
        // With lifecycle following off, overlays are always allowed; otherwise at least one holder
        // must be started.
        return !overlayLifecycleEnabled || (overlayCount > 0);
    }

    public boolean incrementOverlayCount() {
        overlayCount++;
        // Returns true only when leaving zero: going from 0 to 1 returns true, and going from 1 to
        // 2 returns false.
        return overlayCount == 1;
    }

    public boolean decrementOverlayCount() {
        // Clamped at zero, so an unmatched stop keeps the count at 0 and returns true again.
        if (overlayCount > 0) {
            overlayCount--;
        }
        return overlayCount == 0;
    }

    public boolean getImpAdEnabled() {
        return impAdEnabled;
    }

    public boolean getShortenAdEnabled() {
        return shortenAdEnabled;
    }

    public boolean getFbInviteEnabled() {
        return fbInviteEnabled;
    }

    public boolean getBannerAdEnabled() {
        return bannerAdEnabled;
    }

    public boolean getAndroidIdEnabled() {
        return androidIdEnabled;
    }

    public boolean getGlobalEnabled() {
        return globalEnabled;
    }
}
