/*
 * Lists a category's frames, with native ads at given positions, and on a tap downloads the
 * picture and mask of an unlocked frame not yet on disk. Each bind decides from purchases, the
 * category and AppData whether a row is locked, downloadable, downloading or ready, and routes
 * taps to the listener. A download is one RxDownload mission per frame, registered in AppData as
 * in progress; the holder showing the frame follows each missing file's status to move its
 * progress wheel, and once both files are on disk the frame is recorded as downloaded.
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
import android.widget.Toast;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.prisavik.mobileads.VKDFPNativeAdView;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import selfie.celeb.epic.AppData;
import selfie.celeb.epic.AppLog;
import selfie.celeb.epic.Constants;
import selfie.celeb.epic.R;
import selfie.celeb.epic.adapter.holder.AdViewHolder;
import selfie.celeb.epic.model.CategoryModel;
import selfie.celeb.epic.model.FrameModel;
import selfie.celeb.epic.utils.FolderManager;
import selfie.celeb.epic.utils.InappPurchaseManager;
import selfie.celeb.epic.utils.Utils;
import selfie.celeb.epic.widget.BaseImageView;
import selfie.celeb.epic.widget.RobotoTextView;

import zlc.season.rxdownload2.RxDownload;
import zlc.season.rxdownload2.entity.DownloadEvent;
import zlc.season.rxdownload2.entity.DownloadStatus;

public class FrameAdapter extends BaseNativeAdAdapter {

    private static final int NONE_SELECTED = -1;

    private Context context;
    private LayoutInflater inflater;
    private CategoryModel categoryModel;
    private List<FrameModel> items;
    /**
     * Positions in items that show an ad instead of a frame; read only while showAd is true, which
     * swapData sets when it gets a non-empty list.
     */
    private List<Integer> adItems;
    private OnListItemClickListener listener;
    private RxDownload rxDownload;
    /**
     * Index of the selected row, or NONE_SELECTED (-1); the constructor overrides the 0 given
     * here, so nothing starts selected.
     */
    private int selectedItem = 0;
    private static final String TAG = "FrameAdapter_DOWNLOAD";
    private boolean showAd = false;

    public FrameAdapter(Context context, CategoryModel categoryModel, List<FrameModel> items, OnListItemClickListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.categoryModel = categoryModel;
        this.items = items;
        this.listener = listener;
        selectedItem = NONE_SELECTED;
        rxDownload = RxDownload.getInstance(context);
        adViewItems = new SparseArray<>();
    }

    /**
     * Replaces the category and frames and drops the cached ad views, so each ad slot inflates a
     * new one when it is next bound.
     */
    public void swapData(CategoryModel categoryModel, List<FrameModel> items, List<Integer> adItems) {
        this.categoryModel = categoryModel;
        this.items = items;
        if (adItems != null && adItems.size() > 0) {
            showAd = true;
            this.adItems = adItems;
        }
        adViewItems = new SparseArray<>();
        notifyDataSetChanged();
    }

    /**
     * Used from download callbacks that can fire after swapData; a position beyond the current
     * list is not notified, e.g. position 7 with 5 items is dropped.
     */
    private void notifyItem(int position) {
        if (items.size() > position)
            notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        // The count includes ad slots: adItems holds indices into items, and the entry at such an
        // index is not bound as a frame.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with showAd true and adItems [3, 8], position 3 gives AD_VIEW_TYPE (1) and
        // position 4 gives ITEM_VIEW_TYPE (0).
        return (showAd && adItems != null && adItems.contains(position)) ? Constants.AD_VIEW_TYPE : Constants.ITEM_VIEW_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case Constants.ITEM_VIEW_TYPE:
                View frameView = inflater.inflate(R.layout.item_frame, parent, false);
                holder = new FrameHolder(frameView);
                break;
            default:
                View container = inflater.inflate(R.layout.item_native_ads_collage_container, parent, false);
                holder = new AdViewHolder(container);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the position, so it matches the holder onCreateViewHolder
        // made for it.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case Constants.ITEM_VIEW_TYPE:
                final FrameModel model = items.get(position);
                // A null entry is not bound, so the row keeps whatever a recycled holder showed
                // before.
                if (model != null) {
                    bindView((FrameHolder) holder, model, position);
                }
                break;
            default:
                AdViewHolder adHolder = (AdViewHolder) holder;
                ViewGroup container = (ViewGroup) adHolder.itemView;
                VKDFPNativeAdView adView;
                // One ad view is kept per position, so rebinding a slot shows the same ad rather
                // than inflating another; these are the views the base class's lifecycle methods
                // reach.
                adView = adViewItems.get(position);
                if (adView == null) {
                    adView = (VKDFPNativeAdView) inflater.inflate(R.layout.item_native_ads_collage, container, false);
                    adViewItems.put(position, adView);
                }
                // A recycled container may still hold another position's ad view.
                if (container.getChildCount() > 0) {
                    container.removeAllViews();
                }
                // Detach the cached ad view from its previous parent before adding it here.
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                container.addView(adView);
                break;
        }
    }


    /**
     * Sets the row's look from lock, download and gender state, then installs click handlers that
     * capture this bind's model and position.
     */
    private void bindView(@NonNull final FrameHolder holder, @NonNull final FrameModel model, final int position) {
        holder.label.setText(model.getNameByLanguage());
        // The holder follows only the frame it shows now: the status of a frame it showed before
        // is let go, and a frame still downloading is followed again (or recorded as downloaded
        // when both its files came while no row showed it).
        holder.disposables.clear();
        // Drops a completion callback left by the frame this holder showed before, so it cannot
        // record that frame through this row.
        holder.progressBar.setCallback(null);
        if (isFrameDownloading(model))
            initRXDownloadUI(holder, position, model);
        // FEMALE (-1) and MALE (1) get their own icons; UNISEX (0) and any other value get the
        // unisex icon.
        switch (model.getGender()) {
            case Constants.Gender.FEMALE:
                holder.gender.setImageResource(R.drawable.ic_female);
                break;
            case Constants.Gender.MALE:
                holder.gender.setImageResource(R.drawable.ic_male);
                break;
            default:
                holder.gender.setImageResource(R.drawable.ic_unisex);
                break;
        }


        // The wheel shows only while AppData has the frame registered as downloading; a failed
        // download unregisters it, hiding the wheel on the next bind.
        if (isFrameDownloading(model))
            holder.progressBar.setVisibility(View.VISIBLE);
        else {
            holder.progressBar.setVisibility(View.GONE);
        }

        if (!isFrameUnlock(categoryModel, model)) {
            holder.download.setVisibility(View.GONE);

            if (!isFrameUnlockIcon(categoryModel, model)) {
                if (categoryModel != null)
                    holder.icon.setImageUrl(categoryModel.getThumbnail());
                else
                    holder.icon.setImageUrl(model.getThumbnail());
            } else
                holder.icon.setImageUrl(model.getThumbnail());

            holder.lock.setVisibility(View.VISIBLE);
            holder.copyright.setVisibility(View.GONE);
        } else {
            // isFrameDownloaded also counts a frame being downloaded, so the download icon is
            // hidden while the wheel runs.
            if (isFrameDownloaded(model))
                holder.download.setVisibility(View.GONE);
            else
                holder.download.setVisibility(View.VISIBLE);
            holder.icon.setImageUrl(model.getThumbnail());
            holder.lock.setVisibility(View.GONE);
            holder.copyright.setVisibility(View.VISIBLE);
        }

        holder.copyright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onCopyrightShow(model, position);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Three cases: a locked frame goes to onLockItemClick; an unlocked frame whose
                // model flag is set and whose two files are on disk is selected and passed to
                // onItemClick; anything else needs a download. AppData's record alone is not
                // enough for the second case: a frame recorded as downloaded but with its model
                // flag unset takes the download branch, where initRXDownload finds both files and
                // sets the flag.
                if (!isFrameUnlock(categoryModel, model)) {
                    if (listener != null)
                        listener.onLockItemClick(model, position);
                } else if (model.isDownloaded() && isFrameFileDownloaded(model)){
                    // The selection changes before the listener runs, so getSelectedItem already
                    // returns this position inside onItemClick.
                    switchSelectedState(position);
                    if (listener != null)
                        listener.onItemClick(model, position);
                } else {
                    // An offline tap shows a toast and returns before the listener hears of it.
                    if (!Utils.isNetworkAvailable(context)) {
                        AppLog.d(TAG, "not internet");
                        Toast.makeText(context, R.string.not_internet, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The download is started and registered first, then this holder subscribes to
                    // the status of each missing file. A download already running goes on as it is.
                    if (!isFrameDownloading(model)) {
                        initRXDownload(model, position);
                        initRXDownloadUI(holder, position, model);
                    }
                    // Called both when a download starts and when one is already running.
                    if (listener != null)
                        listener.onNotDownload(model, position);
                }
            }
        });
    }

    /**
     * True when the model flag is set, AppData records the frame as downloaded, or the frame is
     * registered as downloading; only the download icon's visibility uses it.
     */
    private boolean isFrameDownloaded(FrameModel frameModel) {
        return frameModel.isDownloaded() || AppData.getInstance().isFrameDownloaded(frameModel.getId()) || AppData.getInstance().isFrameDownload(frameModel.getId());
    }

    /**
     * Registration comes from addFrameDownload in initRXDownload and is removed by
     * onDownloadFailed.
     */
    private boolean isFrameDownloading(FrameModel frameModel) {
        return AppData.getInstance().isFrameDownload(frameModel.getId());
    }

    /**
     * Unlike isFrameUnlock, the frame's own lock is ignored and a null category counts as locked;
     * premium, isUnlockFrame or a category unlock in AppData make it true regardless.
     */
    private boolean isFrameUnlockIcon(CategoryModel categoryModel, @NonNull FrameModel frameModel) {
        boolean lock = true;
        if (categoryModel != null) {
            lock = categoryModel.isLocked();
        }

        return InappPurchaseManager.getInstance().isPremium() ||
                InappPurchaseManager.getInstance().isUnlockFrame() ||
                AppData.getInstance().isCategoryUnlock(frameModel.getCategoryId()) || !lock;

    }

    /**
     * A frame is locked if its category or the frame itself is locked (only the frame when the
     * category is null); any purchase or category unlock in the checks below overrides that. E.g.
     * unlocked category, locked frame, no purchases: false.
     */
    private boolean isFrameUnlock(CategoryModel categoryModel, @NonNull FrameModel frameModel) {
        boolean lock = false;
        if (categoryModel != null) {
            lock = categoryModel.isLocked() || frameModel.isLock();
        } else {
            lock = frameModel.isLock();
        }

        return InappPurchaseManager.getInstance().isPremium() ||
                InappPurchaseManager.getInstance().isUnlockFrame() ||
                AppData.getInstance().isCategoryUnlock(frameModel.getCategoryId()) || !lock;

    }

    /**
     * Both the mask and the picture must be on disk; one missing file gives false.
     */
    private boolean isFrameFileDownloaded(FrameModel frameModel) {
        return FolderManager.getInstance().checkFrameFileDownloaded(frameModel.getMask()) &&
                FolderManager.getInstance().checkFrameFileDownloaded(frameModel.getPicture());
    }

    private void switchSelectedState(int position) {
        switchSelectionState(position);
        notifyItemChanged(position);
    }

    /**
     * A negative position becomes NONE_SELECTED. The old row is refreshed here and the new one by
     * switchSelectedState, e.g. moving from 2 to 5 rebinds rows 2 and 5.
     */
    private void switchSelectionState(int position) {
        position = position < 0 ? NONE_SELECTED : position;
        int old = this.selectedItem;
        this.selectedItem = position;
        notifyItemChanged(old);
    }

    /**
     * NONE_SELECTED (-1) until a downloaded, unlocked frame is tapped.
     */
    public int getSelectedItem() {
        return this.selectedItem;
    }

    /**
     * Subscribes this holder to the status of each of the frame's files not yet on disk, adding
     * the subscriptions to the holder's disposables so the next bind cancels them.
     */
    private void initRXDownloadUI(final FrameHolder holder, final int parentPosition, final FrameModel frameModel) {
        final String pic = frameModel.getPicture();
        final String mask = frameModel.getMask();
        // Both files present: record the frame as downloaded and subscribe to nothing. Unlike
        // initRXDownload, no row is notified here.
        if (FolderManager.getInstance().checkFrameFileDownloaded(pic) && FolderManager.getInstance().checkFrameFileDownloaded(mask)) {
            AppData.getInstance().saveFrameDownloaded(frameModel.getId());
            frameModel.setDownloaded(true);
            AppData.getInstance().download(context, frameModel.getId());
            AppLog.d(TAG, "Finish Download: " + frameModel.toString());
            return;
        }

        if (!FolderManager.getInstance().checkFrameFileDownloaded(pic)) {
            // Status is looked up by the file's URL, the same string passed to the mission in
            // initRXDownload.
            holder.disposables.add(rxDownload.receiveDownloadStatus(pic)
                    .subscribe(new Consumer<DownloadEvent>() {
                        @Override
                        public void accept(DownloadEvent downloadEvent) throws Exception {
                            switch (downloadEvent.getFlag()) {
                                // download completed
                                case 9995:
                                    // Completion is recorded only once the wheel's animated
                                    // progress reaches 1 and both files are on disk. The callback
                                    // is cleared first so this runs once per callback set.
                                    holder.progressBar.setCallback(new ProgressWheel.ProgressCallback() {
                                        @Override
                                        public void onProgressUpdate(float progress) {
                                            if (progress >= 1 && isFrameFileDownloaded(frameModel)) {
                                                holder.progressBar.setCallback(null);
                                                holder.progressBar.setVisibility(View.GONE);
                                                AppData.getInstance().saveFrameDownloaded(frameModel.getId());
                                                frameModel.setDownloaded(true);
                                                AppData.getInstance().download(context, frameModel.getId());
                                                notifyItem(parentPosition);
                                                AppLog.d(TAG, "Finish Task Download: " + frameModel.toString());
                                            }
                                        }
                                    });
                                    AppLog.i(TAG, "Completed: " + pic);
                                    break;
                                // download in progress
                                case 9992:
                                    holder.progressBar.setVisibility(View.VISIBLE);
                                    DownloadStatus downloadStatus = downloadEvent.getDownloadStatus();
                                    // Only the picture's share is updated here; the mask's share
                                    // comes from its own stream or the 100 set when it was already
                                    // on disk.
                                    frameModel.setDownloadPicturePercentage((int) downloadStatus.getPercentNumber());
                                    // total percentage between 0 and 100
                                    int total = frameModel.calculateTotalPercentage();
                                    // Multiplying by 1.0f makes the division float: a total of 45
                                    // gives 0.45, where integer division would give 0.
                                    holder.progressBar.setProgress((1.0f * total) / 100);
                                    AppLog.i(TAG, "Pic - percent/total_size:" + downloadStatus.getPercent() + "/" + downloadStatus.getTotalSize());
                                    break;
                                // download failed
                                case 9996:
                                    onDownloadFailed(frameModel, parentPosition);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }));
        } else {
            // A file already on disk counts in full towards the wheel.
            frameModel.setDownloadPicturePercentage(100);
        }

        // The mask is handled the same way, updating only the mask's share of the total.
        if (!FolderManager.getInstance().checkFrameFileDownloaded(mask)) {
            holder.disposables.add(rxDownload.receiveDownloadStatus(mask)
                    .subscribe(new Consumer<DownloadEvent>() {
                        @Override
                        public void accept(DownloadEvent downloadEvent) throws Exception {
                            switch (downloadEvent.getFlag()) {
                                // download completed
                                case 9995:
                                    holder.progressBar.setCallback(new ProgressWheel.ProgressCallback() {
                                        @Override
                                        public void onProgressUpdate(float progress) {
                                            if (progress >= 1 && isFrameFileDownloaded(frameModel)) {
                                                holder.progressBar.setCallback(null);
                                                holder.progressBar.setVisibility(View.GONE);
                                                AppData.getInstance().saveFrameDownloaded(frameModel.getId());
                                                frameModel.setDownloaded(true);
                                                AppData.getInstance().download(context, frameModel.getId());
                                                notifyItem(parentPosition);
                                                AppLog.d(TAG, "Finish Task Download: " + frameModel.toString());
                                            }
                                        }
                                    });
                                    AppLog.i(TAG, "Completed: " + mask);
                                    break;
                                // download in progress
                                case 9992:
                                    holder.progressBar.setVisibility(View.VISIBLE);
                                    DownloadStatus downloadStatus = downloadEvent.getDownloadStatus();
                                    frameModel.setDownloadMaskPercentage((int) downloadStatus.getPercentNumber());
                                    int total = frameModel.calculateTotalPercentage();
                                    holder.progressBar.setProgress((1.0f * total) / 100);
                                    AppLog.i(TAG, "Mask - percent/total_size:" + downloadStatus.getPercent() + "/" + downloadStatus.getTotalSize());
                                    break;
                                // download failed
                                case 9996:
                                    onDownloadFailed(frameModel, parentPosition);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }));
        } else {
            frameModel.setDownloadMaskPercentage(100);
        }
    }

    /**
     * A failed download is no longer registered, so its row shows the download icon again and a
     * tap starts it over.
     */
    private void onDownloadFailed(FrameModel frameModel, int parentPosition) {
        // Either file's failure, or a mission that cannot start, ends here; the other file's
        // subscription stays in the holder until its next bind.
        AppData.getInstance().removeFrameDownload(frameModel.getId());
        notifyItem(parentPosition);
        Toast.makeText(context, R.string.load_image_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Starts a download of the frame's missing files or, when both are already on disk, records
     * the frame as downloaded, refreshes its row and returns without registering anything.
     */
    private void initRXDownload(final FrameModel frameModel, final int parentPosition) {
        AppLog.d(TAG, "FramePhoto:" + frameModel.toString());
        if (FolderManager.getInstance().checkFrameFileDownloaded(frameModel.getMask()) &&
                FolderManager.getInstance().checkFrameFileDownloaded(frameModel.getPicture())) {
            frameModel.setDownloaded(true);
            AppData.getInstance().saveFrameDownloaded(frameModel.getId());
            AppData.getInstance().download(context, frameModel.getId());
            notifyItem(parentPosition);
            return;
        }

        List<String> urls = new ArrayList<>();
        // URLs of missing files only, mask first; each one's flag is set and its share reset to 0,
        // so a retry after a failure starts its wheel from nothing.
        if (!FolderManager.getInstance().checkFrameFileDownloaded(frameModel.getMask())) {
            urls.add(frameModel.getMask());
            frameModel.setShouldDownloadMask(true);
            frameModel.setDownloadMaskPercentage(0);
        }
        if (!FolderManager.getInstance().checkFrameFileDownloaded(frameModel.getPicture())) {
            urls.add(frameModel.getPicture());
            frameModel.setShouldDownloadPicture(true);
            frameModel.setDownloadPicturePercentage(0);
        }
        // Registered before the mission starts, so the initRXDownloadUI call that follows and any
        // later bind see the frame as downloading.
        AppData.getInstance().addFrameDownload(frameModel.getId());
        // The mission is keyed by the frame id and saved in the frame folder, limited to one
        // thread and one download at a time. Progress arrives through receiveDownloadStatus, so
        // the success consumer does nothing; a mission that cannot start fails the download.
        rxDownload.defaultSavePath(FolderManager.getInstance().getFrameDir())
                .maxThread(1).maxDownloadNumber(1)
                .serviceMultiDownload(String.valueOf(frameModel.getId()), urls)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        AppLog.w(TAG, throwable.toString());
                        onDownloadFailed(frameModel, parentPosition);
                    }
                });
    }

    /**
     * Views of one frame row, found once per holder; the adapter reads these fields directly.
     */
    public static class FrameHolder extends RecyclerView.ViewHolder {
        private BaseImageView icon;
        private RobotoTextView label;
        private ProgressWheel progressBar;
        private View download, lock;
        private ImageView gender;
        private View copyright;
        // Status subscriptions of the frame this holder shows.
        private final CompositeDisposable disposables = new CompositeDisposable();

        public FrameHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.image);
            label = itemView.findViewById(R.id.label);
            progressBar = itemView.findViewById(R.id.progress_bar);
            download = itemView.findViewById(R.id.download);
            lock = itemView.findViewById(R.id.lock);
            gender = itemView.findViewById(R.id.gender);
            copyright = itemView.findViewById(R.id.copyright);
        }
    }

    public interface OnListItemClickListener {
        void onLockItemClick(FrameModel model, int position);

        void onItemClick(FrameModel model, int position);

        void onNotDownload(FrameModel model, int parentPosition);
        void onCopyrightShow(FrameModel model, int parentPosition);
    }
}
