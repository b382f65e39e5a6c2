/*
 * Fills a menu dialog's list with icon-and-label entries, with optional native ad slots at
 * positions given by an index list. getItemViewType picks a menu row or an ad container for each
 * position. onBindViewHolder then binds the MenuModel at that index, or places the ad view cached
 * for that position in the inherited adViewItems. The constructor and swapData both turn ads on
 * only for a non-empty ad list. swapData also drops the ad view cache so ad rows are rebuilt for
 * the new data. A tap on a menu row reports the holder and the position it was bound at.
 */
package selfie.celeb.epic.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavik.mobileads.VKDFPNativeAdView;

import java.util.List;

import selfie.celeb.epic.Constants;
import selfie.celeb.epic.R;
import selfie.celeb.epic.adapter.holder.AdViewHolder;
import selfie.celeb.epic.model.MenuModel;

public class MenuDialogAdapter extends BaseNativeAdAdapter {

    private static final int NONE_SELECTED = -1;
    private Context context;
    private List<MenuModel> items;
    private List<Integer> adItems;
    private LayoutInflater inflater;
    private OnListItemClickListener listener;
    private boolean showAd = false;

    public MenuDialogAdapter(Context context, List<MenuModel> items, List<Integer> adItems, OnListItemClickListener listener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.items = items;
        // A null or empty ad list leaves showAd false and adItems null, so every position is a
        // menu row.
        if (adItems != null && adItems.size() > 0) {
            showAd = true;
            this.adItems = adItems;
        }
        adViewItems = new SparseArray<>();
    }

    public boolean isShowAd() {
        return showAd;
    }

    public void setShowAd(boolean showAd) {
        this.showAd = showAd;
    }

    public void swapData(List<MenuModel> items, List<Integer> adItems) {
        this.items = items;
        // Same rule as the constructor, except that an empty list here keeps whatever ad positions
        // and showAd were already set.
        if (adItems != null && adItems.size() > 0) {
            showAd = true;
            this.adItems = adItems;
        }
        // Ad views cached for the old data are dropped, and each ad row inflates a fresh one on
        // its next bind.
        adViewItems = new SparseArray<>();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Ad slots are not added on top of the menu entries. The count is the list size, and an ad
        // index replaces the entry stored there.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions listed in adItems become ad rows. For adItems [4] with showAd true, position 4
        // is an ad and 0 to 3 are menu entries.
        return showAd && adItems != null && adItems.contains(position) ? Constants.AD_VIEW_TYPE : Constants.ITEM_VIEW_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case Constants.ITEM_VIEW_TYPE:
                View menuItemLayoutView = inflater.inflate(R.layout.item_menu_dialog, parent, false);
                holder = new MenuHolder(menuItemLayoutView);
                break;
            default:
                View container = inflater.inflate(R.layout.item_native_ads_menu_container, parent, false);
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
                MenuModel model = items.get(position);
                if (model != null) {
                    bindView((MenuHolder) holder, model, position);
                }
                break;
            default:
                AdViewHolder adHolder = (AdViewHolder) holder;
                ViewGroup container = (ViewGroup) adHolder.itemView;
                // Reusing this position's ad view keeps the same ad when the row scrolls back into
                // view.
                VKDFPNativeAdView adView = adViewItems.get(position);

                if (adView == null) {
                    adView = (VKDFPNativeAdView) inflater.inflate(R.layout.item_native_ads_menu, container, false);
                    adViewItems.put(position, adView);
                }
                // The recycled container is emptied and the cached view is detached from any
                // earlier parent. A View can belong to only one ViewGroup, and addView would fail
                // otherwise.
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

    private void bindView(@NonNull final MenuHolder holder, @NonNull final MenuModel item, final int position) {
        // The icon drawable and the optional background are both set on the same ImageView.
        holder.icon.setImageResource(item.getIconRes());
        // A zero background resource clears a background left by a recycled row.
        if (item.getBackgroundRes() != 0) {
            holder.icon.setBackgroundResource(item.getBackgroundRes());
        } else {
            holder.icon.setBackground(null);
        }
        holder.label.setText(item.getName());
        // The listener gets the position captured at bind time, not the holder's current adapter
        // position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onItemClick(holder, position);
            }
        });
    }

    public interface OnListItemClickListener {
        void onItemClick(MenuHolder holder, int position);
    }

    public static class MenuHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView label;

        public MenuHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.image);
            label = itemView.findViewById(R.id.label);
        }
    }
}
