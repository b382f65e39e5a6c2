/*
 * Runs a picture-search screen: a search field, a horizontal strip of trending keywords and a
 * staggered grid of results, with an optional bottom banner ad. onCreateView must run first
 * because it finds every view; onActivityCreated then wires the listeners and adapters, loads
 * trending keywords and runs an empty-keyword search. Every search goes through startSearch to
 * startSearchWithKeyword, which runs the request on an IO thread, delivers it on the main thread
 * and inserts native-ad placeholders before the adapter gets the list. Tapping a result, or
 * returning with a camera or gallery picture, opens DownloadAndResizeDialog, whose success
 * callback builds a manual frame and starts CameraActivity. The keyword field holds the last
 * search term, and all subscriptions share one CompositeDisposable that is disposed in onDestroy.
 */
package selfie.celeb.epic.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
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
import selfie.celeb.epic.adapter.SearchAdapter;
import selfie.celeb.epic.adapter.SearchSuggestionAdapter;
import selfie.celeb.epic.model.CategoryModel;
import selfie.celeb.epic.model.FrameModel;
import selfie.celeb.epic.model.SearchResultModel;
import selfie.celeb.epic.model.SearchSuggestionModel;
import selfie.celeb.epic.request.TaskObservable;
import selfie.celeb.epic.ui.CameraActivity;
import selfie.celeb.epic.ui.dialog.DownloadAndResizeDialog;
import selfie.celeb.epic.ui.dialog.OnDownloadAndResizeDialogAction;
import selfie.celeb.epic.utils.FolderManager;
import selfie.celeb.epic.utils.Utils;
import selfie.celeb.epic.widget.ItemDecoration.GridBottomOffsetItemDecoration;
import selfie.celeb.epic.widget.RecyclerViewES;
import selfie.celeb.epic.widget.RobotoEditText;
import selfie.celeb.epic.widget.RobotoTextView;

/**
 * Views are only looked up in onCreateView, so none of the listeners or adapters set up in
 * onActivityCreated can be wired before the view exists.
 */
public class TabExplorerFragment extends BaseFragment {
    private static final String TAG = "TabManual";
    //<editor-fold desc="Component">
    private View vNoInternet;
    private RobotoTextView tvAboutSearch;

    private View btnSearch;
    private RobotoEditText etSearch;

    private SwipeRefreshLayout swipeRefreshLayout;

    private RecyclerViewES rvKeyword;
    private SearchSuggestionAdapter keywordAdapter;
    /**
     * This list is given to keywordAdapter when the adapter is built, but loadTrendingKeywords
     * later replaces the field with the fetched list; the click handler reads the field, so it
     * always indexes the most recently fetched keywords.
     */
    private List<SearchSuggestionModel> lstTrendingKeywords = new ArrayList<>();

    private RecyclerViewES rvSearch;
    private SearchAdapter searchAdapter;
    private StaggeredGridLayoutManager mLayoutManager;
    /**
     * The same list instance is shared with searchAdapter and changed in place on every result: it
     * is cleared, refilled and given ad placeholders, then handed to the adapter again.
     */
    private List<SearchResultModel> lstSearchResult = new ArrayList<>();

    private FloatingActionButton btnScrollTop;
    private AppBarLayout appBarLayout;

    //</editor-fold>

    //<editor-fold desc="Observable">
    private final CompositeDisposable disposables = new CompositeDisposable();
    //</editor-fold>

    //<editor-fold desc="Attribute">
    private String keyword = "";
    //</editor-fold>

    //<editor-fold desc="Camera Attribute">
    private String fileCameraPath = "";
    //</editor-fold>

    //<editor-fold desc="Base Method">
    public static TabExplorerFragment newInstance() {
        return new TabExplorerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // baseView and bannerAd are fields inherited from BaseFragment; the layout is inflated
        // without attaching, and the container only supplies its layout params.
        baseView = inflater.inflate(R.layout.fragment_tab_explorer, container, false);
        vNoInternet = baseView.findViewById(R.id.v_no_internet);

        tvAboutSearch = baseView.findViewById(R.id.tv_about_search);
        btnSearch = baseView.findViewById(R.id.btn_search);
        etSearch = baseView.findViewById(R.id.et_search);

        swipeRefreshLayout = baseView.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimaryDark);

