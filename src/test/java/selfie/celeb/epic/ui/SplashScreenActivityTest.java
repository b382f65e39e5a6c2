/*
 * Checks the splash screen's start-up path: the terms panel, where it leads, and how the launch
 * reacts to the files and settings it finds. Every launch calls Phone.freshProcess before starting
 * the splash, so each acts as a cold start while files and preferences from earlier launches stay
 * on disk. Several tests depend on that, for example by counting launches or by corrupting a file
 * between them. runToMainOrTerms is the common wait: it ends either on the main screen or on the
 * splash with its terms panel visible. By default the expansion file is absent, and tests that
 * need it call Phone.placeExpansionFile first.
 */
package selfie.celeb.epic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import selfie.celeb.epic.AppPref;
import selfie.celeb.epic.R;
import selfie.celeb.epic.host.Host;
import selfie.celeb.epic.host.Phone;
import selfie.celeb.epic.host.ServerStandIn;
import selfie.celeb.epic.utils.FolderManager;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
    /**
     * One bound for every start-up wait, long enough for unpacking on a first launch.
     */
    private static final long START_MS = 60_000;
    private final Context context = RuntimeEnvironment.getApplication();
    private final Host host = new Host();

    @Before
    public void setUp() throws Exception {
        Phone.freshProcess();
        Phone.prepareWithoutExpansionFile();
        // The gender is chosen once (the main screen's own job); these launches are past it.
        context.getSharedPreferences("pref_app", Context.MODE_PRIVATE).edit().putBoolean("is_set_gender", true).apply();
    }

    @After
    public void tearDown() {
        ServerStandIn.stop();
    }

    /**
     * Resetting the process here lets one test launch several times, each as a cold start.
     */
    private SplashScreenActivity launch(Intent intent) {
        Phone.freshProcess();
        return host.start(SplashScreenActivity.class, intent);
    }

    private SplashScreenActivity launch() {
        // The same main/launcher intent that a tap on the app icon sends.
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Runs until the main screen shows, or the terms panel asks to get started. */
    private Activity runToMainOrTerms() {
        // Returns whichever screen is on top when the wait ends, so callers can tell the main
        // screen from the terms with instanceof.
        assertTrue(host.runUntil(() -> host.top(MainActivity.class) != null || termsShown(), START_MS));
        return host.top();
    }

    private boolean termsShown() {
        SplashScreenActivity splash = host.top(SplashScreenActivity.class);
        // host.top(Class) may return null when no splash is open, so that case counts as terms not
        // shown.
        return splash != null && splash.findViewById(R.id.terms_policy_frame).getVisibility() == View.VISIBLE;
    }

    @Test
    public void theTermsShowOnTwoLaunchesThenTheAppGoesStraightToTheMainScreen() throws Exception {
        Phone.placeExpansionFile();
        // The terms must appear on both the first and the second launch, and get_started must lead
        // to the main screen each time.
        for (int launch = 1; launch <= 2; launch++) {
            launch();
            Activity splash = runToMainOrTerms();
            assertTrue("terms on launch " + launch, splash instanceof SplashScreenActivity);
            splash.findViewById(R.id.get_started).performClick();
            assertTrue(host.runUntil(() -> host.top(MainActivity.class) != null, START_MS));
            // The main screen is finished and the host stepped, so the next launch does not find
            // it still on top.
            host.top().finish();
            host.step();
        }
        launch();
        // The third launch skips the terms and reaches the main screen directly.
        assertTrue(runToMainOrTerms() instanceof MainActivity);
    }

    @Test
    public void aPolicyLinkOpensTheWebViewOnItsAddress() throws Exception {
        Phone.placeExpansionFile();
        launch();
        runToMainOrTerms().findViewById(R.id.privacy_policy).performClick();
        // One step lets the activity start that the link requested.
        host.step();

        WebViewActivity web = host.top(WebViewActivity.class);
        assertNotNull(web);
        WebView webView = web.findViewById(R.id.web_view);
        // The web view's last loaded URL must be the privacy policy address.
        assertEquals("http://policy-host.example/privacy-policy.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void withoutTheExpansionFileTheDownloadIsRefusedAndTheErrorShows() {
        SplashScreenActivity splash = launch();
        TextView status = splash.findViewById(R.id.status);
        String error = context.getString(R.string.download_dlib_error);

        // The status text must both equal the error string and be shown: matching text alone could
        // be on a hidden view.
        assertTrue(host.runUntil(() -> error.contentEquals(status.getText()) && status.isShown(), START_MS));
        assertTrue(host.top() instanceof SplashScreenActivity);

        // Meanwhile the tips show one after another.
        TextSwitcher tips = splash.findViewById(R.id.text_switcher);
        // The first tip's text may not be set yet, so the test waits for non-empty text before it
        // takes the current view.
        assertTrue(host.runUntil(() -> ((TextView) tips.getCurrentView()).length() > 0, 6_000));
        View first = tips.getCurrentView();
        // A TextSwitcher alternates between its child views, so a different current view means the
        // next tip was switched in within 6 s.
        assertTrue(host.runUntil(() -> tips.getCurrentView() != first, 6_000));
        assertTrue(((TextView) tips.getCurrentView()).length() > 0);
    }

    @Test
    public void learningZipIsUnpackedOnlyWhenAFileIsMissing() throws Exception {
        Phone.placeExpansionFile();
        launch();
        runToMainOrTerms();
        File eyebrow = new File(FolderManager.getInstance().getFolderDir(), "eyebrow-male-1.png");
        File eyeline = new File(FolderManager.getInstance().getFolderDir(), "eyeline-1.png");
        assertTrue(eyebrow.length() > 0);
        // Overwriting the file with a single byte marks it, so a later unpack that rewrites it can
        // be detected.
        Files.write(eyebrow.toPath(), new byte[]{1});

        launch();
        runToMainOrTerms();
        // Still one byte: with every file present, the second launch did not unpack the zip again.
        assertEquals(1, eyebrow.length());

        // Deleting one file makes the next launch unpack, and that unpack also rewrites the marked
        // eyebrow file, so its length grows past 1.
        assertTrue(eyeline.delete());
        launch();
        runToMainOrTerms();
        assertTrue(eyeline.exists());
        assertTrue(eyebrow.length() > 1);
    }

    @Test
    public void aFaceDataFileThatCannotBeReadEndsTheStartWithTheError() throws Exception {
        Phone.placeExpansionFile();
        launch();
        runToMainOrTerms();
        File cascade = new File(FolderManager.getInstance().getFolderDir(), "haarcascade_frontalface_alt2.xml");
        // A one-byte cascade file cannot be read, so the next launch must finish the splash and
        // show the download error as a toast.
        Files.write(cascade.toPath(), new byte[]{1});

        SplashScreenActivity splash = launch();
        assertTrue(host.runUntil(splash::isFinishing, START_MS));
        assertEquals(context.getString(R.string.download_dlib_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theLanguageIsVietnameseOnAVietnameseNetworkOrLocaleElseEnglish() throws Exception {
        Phone.placeExpansionFile();
        // The default locale is saved and restored in finally, because Locale.setDefault changes
        // it for the whole JVM and later tests would inherit it.
        Locale locale = Locale.getDefault();
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            Locale.setDefault(Locale.US);
            // A US locale with no network country gives English. The network country "vn" alone
            // gives Vietnamese, and a Vietnamese locale under a "us" network also gives
            // Vietnamese.
            assertEquals("en", languageChosen());

            shadowOf(telephony).setNetworkCountryIso("vn");
            assertEquals("vi", languageChosen());

            shadowOf(telephony).setNetworkCountryIso("us");
            Locale.setDefault(new Locale("vi", "VN"));
            assertEquals("vi", languageChosen());
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** The language a first launch picks. */
    private String languageChosen() {
        launch();
        runToMainOrTerms();
        // Waits for the flag that marks the language as chosen, then clears it so the next call's
        // launch chooses again instead of keeping the stored choice.
        assertTrue(host.runUntil(() -> AppPref.getInstance().getBoolean("set_language", false), START_MS));
        String language = AppPref.getInstance().getString("language", null);
        AppPref.getInstance().setBoolean("set_language", false);
        return language;
    }

    @Test
    public void aSharedImageReachesTheMainScreenAsItsPath() throws Exception {
        Phone.placeExpansionFile();
        AppPref.getInstance().initialize(context);
        File picture = new File(context.getCacheDir(), "shared.jpg");
        // The three bytes only make the file exist: the test checks the path that arrives, not the
        // content.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{1, 2, 3});
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture));
        launch(send);
        runToMainOrTerms().findViewById(R.id.get_started).performClick();

        assertTrue(host.runUntil(() -> host.top(MainActivity.class) != null, START_MS));
        // The main screen receives the shared image as a plain file path in the "send-image"
        // extra, not as the stream URI.
        assertEquals(picture.getPath(), host.top().getIntent().getStringExtra("send-image"));
    }

    @Test
    public void anUncaughtExceptionOnceAScreenIsOpenStillReachesTheHandlerThatWasThere() throws Exception {
        Phone.placeExpansionFile();
        List<Throwable> reported = new ArrayList<>();
        // The handler present before the launch is kept, a recording one is installed in its
        // place, and the original is restored in finally.
        Thread.UncaughtExceptionHandler phone = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> reported.add(e));
        try {
            launch();
            runToMainOrTerms().findViewById(R.id.get_started).performClick();
            assertTrue(host.runUntil(() -> host.top(MainActivity.class) != null, START_MS));
            RuntimeException crash = new RuntimeException("crash");
            Thread thread = new Thread(() -> {
                throw crash;
            });
            thread.start();
            // join returns only after the thread has died, and an uncaught exception goes to the
            // handler before that, so the list is complete when it is checked.
            thread.join();
            assertTrue(reported.contains(crash));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(phone);
        }
    }

    @Test
    public void aScreenOpenedInAFreshProcessRestartsFromTheSplash() throws Exception {
        Phone.placeExpansionFile();
        Phone.freshProcess();
        // The main screen is started directly in a fresh process, and after one step the splash
        // must be on top instead.
        host.start(MainActivity.class, new Intent());
        host.step();
        assertTrue(host.top() instanceof SplashScreenActivity);

        runToMainOrTerms().findViewById(R.id.get_started).performClick();
        assertTrue(host.runUntil(() -> host.top(MainActivity.class) != null, START_MS));
        Tracker tracker = GoogleAnalytics.getInstance(context).trackers
                .get(GoogleAnalytics.getInstance(context).trackers.size() - 1);
        boolean mainScreenView = false;
        for (Map<String, String> hit : tracker.hits) {
            // The |= keeps the result true once any hit is a screen view named MainActivity.
            mainScreenView |= "screenview".equals(hit.get("&t")) && "MainActivity".equals(hit.get("&cd"));
        }
        assertTrue(mainScreenView);
    }
}
