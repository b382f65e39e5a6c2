package selfie.celeb.epic.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import selfie.celeb.epic.AppData;
import selfie.celeb.epic.AppDataEx;
import selfie.celeb.epic.R;
import selfie.celeb.epic.adapter.SearchAdapter;
import selfie.celeb.epic.host.FirstRun;
import selfie.celeb.epic.host.Host;
import selfie.celeb.epic.host.MediaProviderStandIn;
import selfie.celeb.epic.host.Phone;
import selfie.celeb.epic.host.ServerStandIn;
import selfie.celeb.epic.model.CategoryModel;
import selfie.celeb.epic.ui.CameraActivity;
import selfie.celeb.epic.ui.GenderActivity;
import selfie.celeb.epic.ui.MainActivity;
import selfie.celeb.epic.ui.SplashScreenActivity;
import selfie.celeb.epic.utils.FolderManager;
import selfie.celeb.epic.utils.GuideView;

@RunWith(RobolectricTestRunner.class)
public class TabExplorerFragmentTest {
    /**
     * A system property that setUp points at the astronaut test image and tearDown clears, so it
     * never carries into the next test.
     */
    private static final String PICTURE_PROPERTY = "camerafragment.picture";
    /**
     * Prefix of the request paths ServerStandIn records; the tests look for its SearchText
     * operation in ServerStandIn.requests.
     */
    private static final String SERVICES = "services.photoapp.example/SelfieCelebServices.svc/";
    private static final String ASTRONAUT = "http://www.photoapp.example/Content/Frames/astronaut.jpg";
    private static final String COFFEE = "http://www.photoapp.example/Content/Search/coffee.jpg";
    /**
     * Resolved against the working directory of the test run; getAbsolutePath gives the full path
     * stored in the property.
     */
    private static final File ASTRONAUT_PNG = new File("src/test/resources/astronaut.png");

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test, so each test gets its own Host with an empty
     * activity stack and no services.
     */
    private final Host host = new Host();

    @Before
    public void setUp() throws Exception {
        Phone.freshProcess();
        Phone.prepare();
        System.setProperty(PICTURE_PROPERTY, ASTRONAUT_PNG.getAbsolutePath());
    }

    @After
    public void tearDown() {
        System.clearProperty(PICTURE_PROPERTY);
        ServerStandIn.stop();
    }

    @Test
    public void aKeywordSearchShowsTheServersResultsAndOneWithoutAFaceGivesTheWarning() {
        MainActivity main = toExplorerTab();
        final RecyclerView results = main.findViewById(R.id.lv_search);
        // Before any search the grid lists three results; runUntil steps the app until the loaded
        // rows are laid out.
        assertTrue(host.runUntil(() -> pictures(results).size() == 3, 10_000));

        TextView search = main.findViewById(R.id.et_search);
        search.setText("coffee");
        // Sends the keyboard's search action rather than clicking the search button, which the
        // offline test uses instead.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The grid must be replaced, not extended: equals demands exactly one row, coffee.
        assertTrue(host.runUntil(() -> pictures(results).equals(Collections.singletonList(COFFEE)), 10_000));
        assertTrue(ServerStandIn.requests.contains(SERVICES + "SearchText"));

        row(results, COFFEE).performClick();
        // Checking the coffee picture for a face takes longer than loading the list, hence the 20
        // s limit; the toast text is compared with the resource string.
        assertTrue(host.runUntil(() -> context.getString(R.string.empty_face_warning).equals(ShadowToast.getTextOfLatestToast()), 20_000));
        // assertSame: no screen was started, and the main activity itself is still on top.
        assertSame(main, host.top());
    }

    @Test
    public void aResultWithAFaceOpensTheCameraOnAFrameOfTheUsersOwn() {
        MainActivity main = toExplorerTab();
        final RecyclerView results = main.findViewById(R.id.lv_search);
        // runUntil retries row(), which stays null until the astronaut row is laid out.
        assertTrue(host.runUntil(() -> row(results, ASTRONAUT) != null, 10_000));
        row(results, ASTRONAUT).performClick();
        assertCameraOnOwnFrame(ASTRONAUT);
    }

