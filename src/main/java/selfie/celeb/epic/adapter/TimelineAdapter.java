/*
 * Feeds a RecyclerView timeline where chosen positions show native ads and the rest show timeline
 * posts. onCreateViewHolder picks a post row or an ad container by view type. onBindViewHolder
 * either fills the post through bindView or attaches an ad view cached per position in
 * adViewItems. swapData replaces the data, turns ads on when it receives ad positions, and clears
 * the ad cache. Taps on the try button and the image go to the OnListItemClickListener with the
 * holder and its bound position.
 */
package selfie.celeb.epic.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisavik.mobileads.VKDFPNativeAdView;

import java.util.List;

import selfie.celeb.epic.Constants;
import selfie.celeb.epic.R;
import selfie.celeb.epic.adapter.holder.AdViewHolder;
import selfie.celeb.epic.db.FrameDB;
import selfie.celeb.epic.model.FrameModel;
import selfie.celeb.epic.model.TimelineModel;
import selfie.celeb.epic.widget.BaseImageView;
import selfie.celeb.epic.widget.RobotoTextView;
import selfie.celeb.epic.widget.TimelineImageView;

public class TimelineAdapter extends BaseNativeAdAdapter {

    /**
     * Ad positions are indices into this same list: getItemCount counts it whole and post rows
     * read items.get(position), so an entry at an ad position is not bound while ads are shown.
     */
    private List<TimelineModel> items = null;

    private LayoutInflater inflater;
    private Context context;
    private OnListItemClickListener listener;
    private static final int NONE_SELECTED = -1;
    private boolean showAd = false;
    /**
     * Adapter positions that show an ad; they are read only when showAd is true.
     */
    private List<Integer> adItems;

    public TimelineAdapter(Context context, OnListItemClickListener listener, List<TimelineModel> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.items = items;
        // adViewItems keeps one ad view per position, so scrolling back to an ad reuses the same
        // view instead of inflating a new one.
        adViewItems = new SparseArray<>();
    }

    public boolean isShowAd() {
        return showAd;
    }

    public void setShowAd(boolean showAd) {
        this.showAd = showAd;
    }

    /**
     * A null or empty adItems keeps the earlier ad positions and showAd value; only a non-empty
     * list replaces them. The ad cache is rebuilt on every call, so ad views from the old data are
     * dropped.
     */
    public void swapData(List<TimelineModel> items, List<Integer> adItems) {
        this.items = items;
        if (adItems != null && adItems.size() > 0) {
            this.showAd = true;
            this.adItems = adItems;
        }
        adViewItems = new SparseArray<>();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }

    /**
     * A position becomes an ad only when showAd is set and adItems lists it; contains scans the
     * list, so each call costs its length.
     */
    @Override
    public int getItemViewType(int position) {
        // 1 marks an ad slot, 0 a timeline item
        return showAd && (adItems != null && adItems.contains(position)) ? Constants.AD_VIEW_TYPE : Constants.ITEM_VIEW_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case Constants.ITEM_VIEW_TYPE: {
                View timelineView =
                        inflater.inflate(
                                R.layout.item_timeline, parent, false);
                holder = new FeedHolder(timelineView);
                break;
            }
            // Any view type other than the item type gets an empty ad container, which
            // onBindViewHolder fills.
            default: {
                View container =
                        inflater.inflate(
                                R.layout.item_native_ads_timeline_container, parent, false);
                holder = new AdViewHolder(container);
                break;
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case Constants.ITEM_VIEW_TYPE: {
                // A null entry is skipped, and the row keeps the views from its previous bind.
                TimelineModel model = items.get(position);
                if (model != null) {
                    bindView((FeedHolder) holder, model, position);
                }
                break;
            }
            default: {
                AdViewHolder adHolder = (AdViewHolder) holder;
                ViewGroup container = (ViewGroup) adHolder.itemView;
                VKDFPNativeAdView adView = adViewItems.get(position);
                // The first bind of an ad position inflates its ad view and caches it; later binds
                // reuse it.
                if (adView == null) {
                    adView =
                            (VKDFPNativeAdView)
                                    inflater.inflate(R.layout.item_native_ads_timeline, container, false);
                    adViewItems.put(position, adView);
                }

                // The view needs to be removed from parent if applicable before adding to
                // container.
                if (container.getChildCount() > 0) {
                    // A recycled container may still hold the ad view of another position.
                    container.removeAllViews();
                }
                // ViewGroup.addView throws if the child already has a parent, which happens when
                // the cached view is still in the container it was last shown in.
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                container.addView(adView);
                break;
            }
        }
    }

    /**
     * Loads the frame from FrameDB on first bind and stores it on the model, so later binds skip
     * the query. If the frame is still null, totalUsed is left empty.
     */
    private void bindView(@NonNull final FeedHolder holder, @NonNull TimelineModel model, final int position) {
        if (model.getFrameModel() == null) {
            FrameModel frameModel = FrameDB.getFrameByID(context, model.getFrameID());
            model.setFrameModel(frameModel);
        }

        if (model.getFrameModel() != null) {
            // Only this branch sets the count visible; the other branches change just the text.
            if (model.getFrameModel().getNumberOfUses() > 0) {
                // The use count is the format argument of the use_s_try_it string.
                String totalUsed = String.format(context.getString(R.string.use_s_try_it), model.getFrameModel().getNumberOfUses());
                holder.totalUsed.setText(totalUsed);
                holder.totalUsed.setVisibility(View.VISIBLE);
            } else {
                holder.totalUsed.setText(context.getString(R.string.do_you_try_it));
            }
        } else {
            holder.totalUsed.setText(null);
        }

        // For example, id 42 gives the name FaceArt_42.
        String timelineName = "FaceArt_" + model.getId();
        holder.name.setText(timelineName);
        holder.avatar.setImageUrl(model.getSourceImage());
        holder.image.setImageUrl(model.getDestinationImage());

        String caption = model.getCaptionByLanguage();

        // A null caption and an empty caption both fall back to default_caption.
        if (TextUtils.isEmpty(caption)) {
            caption = context.getString(R.string.default_caption);
        }
        holder.caption.setText(caption);
        holder.totalLiked.setText(String.valueOf(model.getLikes()));
        holder.totalShared.setText(String.valueOf(model.getShare()));

        // Listeners are replaced on every bind and capture the position passed to this bind, not
        // the holder's current adapter position.
        holder.tryIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onApplyClick(holder, position);
                }
            }
        });

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(holder, position);
                }
            }
        });
    }

    /**
     * Finds its child views once, when the row is inflated, so binding does no view lookups.
     */
    public static class FeedHolder extends RecyclerView.ViewHolder {
        private BaseImageView avatar;
        public TimelineImageView image;
        private View tryIt;
        private RobotoTextView name;
        private RobotoTextView totalUsed;
        private RobotoTextView totalLiked;
        private RobotoTextView totalShared;
        private RobotoTextView caption;

        FeedHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.avatar);
            image = itemView.findViewById(R.id.image);
            tryIt = itemView.findViewById(R.id.btn_try);
            name = itemView.findViewById(R.id.name);
            totalUsed = itemView.findViewById(R.id.total_used);
            totalLiked = itemView.findViewById(R.id.total_liked);
            totalShared = itemView.findViewById(R.id.total_shared);
            caption = itemView.findViewById(R.id.caption);
        }
    }

    /**
     * Both callbacks get the holder and the position captured at bind time; while the adapter's
     * listener is null, taps do nothing.
     */
    public interface OnListItemClickListener {
        void onApplyClick(FeedHolder holder, int position);

        void onItemClick(FeedHolder holder, int position);
    }
}
