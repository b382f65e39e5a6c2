/*
 * Drives one run through the app from the launcher to the home grid, the frame browser, the camera
 * and the editor, asserting what each screen shows before it moves to the next. Each wait hands
 * host.runUntil a condition and a bound in milliseconds and asserts that it returned true, because
 * downloads and image work finish after the tap that starts them. The setup gives every test a
 * fresh process and a system property that names the test picture, which the camera step relies
 * on. The teardown clears that property and stops ServerStandIn.
 */
package selfie.celeb.epic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static selfie.celeb.epic.ui.CameraActivityTest.bitmapOf;
import static selfie.celeb.epic.ui.EditPhotoActivityTest.differs;
import static selfie.celeb.epic.ui.EditPhotoActivityTest.frameRow;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import selfie.celeb.epic.R;
import selfie.celeb.epic.adapter.ViewPagerCollageAdapter;
import selfie.celeb.epic.db.FrameDB;
import selfie.celeb.epic.host.FirstRun;
import selfie.celeb.epic.host.Host;
import selfie.celeb.epic.host.Phone;
import selfie.celeb.epic.host.ServerStandIn;
import selfie.celeb.epic.utils.FolderManager;


@RunWith(RobolectricTestRunner.class)
public class ScreensChainTest {
    /**
     * Shared by setUp and tearDown, so the property that is set is always the one that is cleared.
     */
    private static final String PICTURE_PROPERTY = "camerafragment.picture";

    private final Host host = new Host();

    @Before
    public void setUp() throws Exception {
        Phone.freshProcess();
        Phone.prepare();
        // The relative path resolves against the working directory, so the test has to run from
        // the module root.
        System.setProperty(PICTURE_PROPERTY, new File("src/test/resources/astronaut.png").getAbsolutePath());
    }

    @After
    public void tearDown() {
        System.clearProperty(PICTURE_PROPERTY);
        // Stopping here keeps a later test class from finding ServerStandIn still running.
        ServerStandIn.stop();
    }

    @Test
    public void aFrameFromTheHomeTabIsDownloadedSwappedLiveAndOpenedInTheEditor() {
        MainActivity main = startToMainScreen();

        // Home: the first category (unlocked) opens the frame browser.
        final RecyclerView grid = main.findViewById(R.id.grid_view);
        // The grid fills in after the main screen shows, so the first child may not exist yet.
        assertTrue(host.runUntil(() -> grid.getChildCount() > 0, 10_000));
        View stars = grid.getChildAt(0);
        assertEquals("Stars", ((TextView) stars.findViewById(R.id.label)).getText().toString());
        stars.performClick();
        assertTrue(host.runUntil(() -> host.top() instanceof CollageActivity, 5_000));

        // Frame browser: the frame is not on the phone yet, so a tap downloads its picture and mask
        // and marks it downloaded; a tap then opens the camera on it.
        CollageActivity collage = (CollageActivity) host.top();
        ViewPager pager = collage.findViewById(R.id.sw_pager);
        // The list belongs to the fragment of the pager's current page, and getView is only
        // non-null once that fragment's view has been created.
        final RecyclerView frames = ((ViewPagerCollageAdapter) pager.getAdapter())
                .getItem(pager.getCurrentItem()).getView().findViewById(R.id.list);
        assertTrue(host.runUntil(() -> frameRow(frames) != null, 10_000));
        frameRow(frames).performClick();
        // Both the download icon and the progress bar must be gone: hiding only the icon would
        // also match a download still in progress. The 20 s bound covers both the picture and the
        // mask.
        assertTrue(host.runUntil(() -> frameRow(frames).findViewById(R.id.download).getVisibility() == View.GONE
                && frameRow(frames).findViewById(R.id.progress_bar).getVisibility() == View.GONE, 20_000));
        // FolderManager maps each frame URL to its local file, so the same call finds the file the
        // download wrote.
        String picture = FolderManager.getInstance().getFrameFilePath("http://www.photoapp.example/Content/Frames/astronaut-mirror.jpg");
        assertTrue(new File(picture).exists());
        assertTrue(new File(FolderManager.getInstance().getFrameFilePath("http://www.photoapp.example/Content/Frames/astronaut-mirror-mask.png")).exists());
        assertTrue(FrameDB.getFrameByID(collage, 2).isDownloaded());
        // The same row is tapped again: now that the frame is downloaded, the tap opens the camera
        // instead of downloading.
        frameRow(frames).performClick();
        assertTrue(host.runUntil(() -> host.top() instanceof CameraActivity, 5_000));

        // Camera: the camera sees the astronaut; the preview shows her face swapped onto the frame.
        final CameraActivity camera = (CameraActivity) host.top();
        final ImageView preview = camera.findViewById(R.id.image);
        assertTrue(host.runUntil(() -> bitmapOf(preview.getDrawable()) != null, 30_000));
        Bitmap swapped = bitmapOf(preview.getDrawable());
        Bitmap frame = BitmapFactory.decodeFile(picture);
        // The swapped preview must keep the frame's width, and differs must find changed pixels,
        // so an unchanged frame fails the check.
        assertEquals(frame.getWidth(), swapped.getWidth());
        assertTrue(differs(frame, swapped));

        // Shutter: the editor opens and shows the swap again.
        camera.findViewById(R.id.btn_take_photo).performClick();
        assertTrue(host.runUntil(() -> host.top() instanceof EditPhotoActivity, 5_000));
        final ImageView result = host.top().findViewById(R.id.image_preview);
        assertTrue(host.runUntil(() -> bitmapOf(result.getDrawable()) != null, 30_000));
        Bitmap edited = bitmapOf(result.getDrawable());
        assertEquals(frame.getWidth(), edited.getWidth());
        assertTrue(differs(frame, edited));
    }

    private MainActivity startToMainScreen() {
        // The 120 s bound covers the whole first run to the main screen, and the tap callback does
        // nothing.
        assertTrue(FirstRun.toMainScreen(host, 120_000, tap -> { }));
        return (MainActivity) host.top();
    }
}
