/*
 * Exercises TaskObservable and OKRequest end to end. Data is served by ServerStandIn, started in
 * setUp, and lands in CategoryDB, FrameDB, AppData and AppBus. seedFromAssets must run before the
 * refresh test because the refresh is judged against the asset-seeded tables. Each test reads
 * results either by subscribing with test() and asserting, or by blockingFirst for the
 * model-returning calls. The delete test uses its own loopback HttpServer so it can see the raw
 * HTTP method.
 */
package selfie.celeb.epic.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;

import io.reactivex.observers.TestObserver;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selfie.celeb.epic.AppBus;
import selfie.celeb.epic.AppData;
import selfie.celeb.epic.AppPref;
import selfie.celeb.epic.db.CategoryDB;
import selfie.celeb.epic.db.FrameDB;
import selfie.celeb.epic.host.ServerStandIn;
import selfie.celeb.epic.model.CategoryModel;
import selfie.celeb.epic.model.FrameModel;
import selfie.celeb.epic.model.PhotoUploadModel;
import selfie.celeb.epic.model.SearchResultModel;
import selfie.celeb.epic.model.TimelineModel;
import selfie.celeb.epic.model.config.ConfigObj;
import selfie.celeb.epic.pubsub.RefreshCategoryEvent;
import selfie.celeb.epic.pubsub.RefreshFrameEvent;
import selfie.celeb.epic.utils.FolderManager;

@RunWith(RobolectricTestRunner.class)
public class TaskObservableTest {
    /**
     * Relative to the working directory; the upload test reads its two input pictures from here.
     */
    private static final String SERVER_DATA = "stubs/server-data/www.photoapp.example/Content/";

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws IOException {
        // AppPref is initialised before the server starts and before any request in every test.
        AppPref.getInstance().initialize(context);
        ServerStandIn.start();
    }

    @After
    public void tearDown() {
        ServerStandIn.stop();
    }

    @Test
    public void theFirstRunSeedsTheThreeTablesFromTheAssets() {
        // Categories are seeded before frames; the frame assertions look frames up by category id.
        seedFromAssets();

        List<CategoryModel> categories = CategoryDB.getAll(context);
        assertEquals(Arrays.asList(1, 2, 3), categoryIds(categories));
        // Of the three seeded categories, the test expects the first to be open, the second locked
        // with a free option, and the third locked without one.
        assertFalse(categories.get(0).isLocked());
        assertTrue(categories.get(1).isLocked() && categories.get(1).isHasFreeOption());
        assertTrue(categories.get(2).isLocked() && !categories.get(2).isHasFreeOption());
        assertEquals(Arrays.asList(1, 2), frameIds(FrameDB.get(context, 1)));
        assertEquals(Arrays.asList(2), frameIds(FrameDB.get(context, 2)));
    }

    @Test
    public void requestCategoryAndAllFrameRefreshTheTablesFromTheServerAndPostTheirEvents() {
        seedFromAssets();
        // Category 9 is not on the server, so it shows whether the refresh hides rows the server
        // no longer lists.
        CategoryDB.insert(context, Collections.singletonList(new CategoryModel(9)));
        // Marks a frame of category 1 as downloaded so the later assertion can check the refresh
        // keeps that flag.
        FrameDB.download(context, 1);
        // Subscribed before the requests run, so both posted events are captured in order.
        TestObserver<Object> events = AppBus.getInstance().toObservable().test();

        TaskObservable.requestCategory(context).test().assertNoErrors().assertValueCount(1);
        // Categories are refreshed before frames, and the event order asserted below follows the
        // same order.
        TaskObservable.requestAllFrame(context).test().assertNoErrors().assertValueCount(1);

        // Category 9 is no longer on the server, so the refresh hides it; a downloaded frame stays so.
        assertEquals(Arrays.asList(1, 2, 3, 4), categoryIds(CategoryDB.getAll(context)));
        assertEquals(Arrays.asList(4), frameIds(FrameDB.get(context, 4)));
        assertTrue(FrameDB.get(context, 1).get(0).isDownloaded());
        assertEquals(2, events.valueCount());
        assertTrue(events.values().get(0) instanceof RefreshCategoryEvent);
        assertTrue(events.values().get(1) instanceof RefreshFrameEvent);
        events.dispose();
    }

