/*
 * Shows a horizontal list of photo frames, with native ad views at chosen positions, and handles
 * taps on each frame row. A tap routes by lock and download state: a locked frame goes to the
 * listener, a ready frame becomes selected, and a missing frame gets its mask and picture files
 * queued through RxDownload. Download events then drive each row's progress wheel, mark the frame
 * downloaded in AppData, and move the selection. The selection index, the download flags in
 * AppData and the holder's current model are shared between binding, click handling and the
 * download callbacks.
 */
package selfie.celeb.epic.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.prisavik.mobileads.VKDFPNativeAdView;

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
import selfie.celeb.epic.widget.CenterLayoutManager;
import selfie.celeb.epic.widget.RobotoTextView;

import zlc.season.rxdownload2.RxDownload;
import zlc.season.rxdownload2.entity.DownloadEvent;
import zlc.season.rxdownload2.entity.DownloadStatus;

/**
 * The frame list and the ad positions share one index range. A position listed in adItems shows an
 * ad instead of the frame at that index, and the item count stays items.size().
 */
public class SelectFrameAdapter extends BaseNativeAdAdapter {
    /**
     * Selection value meaning no row is highlighted; switchSelectionState maps every negative
     * position to it.
     */
    private static final int NONE_SELECTED = -1;
    private static final String TAG = "FrameAdapter_DOWNLOAD";
    /**
     * May be null. The lock checks then rely on the frame alone, and a locked frame shows its own
     * thumbnail.
     */
    private CategoryModel categoryModel;
    private List<FrameModel> items;
    /**
     * Adapter positions that hold ads. It stays null until the four-argument swapData receives a
     * non-empty list, so until then every row is a frame.
     */
    private List<Integer> adItems;
    private LayoutInflater inflater;
    private OnListItemClickListener listener;
    private Context context;
    //RX Download
    private RxDownload rxDownload;
    /**
     * Set when the adapter is attached and null before that. checkVisibleItem then reports every
     * position as off screen, and no scroll is attempted.
     */
    private RecyclerView recyclerView;

