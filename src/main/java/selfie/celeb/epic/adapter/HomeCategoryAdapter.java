/*
 * Lists home-screen categories, with native ad slots placed at positions named by a separate list
 * of indexes. The view type of each position decides whether a category card or an ad container is
 * built and bound. Ad rows reuse one ad view per position, kept in the adViewItems cache inherited
 * from BaseNativeAdAdapter, and that cache is dropped whenever the data is swapped. Category cards
 * show a label, a rounded thumbnail and a lock icon driven by isCategoryUnlock. A tap is routed to
 * onItemClick or onLockItemClick by that same check. Ad positions count inside items.size(), so
 * each ad index takes the place of the category stored at that index.
 */
package selfie.celeb.epic.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.prisavik.mobileads.VKDFPNativeAdView;

import java.util.List;

import selfie.celeb.epic.AppConfig;
import selfie.celeb.epic.AppData;
import selfie.celeb.epic.Constants;
import selfie.celeb.epic.R;
import selfie.celeb.epic.adapter.holder.AdViewHolder;
import selfie.celeb.epic.model.CategoryModel;
import selfie.celeb.epic.utils.InappPurchaseManager;
import selfie.celeb.epic.widget.TimelineImageView;

public class HomeCategoryAdapter extends BaseNativeAdAdapter {

    private static final int NONE_SELECTED = -1;
    private Context context;
    private List<CategoryModel> items;
    /**
     * Adapter positions that show an ad instead of a category; they are only consulted while
     * showAd is true.
     */
    private List<Integer> adItems;
    private LayoutInflater inflater;
    private OnListItemClickListener listener;
    /**
     * Stays off until swapData receives a non-empty ad list or setShowAd turns it on.
     */
    private boolean showAd = false;

    public HomeCategoryAdapter(Context context, OnListItemClickListener listener, List<CategoryModel> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.items = items;
        // The ad view cache must exist before the first ad row binds, because onBindViewHolder
        // reads it directly.
        adViewItems = new SparseArray<>();
    }

    public boolean isShowAd() {
        return showAd;
    }

    public void setShowAd(boolean showAd) {
        this.showAd = showAd;
    }

    public void swapData(List<CategoryModel> items, List<Integer> adItems) {
        this.items = items;
        // A null or empty ad list leaves the previous ad positions and showAd unchanged.
        if (adItems != null && adItems.size() > 0) {
            showAd = true;
            this.adItems = adItems;
        }
        // Cached ad views belong to the old positions, so they are discarded. Ad rows inflate new
        // ones on their next bind.
        adViewItems = new SparseArray<>();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with adItems [2, 9] and showAd true, positions 2 and 9 get AD_VIEW_TYPE and
        // every other position gets ITEM_VIEW_TYPE.
        return showAd && adItems != null && adItems.contains(position) ? Constants.AD_VIEW_TYPE : Constants.ITEM_VIEW_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case Constants.ITEM_VIEW_TYPE:
                View categoryView = inflater.inflate(R.layout.item_category, parent, false);
                holder = new CategoryHolder(categoryView);
                break;
            // Any type other than ITEM_VIEW_TYPE gets an ad container, which later receives the
            // cached ad view.
            default:
                View container = inflater.inflate(R.layout.item_native_ads_home_container, parent, false);
                holder = new AdViewHolder(container);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The type is recomputed from the position with the same rule getItemViewType used when
        // the holder was created.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case Constants.ITEM_VIEW_TYPE:
                final CategoryHolder itemHolder = (CategoryHolder) holder;
                final CategoryModel model = items.get(position);
                if (model != null) {
                    itemHolder.label.setText(model.getDescriptionByLanguage());
                    // The corner radius is five times AppConfig's dp-to-pixel factor.
                    itemHolder.image.setRoundingParams(new RoundingParams().setCornersRadius(AppConfig.getInstance().getDpToPx()*5));
                    itemHolder.image.setImageUrl(model.getThumbnail());
                    // The lock icon is hidden for unlocked categories and shown for all others.
                    itemHolder.lock.setVisibility(isCategoryUnlock(model) ? View.GONE : View.VISIBLE);
                    itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Unlock state is read at tap time rather than bind time, so an unlock
                            // that happens after binding changes which callback fires. The
                            // position comes from getAdapterPosition, so it reflects the holder's
                            // current place in the list.
                            if (listener != null) {
                                if (! isCategoryUnlock(model)) {
                                    //click lock item.
                                    listener.onLockItemClick(itemHolder, holder.getAdapterPosition());
                                } else {
                                    //click unlock item.
                                    listener.onItemClick(itemHolder, holder.getAdapterPosition());
                                }
                            }
                        }
                    });
                }
                break;
            default:
                AdViewHolder adHolder = (AdViewHolder) holder;
                ViewGroup container = (ViewGroup) adHolder.itemView;
                // One ad view is kept per position, so scrolling back to an ad shows the same view
                // instead of inflating a new one.
                VKDFPNativeAdView adView = adViewItems.get(position);

                if (adView == null) {
                    adView = (VKDFPNativeAdView) inflater.inflate(R.layout.item_native_ads_home, container, false);
                    adViewItems.put(position, adView);
                }
                // Clears whatever the recycled container showed before, such as the ad view of
                // another position.
                if (container.getChildCount() > 0) {
                    container.removeAllViews();
                }
                // A View can have only one parent, and addView fails if the cached ad view is
                // still attached elsewhere, so it is detached first.
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                container.addView(adView);
                break;
        }
    }

    /**
     * A category counts as unlocked when any one of these holds: the user is premium, the frame
     * unlock was bought, AppData records this category id as unlocked, or the model is not marked
     * locked.
     */
    private boolean isCategoryUnlock(CategoryModel model) {
        return InappPurchaseManager.getInstance().isPremium()
                || InappPurchaseManager.getInstance().isUnlockFrame()
                || AppData.getInstance().isCategoryUnlock(model.getId())
                || !model.isLocked();
    }


    public interface OnListItemClickListener {
        void onItemClick(CategoryHolder holder, int position);
        void onLockItemClick(CategoryHolder holder, int position);
    }

    public static class CategoryHolder extends RecyclerView.ViewHolder {

        TimelineImageView image;
        TextView label;
        ImageView lock;

        public CategoryHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            label = itemView.findViewById(R.id.label);
            lock = itemView.findViewById(R.id.lock);
        }
    }
}
