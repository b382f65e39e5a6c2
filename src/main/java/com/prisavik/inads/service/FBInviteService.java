/*
 * A one-shot started service: each start either cancels the invite notification or posts it again,
 * then stops itself at once, so it holds no state between starts and the system does not restart
 * it.
 */
package com.prisavik.inads.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.prisavik.inads.AdsConfig;
import com.prisavik.inads.R;

/**
 * Asks a user who has shared on Facebook, in a notification that opens the app, to invite friends.
 * An intent with the action "action.stop.service" stops it and takes the notification away.
 */
public class FBInviteService extends Service {
    /**
     * Fixed id, so a new post replaces the earlier notification and cancel removes it.
     */
    private static final int NOTIFICATION_ID = 4101;
    private static final String CHANNEL_ID = "inads_fb_invite";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // A null intent is handled as a start request.
        if ((intent != null && "action.stop.service".equals(intent.getAction()))
                || !AdsConfig.getInstance(this).getFbInviteEnabled()) {
            manager.cancel(NOTIFICATION_ID);
        } else {
            // Notification channels exist only from API 26; older versions post without one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            // Null when the package has no launcher activity; the notification is then posted with
            // no tap action.
            Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.ic_menu_share)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.vk_fb_invite_text))
                    .setAutoCancel(true);
            if (launch != null)
                builder.setContentIntent(PendingIntent.getActivity(this, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            manager.notify(NOTIFICATION_ID, builder.build());
        }
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
