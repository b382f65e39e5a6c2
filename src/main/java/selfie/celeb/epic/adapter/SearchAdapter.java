/*
 * Shows search results as thumbnail-and-label rows, with native ad slots at positions from an
 * index list. There are two swapData forms: one drops ads for the new results, and the other turns
 * them on when given a non-empty ad list. Both discard the ad views cached per position in the
 * inherited adViewItems. getItemViewType chooses a result row or an ad container for each
 * position. onBindViewHolder then binds the SearchResultModel at that index, blanks the row for a
 * null entry, or moves the cached ad view into the container.
 */
package selfie.celeb.epic.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisavik.mobileads.VKDFPNativeAdView;

import java.util.List;

import selfie.celeb.epic.Constants;
import selfie.celeb.epic.R;
import selfie.celeb.epic.adapter.holder.AdViewHolder;
import selfie.celeb.epic.model.SearchResultModel;
import selfie.celeb.epic.widget.RobotoTextView;
import selfie.celeb.epic.widget.TimelineImageView;

public class SearchAdapter extends BaseNativeAdAdapter {

    private static final int NONE_SELECTED = -1;
    private List<SearchResultModel> items;
    private LayoutInflater inflater;
    private OnListItemClickListener listener;
    private List<Integer> adItems;
    private boolean showAd = false;

    public SearchAdapter(Context context, List<SearchResultModel> items, OnListItemClickListener listener) {
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.listener = listener;
        adViewItems = new SparseArray<>();
    }

    public void swapData(List<SearchResultModel> items) {
        this.items = items;
        // Turning showAd off makes every position a result row, while the old adItems list is
        // kept. A later setShowAd(true) brings those ad positions back.
        showAd = false;
        adViewItems = new SparseArray<>();
        notifyDataSetChanged();
    }

    public void swapData(List<SearchResultModel> items, List<Integer> adItems) {
        this.items = items;
        // Null or empty adItems leave showAd and the previous ad positions as they were.
        if (adItems != null && adItems.size() > 0) {
            showAd = true;
            this.adItems = adItems;
        }
        adViewItems = new SparseArray<>();
        notifyDataSetChanged();
    }

    public boolean isShowAd() {
        return showAd;
    }

    public void setShowAd(boolean showAd) {
        this.showAd = showAd;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // For adItems [3, 8] and showAd true, positions 3 and 8 are ad rows and all others show
        // results.
        return showAd && adItems != null && adItems.contains(position) ? Constants.AD_VIEW_TYPE : Constants.ITEM_VIEW_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case Constants.ITEM_VIEW_TYPE:
                View resultView = inflater.inflate(R.layout.item_search_result, parent, false);
                holder = new SearchHolder(resultView);
                break;
            // Every type other than ITEM_VIEW_TYPE is built as an ad container.
            default:
                View container = inflater.inflate(R.layout.item_native_ads_search_container, parent, false);
                holder = new AdViewHolder(container);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case Constants.ITEM_VIEW_TYPE:
                // Ads share their numbering with the results, so the result stored at an ad
                // position is never bound.
                SearchResultModel model = items.get(position);
                if (model != null) {
                    bindView((SearchHolder) holder, model, position);
                } else {
                    // A null entry shows an empty row that does nothing on a tap.
                    ((SearchHolder) holder).image.setImageUrl(null);
                    ((SearchHolder) holder).label.setText(null);
                    holder.itemView.setOnClickListener(null);
                }
                break;
            default:
                AdViewHolder adHolder = (AdViewHolder) holder;
                ViewGroup container = (ViewGroup) adHolder.itemView;
                // Keeping one ad view per position means an ad scrolled away and back is the same
                // view, not a new inflation.
                VKDFPNativeAdView adView = adViewItems.get(position);

                if (adView == null) {
                    adView = (VKDFPNativeAdView) inflater.inflate(R.layout.item_native_ads_search, container, false);
                    adViewItems.put(position, adView);
                }
                // The container is emptied and the cached view is detached from its previous
                // parent before being added. A View may have only one parent, and addView would
                // otherwise fail.
                if (container.getChildCount() > 0) {
                    container.removeAllViews();
                }
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                container.addView(adView);
                break;
        }
    }

    private void bindView(@NonNull final SearchHolder holder, @NonNull final SearchResultModel model, final int position) {
        // The label shows the model's picture field.
        holder.image.setImageUrl(model.getThumbnail());
        holder.label.setText(model.getPicture());
        // The listener receives the model and the position captured at this bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onItemClick(holder, model, position);
            }
        });
    }

    public interface OnListItemClickListener {
        void onItemClick(SearchHolder holder, SearchResultModel data, int position);
    }

    public static class SearchHolder extends RecyclerView.ViewHolder {

        private TimelineImageView image;
        private RobotoTextView label;

        SearchHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            label = itemView.findViewById(R.id.label);
        }
    }
}
