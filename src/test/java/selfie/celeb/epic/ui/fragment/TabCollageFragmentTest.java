/*
 * Adds a collage tab built with a null category to a bare activity, sorts its frames by gender and
 * expects the list's adapter to report no items.
 */
package selfie.celeb.epic.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import selfie.celeb.epic.R;
import selfie.celeb.epic.host.Phone;

@RunWith(RobolectricTestRunner.class)
public class TabCollageFragmentTest {

    @Test
    public void aTabWithoutACategoryStaysEmptyWhenTheFramesAreSortedByGender() {
        Phone.freshProcess();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TabCollageFragment tab = TabCollageFragment.newInstance(null);
        // commitNow creates the tab's view synchronously, so getView and the list exist before
        // sortFrameByGender runs.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();

        tab.sortFrameByGender();
        // Sorting must neither fail on the missing category nor fill the list.
        assertEquals(0, ((RecyclerView) tab.getView().findViewById(R.id.list)).getAdapter().getItemCount());
    }
}
