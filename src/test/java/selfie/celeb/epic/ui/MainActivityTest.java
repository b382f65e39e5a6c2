/*
 * Drives the app from a launcher start through the splash and gender screens to MainActivity. From
 * there it checks the quit dialog, the language choice, the promotion and web page menus, and the
 * reminder alarm. startAndChooseGender and getStarted form the common path, while selectMenu fires
 * toolbar items and gives their dialogs time to show. Each test begins on a fresh process with
 * ServerStandIn running and stops the server afterwards.
 */
package selfie.celeb.epic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import selfie.celeb.epic.AppData;
import selfie.celeb.epic.AppPref;
import selfie.celeb.epic.Constants;
import selfie.celeb.epic.R;
import selfie.celeb.epic.host.Host;
import selfie.celeb.epic.host.Phone;
import selfie.celeb.epic.host.ServerStandIn;
import selfie.celeb.epic.receiver.AlarmReceiver;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Milliseconds in a day: 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * The application context, used to fetch the alarm, notification and connectivity services.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private Host host;

    @Before
    public void setUp() throws Exception {
        Phone.freshProcess();
        Phone.prepare();
        host = new Host();
    }

    @After
    public void tearDown() {
        ServerStandIn.stop();
    }

    /** The first start from the launcher up to the main screen, which asks the gender once. */
    private MainActivity startAndChooseGender(int genderButton) {
        // A MAIN intent with the LAUNCHER category, the same intent a launcher icon starts.
        host.start(SplashScreenActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        getStarted();
        assertTrue(host.runUntil(() -> host.top() instanceof GenderActivity, 30_000));
        host.top().findViewById(genderButton).performClick();
        assertTrue(host.runUntil(() -> host.top() instanceof MainActivity, 5_000));
        return (MainActivity) host.top();
    }

    /**
     * The splash shows the terms on the first two launches, until the user gets started; the user
     * reads them while the config comes from the server.
     */
    private void getStarted() {
        // Needs both the visible get_started button and a loaded server config, within 60 s, so
        // the click never comes before the config.
        assertTrue(host.runUntil(() -> host.top() != null && host.top().findViewById(R.id.get_started) != null
                && host.top().findViewById(R.id.get_started).isShown() && AppData.getInstance().getConfigObj() != null, 60_000));
        host.top().findViewById(R.id.get_started).performClick();
    }

    private void selectMenu(MainActivity main, int itemId) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // performIdentifierAction returns false when no item with that id is handled, so the
        // assert catches a missing menu item.
        assertTrue(toolbar.getMenu().performIdentifierAction(itemId, 0));
        host.runFor(500);
    }

    @Test
    public void backShowsTheQuitDialogWhoseCloseFinishesTheApp() {
        MainActivity main = startAndChooseGender(R.id.btn_male);

        main.onBackPressed();
        host.runFor(500);
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("closeDialog");
        assertTrue(dialog.getView().findViewById(R.id.banner).isShown());
        dialog.getView().findViewById(R.id.btn_cancel).performClick();
        host.runFor(500);
        // Cancel removes the dialog and leaves the main screen running.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("closeDialog"));
        assertFalse(main.isFinishing());

        main.onBackPressed();
        host.runFor(500);
        dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("closeDialog");
        dialog.getView().findViewById(R.id.btn_close).performClick();
        // Close finishes the activity at once, without the looper having to run.
        assertTrue(main.isFinishing());
    }

    @Test
    public void choosingVietnameseStoresItAndTheRestartedAppShowsItsStrings() {
        MainActivity main = startAndChooseGender(R.id.btn_female);
        // The female button stores both flags: is_set_gender, marking that the choice was made,
        // and gender as true.
        assertTrue(AppPref.getInstance().getBoolean("is_set_gender"));
        assertTrue(AppPref.getInstance().getBoolean("gender"));

        selectMenu(main, R.id.menu_language);
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("Dialog");
        assertTrue(dialog.getView().findViewById(R.id.set_language_en).isShown());
        dialog.getView().findViewById(R.id.btn_language_vi).performClick();
        // Reads with "en" as the default, so the assert passes only if "vi" was actually stored.
        assertEquals("vi", AppPref.getInstance().getString("language", "en"));

        // through the splash to a new main screen, without the gender screen this time
        getStarted();
        // Requires a MainActivity other than the old one, proving the app was restarted.
        assertTrue(host.runUntil(() -> host.top() instanceof MainActivity && host.top() != main, 30_000));
        host.runFor(500);
        Toolbar toolbar = host.top().findViewById(R.id.toolbar);
        assertEquals("Ngôn ngữ", toolbar.getMenu().findItem(R.id.menu_language).getTitle().toString());
    }

    @Test
    public void thePromotionMenuShowsThePromotionPageAndTheRankingPage() {
        MainActivity main = startAndChooseGender(R.id.btn_male);

        selectMenu(main, R.id.menu_promotion);
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("Dialog");
        WebView webView = dialog.getView().findViewById(R.id.web_view);
        // The button switches the same web view from the promotion page to the ranking page.
        assertEquals("http://www.promo.example/promotion", shadowOf(webView).getLastLoadedUrl());
        dialog.getView().findViewById(R.id.btn_rank).performClick();
        assertEquals("http://www.promo.example/ranking", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void theMenusWebPagesOpenInTheWebViewOnPagesTheServerHolds() throws Exception {
        MainActivity main = startAndChooseGender(R.id.btn_male);
        List<String> urls = new ArrayList<>();
        for (int item : new int[]{R.id.menu_home_page, R.id.menu_privacy_policy, R.id.menu_terms}) {
            selectMenu(main, item);
            // The activity each menu item opens is looked up by type among the open screens.
            WebViewActivity web = host.top(WebViewActivity.class);
            String url = shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
            urls.add(url);
            // Nothing is drawn from a page here: it is read as the web view would read it, an address
            // without a path as the site's root.
            try (InputStream page = new URL(url.replaceFirst("^(http://[^/]+)$", "$1/")).openStream()) {
                assertTrue(url, new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>"));
            }
            // Finished so that the next menu item is selected from the main screen again.
            web.finish();
            host.runFor(300);
        }
        // URLs must come in menu order: home, then policy, then terms.
        assertEquals(Arrays.asList(Constants.HOME_LINK, Constants.POLICY_LINK, Constants.TERMS_LINK), urls);
    }

    @Test
    public void theReminderFiresAfterTheConfiguredDaysOnlyWhenOnline() throws Exception {
        startAndChooseGender(R.id.btn_male);
        long opened = AppPref.getInstance().getLong("last_open_time", 0);
        // The first start recorded its open time within the last minute.
        assertTrue(System.currentTimeMillis() - opened < 60_000);
        int days = AppPref.getInstance().getInt("notify_off_day", 0);
        // The reminder's delay comes out as one day.
        assertEquals(1, days);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarm = null;
        for (ShadowAlarmManager.ScheduledAlarm scheduled : shadowOf(alarmManager).getScheduledAlarms()) {
            // Keeps the scheduled alarm whose intent targets AlarmReceiver; if there are several,
            // the last one wins.
            if (AlarmReceiver.class.getName().equals(shadowOf(scheduled.operation).getSavedIntent().getComponent().getClassName())) {
                alarm = scheduled.operation;
            }
        }
        assertNotNull(alarm);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // the same day: nothing
        alarm.send();
        host.runFor(200);
        assertEquals(0, shadowOf(notificationManager).size());

        // the days have passed, but the phone is offline: nothing
        AppPref.getInstance().setLong("last_open_time", opened - days * DAY);
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the connection can be restored after the offline check.
        NetworkInfo online = connectivityManager.getActiveNetworkInfo();
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        alarm.send();
        host.runFor(200);
        assertEquals(0, shadowOf(notificationManager).size());

        // online again: the reminder shows, and a tap opens the splash
        shadowOf(connectivityManager).setActiveNetworkInfo(online);
        alarm.send();
        host.runFor(200);
        // The reminder is posted with notification id 1.
        Notification notification = shadowOf(notificationManager).getNotification(1);
        assertNotNull(notification);
        assertEquals(context.getString(R.string.notify_remember_you),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(SplashScreenActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The stored time ends no earlier than the original open, so the reminder moved it forward
        // from the shifted value.
        assertTrue(AppPref.getInstance().getLong("last_open_time", 0) >= opened);
    }
}
