/*
 * Turns incoming Firebase Cloud Messaging messages that carry a notification payload into a system
 * notification that opens the splash screen. sendNotification holds a wake lock to light the
 * screen, builds the notification and, from the data payload, may swap in language-specific sub
 * text and add a preview image. It then posts the notification and releases the lock. Messages
 * with only a data payload are logged and produce no notification. The preview image is downloaded
 * synchronously, so posting waits for it.
 */
package selfie.celeb.epic.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import selfie.celeb.epic.AppPref;
import selfie.celeb.epic.R;
import selfie.celeb.epic.ui.SplashScreenActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    private static final String LANGUAGE_EN = "lan_EN";
    private static final String LANGUAGE_VI = "lan_VI";
    private static final String PREVIEW_URL = "PreviewUrl";
    /**
     * Held only between acquire and release within sendNotification.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            sendNotification(remoteMessage);
        }
    }

    /**
     * Releases any lock already held, then takes a new one that turns the screen on bright and
     * keeps it lit briefly after release. Any exception is swallowed, so the notification is still
     * posted without waking the screen.
     */
    @SuppressWarnings("deprecation")
    public void acquire() {

        try {
            if (wakeLock != null) wakeLock.release();
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                            PowerManager.ON_AFTER_RELEASE |
                            PowerManager.ACQUIRE_CAUSES_WAKEUP,
                    "WakeLock");
            wakeLock.acquire();
        } catch (Exception e) {
        }
    }


    public void release() {
        if (wakeLock != null) wakeLock.release();
        wakeLock = null;
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param remoteMessage FCM message body received.
     */
    private void sendNotification(RemoteMessage remoteMessage) {
        acquire();

        RemoteMessage.Notification notification = remoteMessage.getNotification();

        Intent intent = new Intent(this, SplashScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every notification.
        // CLEAR_TOP removes activities stacked above an existing splash screen instance.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);


        // API 23 and later use notify_icon; older versions fall back to the launcher icon.
        int icon = R.mipmap.ic_launcher;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            icon = R.drawable.notify_icon;
        }

        String title = getString(R.string.app_name);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The title is always the app name. The message body goes into the sub text, which
        // localized text from the data payload can replace below.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setSubText(notification.getBody())
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        if (remoteMessage.getData().size() > 0) {
            AppPref.getInstance().initialize(getBaseContext());
            String localizedText;
            // Any language other than "vi", including the default "en", selects the lan_EN value.
            // An empty or absent value keeps the original body.
            String language = AppPref.getInstance().getString("language", "en");
            if (language.equals("vi")) {
                localizedText = remoteMessage.getData().get(LANGUAGE_VI);
            } else {
                localizedText = remoteMessage.getData().get(LANGUAGE_EN);
            }

            if (!TextUtils.isEmpty(localizedText)) {
                notificationBuilder.setSubText(localizedText);
            }

            // With a missing or undecodable PreviewUrl, getBitmapFromUrl returns null and the
            // notification keeps its default style.
            String imgUrl = remoteMessage.getData().get(PREVIEW_URL);
            Bitmap previewBitmap = getBitmapFromUrl(imgUrl);

            if (previewBitmap != null) {
                NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
                style.bigPicture(previewBitmap);
                notificationBuilder.setStyle(style);
            }
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 0 makes each new message replace the previous notification instead of
        // stacking.
        notificationManager.notify(0, notificationBuilder.build());
        release();
    }

    /**
     * Downloads and decodes an image, blocking up to 30 s to connect and 30 s to read. Returns
     * null for a null or empty URL, for any exception (its stack trace is printed), or when the
     * stream can't be decoded. The connection is disconnected after decoding, whether or not it
     * succeeds.
     */
    public Bitmap getBitmapFromUrl(String imageUrl) {
        if (!TextUtils.isEmpty(imageUrl)) {
            try {
                URL url = new URL(imageUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);
                connection.setInstanceFollowRedirects(true);
                connection.setDoInput(true);
                connection.connect();
                try {
                    InputStream input = connection.getInputStream();
                    return BitmapFactory.decodeStream(input);
                } finally {
                    connection.disconnect();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
