/*
 * Shows a paged, pull-to-refresh feed of timeline posts with native ad placeholders mixed in. Each
 * page comes from TaskObservable.requestTimeline for pageIndex. The first load and each refresh
 * reset paging and clear the feed, while scrolling to the last item fetches the next page, gated
 * by isLoadMore so scrolling starts one request at a time. New posts are appended to lstTimeline,
 * the same list given to TimelineAdapter. Empty TimelineModel placeholders are inserted at a fixed
 * spacing that carries across pages through lastPosition. Tapping a post opens it with a
 * shared-element transition, and its apply button starts a manual-frame flow or a frame flow, both
 * ending in CameraActivity.
 */
package selfie.celeb.epic.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.SharedElementCallback;
import android.support.v4.util.Pair;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Mat;

import selfie.celeb.epic.AppAnalytic;
import selfie.celeb.epic.AppConfig;
import selfie.celeb.epic.AppData;
import selfie.celeb.epic.AppDataEx;
import selfie.celeb.epic.AppLog;
import selfie.celeb.epic.AppShowAds;
import selfie.celeb.epic.Constants;
import selfie.celeb.epic.R;
import selfie.celeb.epic.adapter.TimelineAdapter;
import selfie.celeb.epic.model.CategoryModel;
import selfie.celeb.epic.model.FrameModel;
import selfie.celeb.epic.model.TimelineModel;
import selfie.celeb.epic.request.TaskObservable;
import selfie.celeb.epic.ui.BaseActivity;
import selfie.celeb.epic.ui.CameraActivity;
import selfie.celeb.epic.ui.TimelineContentActivity;
import selfie.celeb.epic.ui.dialog.ApplyFrameDialog;
import selfie.celeb.epic.ui.dialog.DownloadAndResizeDialog;
import selfie.celeb.epic.ui.dialog.OnApplyFrameAction;
import selfie.celeb.epic.ui.dialog.OnDownloadAndResizeDialogAction;
import selfie.celeb.epic.utils.Utils;
import selfie.celeb.epic.widget.ItemDecoration.GridBottomOffsetItemDecoration;
import selfie.celeb.epic.widget.RecyclerViewES;
import selfie.celeb.epic.widget.RobotoTextView;

public class TabTimelineFragment extends BaseFragment {
    /**
     * Holds every timeline request; it is disposed in onDestroy so no response is delivered after
     * the fragment is destroyed.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private RecyclerViewES recyclerViewES;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RobotoTextView tvEmpty;
    private TimelineAdapter adapter;

    private LinearLayoutManager mLayoutManager;
    private ApplyFrameDialog applyFrameDialog;

    /**
     * Shared with the adapter and changed in place: cleared on a first load, appended to per page,
     * with placeholders inserted. Click positions index it directly, placeholders included.
     */
    private List<TimelineModel> lstTimeline = new ArrayList<>();
    /**
     * Positions of the placeholders in lstTimeline, accumulated across pages and cleared together
     * with the list.
     */
    List<Integer> adItems = new ArrayList<>();
    /**
     * The opened screen must give its image the same transition name for the shared-element
     * animation to pair the two views.
     */
    private String IMAGE_TRANSITION_NAME = "timeline_image";
    private String FRAME_IMAGE_TRANSITION_NAME = "timeline_frame_image";
    private String FRAME_TITLE_TRANSITION_NAME = "timeline_frame_title";
    /**
     * While true, scroll-triggered paging is blocked. It starts true so nothing pages before the
     * first response. It is set true when a scroll request starts, after an empty page and after
     * a failed refresh, and false after a non-empty page or a failed scroll request.
     */
    private boolean isLoadMore = true;
    /**
     * Next page to request; it grows only after a non-empty page and is reset to 0 by
     * pull-to-refresh.
     */
    private int pageIndex = 0;
    /**
     * Index just past the last inserted placeholder, so the next page continues the ad spacing
     * instead of restarting it; reset on a first load.
     */
    private int lastPosition = 0;

