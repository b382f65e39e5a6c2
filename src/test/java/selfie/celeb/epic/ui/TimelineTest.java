/*
 * Exercises the timeline tab: paging the feed, refreshing it, behaviour offline and on server
 * failure, the try-it button, and the post detail screen with its share. setUp carries each test
 * from the first run to the main screen, selects tab index 2, finds the TabTimelineFragment's view
 * and waits for the first page, so every test starts from a populated feed. Tests stop and start
 * ServerStandIn to make it unreachable or reachable, and they count feed requests in its recorded
 * list. rows() reads post names by binding fresh view holders, so rows that are off screen are
 * read too.
 */
package selfie.celeb.epic.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import selfie.celeb.epic.AppData;
import selfie.celeb.epic.AppDataEx;
import selfie.celeb.epic.R;
import selfie.celeb.epic.host.FirstRun;
import selfie.celeb.epic.host.Host;
import selfie.celeb.epic.host.Phone;
import selfie.celeb.epic.host.ServerStandIn;
import selfie.celeb.epic.model.TimelineModel;
import selfie.celeb.epic.ui.fragment.TabTimelineFragment;
import selfie.celeb.epic.utils.FolderManager;


@RunWith(RobolectricTestRunner.class)
public class TimelineTest {
    /**
     * The feed request as ServerStandIn records it, without a scheme, compared by exact string
     * match in count.
     */
    private static final String FEEDS = "services.photoapp.example/SelfieCelebServices.svc/GetFeeds";
    /**
     * The local directory served for frame files, used to compare the shared file byte for byte.
     */
    private static final String SERVED = "stubs/server-data/www.photoapp.example/Content/Frames/";
    /**
     * FolderManager maps this picture URL and the mask URL below to the local files the downloads
     * write.
     */
    private static final String PICTURE = "http://www.photoapp.example/Content/Frames/astronaut.jpg";
    private static final String MASK = "http://www.photoapp.example/Content/Frames/astronaut-mask.png";

    private final Host host = new Host();
    private MainActivity main;
    private View tab;
    private RecyclerView feed;

