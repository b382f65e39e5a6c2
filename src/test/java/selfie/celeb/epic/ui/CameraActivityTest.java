/*
 * Drives CameraActivity on a user-made frame through the whole app under Robolectric. The Host
 * steps the main screen, camera, gallery and editor, and runUntil polls with a timeout.
 * openCameraOnOwnFrame sets the camerafragment.picture property before the app starts, writes the
 * negative astronaut to external storage, and asks TabExplorerFragment to build the manual frame.
 * The camera then opens on that frame. Results are read back from views and from the static fields
 * of AppDataEx, which the activities fill as the user moves to EditPhotoActivity.
 */
package selfie.celeb.epic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import selfie.celeb.epic.AppData;
import selfie.celeb.epic.AppDataEx;
import selfie.celeb.epic.R;
import selfie.celeb.epic.host.FirstRun;
import selfie.celeb.epic.host.Host;
import selfie.celeb.epic.host.MediaProviderStandIn;
import selfie.celeb.epic.host.Phone;
import selfie.celeb.epic.host.ServerStandIn;
import selfie.celeb.epic.ui.fragment.TabExplorerFragment;
import selfie.celeb.epic.utils.Utils;

/**
 * The camera on a frame of the user's own (as the explorer makes one): the live swap, no face, and a
 * photo picked instead of the camera. The frame is the astronaut in negative, so the swapped face
 * stands out; the camera sees the picture named by camerafragment.picture.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
    private static final String PICTURE_PROPERTY = "camerafragment.picture";
    /** Where the cascade finds the astronaut's face, in her picture's pixels. */
    private static final Rect FACE = new Rect(175, 64, 275, 164);

    /**
     * One Host per test instance; each test gets a fresh one, and setUp resets the phone state it
     * runs on.
     */
    private final Host host = new Host();
    /**
     * Set by openCameraOnOwnFrame and read back to compare the untouched frame with the live
     * preview.
     */
    private File frame;

    @Before
    public void setUp() throws Exception {
        Phone.freshProcess();
        Phone.prepare();
    }

    @After
    public void tearDown() {
        // Cleared so the next test's camera does not see this test's picture.
        System.clearProperty(PICTURE_PROPERTY);
        ServerStandIn.stop();
    }

    @Test
    public void aFaceIsSwappedLiveIntoTheFramesFaceRegionOnlyAndTheShutterHandsTheSwapToTheEditor() {
        final CameraActivity camera = openCameraOnOwnFrame("astronaut.png");
        final ImageView preview = camera.findViewById(R.id.image);
        // bitmapOf returns null until the preview holds a BitmapDrawable, so this waits for the
        // first swapped frame, up to 30 seconds.
        assertTrue(host.runUntil(() -> bitmapOf(preview.getDrawable()) != null, 30_000));
        Bitmap swapped = bitmapOf(preview.getDrawable());
        Bitmap original = BitmapFactory.decodeFile(frame.getPath());
        // Inside FACE the negative frame and a real face differ strongly, so a sum above 120 on
        // some pixel shows the swap happened there.
        assertTrue(largestDifference(original, swapped, FACE, true) > 120);
        // Outside FACE every pixel may differ by at most 3, summed over the three channels, so the
        // swap must not spill past the rect.
        assertTrue(largestDifference(original, swapped, FACE, false) <= 3);

        // The face-quality check reports on the face it sees.
        final TextView quality = camera.findViewById(R.id.face_quality);
        assertTrue(host.runUntil(() -> quality.getText().length() > 0, 5_000));
        // Any text other than no_face means a face was found and rated.
        assertTrue(!camera.getString(R.string.no_face).contentEquals(quality.getText()));

        camera.findViewById(R.id.btn_take_photo).performClick();
        assertTrue(host.runUntil(() -> host.top() instanceof EditPhotoActivity, 5_000));
        // The editor must get exactly the image that was on the preview when the shutter was
        // pressed.
        assertTrue(Utils.convertMatToBitmap(AppDataEx.selectedSwappedMat).sameAs(swapped));
        // Same instance, not just equal: the selection must be the frame object held in the manual
        // category.
        assertSame(AppDataEx.selectedFrameModel, AppData.getInstance().getManualCategory(camera).getFrames().get(0));
        // The camera path leaves selectedIsPhoto false; the gallery test expects it true.
        assertTrue(!AppDataEx.selectedIsPhoto);
    }

    @Test
    public void withNoFaceTheMaskShowsAndTheShutterSaysRecognizeFailed() {
        CameraActivity camera = openCameraOnOwnFrame("coffee.png");
        final TextView quality = camera.findViewById(R.id.face_quality);
        final String noFace = camera.getString(R.string.no_face);
        // Both conditions must hold at once: the no_face text and a fully opaque mask overlay.
        assertTrue(host.runUntil(() -> noFace.contentEquals(quality.getText())
                && camera.findViewById(R.id.mask_overlay).getAlpha() == 1f, 10_000));

        camera.findViewById(R.id.btn_take_photo).performClick();
        // One step lets the click's toast be posted before it is read.
        host.step();
        assertEquals(camera.getString(R.string.recognize_failed), ShadowToast.getTextOfLatestToast());
        // The camera stays on top, so no editor opened.
        assertSame(camera, host.top());
    }

    @Test
    public void aPickedPhotoWithTwoFacesOpensTheFaceChoiceThenTheEditor() throws Exception {
        CameraActivity camera = openCameraOnOwnFrame("astronaut.png");
        // The phone's gallery holds one picture: two astronauts side by side.
        Mat astronaut = Imgcodecs.imread(new File("src/test/resources/astronaut.png").getPath());
        Mat two = new Mat();
        // Joining the image to itself side by side doubles the width and gives the detector two
        // faces.
        Core.hconcat(Arrays.asList(astronaut, astronaut), two);
        final File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/two.png");
        picture.getParentFile().mkdirs();
        Imgcodecs.imwrite(picture.getPath(), two);
        // Registers the file so the gallery grid lists it as its only picture.
        MediaProviderStandIn.addPicture(picture);

        camera.findViewById(R.id.btn_gallery).performClick();
        assertTrue(host.runUntil(() -> host.top() instanceof UserInputActivity, 5_000));
        final RecyclerView gallery = host.top().findViewById(R.id.grid);
        // Waits for exactly one cell, the picture written above.
        assertTrue(host.runUntil(() -> gallery.getChildCount() == 1, 10_000));
        gallery.getChildAt(0).performClick();

        // Back on the camera, the face choice shows the picture with one view per face over it.
        assertTrue(host.runUntil(() -> host.top() == camera
                && camera.getSupportFragmentManager().findFragmentByTag("select-face") != null, 20_000));
        assertTrue(AppDataEx.inputFaceRects.size() > 1);
        DialogFragment choice = (DialogFragment) camera.getSupportFragmentManager().findFragmentByTag("select-face");
        final ViewGroup faces = choice.getDialog().findViewById(R.id.image_frame);
        // One child holds the picture and one more is added per face, so the count is 1 plus the
        // number of face rects.
        assertTrue(host.runUntil(() -> faces.getChildCount() == 1 + AppDataEx.inputFaceRects.size(), 5_000));
        // Child 0 is the picture and child 1 the first face, so child 2 is the second face; the
        // test expects selectedFaceRectPos to become 1.
        faces.getChildAt(2).performClick();
        assertTrue(host.runUntil(() -> host.top() instanceof EditPhotoActivity, 5_000));
        assertEquals(1, AppDataEx.selectedFaceRectPos);
        assertTrue(AppDataEx.selectedIsPhoto);
        // Same instance: a picked photo's Mat is used directly as the model, without a copy.
        assertSame(AppDataEx.inputModelMat, AppDataEx.selectedModelMat);
    }

    /**
     * From the main screen, the explorer's own call opens the camera on a frame of the user's own:
     * the astronaut in negative, with her face rect.
     */
    private CameraActivity openCameraOnOwnFrame(String cameraPicture) {
        // Set before the app starts so the camera reads it when it opens.
        System.setProperty(PICTURE_PROPERTY, new File("src/test/resources", cameraPicture).getAbsolutePath());
        // The no-op callback leaves every first-run prompt to FirstRun's defaults, with up to 120
        // seconds to reach the main screen.
        assertTrue(FirstRun.toMainScreen(host, 120_000, tap -> { }));
        MainActivity main = (MainActivity) host.top();
        Mat negative = new Mat();
        // bitwise_not inverts every channel, so a channel value of 200 becomes 55, which makes the
        // swapped face stand out.
        Core.bitwise_not(Imgcodecs.imread(new File("src/test/resources/astronaut.png").getPath()), negative);
        frame = new File(Environment.getExternalStorageDirectory(), "negative.png");
        Imgcodecs.imwrite(frame.getPath(), negative);
        // The tab is looked up among the attached fragments; if none is a TabExplorerFragment, the
        // runUntil below fails after 5 seconds.
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof TabExplorerFragment) {
                ((TabExplorerFragment) tab).createManualFrame(1, "Me", frame.getPath(), negative,
                        Collections.singletonList(FACE));
            }
        }
        assertTrue(host.runUntil(() -> host.top() instanceof CameraActivity, 5_000));
        return (CameraActivity) host.top();
    }

    /**
     * Returns null for any other drawable, and for none at all, so callers can poll until a bitmap
     * appears.
     */
    static Bitmap bitmapOf(Drawable drawable) {
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /** The largest colour difference (summed over red, green, blue) inside or outside the rect. */
    private static int largestDifference(Bitmap a, Bitmap b, Rect rect, boolean inside) {
        assertNotNull(b);
        // Only widths are checked; the loops walk a's height, so b must be at least as tall.
        assertEquals(a.getWidth(), b.getWidth());
        int largest = 0;
        for (int y = 0; y < a.getHeight(); y++) {
            for (int x = 0; x < a.getWidth(); x++) {
                // Rect.contains includes left and top but excludes right and bottom, so FACE
                // covers x 175 to 274 and y 64 to 163.
                if (rect.contains(x, y) == inside) {
                    int p = a.getPixel(x, y);
                    int q = b.getPixel(x, y);
                    // Sums the absolute differences of blue (bits 0 to 7), green (8 to 15) and red
                    // (16 to 23), ignoring alpha. For example, 0xFF102030 against 0xFF0F2232 gives
                    // 2 + 2 + 1 = 5; the largest possible value is 765.
                    largest = Math.max(largest, Math.abs((p & 0xff) - (q & 0xff))
                            + Math.abs((p >> 8 & 0xff) - (q >> 8 & 0xff)) + Math.abs((p >> 16 & 0xff) - (q >> 16 & 0xff)));
                }
            }
        }
        return largest;
    }
}
