/*
 * Static entry points for an in-app ads library. They cover popups, overlay lifecycle tracking,
 * one-time device ID reporting, sponsor and app-lock fetches, background ad services, and the
 * connectivity receiver. Overlay tracking uses the counter in AdsConfig, so the connectivity
 * receiver is notified only when the first holder starts or the last one stops. Services are
 * stopped by sending a start intent with the action "action.stop.service", so each service must
 * handle that action itself. One-time work is guarded by first-run flags in AdsPreferences.
 */
package com.prisavik.inads;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.prisavik.inads.broadcast.ConnectivityChangeReceiver;
import com.prisavik.inads.model.AppInfo;
import com.prisavik.inads.provider.AppInfoStore;
import com.prisavik.inads.service.FBInviteService;
import com.prisavik.inads.service.ImpAdsService;
import com.prisavik.inads.service.ShortenAdsService;
import com.prisavik.inads.task.DataLoadingTask;
import com.prisavik.inads.task.GetAppLockListener;
import com.prisavik.inads.task.GetAppLockTask;
import com.prisavik.inads.task.GetAppSponsorListener;
import com.prisavik.inads.task.GetAppSponsorTask;
import com.prisavik.inads.task.PopupAdsAction;
import com.prisavik.inads.utils.AdsPreferences;
import com.prisavik.inads.utils.DeviceIdUtils;
import com.prisavik.inads.utils.FbInvitePreference;
import com.prisavik.inads.utils.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class VKInAds {

    /**
     * Pair each call with onStopOverlayFollowLifeCycle; an unmatched start keeps the count above
     * zero, and the receiver is not notified again.
     */
    public static void onStartOverlayFollowLifeCycle(Context context) {
        // only the first started holder triggers the receiver
        boolean needTrigger = AdsConfig.getInstance(context).incrementOverlayCount();
        if (needTrigger)
            ConnectivityChangeReceiver.onOverlayStateChanged(context);
    }

    public static void onStopOverlayFollowLifeCycle(Context context) {
        // only the last stopped holder triggers the receiver
        boolean needTrigger = AdsConfig.getInstance(context).decrementOverlayCount();
        if (needTrigger)
            ConnectivityChangeReceiver.onOverlayStateChanged(context);
    }

    //popup
    public static void startInAdsPopup(Context context) {
        //first run: insert current app information to appinfo store
        //              get current app name & package name
        //              insert to appinfo store
        if (AdsPreferences.getInstance(context).isFirstRun()) {
            // On the first run only, the host app's name and package go into the app-info store.
            // The first-run time is then recorded and the flag cleared before the first-run popup
            // action runs.
            String appName = context.getString(R.string.app_name);
            String packageName = context.getPackageName();

            // An empty package name skips the insert, but the first run is still marked as done.
            if (!TextUtils.isEmpty(packageName)) {
                ArrayList<AppInfo> appInfoList = new ArrayList<>();
                appInfoList.add(new AppInfo(appName, packageName));

                AppInfoStore.insert(context, appInfoList);
            }

            //setFirstRunTime
            AdsPreferences.getInstance(context).setFirstRunTime(System.currentTimeMillis());

            AdsPreferences.getInstance(context).setFirstRun(false);

            //onFirstRunApp
            PopupAdsAction.onFirstRunApp(context);
        }

        //every time:
        if (!PopupAdsAction.isStarted(context)) {
            PopupAdsAction.start(context);
        }
    }

    public static void stopInAdsPopup(Context context) {
        PopupAdsAction.stop(context);
    }

    public static void startGetAndroidId(final Context context) {
        //first run
        if (AdsPreferences.getInstance(context).isFirstRunGetAndroidId()) {

            // androidId starts empty and is set in doInBackground before the superclass's
            // background work runs; getUrl reads it from there.
            DataLoadingTask getAndroidIdTask = new DataLoadingTask(context) {

                String androidId = "";

                @Override
                public String getUrl() {
                    String aid = "";
                    try {
                        // UTF-8 is a required charset, so in practice the catch is never reached
                        // and aid holds the encoded ID.
                        aid = URLEncoder.encode(androidId, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        //nothing
                    }

                    return "http://ads.example/AndroidInterstial.svc/AddAndroidID?aid=" + aid;
                }

                @Override
                protected String doInBackground(Void... params) {
                    try {
                        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

                        // Falls back to DeviceIdUtils when the secure setting gives null or an
                        // empty string.
                        if (TextUtils.isEmpty(androidId)) {
                            androidId = DeviceIdUtils.getDeviceId();
                        }
                    } catch (Exception e) {
                        AdsLogger.log(e.toString());
                    }

                    return super.doInBackground(params);
                }
            };

            getAndroidIdTask.executeOnExecutor(DataLoadingTask.QUAD_THREAD_EXECUTOR);

            // The flag is cleared as soon as the task is queued, not when it completes, so the
            // request is sent at most once per install whatever its outcome.
            AdsPreferences.getInstance(context).setFirstRunGetAndroidId(false);
        }
    }

    public static void startGetAppSponsor(Context context, GetAppSponsorListener listener) {
        //network?
        if (NetworkUtils.isNetworkAvailable(context)) {
            GetAppSponsorTask getAppSponsorTask = new GetAppSponsorTask(context, listener);
            getAppSponsorTask.executeOnExecutor(DataLoadingTask.QUAD_THREAD_EXECUTOR);
        } else {
            if (listener != null)
                listener.onEmpty();
        }
    }

    public static void startGetAppLock(Context context, GetAppLockListener listener) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            GetAppLockTask getAppLockTask = new GetAppLockTask(context, listener);
            // Unlike the sponsor fetch, this uses THREAD_POOL_EXECUTOR and reports onNoInternet
            // when offline.
            getAppLockTask.executeOnExecutor(DataLoadingTask.THREAD_POOL_EXECUTOR);
        } else {
            if (listener != null) {
                listener.onNoInternet();
            }
        }
    }

    public static void startImpAdsService(Context context) {
        Intent service = new Intent(context, ImpAdsService.class);
        context.startService(service);

    }

    public static void stopImpAdsService(Context context) {
        Intent serviceIntent = new Intent(context, ImpAdsService.class);
        // The stop request goes through startService with a custom action, so the service receives
        // it on its start path and must stop itself.
        serviceIntent.setAction("action.stop.service");
        context.startService(serviceIntent);
    }

    public static void startShortenAdsService(Context context) {
        Intent service = new Intent(context, ShortenAdsService.class);
        context.startService(service);
    }

    public static void stopShortenAdsService(Context context) {
        Intent serviceIntent = new Intent(context, ShortenAdsService.class);
        serviceIntent.setAction("action.stop.service");
        context.startService(serviceIntent);
    }

    public static void startBannerAdsService(Context context) {

    }

    public static void stopBannerAdsService(Context context) {

    }

    public static void startFBInviteService(Context context) {
        // Both starting and stopping act only while the FB share flag is set; otherwise the call
        // does nothing.
        if (FbInvitePreference.getInstance(context).getFbShared()) {
            Intent serviceIntent = new Intent(context, FBInviteService.class);
            context.startService(serviceIntent);
        }
    }

    public static void stopFBInviteService(Context context) {
        if (FbInvitePreference.getInstance(context).getFbShared()) {
            Intent serviceIntent = new Intent(context, FBInviteService.class);
            serviceIntent.setAction("action.stop.service");
            context.startService(serviceIntent);
        }
    }

    public static void enableConnectivityChangeReceiver(Context context) {
        //enable ConnectivityChangeReceiver
        ComponentName receiver = new ComponentName(context, ConnectivityChangeReceiver.class);
        PackageManager pm = context.getPackageManager();

        // The enabled state persists until changed again, and DONT_KILL_APP applies it without
        // killing the app process.
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    public static void disableConnectivityChangeReceiver(Context context) {
        //disable ConnectivityChangeReceiver
        ComponentName receiver = new ComponentName(context, ConnectivityChangeReceiver.class);
        PackageManager pm = context.getPackageManager();

        // Uses the same component and flag as enabling, so the two calls simply switch the
        // receiver's stored state back and forth.
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }
}
