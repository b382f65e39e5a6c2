/*
 * Manages one alarm PendingIntent aimed at ConnectivityChangeReceiver with ACTION_SHOW_POPUP.
 * start, stop and isStarted all rebuild the same intent, so they find the same alarm; show
 * enforces the ad cap counted in AdsPreferences.
 */
package com.prisavik.inads.task;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.prisavik.inads.AdsConfig;
import com.prisavik.inads.FullAdsActivity;
import com.prisavik.inads.broadcast.ConnectivityChangeReceiver;
import com.prisavik.inads.utils.AdsPreferences;

/**
 * Popup ads: a repeating alarm that shows FullAdsActivity while the app's screens are started, up
 * to popup_ads_max_num ads.
 */
public class PopupAdsAction {
    public static final String ACTION_SHOW_POPUP = "com.prisavik.inads.action.SHOW_POPUP";
    private static final int DEFAULT_MAX_NUM = 5;

    /**
     * Resets the shown-ad count; nothing else here lowers it.
     */
    public static void onFirstRunApp(Context context) {
        AdsPreferences.getInstance(context).setAdsNum(0);
    }

    public static boolean isStarted(Context context) {
        // FLAG_NO_CREATE returns null instead of creating one, so this only checks whether the
        // alarm's PendingIntent exists.
        return getAlarmIntent(context, PendingIntent.FLAG_NO_CREATE) != null;
    }

    public static void start(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Fires first one hour from now, then about hourly; RTC does not wake a sleeping device,
        // and calling start again replaces the existing alarm.
        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR,
                AlarmManager.INTERVAL_HOUR, getAlarmIntent(context, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public static void stop(Context context) {
        PendingIntent alarmIntent = getAlarmIntent(context, PendingIntent.FLAG_NO_CREATE);
        if (alarmIntent != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarmIntent);
            // Cancelling the PendingIntent as well makes isStarted return false afterward.
            alarmIntent.cancel();
        }
    }

    /**
     * Shows one full-screen ad, unless no screen of the app is started or the maximum is reached.
     */
    public static void show(Context context) {
        AdsPreferences preferences = AdsPreferences.getInstance(context);
        int adsNum = preferences.getAdsNum();
        // Example: with a cap of 5, counts 0 to 4 each show an ad, the fifth raising the count to
        // 5, after which nothing shows until the count is reset.
        if (!AdsConfig.getInstance(context).canShowOverlay() || adsNum >= preferences.getPopupAdsMaxNum(DEFAULT_MAX_NUM))
            return;

        preferences.setAdsNum(adsNum + 1);
        Intent intent = new Intent(context, FullAdsActivity.class);
        // Required to start an activity from a receiver or service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static PendingIntent getAlarmIntent(Context context, int flags) {
        Intent intent = new Intent(context, ConnectivityChangeReceiver.class);
        intent.setAction(ACTION_SHOW_POPUP);
        // Request code 0 and the component plus action identify this PendingIntent.
        return PendingIntent.getBroadcast(context, 0, intent, flags | PendingIntent.FLAG_IMMUTABLE);
    }
}
