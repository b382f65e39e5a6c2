/*
 * Base RecyclerView adapter that holds native ad views and passes resume, pause and destroy on to
 * each of them; by itself it creates no holders and reports no items.
 */
package selfie.celeb.epic.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.prisavik.mobileads.VKDFPNativeAdView;

public class BaseNativeAdAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Ad views keyed by adapter position; subclasses create and fill it, and it may be null, which
     * the lifecycle methods skip.
     */
    protected SparseArray<VKDFPNativeAdView> adViewItems;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }

    /**
     * The host calls these from its own lifecycle; null entries are passed over, so a slot whose
     * ad was never made is simply skipped.
     */
    public void onResume() {
        if (adViewItems != null) {
            for (int i = 0; i < adViewItems.size(); i++) {
                VKDFPNativeAdView adView = adViewItems.valueAt(i);
                if (adView != null) {
                    adView.onResume();
                }
            }
        }
    }

    public void onPause() {
        if (adViewItems != null) {
            for (int i = 0; i < adViewItems.size(); i++) {
                VKDFPNativeAdView adView = adViewItems.valueAt(i);
                if (adView != null) adView.onPause();
            }
        }
    }

    public void onDestroy() {
        if (adViewItems != null) {
            for (int i = 0; i < adViewItems.size(); i++) {
                VKDFPNativeAdView adView = adViewItems.valueAt(i);
                if (adView != null) adView.onDestroy();
            }
        }
    }
}
