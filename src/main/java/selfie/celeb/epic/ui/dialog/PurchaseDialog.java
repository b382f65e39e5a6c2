/*
 * Offers the store items and, for a locked category, free ways to open it. Each buy button starts
 * a billing flow for one SKU, and the answer arrives in onPurchasesUpdated, which sets the
 * matching InappPurchaseManager flag, tells the listener and closes the dialog. The free paths
 * (store page, rewarded video, Facebook invite) all end in unlockCategory, which records the
 * unlock in AppData and the preferences, logs it, calls onUnlockFrame and closes. category,
 * freeUnlock and listener are set by newInstance and read when the view is built, so they must be
 * in place before onCreateView.
 */
package selfie.celeb.epic.ui.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.facebook.CallbackManager;
import com.google.android.gms.ads.reward.RewardItem;
import com.prisavik.mobileads.VKRewardedVideoAd;
import com.prisavik.mobileads.VKRewardedVideoAdListener;

import java.util.List;

import selfie.celeb.epic.AppAnalytic;
import selfie.celeb.epic.AppData;
import selfie.celeb.epic.AppPref;
import selfie.celeb.epic.AppShowAds;
import selfie.celeb.epic.R;
import selfie.celeb.epic.model.CategoryModel;
import selfie.celeb.epic.utils.InappPurchaseManager;
import selfie.celeb.epic.utils.Utils;

/**
 * Unlocks content. The paid items are bought through billing by their SKUs and set the matching
 * purchase flag. When the category offers it, rating the app, watching a rewarded video or
 * inviting friends unlocks that category for free.
 */
public class PurchaseDialog extends AppCompatDialogFragment implements PurchasesUpdatedListener {
    /**
     * Every free path needs this, because unlockCategory reads its id, so the free buttons are
     * wired only when it is non-null.
     */
    private CategoryModel category;
    /**
     * Read only in onCreateView, so changing it once the view exists alters nothing on screen.
     */
    private boolean freeUnlock;
    /**
     * May be null; every call on it is guarded.
     */
    private PurchaseListener listener;

    /**
     * Built per view with this dialog as its purchases listener, so results come back to
     * onPurchasesUpdated.
     */
    private BillingClient billingClient;
    /**
     * Created in onCreateView; onActivityResult ignores results while it is still null.
     */
    private CallbackManager callbackManager;
    /**
     * Stays null unless the free options were shown; it is loaded as soon as the view is built, so
     * an ad can be ready when the video button is tapped.
     */
    private VKRewardedVideoAd rewardedVideoAd;

    public static PurchaseDialog newInstance(CategoryModel category, boolean freeUnlock, PurchaseListener listener) {
        PurchaseDialog dialog = new PurchaseDialog();
        dialog.category = category;
        dialog.freeUnlock = freeUnlock;
        dialog.listener = listener;
        return dialog;
    }

    /**
     * Has effect only before onCreateView runs, since the flag is read there.
     */
    public void setFreeUnlock(boolean freeUnlock) {
        this.freeUnlock = freeUnlock;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_purchase_dialog, container, false);
        billingClient = BillingClient.newBuilder(getContext()).setListener(this).build();
        callbackManager = CallbackManager.Factory.create();

        // Without a category the title keeps its layout text, and the free options stay hidden
        // below.
        if (category != null) {
            ((TextView) view.findViewById(R.id.title)).setText(category.getDescriptionByLanguage());
        }
        bindBuy(view, R.id.btn_unlock_all, InappPurchaseManager.SKU_UNLOCK_FRAME);
        bindBuy(view, R.id.btn_remove_ads, InappPurchaseManager.SKU_REMOVE_ADS);
        bindBuy(view, R.id.btn_remove_watermark, InappPurchaseManager.SKU_REMOVE_WATERMARK);
        bindBuy(view, R.id.btn_premium, InappPurchaseManager.SKU_PREMIUM);