        rvKeyword = baseView.findViewById(R.id.lv_trending_search);
        // Nested scrolling is turned off so this strip's scrolls are not passed to the enclosing
        // CoordinatorLayout and app bar.
        rvKeyword.setNestedScrollingEnabled(false);
        // Two rows of keyword chips that scroll sideways, since the orientation is HORIZONTAL.
        StaggeredGridLayoutManager keywordLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL);
        rvKeyword.setLayoutManager(keywordLayoutManager);

        rvSearch = baseView.findViewById(R.id.lv_search);
        // Column count follows screen width: a 720 px wide screen gets 2 columns, while 1080 px or
        // more gets 3.
        int col = 2;
        if (AppConfig.getInstance().getScreenWidth() >= 1080) {
            col = 3;
        }
        mLayoutManager = new StaggeredGridLayoutManager(col, StaggeredGridLayoutManager.VERTICAL);
        rvSearch.setLayoutManager(mLayoutManager);

        btnScrollTop = baseView.findViewById(R.id.scroll_top);
        appBarLayout = baseView.findViewById(R.id.appbar);

        // banner ad
        if (AppShowAds.getInstance().shouldShowAdsForPercent("explorer_banner_bottom")) {
            bannerAd = baseView.findViewById(R.id.banner);
            bannerAd.setVisibility(View.VISIBLE);
            bannerAd.loadAd();
            // Extra bottom space of 60 dp (getDpToPx times 60, so 180 px when getDpToPx is 3)
            // keeps the last grid rows clear of the banner, and the scroll-top button's 65 dp
            // margin lifts it above the banner too.
            rvSearch.addItemDecoration(new GridBottomOffsetItemDecoration(AppConfig.getInstance().getDpToPx() * 60, 2));
            ((CoordinatorLayout.LayoutParams) btnScrollTop.getLayoutParams()).bottomMargin = AppConfig.getInstance().getDpToPx() * 65;
        }

        return baseView;
    }
    //</editor-fold>

    //<editor-fold desc="Camera Method">
    public void startTakenPhotoFromGalleryActivity() {
        // The picked image comes back to onActivityResult under the gallery request code, where
        // its path is resolved from the returned intent.
        Intent gallerypickerIntent = new Intent(Intent.ACTION_PICK);
        gallerypickerIntent.setType("image/*");
        startActivityForResult(gallerypickerIntent, Constants.PICTURE_TAKEN_FROM_GALLERY_CODE);
    }

    public void startTakenPhotoFromCameraActivity() {
        Intent takephotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = FolderManager.getCameraFile();
        // The target path is saved before launching because onActivityResult reads fileCameraPath
        // to find the captured picture, not the returned intent.
        fileCameraPath = file.getPath();
        Uri cameraPhotoUri = Uri.fromFile(file);
        takephotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraPhotoUri);
        startActivityForResult(takephotoIntent, Constants.PICTURE_TAKEN_FROM_CAMERA_CODE);
    }
    //</editor-fold>

    //<editor-fold desc="Activity Method">
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The scroll-to-top button starts hidden; only the grid's scroll listener shows it.
        btnScrollTop.hide();
        btnScrollTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rvSearch != null) {
                    rvSearch.smoothScrollToPosition(0);
                    // The app bar is expanded together with the scroll so the search field is
                    // visible again at the top.
                    appBarLayout.setExpanded(true, true);
                }
            }
        });
        rvSearch.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Image loading is paused only while a fling is settling and resumed on idle or
                // drag, so Fresco does not fetch images for rows that fly past.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    Fresco.getImagePipeline().pause();
                } else {
                    Fresco.getImagePipeline().resume();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Passing null lets the layout manager allocate one entry per span; the largest
                // last-visible position is then compared with the number of attached children.
                // Example: 12 children attached and last positions {30, 31, 29} gives 31 > 12, so
                // the button shows; near the top {10, 11, 9} gives 11, so it hides.
                int visibleItemCount = mLayoutManager.getChildCount();
                int[] lastVisibleItem = null;
                lastVisibleItem = mLayoutManager.findLastVisibleItemPositions(lastVisibleItem);
                if (lastVisibleItem != null && lastVisibleItem.length > 0) {
                    int pastVisibleItem = 0;
                    for (int index : lastVisibleItem) {
                        if (index > pastVisibleItem) pastVisibleItem = index;
                    }
                    if (pastVisibleItem > visibleItemCount) {
                        btnScrollTop.show();
                    } else {
                        btnScrollTop.hide();
                    }
                }
            }
        });
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field resets keyword to "" and runs the default search with the
                // keyboard shown; a new term runs a search and hides the keyboard; the same term
                // as the last search only hides the keyboard, so no repeat request is made. The
                // refresh spinner is started here because the search callbacks are what stop it.
                String searchKey = etSearch.getText().toString().trim();
                if (TextUtils.isEmpty(searchKey)) {
                    if (!etSearch.hasFocus()) {
                        etSearch.requestFocus();
                    }
                    swipeRefreshLayout.setRefreshing(true);
                    keyword = "";
                    startSearch(keyword);
                    Utils.showSoftKeyboard(etSearch, getActivity());
                } else {
                    if (!searchKey.equals(keyword)) {
                        keyword = searchKey;
                        swipeRefreshLayout.setRefreshing(true);
                        startSearch(keyword);
                        AppLog.d(TAG, "Keyword:" + keyword);
                        etSearch.clearFocus();
                        Utils.hideSoftKeyBoard(view, getActivity());
                    } else {
                        etSearch.clearFocus();
                        Utils.hideSoftKeyBoard(view, getActivity());
                    }
                }
            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Runs the same logic as the search button on the IME search action or the Enter
                // key. It returns true for every action, so the editor's default handling is
                // always consumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    String searchKey = view.getText().toString().trim();
                    if (TextUtils.isEmpty(searchKey)) {
                        if (!etSearch.hasFocus()) {
                            etSearch.requestFocus();
                        }
                        swipeRefreshLayout.setRefreshing(true);
                        keyword = "";
                        startSearch(keyword);
                        Utils.showSoftKeyboard(etSearch, getActivity());
                    } else {
                        if (!searchKey.equals(keyword)) {
                            keyword = searchKey;
                            swipeRefreshLayout.setRefreshing(true);
                            startSearch(keyword);
                            AppLog.d(TAG, "Keyword:" + keyword);
                            etSearch.clearFocus();
                            Utils.hideSoftKeyBoard(view, getActivity());
                        } else {
                            etSearch.clearFocus();
                            Utils.hideSoftKeyBoard(view, getActivity());
                        }
                    }
                }
                return true;
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the trending keywords and repeats the current keyword.
                // Unlike the button, it does not compare terms, so the same search is fetched
                // again.
                loadTrendingKeywords();
                startSearch(keyword);
            }
        });

        keywordAdapter = new SearchSuggestionAdapter(getActivity(), new SearchSuggestionAdapter.OnListItemClickListener() {
            @Override
            public void onItemClick(SearchSuggestionAdapter.Holder holder, int position) {
                // The position is checked against the current list, so a click that is out of
                // range is ignored. Choosing the keyword that is already active does nothing;
                // otherwise the search runs and the term is written into the field.
                if (lstTrendingKeywords != null && lstTrendingKeywords.size() > position) {
                    SearchSuggestionModel keywordModel = lstTrendingKeywords.get(position);
                    if (keywordModel != null) {
                        if (etSearch.hasFocus()) {
                            etSearch.clearFocus();
                            Utils.hideSoftKeyBoard(etSearch, getActivity());
                        }
                        if (!keyword.equals(keywordModel.getText())) {
                            keyword = keywordModel.getText();
                            startSearch(keyword);
                            swipeRefreshLayout.setRefreshing(true);
                            etSearch.setText(keyword);
                            AppLog.d(TAG, "Keyword:" + keyword);
                        }
                    }
                }
            }
        }, lstTrendingKeywords);
        rvKeyword.setAdapter(keywordAdapter);

        searchAdapter = new SearchAdapter(getActivity(), lstSearchResult, new SearchAdapter.OnListItemClickListener() {
            @Override
            public void onItemClick(SearchAdapter.SearchHolder holder, SearchResultModel model, int position) {
                if (model != null) {
                    AppAnalytic.getInstance().sendEXPLORERUseFrameEvent("", model.getPicture());
                    // down load and resize
                    final String searchText = TextUtils.isEmpty(etSearch.getText().toString()) ? "Popular" : etSearch.getText().toString();
                    downloadAndResize(getFragmentManager(), false, searchText, model.getThumbnail(), model.getPicture());
                }
            }
        });
        rvSearch.setAdapter(searchAdapter);

        // Initial state: the no-internet banner is synced, trending keywords are loaded, and an
        // empty-keyword search fills the grid with the default results.
        checkInternet(getActivity());
        loadTrendingKeywords();
        startSearch("");
    }

    /**
     * Called from the dialog's success callback. It registers the picture as a frame in the manual
     * category, records its size from the Mat (cols as width, rows as height), stores the detected
     * faces with the first one selected, and hands the category id and frame to CameraActivity
     * through the static AppDataEx fields. If the category or the new frame is null, nothing is
     * started.
     */
    public void createManualFrame(int id, String name, String filePath, Mat pictureMat, List<Rect> faceRects) {
        CategoryModel manualCategory = AppData.getInstance().getManualCategory(getContext());
        if (manualCategory != null) {
            FrameModel model = AppData.getInstance().addManualFrame(getContext(), id, name, filePath);
            if (model != null) {
                model.setImageW(pictureMat.cols());
                model.setImageH(pictureMat.rows());
                model.setFaceRects(faceRects);
                model.setFaceRectPos(0);
                Intent intent = new Intent(getActivity(), CameraActivity.class);
                AppDataEx.selectedCategoryId = manualCategory.getId();
                AppDataEx.selectedFrameModel = model;
                getActivity().startActivity(intent);
            }
        }
    }

    /**
     * Returns whether a network is available and toggles the no-internet view only when its
     * visibility actually changes. The null check covers calls made before the view is found;
     * callers skip their requests when this returns false.
     */
    public boolean checkInternet(Context ctx) {
        if (Utils.isNetworkAvailable(ctx)) {
            if (vNoInternet != null && vNoInternet.getVisibility() != View.GONE) {
                vNoInternet.setVisibility(View.GONE);
            }
            return true;
        } else {
            if (vNoInternet != null && vNoInternet.getVisibility() != View.VISIBLE) {
                vNoInternet.setVisibility(View.VISIBLE);
            }
            return false;
        }
    }

    /**
     * Errors are ignored, so on failure the strip keeps its previous keywords. On success the
     * field is replaced by the new list and the adapter is given that same list.
     */
    private void loadTrendingKeywords() {
        if (checkInternet(getActivity())) {
            disposables.add(
                    TaskObservable.searchSuggestion(getActivity())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeWith(new DisposableObserver<List<SearchSuggestionModel>>() {
                                @Override
                                public void onComplete() {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onNext(List<SearchSuggestionModel> data) {
                                    if (data != null) {
                                        Log.d("DATA", "lst Gallery:" + data.size());
                                        lstTrendingKeywords = data;
                                        keywordAdapter.swapData(lstTrendingKeywords);
                                    }
                                }
                            })
            );
        }
    }

    /**
     * The analytics event is sent even when offline. Without a network the spinner is stopped and
     * the current results stay on screen.
     */
    public void startSearchWithKeyword(String keyword) {
        AppAnalytic.getInstance().sendEXPLORERSearchEvent("", keyword);
        if (checkInternet(getActivity())) {
            disposables.add(
                    TaskObservable.search(getActivity(), keyword)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeWith(new DisposableObserver<List<SearchResultModel>>() {
                                @Override
                                public void onComplete() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    if (swipeRefreshLayout != null) {
                                        swipeRefreshLayout.setRefreshing(false);
                                    }
                                }

                                @Override
                                public void onNext(List<SearchResultModel> data) {
                                    if (swipeRefreshLayout != null) {
                                        swipeRefreshLayout.setRefreshing(false);
                                    }

                                    // The shared list is cleared before the null check, but the
                                    // adapter only receives new data when the list itself is
                                    // non-null.
                                    lstSearchResult.clear();

                                    if (data != null) {
                                        Log.d("DATA", "lst Search:" + data.size());
                                        lstSearchResult.addAll(data);

                                        List<Integer> adItems = new ArrayList<>();
                                        if (Utils.isNetworkAvailable(getActivity())) {
                                            // With n = item_per_ads > 0 and at least n results,
                                            // blank models are inserted at n, 2n+1, 3n+2 and so
                                            // on, so each ad follows n real items; the loop
                                            // rechecks the size, which grows with each insert.
                                            // Example: n = 4 with 10 results inserts at 4 (size
                                            // 11) and at 9 (size 12), then stops at 14. With fewer
                                            // than n results, a single ad is appended, so 0
                                            // results yields one ad at index 0.
                                            int item_per_ads = AppShowAds.getInstance().shouldShowAdsForCount("explorer_native_frame");
                                            if (item_per_ads > 0) {
                                                if (lstSearchResult.size() >= item_per_ads) {
                                                    for (int i = item_per_ads; i < lstSearchResult.size(); i = i + item_per_ads + 1) {
                                                        SearchResultModel searchResultModel = new SearchResultModel();
                                                        lstSearchResult.add(i, searchResultModel);
                                                        adItems.add(i);
                                                    }
                                                } else {
                                                    SearchResultModel searchResultModel = new SearchResultModel();
                                                    int last = lstSearchResult.size();
                                                    lstSearchResult.add(searchResultModel);
                                                    adItems.add(last);
                                                }
                                            }
                                        }

                                        // The about-search text appears once any non-null result
                                        // list has arrived, and it is never hidden again here.
                                        tvAboutSearch.setVisibility(View.VISIBLE);
                                        searchAdapter.swapData(lstSearchResult, adItems);
                                    }
                                }
                            })
            );
        } else {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    public void startSearch(String keyword) {
        startSearchWithKeyword(keyword);
    }

    /**
     * Overload for local pictures from the camera or gallery: the same path is used as both the
     * thumbnail and the full image, and local is true.
     */
    public void downloadAndResize(FragmentManager fragmentManager, String name, String filePath) {
        downloadAndResize(fragmentManager, true, name, filePath, filePath);
    }

    private void downloadAndResize(FragmentManager fragmentManager, boolean local, String name, String thumbPath, String filePath) {
        // Dialog outcomes: success builds the manual frame and opens the camera screen; a load
        // failure shows the error text; a picture with no face shows a warning; cancel does
        // nothing. The dialog is shown with an empty tag.
        DownloadAndResizeDialog.newInstance(local, name, thumbPath, filePath, new OnDownloadAndResizeDialogAction() {
            @Override
            public void onSuccess(int id, String name, String filePath, Mat pictureMat, List<Rect> faceRects) {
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

            @Override
            public void onCancel() {

            }
        }).show(fragmentManager, "");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so cancelled captures or picks are ignored. Camera results
        // use the path saved before launch, and gallery results resolve a path from the returned
        // intent; an empty path only logs a warning.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case Constants.PICTURE_TAKEN_FROM_CAMERA_CODE: {
                    if (!TextUtils.isEmpty(fileCameraPath)) {
                        downloadAndResize(getFragmentManager(), "Camera", fileCameraPath);
                    } else {
                        AppLog.w("File from camera empty");
                    }
                }
                break;
                case Constants.PICTURE_TAKEN_FROM_GALLERY_CODE: {
                    String filePath = Utils.getFilePathFromGalleryIntent(getActivity(), data);
                    if (!TextUtils.isEmpty(filePath)) {
                        downloadAndResize(getFragmentManager(), "Gallery", filePath);
                    } else {
                        AppLog.w("File from gallery empty");
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the pause to the result adapter; the null check covers a pause that comes
        // before onActivityCreated builds the adapter.
        if (searchAdapter != null) searchAdapter.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (searchAdapter != null) searchAdapter.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (searchAdapter != null) searchAdapter.onDestroy();
        // Disposing the composite cancels any search still in flight, so its callbacks no longer
        // touch the views. A disposed CompositeDisposable also disposes anything added to it
        // later.
        if (!disposables.isDisposed()) disposables.dispose();
    }
    //</editor-fold>
}
