/*
 * Lists search suggestion keywords as text rows. Each Holder registers itself as its row's click
 * listener once, when it is created. On a tap it hands its current adapter position back to the
 * adapter, which forwards it to the listener if one was set. swapData replaces the list and
 * redraws every row.
 */
package selfie.celeb.epic.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import selfie.celeb.epic.R;
import selfie.celeb.epic.model.SearchSuggestionModel;
import selfie.celeb.epic.widget.RobotoTextView;

public class SearchSuggestionAdapter extends RecyclerView.Adapter<SearchSuggestionAdapter.Holder> {

    private static final int NONE_SELECTED = -1;
    private Context mContext;
    private List<SearchSuggestionModel> mItems;
    private OnListItemClickListener mClickListener;

    public SearchSuggestionAdapter(Context context, OnListItemClickListener listener, List<SearchSuggestionModel> items) {
        mContext = context;
        mClickListener = listener;
        mItems = items;
    }

    public void swapData(List<SearchSuggestionModel> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The holder keeps a reference to this adapter so that its click handler can report back
        // through onItemClick.
        return new Holder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_keyword, viewGroup, false), SearchSuggestionAdapter.this);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final SearchSuggestionModel model = mItems.get(position);
        // A null entry is not bound, so the row keeps whatever text it showed before being
        // recycled.
        if (model != null) {
            holder.bind(model.getText());
        }
    }


    /**
     * Forwards a tap to the listener, and does nothing when no listener was given.
     */
    protected void onItemClick(SearchSuggestionAdapter.Holder holder, int position) {
        if (mClickListener != null) {
            mClickListener.onItemClick(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return mItems == null ? 0 : mItems.size();
    }


    public interface OnListItemClickListener {
        void onItemClick(Holder holder, int position);
    }

    public static class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private View parentView;
        private SearchSuggestionAdapter mAdapter;
        public RobotoTextView textView;

        public Holder(View itemView, SearchSuggestionAdapter adapter) {
            super(itemView);
            parentView = itemView;
            mAdapter = adapter;
            textView = itemView.findViewById(R.id.item_text);
            // The click listener is set once here rather than on every bind, so taps use
            // getAdapterPosition instead of a position captured at bind time.
            itemView.setOnClickListener(this);

        }

        public void bind(@NonNull final String text) {
            textView.setText(text);
        }

        /**
         * Toggles the activated state of the row's root view, which state-aware drawables can use
         * to highlight the row.
         */
        public void setActivated(boolean activated) {
            parentView.setActivated(activated);
        }

        @Override
        public void onClick(View v) {
            // This can be RecyclerView.NO_POSITION (-1) when the row has been removed but the
            // layout has not yet updated, and that value is forwarded unchanged.
            int position = getAdapterPosition();
            Log.d("HOLDER", "ON CLICK: " + position);
            mAdapter.onItemClick(Holder.this, position);
        }
    }
}
