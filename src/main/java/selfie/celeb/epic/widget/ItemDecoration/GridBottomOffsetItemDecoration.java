/*
 * Adds bottomOffset below each item in the last row and works out that row from the layout
 * manager. A GridLayoutManager compares span groups, and any other manager counts back a number of
 * spans from the end. An item whose adapter position is NO_POSITION gets no inset.
 */
package selfie.celeb.epic.widget.ItemDecoration;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * Adds space below the items of the list's last row, so the list can scroll clear of a banner
 * over its bottom.
 */
public class GridBottomOffsetItemDecoration extends RecyclerView.ItemDecoration {
    private final int bottomOffset;
    private final int spanCount;

    /**
     * spanCount is used only with a layout manager that does not tell its own.
     */
    public GridBottomOffsetItemDecoration(int bottomOffset, int spanCount) {
        this.bottomOffset = bottomOffset;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Only the bottom is set, so items outside the last row keep the offsets RecyclerView
        // passed in.
        if (position != RecyclerView.NO_POSITION && isInLastRow(parent.getLayoutManager(), position, state.getItemCount())) {
            outRect.bottom = bottomOffset;
        }
    }

    /**
     * A grid's last row by its span groups (a full-width item is a row of its own); a staggered
     * grid's last item in each column; a list's last item.
     */
    boolean isInLastRow(RecyclerView.LayoutManager layoutManager, int position, int itemCount) {
        // GridLayoutManager extends LinearLayoutManager, so it must be tested first; otherwise the
        // linear branch below would treat a grid as one column.
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) layoutManager;
            GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
            // Example: 3 spans and 7 single-span items give groups 0,0,0,1,1,1,2, so only item 6
            // is in the last group.
            return lookup.getSpanGroupIndex(position, grid.getSpanCount()) == lookup.getSpanGroupIndex(itemCount - 1, grid.getSpanCount());
        }
        // The constructor's spanCount is kept only when the manager is neither a staggered grid
        // nor a linear layout.
        int spans = spanCount;
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            spans = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof LinearLayoutManager) {
            spans = 1;
        }
        // Example: 10 items in a 3-column staggered grid mark positions 7, 8 and 9, while a plain
        // list marks only 9.
        return position >= itemCount - spans;
    }
}
