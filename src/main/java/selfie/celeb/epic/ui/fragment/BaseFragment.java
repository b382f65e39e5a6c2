/*
 * Gives tab fragments a banner they set up once their root view exists. A subclass assigns
 * baseView, then calls initBannerAds with a position and the banner's id. From then on, resume,
 * pause and destroy are passed to the banner whenever one was found, whether it is shown or
 * hidden. The title is a plain holder, empty until set.
 */
package selfie.celeb.epic.ui.fragment;

import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.view.View;

import com.prisavik.mobileads.VKDFPAdView;

import selfie.celeb.epic.AppShowAds;

/**
 * Base for the tab fragments: holds the root view and the banner, forwarding the lifecycle to the
 * banner as BaseActivity does, and a page title.
 */
public class BaseFragment extends Fragment {
    /**
     * The subclass must set this before initBannerAds, which looks the banner up in it.
     */
    protected View baseView;
    /**
     * Null until initBannerAds finds the banner; the lifecycle overrides skip it while it is null.
     */
    protected VKDFPAdView bannerAd;
    private String title = "";

    /**
     * Looks the banner up in baseView, since the view is not attached yet when this runs from
     * onCreateView. Shown and loaded only when the percentage check passes, else hidden.
     */
    public boolean initBannerAds(String adsPosition, @IdRes int bannerId) {
        bannerAd = baseView.findViewById(bannerId);
        if (bannerAd != null) {
            if (AppShowAds.getInstance().shouldShowAdsForPercent(adsPosition)) {
                bannerAd.setVisibility(View.VISIBLE);
                bannerAd.loadAd();
                return true;
            }
            bannerAd.setVisibility(View.GONE);
        }
        // Returns false both when the layout has no such banner and when the percentage check
        // hides it.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerAd != null) {
            bannerAd.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bannerAd != null) {
            bannerAd.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bannerAd != null) {
            bannerAd.onDestroy();
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
