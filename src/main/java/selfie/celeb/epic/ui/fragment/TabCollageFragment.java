/*
 * Tab fragment that lists one category's frames in a grid. Frames load on the io scheduler through
 * TaskObservable.getFrameList. Empty FrameModel placeholders are interleaved as ad slots, and the
 * list plus ad indices go to FrameAdapter, where ad items span a full row. Loads run when the view
 * is created and on sortFrameByGender, and a forced load runs on each RefreshFrameEvent from
 * AppBus while resumed. Tapping a free frame stores the category and frame in AppDataEx and starts
 * CameraActivity. Tapping a locked frame opens a PurchaseDialog that refreshes the adapter after
 * an unlock.
 */
package selfie.celeb.epic.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import selfie.celeb.epic.AppAnalytic;
import selfie.celeb.epic.AppBus;
import selfie.celeb.epic.AppConfig;
import selfie.celeb.epic.AppDataEx;
import selfie.celeb.epic.AppShowAds;
import selfie.celeb.epic.Constants;
import selfie.celeb.epic.R;
import selfie.celeb.epic.adapter.FrameAdapter;
import selfie.celeb.epic.model.CategoryModel;
import selfie.celeb.epic.model.FrameModel;
import selfie.celeb.epic.pubsub.RefreshFrameEvent;
import selfie.celeb.epic.request.TaskObservable;
import selfie.celeb.epic.ui.BaseActivity;
import selfie.celeb.epic.ui.CameraActivity;
import selfie.celeb.epic.ui.CollageActivity;
import selfie.celeb.epic.ui.dialog.PurchaseDialog;
import selfie.celeb.epic.utils.Utils;
import selfie.celeb.epic.widget.ItemDecoration.GridBottomOffsetItemDecoration;
import selfie.celeb.epic.widget.RecyclerViewES;
import selfie.celeb.epic.widget.RobotoTextView;

public class TabCollageFragment extends BaseFragment {
    /**
     * Collects frame-load subscriptions. After onDestroy disposes it, any subscription added later
     * is disposed immediately, as RxJava's CompositeDisposable does.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    public static boolean IS_SHOW_AD = false;
    private RecyclerViewES recyclerView;
    private RobotoTextView tvEmpty;

    public static final int ITEMS_PER_AD = 3;
    private GridLayoutManager layoutManager;
    /**
     * Grid column count, set in onCreate before onCreateView reads it: 3 on tablets, 2 otherwise.
     * Ad items use it as their span.
     */
    private int spanShowAd = 2;
    private FrameAdapter frameAdapter;

    private String mTitle = "";
    private OnLoadingListener loadingListener;
    private List<FrameModel> lstFrame = new ArrayList<>();
    private CategoryModel categoryModel;
    protected boolean isLoaded = false;

    private DisposableObserver disposableObserver;
    private PurchaseDialog purchaseDialog;

    public static TabCollageFragment newInstance(CategoryModel categoryModel) {
        TabCollageFragment f = new TabCollageFragment();
        // With a null category the title is empty and onCreateView starts no load.
        if (categoryModel != null) {
            f.mTitle = categoryModel.getDescriptionByLanguage();
            f.categoryModel = categoryModel;
        } else {
            f.mTitle = "";
        }
        return f;
    }

