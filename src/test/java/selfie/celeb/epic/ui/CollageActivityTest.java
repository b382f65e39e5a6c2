package selfie.celeb.epic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import selfie.celeb.epic.AppData;
import selfie.celeb.epic.AppPref;
import selfie.celeb.epic.Constants;
import selfie.celeb.epic.R;
import selfie.celeb.epic.adapter.ViewPagerCollageAdapter;
import selfie.celeb.epic.host.FirstRun;
import selfie.celeb.epic.host.Host;
import selfie.celeb.epic.host.Phone;
import selfie.celeb.epic.host.ServerStandIn;
import selfie.celeb.epic.model.FrameModel;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

@RunWith(RobolectricTestRunner.class)
public class CollageActivityTest {
    private final Host host = new Host();

    @Before
    public void setUp() throws Exception {
        Phone.freshProcess();
        Phone.prepare();
    }

    @After
    public void tearDown() {
        ServerStandIn.stop();
    }

    @Test
    public void theGenderSwitchReordersTheFramesTheSourceLinkOpensTheBrowserAndTheGuideShowsOnce() {
        // The collage is reached only through a completed first run, which must finish within 120
        // seconds.
        assertTrue(FirstRun.toMainScreen(host, 120_000, tap -> { }));
        CollageActivity collage = openStars();
        // Checked on the first visit; the final assertion expects the same check to fail on the
        // second.
        assertTrue(guideShown(collage));
        ViewPager pager = collage.findViewById(R.id.sw_pager);
        // Page 0 of the collage pager holds the list whose rows are compared below.
        RecyclerView frames = ((ViewPagerCollageAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.list);
        assertTrue(host.runUntil(() -> labels(frames).size() == 2, 10_000));

        // The user chose female frames first; with a frame for men in the category, the switch
        // to male puts it first, and back to female last.
        for (FrameModel frame : AppData.getInstance().getCategory(1).getFrames()) {
            // Genders are changed on the category objects in AppData after the list is shown, so
            // the reorder must read them at switch time.
            frame.setGender(frame.getId() == 2 ? Constants.Gender.MALE : Constants.Gender.FEMALE);
        }
        View genderSwitch = collage.findViewById(R.id.switch_gender);
        genderSwitch.performClick();
        // Gives the switch time to store the preference and rebind the list before the labels are
        // read.
        host.runFor(500);
        assertFalse(AppPref.getInstance().getBoolean("gender"));
        // Labels are read in child order, so this string is the on-screen order of the rows that
        // have a label view.
        assertEquals("[Astronaut, mirrored, Astronaut]", labels(frames).toString());
        genderSwitch.performClick();
        host.runFor(500);
        assertEquals("[Astronaut, Astronaut, mirrored]", labels(frames).toString());

        // The copyright sign shows the frame's source for 5 s; "Open" opens it in the browser.
        frames.getChildAt(0).findViewById(R.id.copyright).performClick();
        View sourceBar = collage.findViewById(R.id.view_source);
        assertEquals(View.VISIBLE, sourceBar.getVisibility());
        collage.findViewById(R.id.open_link).performClick();
        // peek reads the intent without removing it from the shadow's queue of started activities.
        Intent browser = shadowOf(collage).peekNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://images.nasa.gov", browser.getDataString());
        // Advances the main looper's clock by exactly the hide interval, so the delayed hide runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CollageActivity.INTERVAL_HIDESOURCE));
        assertEquals(View.GONE, sourceBar.getVisibility());

        // The next visit shows no guide.
        collage.finish();
        // Lets the finish complete before the main screen is used again.
        host.runFor(500);
        assertFalse(guideShown(openStars()));
    }

    private CollageActivity openStars() {
        MainActivity main = host.top(MainActivity.class);
        RecyclerView grid = main.findViewById(R.id.grid_view);
        // Waits for the main grid to fill, then opens its first cell.
        assertTrue(host.runUntil(() -> grid.getChildCount() > 0, 10_000));
        grid.getChildAt(0).performClick();
        assertTrue(host.runUntil(() -> host.top() instanceof CollageActivity, 5_000));
        // Gives the collage time to lay out, and to attach the guide if it shows, before callers
        // inspect it.
        host.runFor(500);
        return (CollageActivity) host.top();
    }

    private static boolean guideShown(Activity activity) {
        // Only direct children of the decor view are scanned; the test expects the guide to be
        // attached there.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof MaterialShowcaseView) {
                return true;
            }
        }
        return false;
    }

    private static List<String> labels(RecyclerView frames) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < frames.getChildCount(); i++) {
            TextView label = frames.getChildAt(i).findViewById(R.id.label);
            // Rows without a label view are skipped, so the result can be shorter than the child
            // count.
            if (label != null) {
                labels.add(label.getText().toString());
            }
        }
        return labels;
    }
}
