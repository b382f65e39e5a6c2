/*
 * Shows the category grid on the home tab. Categories are loaded through TaskObservable once the
 * host activity is created, and loaded again with forceLoad true whenever a RefreshCategoryEvent
 * arrives on AppBus while the fragment is resumed. Each result is copied and stripped of a leading
 * manual category. Empty CategoryModel placeholders are then inserted where native ads go, and the
 * padded list is handed to HomeCategoryAdapter together with the placeholder positions. The span
 * count (2 on phones, 3 on tablets) sets the grid's columns, the width an ad row stretches to and
 * the spacing between ads. A tap opens the collage screen, or MainActivity's purchase dialog for a
 * locked category.
 */
package selfie.celeb.epic.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import selfie.celeb.epic.AppBus;
import selfie.celeb.epic.AppDataEx;
import selfie.celeb.epic.AppLog;
import selfie.celeb.epic.AppShowAds;
import selfie.celeb.epic.Constants;
import selfie.celeb.epic.R;
import selfie.celeb.epic.adapter.HomeCategoryAdapter;
import selfie.celeb.epic.model.CategoryModel;
import selfie.celeb.epic.pubsub.RefreshCategoryEvent;
import selfie.celeb.epic.request.TaskObservable;
import selfie.celeb.epic.ui.CollageActivity;
import selfie.celeb.epic.ui.MainActivity;
import selfie.celeb.epic.ui.dialog.PurchaseDialog;
import selfie.celeb.epic.utils.Utils;

public class TabHomeFragment extends BaseFragment {
    /**
     * Holds the category requests; it is disposed in onDestroy, which cancels any load still
     * running.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * AppBus subscription created in each onResume and disposed in the matching onPause, so
     * refresh events are acted on only while the fragment is resumed; onPause relies on onResume
     * having set it.
     */
    private DisposableObserver disposableObserver;

    private RecyclerView recyclerView;
    private HomeCategoryAdapter categoryAdapter;
    /**
     * The list the grid shows, ad placeholders included, so adapter positions index it directly; a
     * new list is built on every successful load.
     */
    private List<CategoryModel> lstCategory;
    /**
     * Number of grid columns; it is also the span of an ad row and the multiplier for ad spacing.
     */
    private int spanShowAd = 2;

