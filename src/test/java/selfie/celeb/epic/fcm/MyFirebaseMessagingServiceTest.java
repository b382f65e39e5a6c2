/*
 * Feeds hand-built RemoteMessage objects straight into
 * MyFirebaseMessagingService.onMessageReceived and checks what Robolectric's NotificationManager
 * shadow recorded. setUp starts ServerStandIn and stores "vi" in AppPref before the service is
 * created, so the text must come from the lan_VI entry. One push has a notification part and must
 * post a big-picture notification that opens SplashScreenActivity; the other has data only and
 * must post nothing.
 */
package selfie.celeb.epic.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selfie.celeb.epic.AppPref;
import selfie.celeb.epic.host.ServerStandIn;
import selfie.celeb.epic.ui.SplashScreenActivity;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager notificationManager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Both tests send this same map, so whether the notification part is present is the only
     * difference between them.
     */
    private final Map<String, String> data = new HashMap<>();
    private MyFirebaseMessagingService service;

    @Before
    public void setUp() throws Exception {
        ServerStandIn.start();
        AppPref.getInstance().initialize(context);
        AppPref.getInstance().setString("language", "vi");
        data.put("lan_EN", "New frames are here");
        data.put("lan_VI", "Đã có khung mới");
        data.put("PreviewUrl", "http://www.photoapp.example/Content/Push/preview.png");
        // the service as Firebase Messaging runs it
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    @After
    public void tearDown() {
        ServerStandIn.stop();
    }

    @Test
    public void aPushWithAPictureShowsABigPictureNotificationInTheStoredLanguage() {
        service.onMessageReceived(new RemoteMessage("sender", data, new RemoteMessage.Notification("New frames")));

        // The shadow looks notifications up by id; the test expects the service to post under id
        // 0.
        Notification notification = shadowOf(notificationManager).getNotification(0);
        assertEquals("Đã có khung mới", notification.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
        Bitmap picture = notification.extras.getParcelable(Notification.EXTRA_PICTURE);
        assertEquals(320, picture.getWidth());
        // A bitmap of the right width alone does not prove where it came from; the request log
        // shows PreviewUrl was fetched.
        assertTrue(ServerStandIn.requests.contains("www.photoapp.example/Content/Push/preview.png"));
        assertEquals(SplashScreenActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aDataOnlyPushShowsNothing() {
        service.onMessageReceived(new RemoteMessage("sender", data, null));

        // With a null notification part, the text and picture entries in the data map must still
        // post nothing.
        assertEquals(0, shadowOf(notificationManager).size());
    }
}
