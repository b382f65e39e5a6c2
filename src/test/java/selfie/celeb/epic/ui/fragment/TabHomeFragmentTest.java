/*
 * Runs the app through first run to the main screen and checks the category tiles of the home
 * grid. The self-made category stays out of the grid after the grid is rebuilt. A locked tile
 * opens the purchase dialog instead of the collage screen, and rating the app unlocks only that
 * tile, which then opens CollageActivity on its own page. Host steps the app in real time, Phone
 * prepares the process, and ServerStandIn serves the categories and is stopped after each test.
 */
package selfie.celeb.epic.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import selfie.celeb.epic.AppData;
import selfie.celeb.epic.R;
import selfie.celeb.epic.host.FirstRun;
import selfie.celeb.epic.host.Host;
import selfie.celeb.epic.host.Phone;
import selfie.celeb.epic.host.ServerStandIn;
import selfie.celeb.epic.ui.CollageActivity;
import selfie.celeb.epic.ui.MainActivity;
import selfie.celeb.epic.ui.dialog.PurchaseDialog;

@RunWith(RobolectricTestRunner.class)
public class TabHomeFragmentTest {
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
    public void theGridLeavesOutTheSelfMadeCategoryAndALockedOneOpensOnlyOnceUnlocked() {
        assertTrue(FirstRun.toMainScreen(host, 120_000, tap -> { }));
        MainActivity main = (MainActivity) host.top();
        // The grid must settle at the four server tiles before the self-made category is added.
        assertTrue(host.runUntil(() -> labels(main).size() == 4, 10_000));

        // A frame the user made puts the self-made category (id 0) in front; the grid built again
        // from the loaded list still shows the server's categories only.
        AppData.getInstance().getManualCategory(main);
        // The home tab is taken as the main activity's first fragment; detaching and attaching it
        // in one commit rebuilds its view.
        Fragment home = main.getSupportFragmentManager().getFragments().get(0);
        main.getSupportFragmentManager().beginTransaction().detach(home).attach(home).commitNow();
        host.runFor(500);
        // Comparing the string form of the list checks both order and content.
        assertEquals("[Stars, Mirror, Classic, New]", labels(main).toString());

        // A locked category asks to buy or unlock it instead of opening.
        row(main, "Mirror").performClick();
        host.runFor(500);
        // The dialog is found under the "purchase" tag; isAdded shows it is attached, while the
        // main activity stays on top.
        PurchaseDialog dialog = (PurchaseDialog) main.getSupportFragmentManager().findFragmentByTag("purchase");
        assertTrue(dialog.isAdded());
        assertEquals(main, host.top());

        // Rating the app (the store page opens) unlocks this category only; it then opens.
        dialog.getView().findViewById(R.id.btn_rate).performClick();
        // The rate button must start the store page for this package; peek reads the start without
        // taking it off the log.
        assertEquals("market://details?id=selfie.celeb.epic", shadowOf(main).peekNextStartedActivity().getDataString());
        host.runFor(500);
        // Only Mirror loses its lock icon; Classic is still locked and keeps it.
        assertEquals(View.GONE, row(main, "Mirror").findViewById(R.id.lock).getVisibility());
        assertEquals(View.VISIBLE, row(main, "Classic").findViewById(R.id.lock).getVisibility());
        row(main, "Mirror").performClick();
        assertTrue(host.runUntil(() -> host.top() instanceof CollageActivity, 5_000));
        // Mirror is the grid's second tile, and the collage pager must open at item 1.
        assertEquals(1, ((ViewPager) host.top().findViewById(R.id.sw_pager)).getCurrentItem());
    }

    /**
     * Collects the labels of laid-out tiles; children without a label view are skipped.
     */
    private static List<String> labels(MainActivity main) {
        RecyclerView grid = main.findViewById(R.id.grid_view);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView label = grid.getChildAt(i).findViewById(R.id.label);
            if (label != null) {
                labels.add(label.getText().toString());
            }
        }
        return labels;
    }

    /**
     * Returns the first laid-out child whose label equals the text, or null; contentEquals
     * compares with the CharSequence without converting it.
     */
    private static View row(MainActivity main, String label) {
        RecyclerView grid = main.findViewById(R.id.grid_view);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView text = grid.getChildAt(i).findViewById(R.id.label);
            if (text != null && label.contentEquals(text.getText())) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }
}
