/*
 * Holds an ad container row; TimelineAdapter adds the ad view while binding.
 */
package selfie.celeb.epic.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class AdViewHolder extends RecyclerView.ViewHolder {
    public AdViewHolder(View view) {
        super(view);
    }
}