    private void initDefault() {
        if (Utils.isTablet(getActivity())) {
            spanShowAd = 3;
        } else {
            spanShowAd = 2;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDefault();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        baseView = inflater.inflate(R.layout.fragment_collage, container, false);
        recyclerView = baseView.findViewById(R.id.list);
        tvEmpty = baseView.findViewById(R.id.tv_empty);
        // The span count is fixed when the manager is built, so spanShowAd must already be set by
        // onCreate.
        layoutManager = new GridLayoutManager(getActivity(), spanShowAd);
        layoutManager.setAutoMeasureEnabled(true);
        // frameAdapter is assigned below. This lookup runs only during layout, after the adapter
        // is set.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                // ad items span the full row
                return frameAdapter.getItemViewType(position) == Constants.AD_VIEW_TYPE ? spanShowAd : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // A fresh list for each created view. The adapter gets this same instance, and onNext
        // refills it in place before swapData.
        lstFrame = new ArrayList<>();
        frameAdapter = new FrameAdapter(getActivity(), categoryModel, lstFrame, new FrameAdapter.OnListItemClickListener() {
            @Override
            public void onItemClick(FrameModel frameModel, int position) {
                // The full-screen ad request runs before navigation, even when frameModel is null.
                if (getActivity() instanceof BaseActivity) {
                    ((BaseActivity) getActivity()).displayFullScreenAds("picker_fullscreen_frame_touch");
                }
                if (frameModel != null) {
                    Intent intent = new Intent(getActivity(), CameraActivity.class);
                    // Shared static fields are written just before the launch. The result is
                    // delivered to the host activity with HOME_CODE, because the activity starts
                    // it.
                    AppDataEx.selectedCategoryId = categoryModel.getId();
                    AppDataEx.selectedFrameModel = frameModel;

                    getActivity().startActivityForResult(intent, Constants.HOME_CODE);

                    String cateName = "";
                    if (categoryModel != null) {
                        cateName = categoryModel.getName();
                    }
                    AppAnalytic.getInstance().sendFramePickerEvent(TabCollageFragment.this.getClass().getSimpleName(), frameModel.getCategoryId(), cateName, frameModel.getId(), frameModel.getName(), AppAnalytic.Status.FREE);
                }
            }

            @Override
            public void onLockItemClick(FrameModel frameModel, int position) {
                String cateName = "";
                if (categoryModel != null) {
                    cateName = categoryModel.getName();
                }
                AppAnalytic.getInstance().sendFramePickerEvent(TabCollageFragment.this.getClass().getSimpleName(), frameModel.getCategoryId(), cateName, frameModel.getId(), frameModel.getName(), AppAnalytic.Status.LOCKED);
                showPurchaseDialog();
            }

            @Override
            public void onNotDownload(FrameModel frameModel, int position) {
                if (getActivity() instanceof BaseActivity) {
                    ((BaseActivity) getActivity()).displayFullScreenAds("picker_fullscreen_frame_touch");
                }
            }

            @Override
            public void onCopyrightShow(FrameModel frameModel, int position) {
                if (frameModel != null) {
                    ((CollageActivity) getActivity()).showSourceLink(frameModel.getSource());
                }
            }
        });
        recyclerView.setAdapter(frameAdapter);

        if (getActivity() instanceof CollageActivity && ((CollageActivity) getActivity()).isShowBannerAds) {
            // Adds a bottom offset of 60 dp, converted to pixels, only when the host
            // CollageActivity shows banner ads.
            recyclerView.addItemDecoration(new GridBottomOffsetItemDecoration(60 * AppConfig.getInstance().getDpToPx(), 2));
        }

        if (categoryModel != null) {
            startGetFrameTask(categoryModel.getId(), false);
        }

        return baseView;
    }

    public void showPurchaseDialog() {
        // The dialog is created once and reused. Its listener refreshes the adapter after either
        // unlock callback.
        if (purchaseDialog == null) {
            purchaseDialog = PurchaseDialog.newInstance(categoryModel, categoryModel.isHasFreeOption(), new PurchaseDialog.PurchaseListener() {
                @Override
                public void onUnlockFrame() {
                    frameAdapter.notifyDataSetChanged();
                }

                @Override
                public void onInappRemoveAds() {

                }

                @Override
                public void onInappRemoveWatermark() {

                }

                @Override
                public void onInappPremium() {

                }

                @Override
                public void onInappUnlockFrame() {
                    frameAdapter.notifyDataSetChanged();
                }
            });
        }
        // The isAdded check stops the same fragment instance from being shown twice.
        if (!purchaseDialog.isAdded()) {
            purchaseDialog.show(getFragmentManager(), "purchase");
        }
    }

    public void onPurchaseActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results are forwarded only while the purchase dialog is attached.
        if (purchaseDialog != null && purchaseDialog.isAdded()) {
            purchaseDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (frameAdapter != null) {
            frameAdapter.onResume();
        }

        // A new bus subscription is made on each resume and disposed in onPause, so refresh events
        // are handled only while resumed.
        disposableObserver = AppBus.getInstance().toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        if (o instanceof RefreshFrameEvent) {
                            if (categoryModel != null) {
                                // forceLoad is true here, unlike the other two load paths.
                                startGetFrameTask(categoryModel.getId(), true);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        if (frameAdapter != null) {
            frameAdapter.onPause();
        }

        // onResume always runs before onPause, so disposableObserver is set here.
        if (!disposableObserver.isDisposed()) {
            disposableObserver.dispose();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (frameAdapter != null) {
            frameAdapter.onDestroy();
        }

        // Disposing cancels any in-flight frame load, so onNext cannot touch views after destroy.
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    /**
     * Re-runs the non-forced load for the current category. Any reordering comes from
     * getFrameList.
     */
    public void sortFrameByGender() {
        if (frameAdapter != null && categoryModel != null) {
            startGetFrameTask(categoryModel.getId(), false);
        }
    }

    private void startGetFrameTask(int categoryId, boolean forceLoad) {
        disposables.add(TaskObservable.getFrameList(getActivity(), categoryId, forceLoad)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<List<FrameModel>>() {
                    @Override
                    public void onNext(List<FrameModel> data) {
                        if (data != null) {
                            Log.d("DATA", "frames:" + data.size());

                            // Refilled in place, so the adapter's list changes before swapData is
                            // called.
                            lstFrame.clear();
                            lstFrame.addAll(data);

                            List<Integer> idxItems = new ArrayList<>();
                            int item_per_ads = 0;
                            if (Utils.isNetworkAvailable(getActivity())) {
                                // The returned value is the number of frames between ads. Zero or
                                // less inserts no ads.
                                item_per_ads = AppShowAds.getInstance().shouldShowAdsForCount("picker_native_frame");
                                if (item_per_ads > 0) {
                                    if (lstFrame.size() >= item_per_ads) {
                                        // The stride is item_per_ads + 1 to step over each ad just
                                        // inserted, and the bound is re-read as the list grows.
                                        // Example: interval 3 with 7 frames inserts at 3 (size 8),
                                        // then at 7 (size 9), then stops at 11, giving F F F A F F
                                        // F A F. With exactly 3 frames the loop starts at 3, which
                                        // is not less than 3, so no ad is inserted.
                                        for (int index = item_per_ads; index < lstFrame.size(); index += (item_per_ads + 1)) {
                                            FrameModel ad = new FrameModel();
                                            lstFrame.add(index, ad);
                                            idxItems.add(index);
                                        }

                                    } else {
                                        // With fewer frames than the interval, one ad is appended
                                        // at the end. An empty list becomes a single ad at index
                                        // 0.
                                        FrameModel ad = new FrameModel();
                                        int index = lstFrame.size();
                                        lstFrame.add(ad);
                                        idxItems.add(index);
                                    }
                                }

                            }
                            // The ad indices refer to positions in the final list, after the
                            // insertions.
                            frameAdapter.swapData(categoryModel, lstFrame, idxItems);
                            recyclerView.setEmptyView(tvEmpty);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error the list is left unchanged and the empty view is attached.
                        recyclerView.setEmptyView(tvEmpty);
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    public boolean isLoaded() {
        // This flag is only read and written through these accessors.
        return isLoaded;
    }

    public void setLoaded(final boolean loaded) {
        isLoaded = loaded;
    }

    public interface OnLoadingListener {
        void onRefresh();

        void onRefreshComplete();

        void onStart(String title);

        void onComplete(String title);
    }

    public OnLoadingListener getOnLoadingListener() {
        return loadingListener;
    }

    public void setOnLoadingListener(final OnLoadingListener listener) {
        loadingListener = listener;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }
}