        // The free options need both the flag and a category. The same test decides whether their
        // buttons are wired and whether the video is loaded.
        view.findViewById(R.id.free_options).setVisibility(freeUnlock && category != null ? View.VISIBLE : View.GONE);
        if (freeUnlock && category != null) {
            view.findViewById(R.id.btn_rate).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rateApp();
                }
            });
            view.findViewById(R.id.btn_video).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    watchVideo();
                }
            });
            view.findViewById(R.id.btn_invite).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.inviteFacebookApp(getActivity(), callbackManager);
                }
            });
            // Loaded here so that watchVideo has an ad to pass to AppShowAds later.
            loadRewardedVideo();
        }
        return view;
    }

    /**
     * sku is final so the click listener can capture it. Every button buys an in-app product,
     * never a subscription.
     */
    private void bindBuy(View view, int buttonId, final String sku) {
        view.findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The outcome does not come back from this call; it arrives in onPurchasesUpdated.
                billingClient.launchBillingFlow(getActivity(), BillingFlowParams.newBuilder()
                        .setSku(sku).setType(BillingClient.SkuType.INAPP).build());
            }
        });
    }

    /**
     * Only an answer of OK with its purchases sets flags; a cancelled or failed flow changes
     * nothing.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        if (responseCode != BillingClient.BillingResponse.OK || purchases == null) {
            return;
        }
        // One answer can carry several purchases. Each one is logged and matched to its flag; an
        // unknown SKU is logged but sets nothing.
        for (Purchase purchase : purchases) {
            String sku = purchase.getSku();
            AppAnalytic.getInstance().sendBUY(getScreenName(), sku);
            if (InappPurchaseManager.SKU_UNLOCK_FRAME.equals(sku)) {
                InappPurchaseManager.getInstance().setUnlockFrame(true);
                if (listener != null) listener.onInappUnlockFrame();
            } else if (InappPurchaseManager.SKU_REMOVE_ADS.equals(sku)) {
                InappPurchaseManager.getInstance().setRemoveAds(true);
                if (listener != null) listener.onInappRemoveAds();
            } else if (InappPurchaseManager.SKU_REMOVE_WATERMARK.equals(sku)) {
                InappPurchaseManager.getInstance().setRemoveWatermark(true);
                if (listener != null) listener.onInappRemoveWatermark();
            } else if (InappPurchaseManager.SKU_PREMIUM.equals(sku)) {
                InappPurchaseManager.getInstance().setPremium(true);
                if (listener != null) listener.onInappPremium();
            }
        }
        // Closes once for the whole batch. Allowing state loss lets it close even when the
        // callback arrives after the host has saved its state.
        dismissAllowingStateLoss();
    }

    private void rateApp() {
        try {
            // Opens the app's own store page. When no app can handle it, the method returns and
            // nothing unlocks.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getContext().getPackageName())));
        } catch (ActivityNotFoundException e) {
            return;
        }
        // The unlock follows as soon as the store page opens; no rating is checked.
        unlockCategory(AppAnalytic.FreePackage.RATING_TO_UNLOCK);
    }

    private void loadRewardedVideo() {
        // The unit id comes from a string resource, and the third argument is passed as null.
        rewardedVideoAd = new VKRewardedVideoAd(getActivity(), getString(R.string.fb_rewarded_video_unlock_frame), null);
        rewardedVideoAd.setAdListener(new VKRewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
            }

            @Override
            public void onRewardedVideoAdFailedToLoad() {
            }

            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoAdClosed() {
            }

            @Override
            public void onRewardedVideoAdFinalFailedToLoad() {
            }

            @Override
            public void onRewarded(boolean sdk, RewardItem item) {
                // Only a granted reward unlocks; the load and show callbacks above leave the
                // dialog as it is.
                unlockCategory(AppAnalytic.FreePackage.WATCH_VIDEO);
            }
        });
        rewardedVideoAd.loadAd();
    }

    /**
     * A video shown shortly before is not asked for again: the category unlocks at once.
     */
    private void watchVideo() {
        // Both this onAction and the ad's onRewarded lead to unlockCategory; whichever runs once
        // the dialog is no longer added returns early there.
        AppShowAds.getInstance().actionShow(getActivity(), rewardedVideoAd, new AppShowAds.OnActionListener() {
            @Override
            public void onAction() {
                unlockCategory(AppAnalytic.FreePackage.WATCH_VIDEO);
            }

            @Override
            public void onShowAds() {
            }
        });
    }

    /**
     * Unlocks this category, now and for later starts (AppData reads the preference back).
     */
    private void unlockCategory(String freePackage) {
        // Rewards and activity results can arrive after the dialog has gone; the category is then
        // left locked.
        if (!isAdded()) {
            return;
        }
        AppData.getInstance().unlockCategory(category.getId());
        // The key is built from the id, e.g. category 7 gives unlock_category_7.
        AppPref.getInstance().setBoolean("unlock_category_" + category.getId(), true);
        AppAnalytic.getInstance().sendUnlockFREE(getScreenName(), freePackage);
        if (listener != null) {
            listener.onUnlockFrame();
        }
        dismissAllowingStateLoss();
    }

    private String getScreenName() {
        // This name is sent with the analytics events: the host activity's simple class name, or
        // this dialog's own name when it is detached.
        return getActivity() == null ? getClass().getSimpleName() : getActivity().getClass().getSimpleName();
    }

    /**
     * The host forwards its results here: the Facebook invite comes back through them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The callback manager returns true only for a result it handles, and only such a result
        // that also came back OK unlocks.
        if (callbackManager != null && callbackManager.onActivityResult(requestCode, resultCode, data)
                && resultCode == Activity.RESULT_OK) {
            unlockCategory(AppAnalytic.FreePackage.INVITE_TO_UNLOCK);
        }
    }

    /**
     * onUnlockFrame is called for any free unlock, and each onInapp method for its purchased SKU.
     */
    public interface PurchaseListener {
        void onUnlockFrame();

        void onInappUnlockFrame();

        void onInappRemoveAds();

        void onInappRemoveWatermark();

        void onInappPremium();
    }
}