    public static TabHomeFragment newInstance() {
        return new TabHomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here, before onCreateView builds the layout manager, so tablets get three columns
        // from the first layout.
        if(Utils.isTablet(getActivity())){
            spanShowAd = 3;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        baseView = inflater.inflate(R.layout.fragment_tab_home, container, false);
        if (Utils.isNetworkAvailable(getActivity())){
            initBannerAds("home_banner_bottom", R.id.banner);
        }
        recyclerView = baseView.findViewById(R.id.grid_view);
        // An ad row spans every column and a category takes one; the lookup reads categoryAdapter,
        // which onActivityCreated assigns before any items exist to lay out.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), spanShowAd);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return categoryAdapter.getItemViewType(position) == Constants.AD_VIEW_TYPE ? spanShowAd : 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        return baseView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        categoryAdapter = new HomeCategoryAdapter(getActivity(), new HomeCategoryAdapter.OnListItemClickListener() {
            @Override
            public void onItemClick(HomeCategoryAdapter.CategoryHolder holder, int position) {
                // position counts ad placeholders, which is why it indexes lstCategory rather than
                // the fetched data.
                CategoryModel cateModel = lstCategory.get(position);
                if(cateModel != null){
                    Intent intent = new Intent(getActivity(), CollageActivity.class);
                    // The category reaches CollageActivity through the static AppDataEx field; the
                    // intent carries no extras.
                    AppDataEx.collageCategoryId = cateModel.getId();
                    startActivity(intent);
                }
            }

            @Override
            public void onLockItemClick(HomeCategoryAdapter.CategoryHolder holder, int position) {
                CategoryModel cateModel = lstCategory.get(position);
                if(cateModel != null){
                    // The purchase dialog lives on MainActivity; in any other host a tap on a
                    // locked item does nothing.
                    if(getActivity() instanceof MainActivity){
                        ((MainActivity) getActivity()).showPurchaseDialog(cateModel, cateModel.isHasFreeOption(), new PurchaseDialog.PurchaseListener() {
                            @Override
                            public void onUnlockFrame() {
                                // Redraws the grid so it reflects the unlocked category.
                                categoryAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onInappUnlockFrame() {
                                categoryAdapter.notifyDataSetChanged();
                            }

                            // Removing ads, like buying premium, restarts the whole app instead of
                            // redrawing this grid.
                            @Override
                            public void onInappRemoveAds() {
                                ((MainActivity) getActivity()).restartApp();
                            }

                            @Override
                            public void onInappRemoveWatermark() {

                            }

                            @Override
                            public void onInappPremium() {
                                ((MainActivity) getActivity()).restartApp();
                            }
                        });
                    }
                }
            }
        }, lstCategory);

        recyclerView.setAdapter(categoryAdapter);

        // The first load passes forceLoad false; only refresh events pass true.
        startGetCategoryTask(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(categoryAdapter != null){
            categoryAdapter.onResume();
        }
        // Bus events are delivered on the main thread; only RefreshCategoryEvent is handled, by a
        // forced reload.
        disposableObserver = AppBus.getInstance()
                .toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        if(o instanceof RefreshCategoryEvent){
                            startGetCategoryTask(true);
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
        if(categoryAdapter != null){
            categoryAdapter.onPause();
        }
        if(!disposableObserver.isDisposed()){
            disposableObserver.dispose();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(categoryAdapter != null){
            categoryAdapter.onDestroy();
        }

        if(!disposables.isDisposed()){
            disposables.dispose();
        }
    }

    private void startGetCategoryTask(boolean forceLoad){
        disposables.add(TaskObservable.getCategoryList(getActivity(), forceLoad)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<List<CategoryModel>>() {
                    @Override
                    public void onNext(List<CategoryModel> data) {
                        // A null or empty result leaves the current grid as it is.
                        if(data != null && data.size() != 0) {
                            AppLog.d("Categories:" + data.size());
                            // The emitted list is copied so the removal and the placeholder
                            // inserts below do not change it.
                            List<CategoryModel> temp = new ArrayList<>();
                            temp.addAll(data);
                            // A leading manual category is not shown in the home grid.
                            if(temp.get(0).getId() == Constants.MANUAL_CATEGORY_ID){
                                temp.remove(0);
                            }

                            lstCategory = temp;
                            List<Integer> adItems = new ArrayList<>();

                            if(Utils.isNetworkAvailable(getActivity())) {
                                // AppShowAds gives the number of category rows between native ads;
                                // zero or less disables them.
                                int item_rows = AppShowAds.getInstance().shouldShowAdsForCount("home_native_category_by_row");
                                if(item_rows > 0){
                                    int item_per_ads = item_rows * spanShowAd;
                                    if (lstCategory.size() > item_per_ads) {
                                        // Example with 2 columns and 2 rows, so item_per_ads is 4,
                                        // and 10 categories: a placeholder goes in at 4 (size 11)
                                        // and at 9 (size 12), then i reaches 14 and the loop
                                        // stops. That leaves adItems [4, 9] with four categories
                                        // before each ad. The step is item_per_ads+1 because each
                                        // insert shifts later items by one.
                                        for (int i = item_per_ads; i < lstCategory.size(); i += item_per_ads+1) {
                                            CategoryModel categoryModel = new CategoryModel();
                                            lstCategory.add(i, categoryModel);
                                            adItems.add(i);
                                        }
                                    } else if (lstCategory.size() == item_per_ads) {
                                        CategoryModel categoryModel = new CategoryModel();
                                        lstCategory.add(item_per_ads, categoryModel);
                                        adItems.add(item_per_ads);
                                    }
                                }
                            }

                            // The padded list and its placeholder positions are handed to the
                            // adapter in one call.
                            categoryAdapter.swapData(lstCategory, adItems);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }
}
