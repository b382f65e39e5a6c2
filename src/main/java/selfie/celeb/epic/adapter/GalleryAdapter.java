/*
 * Shows media thumbnails in a RecyclerView, loaded through Fresco, and tracks one selected
 * position. Each bound row picks an image path from its selection, adds a file scheme if needed,
 * and asks the image pipeline to decode it at about 200 by 200 pixels. It then installs a fresh
 * controller on the row's image view. A tap first records the tapped position as selected and
 * refreshes both the old and new rows, then passes the holder, the item and its position to the
 * listener. swapData replaces the list wholesale and redraws every row.
 */
package selfie.celeb.epic.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.List;

import selfie.celeb.epic.R;
import selfie.celeb.epic.model.MediaSelection;
import selfie.celeb.epic.widget.BaseImageView;

public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int NONE_SELECTED = -1;
    /**
     * Position of the selected row, or NONE_SELECTED. The constructor resets it to NONE_SELECTED
     * before any row binds.
     */
    private int selectedItem = 0;
    private List<MediaSelection> items;
    private Context context;
    private LayoutInflater inflater;
    private OnListItemClickListener listener;

    public GalleryAdapter(Context context, List<MediaSelection> items, OnListItemClickListener listener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        selectedItem = NONE_SELECTED;
        this.items = items;
        this.listener = listener;
    }

    public void swapData(List<MediaSelection> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GalleryHolder(inflater.inflate(R.layout.item_gallery, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MediaSelection model = items.get(position);
        if (model != null) {
            bindView((GalleryHolder) holder, model, position);
        }
    }

    private void bindView(@NonNull final GalleryHolder holder, @NonNull final MediaSelection item, final int position) {
        String imgUrl = item.getPath();

        // The selection's own path is used unless its first thumbnail exists and is an image. In
        // that case the thumbnail path wins.
        if (item.getThumbImages()[0] != null) {
            if (item.getThumbImages()[0].isImage()) {
                imgUrl = item.getThumbImages()[0].getPath();
            }
        }

        if (!imgUrl.contains("file://")) {
            imgUrl = "file://" + imgUrl;
        }

        Uri uri = Uri.parse(imgUrl);

        // Fixed target size; the resize options let the pipeline downsample large photos instead
        // of decoding them at full resolution.
        int width = 200;
        int height = 200;
        ImageRequest request =
                ImageRequestBuilder.newBuilderWithSource(uri)
                        .setResizeOptions(new ResizeOptions(width, height))
                        .build();

        // Passing the old controller lets Fresco reuse it for the recycled view rather than
        // starting from nothing.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(holder.image.getController())
                .setImageRequest(request)
                .build();

        holder.image.setController(controller);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection is updated before the listener runs, so the old and new rows are
                // already queued for redraw when the callback fires.
                switchSelectedState(position);
                if (listener != null)
                    listener.onItemClick(holder, item, position);
            }
        });
    }

    /**
     * Stores the new selected position, mapping any negative value to NONE_SELECTED, and redraws
     * the previously selected row. For example, moving from 3 to 7 redraws row 3 here.
     */
    private void switchSelectionState(int position) {
        position = position < 0 ? NONE_SELECTED : position;
        int preSelectedItem = selectedItem;
        selectedItem = position;
        notifyItemChanged(preSelectedItem);
    }

    /**
     * Completes a selection change by also redrawing the newly selected row. With the example
     * above, rows 3 and 7 are both refreshed.
     */
    private void switchSelectedState(int position) {
        switchSelectionState(position);
        notifyItemChanged(position);
    }

    public interface OnListItemClickListener {
        void onItemClick(GalleryHolder holder, MediaSelection data, int position);
    }

    public static class GalleryHolder extends RecyclerView.ViewHolder {

        private BaseImageView image;

        GalleryHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
        }
    }
}
