/*
 * Checks GridBottomOffsetItemDecoration.isInLastRow for grid, linear and staggered layout
 * managers, each holding 7 items.
 */
package selfie.celeb.epic.widget.ItemDecoration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.StaggeredGridLayoutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GridBottomOffsetItemDecorationTest {

    @Test
    public void onlyTheLastRowOfEachLayoutGetsTheOffset() {
        Context context = RuntimeEnvironment.getApplication();
        GridBottomOffsetItemDecoration decoration = new GridBottomOffsetItemDecoration(60, 2);

        // 7 items in 3 columns: rows 0-2, 3-5 and 6.
        GridLayoutManager grid = new GridLayoutManager(context, 3);
        assertFalse(decoration.isInLastRow(grid, 5, 7));
        assertTrue(decoration.isInLastRow(grid, 6, 7));

        LinearLayoutManager list = new LinearLayoutManager(context);
        // A linear list has one item per row, so only the last position, 6, is in the last row.
        assertFalse(decoration.isInLastRow(list, 5, 7));
        assertTrue(decoration.isInLastRow(list, 6, 7));

        StaggeredGridLayoutManager staggered = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        // With three spans the staggered case expects the last row to start at 7 - 3 = 4, so 4
        // counts and 3 does not, unlike the grid, whose last row is position 6 alone.
        assertFalse(decoration.isInLastRow(staggered, 3, 7));
        assertTrue(decoration.isInLastRow(staggered, 4, 7));
    }
}