    @Test
    public void theCameraAndGalleryOptionsOfTheExplorerTabMakeFramesOfTheirPictures() throws IOException {
        MainActivity main = toExplorerTab();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.menu_explorer_options).isVisible());
        assertFalse(GuideView.shouldShowGuide(GuideView.GUIDE_TAB_EXPLORER, GuideView.VER_25));

        // The system camera writes its picture to the file the app names.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_camera, 0));
        // peek leaves the start in the activity's log, unlike the getNext used for the gallery
        // below, so the host's next step still sees it.
        ShadowActivity.IntentForResult capture = shadowOf(main).peekNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The output path comes from EXTRA_OUTPUT; copying the test image there plays the part of
        // the system camera.
        String taken = ((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        copy(ASTRONAUT_PNG, new File(taken));
        // The result carries no data intent, since the picture is read from the file that was
        // named.
        shadowOf(main).callOnActivityResult(capture.requestCode, Activity.RESULT_OK, null);
        assertCameraOnOwnFrame(taken);

        // Closing the camera screen must bring the main activity back on top before the gallery
        // part starts.
        host.top().finish();
        assertTrue(host.runUntil(() -> host.top() == main, 5_000));
        // The gallery answers with the media address of the picked picture, here the second of two;
        // an address that the gallery does not hold leaves the main screen as it is.
        File first = copy(ASTRONAUT_PNG, new File(Environment.getExternalStorageDirectory(), "Pictures/first.png"));
        File picked = copy(ASTRONAUT_PNG, new File(Environment.getExternalStorageDirectory(), "Pictures/picked.png"));
        MediaProviderStandIn.addPicture(first);
        MediaProviderStandIn.addPicture(picked);
        // "3" goes first and must change nothing; "2" must then reach the camera. getNext takes
        // each pick start off the log, so the second round reads its own start.
        for (String id : new String[]{"3", "2"}) {
            assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_gallery, 0));
            ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
            shadowOf(main).callOnActivityResult(pick.requestCode, Activity.RESULT_OK,
                    new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)));
            if (id.equals("3")) {
                // With no condition to wait on, the test runs for 3 s and then checks that no
                // screen came up.
                host.runFor(3000);
                assertSame(main, host.top());
            }
        }
        // The picked picture, not first.png, must become the frame.
        assertCameraOnOwnFrame(picked.getPath());
    }

    @Test
    public void aGalleryPictureThatCannotBeCopiedCouldNotBeLoaded() {
        MainActivity main = toExplorerTab();
        // The gallery still lists a picture whose file is gone.
        MediaProviderStandIn.addPicture(new File(Environment.getExternalStorageDirectory(), "Pictures/gone.png"));
        assertTrue(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_gallery, 0));
        // The pick is answered straight away with media id 1, the only picture added.
        shadowOf(main).callOnActivityResult(shadowOf(main).getNextStartedActivityForResult().requestCode, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
        // Copying fails, so a load-error toast must show and the camera must not open.
        assertTrue(host.runUntil(() -> context.getString(R.string.load_image_error).equals(ShadowToast.getTextOfLatestToast()), 10_000));
        assertSame(main, host.top());
    }

    @Test
    public void aSharedImageBecomesAFrameOfTheUsersOwnInTheCamera() throws IOException {
        // A fresh phone: the terms and the gender screen come first, and the user takes a while there.
        File shared = copy(ASTRONAUT_PNG, new File(Environment.getExternalStorageDirectory(), "Pictures/shared.png"));
        MediaProviderStandIn.addPicture(shared);
        // A share intent with an image stream, as another app would send it, launches the splash
        // screen through the host.
        host.start(SplashScreenActivity.class, new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
        // The hook runs before each tap; on the gender screen it waits 5 s and asserts that screen
        // still shows, so the shared picture must survive the delay.
        assertTrue(FirstRun.tapToMainScreen(host, 60_000, tap -> {
            if (tap.equals("Female")) {
                host.runFor(5000);
                assertTrue(host.top() instanceof GenderActivity);
            }
        }));
        assertCameraOnOwnFrame(shared.getPath());
    }

    @Test
    public void offlineASearchShowsTheNoInternetViewAndSendsNoRequest() {
        MainActivity main = toExplorerTab();
        final RecyclerView results = main.findViewById(R.id.lv_search);
        assertTrue(host.runUntil(() -> row(results, ASTRONAUT) != null, 10_000));
        assertEquals(View.GONE, main.findViewById(R.id.v_no_internet).getVisibility());

        // With no active network info, ConnectivityManager reports no connection for the rest of
        // the test.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((TextView) main.findViewById(R.id.et_search)).setText("astronaut");
        // This time the search button starts the search, not the keyboard action.
        main.findViewById(R.id.btn_search).performClick();
        // A short run is enough: the no-internet view must show without waiting on the server.
        host.runFor(500);
        assertEquals(View.VISIBLE, main.findViewById(R.id.v_no_internet).getVisibility());

        // A result still shown is not downloaded either.
        row(results, ASTRONAUT).performClick();
        // Clicking a result still shown must also fail fast, with the no-connection toast.
        assertTrue(host.runUntil(() -> context.getString(R.string.no_internet_connection).equals(ShadowToast.getTextOfLatestToast()), 5_000));
        // Any SearchText request could only have come from the offline search, so its absence
        // shows that nothing was sent.
        assertFalse(ServerStandIn.requests.contains(SERVICES + "SearchText"));
    }

    /**
     * Launches the app through first run with up to 120 s and a hook that ignores taps. It then
     * selects tab index 1 and runs 500 ms so the tab's content starts loading.
     */
    private MainActivity toExplorerTab() {
        assertTrue(FirstRun.toMainScreen(host, 120_000, tap -> { }));
        MainActivity main = (MainActivity) host.top();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        host.runFor(500);
        return main;
    }

    /** The camera shows the picture, resized and copied, as a frame of the user's own. */
    private void assertCameraOnOwnFrame(String source) {
        // The camera may take up to 30 s to come up after the picture is chosen.
        assertTrue(host.runUntil(() -> host.top() instanceof CameraActivity, 30_000));
        CategoryModel own = AppData.getInstance().getManualCategory(context);
        // The selection must be the self-made category, and the selected frame must be among that
        // category's frames.
        assertEquals(own.getId(), AppDataEx.selectedCategoryId);
        assertTrue(own.getFrames().contains(AppDataEx.selectedFrameModel));
        // getManualFilePath maps the source path to where its frame copy is stored; the selected
        // frame must point at that copy, not at the source.
        String frame = FolderManager.getInstance().getManualFilePath(source);
        assertEquals(frame, AppDataEx.selectedFrameModel.getManualPath());
        // get(0) fails when no face was stored; the first face must be at most 180 px wide, as the
        // frame is a resized copy.
        assertTrue(AppDataEx.selectedFrameModel.getFaceRects().get(0).width() <= 180);

        final ImageView preview = host.top().findViewById(R.id.image);
        // The preview gets its image later, so the test waits for a BitmapDrawable before reading
        // it.
        assertTrue(host.runUntil(() -> preview.getDrawable() instanceof BitmapDrawable, 30_000));
        Bitmap shown = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        // The shown bitmap must be as wide as the stored frame file decodes to.
        assertEquals(BitmapFactory.decodeFile(frame).getWidth(), shown.getWidth());
    }

    /**
     * Creates missing folders, overwrites an existing file and returns the target so callers can
     * use it inline.
     */
    private static File copy(File from, File to) throws IOException {
        to.getParentFile().mkdirs();
        Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return to;
    }

    /** The pictures the grid shows, ads left out. */
    private static List<String> pictures(RecyclerView results) {
        List<String> pictures = new ArrayList<>();
        // Only children currently laid out are read, so rows scrolled out of view are not listed.
        for (int i = 0; i < results.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = results.getChildViewHolder(results.getChildAt(i));
            // Rows with another holder type, such as ads, are skipped.
            if (holder instanceof SearchAdapter.SearchHolder) {
                pictures.add(((TextView) holder.itemView.findViewById(R.id.label)).getText().toString());
            }
        }
        return pictures;
    }

    /**
     * Looks the label up in pictures() and gives null while it is not shown; the index found is
     * used as the grid's child index.
     */
    private static View row(RecyclerView results, String picture) {
        int i = pictures(results).indexOf(picture);
        return i < 0 ? null : results.getChildAt(i);
    }
}
