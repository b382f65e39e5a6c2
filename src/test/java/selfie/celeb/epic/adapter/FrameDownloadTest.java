/*
 * Each test starts a fresh process without the expansion file, initializes the app and places a
 * frame list or strip of a fixed pixel size in a set-up activity; tearDown stops ServerStandIn. A
 * tap on a row starts a download, and host then advances time while the test checks the row's
 * progress wheel and download button, the toast, the frame files at FolderManager's paths and
 * AppData's flags. Frames whose picture is gone.jpg are expected to end with the load-error toast.
 * The scrolled tests make the tapped row's view show another frame and check that the download
 * leaves it alone.
 */
package selfie.celeb.epic.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import selfie.celeb.epic.AppData;
import selfie.celeb.epic.AppLoader;
import selfie.celeb.epic.R;
import selfie.celeb.epic.host.Host;
import selfie.celeb.epic.host.Phone;
import selfie.celeb.epic.host.ServerStandIn;
import selfie.celeb.epic.model.FrameModel;
import selfie.celeb.epic.utils.FolderManager;
import selfie.celeb.epic.widget.CenterLayoutManager;

/**
 * A frame's picture and mask downloaded from a tap on its row, in the frame browser's list and in
 * the camera's and editor's strip.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameDownloadTest {
    /**
     * Every mask and picture URL is this prefix plus a file name.
     */
    private static final String FRAMES = "http://www.photoapp.example/Content/Frames/";

    private final Host host = new Host();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Phone.freshProcess();
        Phone.prepareWithoutExpansionFile();
        AppLoader.getInstance().initializeApp(RuntimeEnvironment.getApplication());
        // setup() takes the activity through create, start and resume, so content set on it is
        // laid out.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        ServerStandIn.stop();
    }

    @Test
    public void aFailedDownloadSaysSoAndItsRowOffersTheDownloadAgain() {
        // Its picture is gone.jpg, which the test expects to fail with the load-error toast.
        FrameModel missing = frame(1, "astronaut-mirror-mask.png", "gone.jpg", false);
        List<FrameModel> items = new ArrayList<>();
        items.add(missing);
        // At 600 x 600 pixels, the single row is laid out as child 0.
        RecyclerView list = list(new LinearLayoutManager(activity), new FrameAdapter(activity, null, items, null), 600);
        list.getChildAt(0).performClick();

        String error = activity.getString(R.string.load_image_error);
        assertTrue(host.runUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()), 10_000));
        // 500 ms more lets late row updates land before the checks: wheel hidden, download button
        // shown again, and isFrameDownload(1) false.
        host.runFor(500);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.progress_bar).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.download).getVisibility());
        assertFalse(AppData.getInstance().isFrameDownload(1));
    }

    @Test
    public void aRowScrolledAwayDuringADownloadLeavesItToItsFrame() {
        List<FrameModel> items = frames();
        // At 300 pixels only some of the ten rows fit, and scrolling 1500 down then 600 back
        // rebinds the tapped view to another position while it stays attached.
        RecyclerView list = list(new LinearLayoutManager(activity), new FrameAdapter(activity, null, items, null), 300);
        RecyclerView.ViewHolder tapped = list.findViewHolderForAdapterPosition(0);
        tapped.itemView.performClick();
        list.scrollBy(0, 1500);
        list.scrollBy(0, -600);
        // Guards the setup: the same view is still in the list but bound to another frame,
        // otherwise the later checks prove nothing.
        assertTrue(tapped.itemView.getParent() == list && tapped.getAdapterPosition() != 0);

        // The row now shows a frame on the phone: the download's progress is not shown on it.
        assertNoWheelUntilDownloaded(tapped.itemView, items.get(0));

        // Back at the top, the frame shows as downloaded.
        list.scrollToPosition(0);
        // Waits up to 5 s for AppData to mark frame 1 downloaded, then lets 500 ms pass before
        // reading the rebound row 0.
        assertTrue(host.runUntil(() -> AppData.getInstance().isFrameDownloaded(1), 5_000));
        host.runFor(500);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.GONE, row.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.download).getVisibility());
    }

    @Test
    public void aStripRowScrolledAwayDuringADownloadLeavesItToItsFrame() {
        List<FrameModel> items = frames();
        // A strip 200 pixels wide, so 500 pixels of scroll move the tapped view onto another
        // frame.
        RecyclerView strip = strip(items, new ArrayList<>());
        RecyclerView.ViewHolder tapped = strip.findViewHolderForAdapterPosition(0);
        tapped.itemView.performClick();
        strip.scrollBy(500, 0);
        assertTrue(tapped.itemView.getParent() == strip && tapped.getAdapterPosition() != 0);

        // The row now shows a frame on the phone: the download's progress is not shown on it.
        assertNoWheelUntilDownloaded(tapped.itemView, items.get(0));
    }

    @Test
    public void aStripFrameOffScreenIsNotToldDownloadedWithoutItsPicture() {
        List<FrameModel> items = frames();
        // Frame 1 gets the failing picture while its mask still downloads, as the exists check
        // below confirms.
        items.set(0, frame(1, "astronaut-mirror-mask.png", "gone.jpg", false));
        List<FrameModel> told = new ArrayList<>();
        RecyclerView strip = strip(items, told);
        strip.getChildAt(0).performClick();
        // Scrolled away before the download ends, so the frame is off screen when it fails.
        strip.scrollBy(500, 0);

        String error = activity.getString(R.string.load_image_error);
        assertTrue(host.runUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()), 10_000));
        // The mask arrived but the picture did not, so the listener must not be told and the frame
        // must not count as downloaded.
        assertTrue(maskOf(items.get(0)).exists());
        assertEquals(0, told.size());
        assertFalse(AppData.getInstance().isFrameDownloaded(1));
    }

    /** The camera's and editor's strip of frames; the frames told downloaded go to told. */
    private RecyclerView strip(List<FrameModel> items, final List<FrameModel> told) {
        SelectFrameAdapter adapter = new SelectFrameAdapter(activity, null, items, new SelectFrameAdapter.OnListItemClickListener() {
            @Override
            public boolean onItemClick(FrameModel frameModel, int position) {
                return true;
            }

            @Override
            public void onLockItemClick(FrameModel frameModel, int position) {
            }

            @Override
            public void onNotDownload(FrameModel frameModel, int parentPosition) {
            }

            @Override
            public void onFrameDownloaded(FrameModel frameModel, int parentPosition) {
                told.add(frameModel);
            }
        });
        // Laid out horizontally with CenterLayoutManager.
        return list(new CenterLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false), adapter, 200);
    }

    private void assertNoWheelUntilDownloaded(final View row, final FrameModel frame) {
        // Each poll asserts the wheel is hidden, so it never shows on the reused row; polling ends
        // once the tapped frame's picture file exists.
        assertTrue(host.runUntil(() -> {
            assertEquals(View.GONE, row.findViewById(R.id.progress_bar).getVisibility());
            return pictureOf(frame).exists();
        }, 10_000));
        // A last check after 500 ms catches a wheel shown by an update that came after the file
        // appeared.
        host.runFor(500);
        assertEquals(View.GONE, row.findViewById(R.id.progress_bar).getVisibility());
    }

    /** The first frame is not on the phone yet; the nine after it are. */
    private static List<FrameModel> frames() {
        List<FrameModel> items = new ArrayList<>();
        items.add(frame(1, "astronaut-mirror-mask.png", "astronaut-mirror.jpg", false));
        for (int id = 2; id <= 10; id++) {
            items.add(frame(id, "astronaut-mask.png", "astronaut.jpg", true));
        }
        return items;
    }

    private static FrameModel frame(int id, String mask, String picture, boolean downloaded) {
        FrameModel frame = new FrameModel();
        frame.setId(id);
        frame.setName("Frame " + id);
        frame.setMask(FRAMES + mask);
        frame.setPicture(FRAMES + picture);
        frame.setDownloaded(downloaded);
        return frame;
    }

    private RecyclerView list(RecyclerView.LayoutManager layoutManager, RecyclerView.Adapter adapter, int size) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
        // size is the list's width and height in pixels; host.step() then lets layout run so the
        // rows exist as children.
        activity.setContentView(list, new ViewGroup.LayoutParams(size, size));
        host.step();
        return list;
    }

    /**
     * The file the frame's picture URL is stored under on the phone, as FolderManager maps it.
     */
    private static File pictureOf(FrameModel frame) {
        return new File(FolderManager.getInstance().getFrameFilePath(frame.getPicture()));
    }

    private static File maskOf(FrameModel frame) {
        return new File(FolderManager.getInstance().getFrameFilePath(frame.getMask()));
    }
}
