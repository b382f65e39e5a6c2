/*
 * Routes each broadcast either to PopupAdsAction.show or to one start-or-stop pass over the ads
 * services, driven by the AdsConfig flags and the network state.
 */
package com.prisavik.inads.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prisavik.inads.AdsConfig;
import com.prisavik.inads.VKInAds;
import com.prisavik.inads.task.PopupAdsAction;
import com.prisavik.inads.utils.NetworkUtils;

/**
 * On a connectivity change, or when the app's screens come up or all go down, starts the enabled
 * in-house ads while the device is online and a screen is started, and stops them otherwise. It
 * also receives the popup ads alarm.
 */
public class ConnectivityChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the popup alarm's action goes to show; every other broadcast, whatever its action,
        // re-runs the start/stop check.
        if (PopupAdsAction.ACTION_SHOW_POPUP.equals(intent.getAction()))
            PopupAdsAction.show(context);
        else
            onOverlayStateChanged(context);
    }

    /**
     * Static, so it can also be run without a broadcast; each call reads AdsConfig afresh.
     */
    public static void onOverlayStateChanged(Context context) {
        AdsConfig config = AdsConfig.getInstance(context);
        // With the global flag off nothing is started or stopped, so services already running keep
        // running.
        if (!config.getGlobalEnabled())
            return;

        // Starting needs both a started screen (canShowOverlay) and a network; losing either takes
        // the stop branch.
        if (config.canShowOverlay() && NetworkUtils.isNetworkAvailable(context)) {
            if (config.getAndroidIdEnabled()) VKInAds.startGetAndroidId(context);
            if (config.getPopupEnabled()) VKInAds.startInAdsPopup(context);
            if (config.getImpAdEnabled()) VKInAds.startImpAdsService(context);
            if (config.getShortenAdEnabled()) VKInAds.startShortenAdsService(context);
            if (config.getFbInviteEnabled()) VKInAds.startFBInviteService(context);
            if (config.getBannerAdEnabled()) VKInAds.startBannerAdsService(context);
        } else {
            // Only enabled services are stopped, so one whose flag was turned off in the meantime
            // is left alone here.
            if (config.getPopupEnabled()) VKInAds.stopInAdsPopup(context);
            if (config.getImpAdEnabled()) VKInAds.stopImpAdsService(context);
            if (config.getShortenAdEnabled()) VKInAds.stopShortenAdsService(context);
            if (config.getFbInviteEnabled()) VKInAds.stopFBInviteService(context);
            if (config.getBannerAdEnabled()) VKInAds.stopBannerAdsService(context);
        }
    }
}
