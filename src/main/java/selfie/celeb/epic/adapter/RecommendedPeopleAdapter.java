/*
 * Shows thumbnails of recommended people in a RecyclerView, one image view per row. Each non-null
 * model binds its thumbnail URL and a click handler, which passes the holder, the model and its
 * bound position to the listener. swapData replaces the whole list and redraws every row.
 */
package selfie.celeb.epic.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import selfie.celeb.epic.R;
import selfie.celeb.epic.model.RecommendedPeopleModel;
import selfie.celeb.epic.widget.BaseImageView;

public class RecommendedPeopleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<RecommendedPeopleModel> items;
    private LayoutInflater inflater;
    private OnListItemClickListener listener;

    public RecommendedPeopleAdapter(Context context, List<RecommendedPeopleModel> items, OnListItemClickListener listener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.listener = listener;
    }

    public void swapData(List<RecommendedPeopleModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty rather than failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecommendedHolder(inflater.inflate(R.layout.item_recommended_people, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecommendedPeopleModel model = items.get(position);
        // A null entry shows an empty row that does nothing on a tap.
        if (model != null) {
            bindView((RecommendedHolder) holder, model, position);
        } else {
            ((RecommendedHolder) holder).image.setImageUrl(null);
            holder.itemView.setOnClickListener(null);
        }
    }

    private void bindView(@NonNull final RecommendedHolder holder, @NonNull final RecommendedPeopleModel model, final int position) {
        holder.image.setImageUrl(model.getThumbnail());
        // The handler captures this model and the position it was bound at; each rebind replaces
        // it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored when no listener was given.
                if (listener != null)
                    listener.onItemClick(holder, model, position);
            }
        });
    }

    public interface OnListItemClickListener {
        void onItemClick(RecommendedHolder holder, RecommendedPeopleModel item, int position);
    }

    public static class RecommendedHolder extends RecyclerView.ViewHolder {

        private BaseImageView image;

        RecommendedHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
        }
    }
}