    @Test
    public void requestConfigReadsTheServerAndFallsBackToTheAssetOffline() {
        TaskObservable.requestConfig(context).test().assertResult(true);
        assertNotNull(AppData.getInstance().getConfigObj().getAdsConfigs());

        // Removing the active network makes requestConfig take its offline path; its result is not
        // asserted, only the config it leaves in AppData.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        TaskObservable.requestConfig(context).test();

        ConfigObj config = AppData.getInstance().getConfigObj();
        // The asset config carries no ads configs, which tells it apart from the server one read
        // above.
        assertNull(config.getAdsConfigs());
        assertEquals("dialog_photo", config.getShareConfigs().get(0).getShareType());
    }

    @Test
    public void aSearchComesBackAsModels() {
        // blockingFirst waits for the first emitted list, so the HTTP call finishes before the
        // asserts.
        List<SearchResultModel> found = TaskObservable.search(context, "Coffee").blockingFirst();

        assertEquals(1, found.size());
        assertEquals("http://www.photoapp.example/Content/Search/coffee.jpg", found.get(0).getPicture());
        // No keyword: the popular pictures.
        assertEquals(3, TaskObservable.search(context, "").blockingFirst().size());
    }

    @Test
    public void aFeedPageComesBackAsModels() {
        List<TimelineModel> page = TaskObservable.requestTimeline(context, 1).blockingFirst();

        assertEquals(3, page.size());
        assertEquals(4, page.get(0).getId());
        assertEquals(1, page.get(0).getFrameModel().getId());
    }

    @Test
    public void anUploadOfTwoFilesComesBackAsAModel() {
        // Loads the native OpenCV library; Imgcodecs.imread cannot run before this.
        nu.pattern.OpenCV.loadLocally();
        // Initialised before uploadMultiPhoto, which receives the model as a Mat rather than a
        // file.
        FolderManager.getInstance().initialize(context);
        Mat model = Imgcodecs.imread(SERVER_DATA + "Frames/astronaut.jpg");
        File destination = new File(SERVER_DATA + "Search/coffee.jpg");

        // The destination is passed as a file path and the model as a Mat.
        PhotoUploadModel upload = TaskObservable.uploadMultiPhoto(context, 1, "en", model, destination.getAbsolutePath()).blockingFirst();

        File[] stored = ServerStandIn.uploadedFiles(upload.getId());
        assertEquals(2, stored.length);
        assertEquals("destination-coffee.jpg", stored[0].getName());
        // Equal sizes show the destination file is sent byte for byte; the model is re-encoded
        // from a Mat, so only its name is compared.
        assertEquals(destination.length(), stored[0].length());
        assertEquals("source-model.jpg", stored[1].getName());
        assertTrue(upload.getShareUrl().endsWith("/" + upload.getId() + "/destination-coffee.jpg"));
    }

    @Test
    public void aDeleteRequestGoesOutAsADelete() throws IOException {
        final List<String> methods = new ArrayList<>();
        // Port 0 lets the system pick a free port on the loopback address; the second argument 0
        // uses the default backlog.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            methods.add(exchange.getRequestMethod());
            // A status of 204 with length -1 sends headers and no body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try {
            OKRequest.makeRequest(context, "http://localhost:" + server.getAddress().getPort() + "/frame", OKRequest.Method.DELETE, null, null);
        } finally {
            // Stopped in finally so the port is released even if makeRequest throws.
            server.stop(0);
        }

        assertEquals(Collections.singletonList("DELETE"), methods);
    }

    private void seedFromAssets() {
        TaskObservable.initializeCategory(context).blockingFirst();
        TaskObservable.initializeAllFrame(context).blockingFirst();
    }

    /**
     * Both helpers keep list order, so the equality checks above also check the order the DB
     * returns rows in.
     */
    private static List<Integer> categoryIds(List<CategoryModel> categories) {
        List<Integer> ids = new ArrayList<>();
        for (CategoryModel category : categories) ids.add(category.getId());
        return ids;
    }

    private static List<Integer> frameIds(List<FrameModel> frames) {
        List<Integer> ids = new ArrayList<>();
        for (FrameModel frame : frames) ids.add(frame.getId());
        return ids;
    }
}