    @Before
    public void setUp() throws Exception {
        Phone.freshProcess();
        Phone.prepare();
        System.setProperty("camerafragment.picture", new File("src/test/resources/astronaut.png").getAbsolutePath());

        // From the launcher to the timeline tab, whose first page shows.
        assertTrue(FirstRun.toMainScreen(host, 120_000, tap -> { }));
        main = (MainActivity) host.top();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(2).select();
        // The half second lets the selected tab's fragment attach before the fragment list is
        // searched.
        host.runFor(500);
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TabTimelineFragment) {
                // If no TabTimelineFragment is found, tab stays null and the next line throws.
                tab = fragment.getView();
            }
        }
        feed = tab.findViewById(R.id.list);
        assertTrue(host.runUntil(() -> feed.getChildCount() > 0, 20_000));
    }

    @After
    public void tearDown() {
        System.clearProperty("camerafragment.picture");
        ServerStandIn.stop();
    }

    @Test
    public void theFeedPagesInOrderAndARefreshOrGoingOfflineStartsAgainFromTheFirst() throws Exception {
        // The first page: three posts with their frames' use counts, then a native ad slot.
        String[] firstPage = {"FaceArt_1", "FaceArt_2", "FaceArt_3", "ad"};
        assertArrayEquals(firstPage, rows());
        // The first post's use count is 12, formatted through the same string resource the row
        // uses.
        assertEquals(main.getString(R.string.use_s_try_it, 12),
                ((TextView) feed.getChildAt(0).findViewById(R.id.total_used)).getText().toString());
        assertTrue(tab.findViewById(R.id.banner).isShown());

        // The last row shows: the second page follows.
        feed.scrollToPosition(3);
        assertTrue(host.runUntil(() -> feed.getAdapter().getItemCount() == 7, 10_000));
        assertArrayEquals(new String[]{"FaceArt_1", "FaceArt_2", "FaceArt_3", "ad", "FaceArt_4", "FaceArt_5", "FaceArt_6"}, rows());

        // Pulled down from the top, the list starts again from the first page.
        feed.scrollToPosition(0);
        // Returning to the top first matters: the pull only refreshes when the list is scrolled to
        // its start.
        host.runFor(500);
        pullToRefresh(tab.findViewById(R.id.swipe_refresh));
        assertTrue(host.runUntil(() -> feed.getAdapter().getItemCount() == 4, 10_000));
        assertArrayEquals(firstPage, rows());

        // Offline, a refresh asks nothing and says so.
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is read as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        int feedRequests = count(FEEDS);
        pullToRefresh(tab.findViewById(R.id.swipe_refresh));
        host.runFor(1000);
        // Equal counts before and after show the offline refresh sent no feed request.
        assertEquals(feedRequests, count(FEEDS));
        TextView empty = tab.findViewById(R.id.tv_empty);
        assertTrue(empty.isShown());
        assertEquals(main.getString(R.string.no_internet_connection), empty.getText().toString());
    }

    @Test
    public void aPageThatFailsIsAskedForAgainOnTheNextScrollAndAFailedRefreshStopsItsSpinner() throws Exception {
        // The server cannot be reached when the last row shows.
        ServerStandIn.stop();
        feed.scrollToPosition(3);
        host.runFor(1000);
        // The failed load added nothing: still the first page's 4 rows.
        assertEquals(4, feed.getAdapter().getItemCount());

        // Reached again, the next scroll to the last row brings the second page.
        ServerStandIn.start();
        // Scrolling away and back is needed so the last row shows again and triggers the retry.
        feed.scrollToPosition(0);
        host.runFor(500);
        feed.scrollToPosition(3);
        assertTrue(host.runUntil(() -> feed.getAdapter().getItemCount() == 7, 10_000));
        assertArrayEquals(new String[]{"FaceArt_1", "FaceArt_2", "FaceArt_3", "ad", "FaceArt_4", "FaceArt_5", "FaceArt_6"}, rows());

        // A refresh that fails stops its spinner and leaves the list.
        ServerStandIn.stop();
        feed.scrollToPosition(0);
        host.runFor(500);
        SwipeRefreshLayout refresh = tab.findViewById(R.id.swipe_refresh);
        pullToRefresh(refresh);
        // The spinner has to stop within 5 s even though the request failed.
        assertTrue(host.runUntil(() -> !refresh.isRefreshing(), 5_000));
        assertEquals(7, feed.getAdapter().getItemCount());
        // Restarted so the server is reachable again for tearDown's stop.
        ServerStandIn.start();
    }

    @Test
    public void tryItOnACatalogueFrameDownloadsItsFilesAndOpensTheCameraOnIt() {
        // The mask is absent at first, so its existence afterwards shows the try-it tap downloaded
        // it.
        assertFalse(new File(FolderManager.getInstance().getFrameFilePath(MASK)).exists());
        feed.getChildAt(0).findViewById(R.id.btn_try).performClick();
        assertTrue(host.runUntil(() -> host.top() instanceof CameraActivity, 20_000));

        assertTrue(new File(FolderManager.getInstance().getFrameFilePath(PICTURE)).exists());
        assertTrue(new File(FolderManager.getInstance().getFrameFilePath(MASK)).exists());
        // The tapped post selects frame 1 in category 1.
        assertEquals(1, AppDataEx.selectedFrameModel.getId());
        assertEquals(1, AppDataEx.selectedCategoryId);

        // The camera opened once: leaving it goes back to the main screen.
        host.top().findViewById(R.id.btn_exit_camera).performClick();
        assertTrue(host.runUntil(() -> host.top() == main, 5_000));
    }

    @Test
    public void shareFromTheDetailSendsTheDownloadedPicture() throws Exception {
        feed.getChildAt(0).findViewById(R.id.image).performClick();
        assertTrue(host.runUntil(() -> host.top() instanceof TimelineContentActivity, 5_000));
        TimelineContentActivity detail = (TimelineContentActivity) host.top();
        assertEquals("FaceArt_1", detail.getSupportActionBar().getTitle().toString());
        assertEquals("Astronaut", ((TextView) detail.findViewById(R.id.frame_title)).getText().toString());

        // The chooser is another app's: it is read here before the host would take it. The server's
        // config gives photo and link shares half the draws each: here the photo takes all.
        AppData.getInstance().getConfigObj().getShareConfigs().get(0).setPer(100);
        detail.findViewById(R.id.btn_share).performClick();
        Intent chooser = null;
        // Each pass advances the main looper by 50 ms and sleeps 50 ms of real time so background
        // work can finish. At most 200 passes gives about 10 s of both.
        for (int i = 0; i < 200 && chooser == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            chooser = shadowOf(detail).peekNextStartedActivity();
            Thread.sleep(50);
        }
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream URI's path must be the timeline file for PICTURE, and its bytes must match
        // the served picture exactly.
        File shared = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(FolderManager.getInstance().getTimelineFilePath(PICTURE), shared.getPath());
        assertArrayEquals(Files.readAllBytes(new File(SERVED + "astronaut.jpg").toPath()), Files.readAllBytes(shared.toPath()));
    }

    @Test
    public void theDetailOpensOnAPostWithoutItsFrameObjectAndWithoutAPostItsSharesDoNothing() {
        // A post whose frame is in the store, though the post holds no frame object.
        TimelineModel post = new TimelineModel();
        // Only the frame id is set, so the detail must look up the frame's title, "Astronaut",
        // from the store by id 1.
        post.setId(1);
        post.setFrameID(1);
        post.setDestinationImage(PICTURE);
        AppDataEx.timelineModel = post;
        TimelineContentActivity detail = host.start(TimelineContentActivity.class, new Intent());
        assertEquals("Astronaut", ((TextView) detail.findViewById(R.id.frame_title)).getText().toString());

        // Opened again without a post (the process was gone): the shares start nothing.
        AppDataEx.timelineModel = null;
        detail = host.start(TimelineContentActivity.class, new Intent());
        detail.findViewById(R.id.btn_share).performClick();
        detail.findViewById(R.id.btn_fb).performClick();
        host.runFor(500);
        // Neither share button started an activity, so the detail stays on top.
        assertTrue(host.top() == detail);
    }

    /** Each row's post name, or "ad" for an ad slot, as the adapter binds them. */
    private String[] rows() {
        RecyclerView.Adapter adapter = feed.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // View type 0 is a post. Any other type is reported as "ad" without binding.
            if (adapter.getItemViewType(i) != 0) {
                names.add("ad");
                continue;
            }
            // A new holder is created and bound for each position, so the names come from the
            // adapter even for rows not laid out on screen.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(feed, 0);
            adapter.bindViewHolder(holder, i);
            names.add(((TextView) holder.itemView.findViewById(R.id.name)).getText().toString());
        }
        return names.toArray(new String[0]);
    }

    /** A finger's drag down the list, from its top. */
    private void pullToRefresh(View layout) {
        long now = SystemClock.uptimeMillis();
        // Seven events 100 px and 100 ms apart, from y 10 to 610 down the middle of the layout:
        // DOWN first, UP last, MOVE between.
        for (int y = 0; y <= 600; y += 100) {
            int action = y == 0 ? MotionEvent.ACTION_DOWN : y == 600 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            layout.dispatchTouchEvent(MotionEvent.obtain(now, now + y, action, layout.getWidth() / 2f, 10 + y, 0));
        }
    }

    private static int count(String request) {
        // Streams a copy of the recorded requests and counts only exact matches.
        return (int) new ArrayList<>(ServerStandIn.requests).stream().filter(request::equals).count();
    }
}