    public SelectFrameAdapter(Context context, CategoryModel categoryModel, List<FrameModel> items, OnListItemClickListener listener) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.categoryModel = categoryModel;
        this.items = items;
        this.listener = listener;
        // The constructor body runs after the field initializer, so a new adapter starts with
        // nothing selected (-1) rather than 0.
        this.selectedItem = NONE_SELECTED;
        this.rxDownload = RxDownload.getInstance(context);
        // Ad views are cached per position in this map. A fresh map means every ad row inflates a
        // new view.
        adViewItems = new SparseArray<>();
    }

    /**
     * The selection becomes the index of frameDefault in the new list, or -1 when it is absent or
     * null. Cached ad views are dropped because their positions refer to the old data.
     */
    public void swapData(CategoryModel categoryModel, List<FrameModel> items, FrameModel frameDefault) {
        this.categoryModel = categoryModel;
        this.items = items;
        selectedItem = items.indexOf(frameDefault);
        adViewItems = new SparseArray<>();
        notifyDataSetChanged();
    }

    /**
     * The ad positions are replaced only when the new list is non-empty. A null or empty list
     * keeps the previous positions, so ads stay where they were.
     */
    public void swapData(CategoryModel categoryModel, List<FrameModel> items, List<Integer> adItems, FrameModel frameDefault) {
        this.categoryModel = categoryModel;
        this.items = items;
        if (adItems != null && adItems.size() > 0) {
            this.adItems = adItems;
        }
        selectedItem = items.indexOf(frameDefault);
        adViewItems = new SparseArray<>();
        notifyDataSetChanged();
    }

    /**
     * Index of the highlighted row within items. The constructor and swapData overwrite this
     * initial 0.
     */
    private int selectedItem = 0;
    /**
     * When false, bindView never touches the customize icon, so it keeps whatever visibility it
     * last had.
     */
    private boolean enableCustomize = false;

    public boolean isEnableCustomize() {
        return enableCustomize;
    }

    public void setEnableCustomize(boolean enableCustomize) {
        this.enableCustomize = enableCustomize;
    }

    // 1: native ad item, 0: frame item
    @Override
    public int getItemViewType(int position) {
        // contains is a linear scan of adItems for each call, which happens on every bind.
        return adItems != null && adItems.contains(position) ? Constants.AD_VIEW_TYPE : Constants.ITEM_VIEW_TYPE;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The reference is kept so that download callbacks can test visibility and scroll to a
        // finished row.
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Any view type other than the frame type gets the ad container.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case Constants.ITEM_VIEW_TYPE:
                View frameView = inflater.inflate(R.layout.item_photo_frame, parent, false);
                holder = new FrameHolder(frameView);
                break;
            default:
                View container = inflater.inflate(R.layout.item_native_ads_editor_container, parent, false);
                holder = new AdViewHolder(container);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The view type is computed again from the position rather than from the holder, so it
        // matches whatever adItems says at bind time.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case Constants.ITEM_VIEW_TYPE:
                final FrameModel model = items.get(position);
                // A null entry leaves the recycled holder showing its previous frame.
                if (model != null) {
                    bindView((FrameHolder) holder, model, position);
                }
                break;
            default:
                AdViewHolder adHolder = (AdViewHolder) holder;
                ViewGroup container = (ViewGroup) adHolder.itemView;
                // Reusing the cached view keeps an ad loaded for this position when the row
                // scrolls away and back.
                VKDFPNativeAdView adView = adViewItems.get(position);

                if (adView == null) {
                    adView = (VKDFPNativeAdView) inflater.inflate(R.layout.item_native_ads_editor, container, false);
                    adViewItems.put(position, adView);
                }

                // A recycled container may still hold the ad of another position, so it is emptied
                // first.
                if (container.getChildCount() > 0) {
                    container.removeAllViews();
                }
                // An Android view can have only one parent. The cached ad may still sit in the
                // container it was bound to before, so it must be detached there before addView.
                if (adView.getParent() != null) {
                    ((ViewGroup) (adView.getParent())).removeView(adView);
                }
                container.addView(adView);
                break;
        }
    }

    /**
     * Sets the row's icon, badges and progress from the frame's lock and download state, then
     * installs the click handler. The position and model are captured in that handler, so a tap
     * acts on the frame bound here.
     */
    private void bindView(@NonNull final FrameHolder holder, @NonNull final FrameModel model, final int position) {

        holder.label.setText(model.getNameByLanguage());
        // Download callbacks compare this reference with their frame to tell whether the holder
        // was recycled for another row.
        holder.model = model;

        holder.itemView.setSelected(position == selectedItem);

        // Manual frames use a local file, so they show no download, progress, gender or lock
        // markers.
        if (model.isManual()) {
            holder.icon.setImageLocalPath(model.getManualPath());
            holder.download.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.gender.setVisibility(View.GONE);
            holder.lock.setVisibility(View.GONE);
            if (enableCustomize) {
                holder.customize.setVisibility(position == selectedItem ? View.VISIBLE : View.GONE);
            }
        } else {
            holder.gender.setVisibility(View.VISIBLE);
            // Any gender other than FEMALE or MALE shows the unisex icon.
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
            // Only the AppData in-progress registry decides whether the wheel is shown here. Its
            // value is set by the download callbacks.
            if (isFrameDownloading(model)) {
                holder.progressBar.setVisibility(View.VISIBLE);
            } else {
                holder.progressBar.setVisibility(View.GONE);
            }
            // A locked frame shows the lock badge and no download icon. Its thumbnail follows
            // isFrameUnlockIcon, which ignores the frame's own lock flag.
            if (!isFrameUnlock(categoryModel, model)) {
                holder.download.setVisibility(View.GONE);
                if (enableCustomize) {
                    holder.customize.setVisibility(View.GONE);
                }
                // When the category itself is locked and not unlocked, the row shows the category
                // thumbnail instead of the frame's.
                if (!isFrameUnlockIcon(categoryModel, model)) {
                    if (categoryModel != null) {
                        holder.icon.setImageUrl(categoryModel.getThumbnail());
                    } else {
                        holder.icon.setImageUrl(model.getThumbnail());
                    }
                } else {
                    holder.icon.setImageUrl(model.getThumbnail());
                }
                holder.lock.setVisibility(View.VISIBLE);
            } else {
                // isFrameDownloaded also returns true for a frame still downloading, so the
                // download icon stays hidden while the wheel runs.
                if (isFrameDownloaded(model)) {
                    holder.download.setVisibility(View.GONE);
                    if (enableCustomize) {
                        holder.customize.setVisibility(position == selectedItem ? View.VISIBLE : View.GONE);
                    }
                } else {
                    holder.download.setVisibility(View.VISIBLE);
                    if (enableCustomize) {
                        holder.customize.setVisibility(View.GONE);
                    }
                }
                holder.icon.setImageUrl(model.getThumbnail());
                holder.lock.setVisibility(View.GONE);
            }
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lock test runs again at tap time, so a purchase or unlock made after binding
                // takes effect without a rebind.
                if (!isFrameUnlock(categoryModel, model)) {
                    if (listener != null)
                        listener.onLockItemClick(model, position);
                    return;
                }
                // A stored downloaded flag is not enough. Both the mask and picture files must
                // still exist on disk, otherwise the tap starts a download again.
                if (model.isManual() || (model.isDownloaded() && isFrameFileDownloaded(model))) {
                    if (listener != null) {
                        // The listener decides whether the tap selects the row. On false, the
                        // selection stays where it was.
                        if (listener.onItemClick(model, position)) {
                            switchSelectedState(position);
                        }
                    }
                } else {
                    if (Utils.isNetworkAvailable(context)) {
                        // initRXDownload queues the missing files. initRXDownloadUI then
                        // subscribes to their status and updates this holder. A download already
                        // running goes on as it is.
                        if (!isFrameDownloading(model)) {
                            initRXDownload(model, position);
                            initRXDownloadUI(holder, position, model);
                        }
                        // The listener is told about every tap on a frame that is not ready while
                        // online, including one whose download is already running.
                        if (listener != null)
                            listener.onNotDownload(model, position);
                    } else {
                        Log.d(TAG, "not internet");
                        Toast.makeText(context, R.string.not_internet, Toast.LENGTH_SHORT).show();
                    }
                }
            }

        });
    }

    /**
     * True when the model flag is set, when AppData has the frame saved as downloaded, or when the
     * frame is registered as in progress.
     */
    private boolean isFrameDownloaded(FrameModel frameModel) {
        return (frameModel.isDownloaded()
                || AppData.getInstance().isFrameDownloaded(frameModel.getId())
                || AppData.getInstance().isFrameDownload(frameModel.getId()));
    }

    private boolean isFrameDownloading(FrameModel frameModel) {
        return AppData.getInstance().isFrameDownload(frameModel.getId());
    }

    /**
     * Like isFrameUnlock but ignores the frame's own lock. A missing category counts as locked, so
     * without premium, the frame unlock purchase or an unlocked category this returns false.
     */
    private boolean isFrameUnlockIcon(CategoryModel categoryModel, @NonNull FrameModel frameModel) {
        boolean lock = true;
        if (categoryModel != null) {
            lock = categoryModel.isLocked();
        }

        return InappPurchaseManager.getInstance().isPremium()
                || InappPurchaseManager.getInstance().isUnlockFrame()
                || AppData.getInstance().isCategoryUnlock(frameModel.getCategoryId())
                || !lock;
    }

    /**
     * Example: a locked frame in an unlocked category with no purchases gives lock = true, so the
     * result is false unless AppData marks the category unlocked.
     */
    private boolean isFrameUnlock(CategoryModel categoryModel, @NonNull FrameModel frameModel) {
        boolean lock;
        if (categoryModel != null) {
            lock = categoryModel.isLocked() || frameModel.isLock();
        } else {
            lock = frameModel.isLock();
        }
        return InappPurchaseManager.getInstance().isPremium()
                || InappPurchaseManager.getInstance().isUnlockFrame()
                || AppData.getInstance().isCategoryUnlock(frameModel.getCategoryId())
                || !lock;
    }

    /**
     * A frame is usable only when both its mask and picture exist in the frame folder.
     */
    private boolean isFrameFileDownloaded(FrameModel frameModel) {
        return FolderManager.getInstance().checkFrameFileDownloaded(frameModel.getMask())
                && FolderManager.getInstance().checkFrameFileDownloaded(frameModel.getPicture());
    }

    /**
     * Moves the selection and redraws only the previously selected row. A negative position clears
     * the selection.
     */
    private void switchSelectionState(int position) {
        int newSelectedItem = position < 0 ? NONE_SELECTED : position;
        int previousSelectedItem = selectedItem;
        selectedItem = newSelectedItem;
        notifyItemChanged(previousSelectedItem);
    }

    /**
     * Redraws both the old row and the new one, so the highlight and the customize icon move
     * together.
     */
    private void switchSelectedState(int position) {
        switchSelectionState(position);
        notifyItemChanged(position);
    }

    public int getSelectedSingleItem() {
        return selectedItem;
    }

    /**
     * Guards the upper bound only, so a stale position beyond a shortened list is not redrawn.
     */
    private void notifyItem(int position) {
        if (items.size() > position) {
            notifyItemChanged(position);
        }
    }

    /**
     * Subscribes to status events for each of the two files that is still missing and feeds them
     * into the given holder. It must run after initRXDownload has queued those URLs.
     */
    private void initRXDownloadUI(final FrameHolder holder, final int parentPosition, final FrameModel frameModel) {

        final String pic = frameModel.getPicture();
        final String mask = frameModel.getMask();

        // When both files already exist, no events will come, so the frame is finished right away
        // and the selection moves to it.
        if (FolderManager.getInstance().checkFrameFileDownloaded(pic) && FolderManager.getInstance().checkFrameFileDownloaded(mask)) {
            AppData.getInstance().saveFrameDownloaded(frameModel.getId());
            frameModel.setDownloaded(true);
            AppData.getInstance().download(context, frameModel.getId());
            listener.onFrameDownloaded(frameModel, parentPosition);
            switchSelectionState(parentPosition);
            Log.d(TAG, "Finish Download: " + frameModel.toString());
            return;
        }

        if (!FolderManager.getInstance().checkFrameFileDownloaded(pic)) {
            rxDownload.receiveDownloadStatus(pic).subscribe(new Consumer<DownloadEvent>() {
                @Override
                public void accept(DownloadEvent downloadEvent) throws Exception {
                    switch (downloadEvent.getFlag()) {
                        // download completed
                        case 9995:
                            // While the row is visible, the finishing steps wait for the wheel to
                            // animate up to 1.0, and the list scrolls to the row. When the row is
                            // off screen, they run immediately below once both files are there.
                            // A holder that shows another frame now is left alone.
                            if (holder.model == frameModel) {
                                // The last callback set on the wheel wins. When both files finish
                                // while the row is visible, the second completion's callback
                                // replaces the first one.
                                holder.progressBar.setCallback(new ProgressWheel.ProgressCallback() {
                                    @Override
                                    public void onProgressUpdate(float progress) {
                                        // The wheel can report 1.0 before the other file exists.
                                        // The file check makes sure completion runs only once both
                                        // are on disk.
                                        if (progress >= 1.0f && isFrameFileDownloaded(frameModel)) {
                                            // Task done
                                            holder.progressBar.setCallback(null);
                                            holder.progressBar.setVisibility(View.GONE);

                                            // Save status download
                                            AppData.getInstance().saveFrameDownloaded(frameModel.getId());
                                            frameModel.setDownloaded(true);
                                            AppData.getInstance().download(context, frameModel.getId());
                                            // Update adapter
                                            notifyItem(parentPosition);
                                            AppLog.i(TAG, "Visible - frame pic: " + pic);
                                            listener.onFrameDownloaded(frameModel, parentPosition);
                                            switchSelectionState(parentPosition);
                                            Log.d(TAG, "Finish Task Download: " + frameModel.toString());
                                        }
                                    }
                                });
                            }

                            AppLog.i(TAG, "Completed: " + pic);
                            // The row is off screen or now shows another frame, so no wheel
                            // callback will fire for it. The first file to finish finds the other
                            // missing and breaks out; the second completes the frame.
                            if (!checkVisibleItem(parentPosition) || holder.model != frameModel) {
                                if (!isFrameFileDownloaded(frameModel)) break;
                                // Task done
                                // Save status download
                                AppData.getInstance().saveFrameDownloaded(frameModel.getId());
                                frameModel.setDownloaded(true);
                                AppData.getInstance().download(context, frameModel.getId());
                                notifyItem(parentPosition);
                                if (listener != null) {
                                    AppLog.i(TAG, "Invisible - frame pic: " + pic);
                                    listener.onFrameDownloaded(frameModel, parentPosition);
                                    switchSelectionState(parentPosition);
                                }
                            } else {
                                if (recyclerView != null) {
                                    // Scrolling brings the row fully into view while its wheel
                                    // finishes.
                                    recyclerView.smoothScrollToPosition(parentPosition);
                                }
                            }
                            break;
                        // A default placed mid-switch still matches only flags with no case, and
                        // its break keeps it from running the progress case.
                        default:
                            break;
                        // download in progress
                        case 9992:
                            DownloadStatus downloadStatus = downloadEvent.getDownloadStatus();
                            // The picture's share is stored on the model, and
                            // calculateTotalPercentage combines it with the mask's share. A total
                            // of 50 gives a wheel value of 0.5.
                            frameModel.setDownloadPicturePercentage((int) downloadStatus.getPercentNumber());

                            int percentage = frameModel.calculateTotalPercentage();
                            float progress = (percentage * 1f) / 100;
                            // Progress still reaches the model when the holder was recycled. Only
                            // the view update is skipped, so a rebind of this frame starts from
                            // the true total.
                            if (holder.model == frameModel) {
                                holder.progressBar.setVisibility(View.VISIBLE);
                                holder.progressBar.setProgress(progress);
                            }

                            AppLog.i(TAG, "Pic - percent/total_size:" + downloadStatus.getPercent()
                                    + "/" + downloadStatus.getTotalSize());
                            break;
                        // download failed
                        case 9996:
                            onDownloadFailed(frameModel, parentPosition);
                            break;
                    }
                }
            });

        }

        if (!FolderManager.getInstance().checkFrameFileDownloaded(mask)) {
            rxDownload.receiveDownloadStatus(mask).subscribe(new Consumer<DownloadEvent>() {
                @Override
                public void accept(DownloadEvent downloadEvent) throws Exception {
                    switch (downloadEvent.getFlag()) {
                        // download completed
                        case 9995:
                            // Same completion flow as for the picture. Here the listener and
                            // selection change inside the wheel callback happen only if the row is
                            // still on screen when the wheel reaches 1.0.
                            if (holder.model == frameModel) {
                                holder.progressBar.setCallback(new ProgressWheel.ProgressCallback() {
                                    @Override
                                    public void onProgressUpdate(float progress) {
                                        if (progress >= 1.0f && isFrameFileDownloaded(frameModel)) {
                                            // Task done
                                            holder.progressBar.setCallback(null);
                                            holder.progressBar.setVisibility(View.GONE);

                                            // Save status download
                                            AppData.getInstance().saveFrameDownloaded(frameModel.getId());
                                            frameModel.setDownloaded(true);
                                            AppData.getInstance().download(context, frameModel.getId());
                                            // Update adapter
                                            notifyItem(parentPosition);
                                            if (checkVisibleItem(parentPosition)) {
                                                AppLog.i(TAG, "Visible - frame pic: " + pic);
                                                listener.onFrameDownloaded(frameModel, parentPosition);
                                                switchSelectionState(parentPosition);
                                            }
                                            Log.d(TAG, "Finish Task Download: " + frameModel.toString());
                                        }
                                    }
                                });
                            }
                            if (!checkVisibleItem(parentPosition) || holder.model != frameModel) {
                                if (!isFrameFileDownloaded(frameModel)) break;
                                // Task done
                                // Save status download
                                AppData.getInstance().saveFrameDownloaded(frameModel.getId());
                                frameModel.setDownloaded(true);
                                AppData.getInstance().download(context, frameModel.getId());
                                notifyItem(parentPosition);
                                if (listener != null) {
                                    AppLog.i(TAG, "Invisible - frame pic: " + pic);
                                    listener.onFrameDownloaded(frameModel, parentPosition);
                                    switchSelectionState(parentPosition);
                                }
                            }
                            break;
                        default:
                            break;
                        // download in progress
                        case 9992:
                            DownloadStatus downloadStatus = downloadEvent.getDownloadStatus();
                            // Updates only the mask's share. The wheel is not made visible here
                            // and relies on bindView or the picture events to show it.
                            frameModel.setDownloadMaskPercentage((int) downloadStatus.getPercentNumber());

                            int percentage = frameModel.calculateTotalPercentage();
                            float progress = (percentage * 1f) / 100;
                            if (holder.model == frameModel) {
                                holder.progressBar.setProgress(progress);
                            }

                            AppLog.i(TAG, "Mask - percent/total_size:" + downloadStatus.getPercent()
                                    + "/" + downloadStatus.getTotalSize());
                            break;
                        // download failed
                        case 9996:
                            onDownloadFailed(frameModel, parentPosition);
                            break;
                    }
                }
            });
        }

    }

    /**
     * A position counts as visible when it lies between the first and last visible positions,
     * bounds included. For example, with rows 3 to 7 shown, position 8 is not visible. The layout
     * manager must be a CenterLayoutManager, or the cast fails.
     */
    public boolean checkVisibleItem(int pos) {
        boolean visible = false;
        if (recyclerView != null) {
            CenterLayoutManager layoutManager = (CenterLayoutManager) recyclerView.getLayoutManager();
            visible = !(layoutManager.findFirstVisibleItemPosition() > pos || layoutManager.findLastVisibleItemPosition() < pos);
        }
        return visible;
    }

    /**
     * Queues only the files that are missing and resets their percentages to 0, so the combined
     * progress starts fresh. If both files exist, the frame is marked downloaded at once and
     * nothing is queued.
     */
    private void initRXDownload(final FrameModel frameModel, final int parentPosition) {
        Log.d(TAG, "FramePhoto:" + frameModel.toString());
        if (FolderManager.getInstance().checkFrameFileDownloaded(frameModel.getMask()) && FolderManager.getInstance().checkFrameFileDownloaded(frameModel.getPicture())) {
            frameModel.setDownloaded(true);
            AppData.getInstance().saveFrameDownloaded(frameModel.getId());
            AppData.getInstance().download(context, frameModel.getId());
            notifyItem(parentPosition);
        } else {
            List<String> urls = new ArrayList<>();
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

            // Files go to the frame folder, one thread and one download at a time. The mission is
            // keyed by the frame id, and the status events that initRXDownloadUI receives are
            // keyed by each URL.
            rxDownload.defaultSavePath(FolderManager.getInstance().getFrameDir())
                    .maxThread(1)
                    .maxDownloadNumber(1)
                    .serviceMultiDownload("" + frameModel.getId(), urls)
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object o) throws Exception {
                            // Registering the frame as in progress makes isFrameDownloading true,
                            // so further taps do not queue it again and rebinding shows the wheel.
                            AppData.getInstance().addFrameDownload(frameModel.getId());
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            Log.w(TAG, throwable);
                            // A failure to queue the mission is handled like a failed file
                            // download.
                            onDownloadFailed(frameModel, parentPosition);
                        }
                    });
        }
    }

    /**
     * A failed download is no longer registered, so its row shows the download icon again and a
     * tap starts it over.
     */
    private void onDownloadFailed(FrameModel frameModel, int parentPosition) {
        AppData.getInstance().removeFrameDownload(frameModel.getId());
        notifyItem(parentPosition);
        Toast.makeText(context, R.string.load_image_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Callbacks to the screen that hosts the list. Positions passed are adapter positions captured
     * when the row was bound.
     */
    public interface OnListItemClickListener {
        /**
         * @return true: ready for switch selected state
         */
        boolean onItemClick(FrameModel frameModel, int position);

        /**
         * Called for any tap on a row that fails the lock check, whatever its download state.
         */
        void onLockItemClick(FrameModel frameModel, int position);

        /**
         * Called after a download has been started or is already running for the tapped frame, and
         * only when the network is available.
         */
        void onNotDownload(FrameModel frameModel, int parentPosition);

        /**
         * Called once a frame's files are both on disk and AppData has it marked downloaded. After
         * this call, the adapter moves the selection to that position.
         */
        void onFrameDownloaded(FrameModel frameModel, int parentPosition);
    }

    /**
     * Holds the views of one frame row. Its model field lets asynchronous download callbacks tell
     * whether the row still shows their frame.
     */
    public static class FrameHolder extends RecyclerView.ViewHolder {

        private BaseImageView icon;

        private RobotoTextView label;

        private ProgressWheel progressBar;

        private View download;

        private ImageView gender;

        private View lock;

        /**
         * Only touched when customizing is enabled. It is shown on the selected row when that
         * frame is ready to use.
         */
        private ImageView customize;

        // The frame this holder shows now.
        private FrameModel model;

        /**
         * All child views are looked up once here, so binding does no view searches.
         */
        FrameHolder(View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(R.id.image);
            this.label = itemView.findViewById(R.id.label);
            this.progressBar = itemView.findViewById(R.id.progress_bar);
            this.download = itemView.findViewById(R.id.download);
            this.lock = itemView.findViewById(R.id.lock);
            this.gender = itemView.findViewById(R.id.gender);
            this.customize = itemView.findViewById(R.id.ic_params_customize);
        }
    }
}
