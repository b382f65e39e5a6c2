/*
 * Sends the "remember you" notification when the app has not been opened for a set number of days.
 * On each broadcast it checks for a usable network, loads the preferences, and compares the stored
 * last_open_time with the gap in notify_off_day. After a notification it moves last_open_time to
 * now, so the next one needs another full gap. With no network or no recorded open time, it does
 * nothing.
 */
package selfie.celeb.epic.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import selfie.celeb.epic.AppPref;
import selfie.celeb.epic.utils.Utils;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * True only when there is an active network and it reports itself available.
     */
    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isAvailable();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isConnected = isNetworkAvailable(context);
        if (isConnected) {
            // Initialize the preferences from this context before reading them, since a broadcast
            // can arrive when nothing else in the app has started.
            AppPref.getInstance().initialize(context);
            long lastOpenTime = AppPref.getInstance().getLong("last_open_time", 0);
            // 0 means the open time was never stored, so no reminder is sent and the time is not
            // stored here either.
            if (lastOpenTime != 0) {
                int notifyOffDay = AppPref.getInstance().getInt("notify_off_day", 1); //default 1 day
                // 24*60*60*1000 is 86,400,000 and fits in an int, and the long cast makes the
                // multiplication by the day count run in long. For example, 3 days gives
                // 259,200,000 ms.
                long notifyOffTime = 24 * 60 * 60 * 1000 * (long) notifyOffDay; //days in milliseconds
                long currentTime = System.currentTimeMillis();
                // Only a full gap triggers a send; a shorter gap leaves last_open_time unchanged,
                // so the check repeats on the next broadcast.
                if (currentTime - lastOpenTime >= notifyOffTime) {
                    //send notify
                    Utils.sendNotifyRememberU(context);
                    //update last
                    AppPref.getInstance().setLong("last_open_time", currentTime);
                }
            }
        }
    }
}