    public static TabTimelineFragment newInstance() {
        return new TabTimelineFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        baseView = inflater.inflate(R.layout.fragment_tab_timeline, container, false);

        recyclerViewES = baseView.findViewById(R.id.list);
        recyclerViewES.setHasFixedSize(true);

        tvEmpty = baseView.findViewById(R.id.tv_empty);

        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerViewES.setLayoutManager(mLayoutManager);
        // Unlike the home tab, the banner here depends on AppShowAds' percentage check rather than
        // on connectivity.
        if (AppShowAds.getInstance().shouldShowAdsForPercent("timeline_banner_bottom")) {
            bannerAd = baseView.findViewById(R.id.banner);
            bannerAd.setVisibility(View.VISIBLE);
            bannerAd.loadAd();
            recyclerViewES.addItemDecoration(new GridBottomOffsetItemDecoration(AppConfig.getInstance().getDpToPx() * 60, 2));
        }

        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(getActivity(),
                mLayoutManager.getOrientation());
        mDividerItemDecoration.setDrawable(Utils.getDrawable(getActivity(), R.drawable.divider_10dip));
        recyclerViewES.addItemDecoration(mDividerItemDecoration);

        swipeRefreshLayout = baseView.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimaryDark);

        return baseView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new TimelineAdapter(getContext(), new TimelineAdapter.OnListItemClickListener() {
            @Override
            public void onItemClick(final TimelineAdapter.FeedHolder holder, final int position) {
                final FragmentActivity activity = getActivity();
                TimelineModel timelineModel = lstTimeline.get(position);
                if (timelineModel != null) {
                    // The post reaches the next screen through the static AppDataEx field; the
                    // intent carries no extras.
                    AppDataEx.timelineModel = timelineModel;

                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                            new Pair<View, String>(holder.image, IMAGE_TRANSITION_NAME));
                    // Once the transition ends, every shared SimpleDraweeView is set back to
                    // VISIBLE so the list thumbnail shows again.
                    activity.setExitSharedElementCallback(new SharedElementCallback() {
                        @Override
                        public void onSharedElementEnd(List<String> sharedElementNames, List<View> sharedElements, List<View> sharedElementSnapshots) {
                            super.onSharedElementEnd(sharedElementNames, sharedElements, sharedElementSnapshots);
                            for (View view : sharedElements) {
                                if (view instanceof SimpleDraweeView) {
                                    view.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });

                    Intent intent = new Intent(activity, TimelineContentActivity.class);
                    // The full-screen ad is requested right after the start, through the host cast
                    // to BaseActivity.
                    ActivityCompat.startActivity(activity, intent, options.toBundle());

                    ((BaseActivity) getActivity()).displayFullScreenAds("timeline_fullscreen_feed_touch");
                }
            }

            @Override
            public void onApplyClick(TimelineAdapter.FeedHolder holder, int position) {
                TimelineModel timelineModel = lstTimeline.get(position);
                if (timelineModel != null) {
                    // Manual posts carry only a destination image path, which goes through the
                    // download-and-resize dialog; other posts carry a FrameModel for
                    // ApplyFrameDialog.
                    if (timelineModel.isManualFrame()) {
                        showApplyManualDialog(timelineModel.getDestinationImage());
                    } else {
                        showApplyFrameDialog(timelineModel.getFrameModel());
                    }
                }
            }
        }, lstTimeline);
        recyclerViewES.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Image loading pauses only while a fling settles and resumes on drag or idle.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    Fresco.getImagePipeline().pause();
                } else {
                    Fresco.getImagePipeline().resume();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItemCount = mLayoutManager.getItemCount();
                // Paging fires once the final item is on screen.
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();

                // Example: with 20 items, paging fires once item 19 is visible and isLoadMore is
                // false. The flag is set right after the call, and the response is posted to the
                // main thread later, so it cannot clear the flag before this sets it. With no
                // connection the call returns early and the flag stays true, so scrolling won't
                // page again until a later response clears it.
                if (lastVisibleItem >= totalItemCount - 1)
                    if (!isLoadMore) {
                        startGetTimelineTask(false);
                        isLoadMore = true;
                    }

            }
        });
        recyclerViewES.setAdapter(adapter);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Paging restarts at 0, but the list is cleared only when the response arrives, so
                // the old feed stays on screen until then.
                pageIndex = 0;
                startGetTimelineTask(true);
            }
        });
        // The first load also passes isFirstLoad true, so it resets lastPosition and both lists.
        startGetTimelineTask(true);
    }

    /**
     * Returns whether a network is available and keeps tvEmpty in step: hidden when online,
     * showing the no-internet text when offline. tvEmpty is null-checked for calls made before
     * onCreateView.
     */
    public boolean checkInternet(Context ctx){
        boolean isConnected = false;
        if (Utils.isNetworkAvailable(ctx)){
            isConnected = true;
            if (tvEmpty != null && tvEmpty.getVisibility() != View.GONE){
                tvEmpty.setVisibility(View.GONE);
            }
        } else if (tvEmpty != null){
            tvEmpty.setText(R.string.no_internet_connection);
            if (tvEmpty.getVisibility() != View.VISIBLE){
                tvEmpty.setVisibility(View.VISIBLE);
            }
        }
        return isConnected;
    }

    private void startGetTimelineTask(final boolean isFirstLoad) {
        // Offline, no request is made; only the refresh spinner is stopped, and paging state is
        // left as it is.
        if (!checkInternet(getContext())) {
            if (swipeRefreshLayout != null){
                swipeRefreshLayout.setRefreshing(false);
            }
            return;
        }

        disposables.add(TaskObservable.requestTimeline(getContext(), pageIndex)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<List<TimelineModel>>() {
                    @Override
                    public void onNext(List<TimelineModel> data) {
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        // A first load replaces the feed, so the placeholders and the spacing
                        // position are reset with it.
                        if (isFirstLoad) {
                            lastPosition = 0;
                            lstTimeline.clear();
                            adItems.clear();
                            adapter.notifyDataSetChanged();
                        }

                        // An empty page marks the end of the feed: pageIndex stays where it is,
                        // and scroll paging stays blocked until a refresh returns posts.
                        if (data.size() > 0) {
                            pageIndex++;
                            isLoadMore = false;

                            AppLog.d("Frames:" + data.size());
                            lstTimeline.addAll(data);
                            if (Utils.isNetworkAvailable(getActivity())) {
                                // AppShowAds gives the number of posts between native ads; zero or
                                // less disables them.
                                int item_per_ads =
                                        AppShowAds.getInstance().shouldShowAdsForCount("timeline_native_feed");
                                if (item_per_ads > 0) {
                                    if (lstTimeline.size() >= item_per_ads) {
                                        // Example with item_per_ads 5: a first page of 10 posts
                                        // gets a placeholder at 5 (size 11, lastPosition 6), then
                                        // i is 11, not below 11, so the loop stops. A second page
                                        // of 10 makes the size 21; i starts at 5+6=11 and inserts
                                        // at 11 and 17, ending at size 23 with adItems [5, 11, 17]
                                        // and five posts before each ad. The step is
                                        // item_per_ads+1 because each insert shifts later posts by
                                        // one.
                                        for (int i = item_per_ads + lastPosition; i < lstTimeline.size(); i += item_per_ads + 1) {
                                            TimelineModel timelineModel = new TimelineModel();
                                            lstTimeline.add(i, timelineModel);
                                            adItems.add(i);
                                            lastPosition = i + 1;
                                        }
                                    } else {
                                        TimelineModel timelineModel = new TimelineModel();
                                        int last = lstTimeline.size();
                                        lstTimeline.add(timelineModel);
                                        adItems.add(last);
                                        lastPosition = last + 1;
                                    }
                                }
                            }

                            // The adapter gets the same list object and the accumulated
                            // placeholder positions.
                            adapter.swapData(lstTimeline, adItems);
                        } else {
                            isLoadMore = true;
                        }
                        recyclerViewES.setEmptyView(tvEmpty);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        // A page that failed is asked for again on the next scroll. A failed
                        // refresh has set pageIndex back to 0, so only a new refresh pages on.
                        isLoadMore = isFirstLoad;
                        recyclerViewES.setEmptyView(tvEmpty);
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    private void showApplyManualDialog(String path) {

        // On success the dialog returns the image as an OpenCV Mat with its face rectangles, which
        // become a manual frame; a load failure or an image with no face only shows a toast.
        DownloadAndResizeDialog.newInstance(false, "Popular", path, path,
                new OnDownloadAndResizeDialogAction() {
                    @Override
                    public void onCancel() {
                        // do nothing
                    }

                    @Override
                    public void onSuccess(int id, String name, String filePath, Mat pictureMat, List<Rect> faceRects) {
                        AppAnalytic.getInstance().sendMANUALTimelineSelectEvent(getClass().getSimpleName(),
                                name);
                        createManualFrame(id, name, filePath, pictureMat, faceRects);
                    }

                    @Override
                    public void onLoadFail(String error) {
                        Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onEmptyFace() {
                        Toast.makeText(getActivity(), R.string.empty_face_warning, Toast.LENGTH_SHORT).show();
                    }
                }).show(getFragmentManager(), "");
    }

    /**
     * Registers the picked image as a manual frame under the manual category and opens the camera
     * with it. Nothing happens if the manual category or the new frame is null, and pictureMat
     * must not be null.
     */
    public void createManualFrame(int id, String name, String filePath, Mat pictureMat, List<Rect> faceRects) {
        CategoryModel manualCategory = AppData.getInstance().getManualCategory(getContext());

        if (manualCategory != null) {
            FrameModel model = AppData.getInstance().addManualFrame(getContext(), id, name, filePath);
            if (model != null) {
                // Width and height come from the Mat's column and row counts, and the first face
                // rectangle is the one selected.
                model.setImageW(pictureMat.cols());
                model.setImageH(pictureMat.rows());
                model.setFaceRects(faceRects);
                model.setFaceRectPos(0);

                Intent intent = new Intent(getActivity(), CameraActivity.class);
                // The camera's category and frame are passed through the static AppDataEx fields;
                // the intent carries no extras.
                AppDataEx.selectedCategoryId = manualCategory.getId();
                AppDataEx.selectedFrameModel = model;
                getActivity().startActivity(intent);
            }
        }
    }

    private void showApplyFrameDialog(FrameModel frameModel) {
        // The dialog and its listener are built once and reused; each call only sets the frame to
        // apply.
        if (applyFrameDialog == null) {
            applyFrameDialog = new ApplyFrameDialog();
            applyFrameDialog.setListener(new OnApplyFrameAction() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onFrameSuccess(FrameModel frameModel) {
                    if (frameModel != null) {
                        AppAnalytic.getInstance().sendTimelineSelectEvent(getClass().getSimpleName(),
                                frameModel.getCategoryId(),
                                frameModel.getId(),
                                frameModel.getName());

                        Intent intent = new Intent(getActivity(), CameraActivity.class);
                        // AppData.getFirstCategoryId chooses which of the frame's categories the
                        // camera opens in.
                        AppDataEx.selectedCategoryId = AppData.getFirstCategoryId(frameModel.getCategoryFrames());
                        AppDataEx.selectedFrameModel = frameModel;
                        // Because it is started from the activity, the HOME_CODE result goes to
                        // the activity's onActivityResult, not this fragment's.
                        getActivity().startActivityForResult(intent, Constants.HOME_CODE);
                    }
                }

                @Override
                public void onLoadFail(String error) {
                }

                @Override
                public void onEmptyFace() {
                }
            });
        }
        applyFrameDialog.setFrameModel(frameModel);
        applyFrameDialog.show(getFragmentManager());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null){
            adapter.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.onDestroy();
        }
        // Disposing cancels any page still loading, so no response reaches the list after the
        // fragment is destroyed.
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
    }

}
