/*
 * Decides whether and how to show ads. Every decision first answers "no ad" for premium or ad-free
 * users, then finds the config entry for a position key and reads its type and value as a percent
 * chance, a show-every count or a minute value. shouldShowFullScreenAds turns the count into a
 * show pattern using a skip counter kept on the singleton. actionShow gates a user action behind a
 * rewarded video with a ten-second cooldown. initialize starts the cooldown clock at the current
 * time and clears the skip counter.
 */
package selfie.celeb.epic;

import android.support.v4.app.FragmentActivity;

import com.google.android.gms.ads.reward.RewardItem;
import com.prisavik.mobileads.VKRewardedVideoAd;
import com.prisavik.mobileads.VKRewardedVideoAdListener;

import java.util.List;

import selfie.celeb.epic.model.config.ConfigObj;
import selfie.celeb.epic.ui.dialog.AskConfirmDialog;
import selfie.celeb.epic.ui.dialog.OnConfirmDialogAction;
import selfie.celeb.epic.utils.InappPurchaseManager;

public class AppShowAds {
    /**
     * Percent shares out of 100 used by getTypeShow: draws 1–50 pick the rewarded video, 51–100
     * the other mode.
     */
    private final static int PER_REWARD_VIDEO_SHOW = 50;
    private final static int PER_ANOTHER_SHOW = 50;
    /**
     * Ten seconds in milliseconds, the gap actionShow needs since the last accepted ad before it
     * offers another.
     */
    private final static long TIME_DELAY = 10 * 1000;
    private static AppShowAds instance;

    public static AppShowAds getInstance() {
        if (instance == null) {
            instance = new AppShowAds();
        }
        return instance;
    }

    public void initialize() {
        // Starting the clock now lets actionShow run actions without an ad for the first ten
        // seconds after initialization.
        instance.lastTime = System.currentTimeMillis();
        instance.skipsLeft = 0;
    }

    /**
     * Draws an integer from 1 to 100 and returns true when it is at most the configured value, so
     * a value of 30 shows an ad on about 30 of every 100 calls. A missing config, a missing
     * position, a non-PERCENT type or a value of 0 all give false.
     */
    public boolean shouldShowAdsForPercent(String adsPosition) {
        boolean ret = false;
        if (!InappPurchaseManager.getInstance().isPremium() && !InappPurchaseManager.getInstance().isRemoveAds()) {
            if (AppData.getInstance().getConfigObj() != null) {
                List<ConfigObj.AdsConfig> adsConfigs = AppData.getInstance().getConfigObj().getAdsConfigs();
                if (adsConfigs != null) {
                    // Found by indexOf on a probe built from the position key, so the match
                    // depends on AdsConfig equality.
                    int index = adsConfigs.indexOf(new ConfigObj.AdsConfig(adsPosition));
                    if (index != -1) {
                        ConfigObj.AdsConfig adsConfig = adsConfigs.get(index);
                        if (adsConfig.getType() == AdsType.PERCENT && adsConfig.getValue() != 0) {
                            int result = (int) (Math.random() * 100.0 + 1.0);
                            ret = result > 0 && result <= adsConfig.getValue();
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Returns the configured value only for a COUNT entry and 0 in every other case, which
     * shouldShowFullScreenAds reads as no ad.
     */
    public int shouldShowAdsForCount(String adsPosition) {
        int ret = 0;
        if (!InappPurchaseManager.getInstance().isPremium() && !InappPurchaseManager.getInstance().isRemoveAds()) {
            if (AppData.getInstance().getConfigObj() != null) {
                List<ConfigObj.AdsConfig> adsConfigs = AppData.getInstance().getConfigObj().getAdsConfigs();
                if (adsConfigs != null) {
                    int index = adsConfigs.indexOf(new ConfigObj.AdsConfig(adsPosition));
                    if (index != -1) {
                        ConfigObj.AdsConfig adsConfig = adsConfigs.get(index);
                        if (adsConfig.getType() == AdsType.COUNT) {
                            ret = adsConfig.getValue();
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Same lookup as shouldShowAdsForCount, but it reads a MINUTE entry.
     */
    public static int shouldShowAdsForTime(String adsPosition) {
        int ret = 0;
        if (!InappPurchaseManager.getInstance().isPremium() && !InappPurchaseManager.getInstance().isRemoveAds()) {
            if (AppData.getInstance().getConfigObj() != null) {
                List<ConfigObj.AdsConfig> adsConfigs = AppData.getInstance().getConfigObj().getAdsConfigs();
                if (adsConfigs != null) {
                    int index = adsConfigs.indexOf(new ConfigObj.AdsConfig(adsPosition));
                    if (index != -1) {
                        ConfigObj.AdsConfig adsConfig = adsConfigs.get(index);
                        if (adsConfig.getType() == AdsType.MINUTE) {
                            ret = adsConfig.getValue();
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Returns the config's menu native ads flag, or false with no config or for premium and
     * ad-free users.
     */
    public static boolean shouldShowNativeAds() {
        boolean ret = false;
        if (!InappPurchaseManager.getInstance().isPremium() && !InappPurchaseManager.getInstance().isRemoveAds()) {
            if (AppData.getInstance().getConfigObj() != null) {
                ret = AppData.getInstance().getConfigObj().isMenuNativeAds();
            }
        }
        return ret;
    }

    /**
     * One counter shared by every position, so a skip earned at one position can suppress a
     * qualifying hit at another.
     */
    private int skipsLeft;
    private final static int COUNT_DELAY = 2;

    /**
     * count is the caller's action counter. An ad shows when count is a multiple of the configured
     * showEvery, then the next COUNT_DELAY qualifying hits are skipped. For showEvery = 3: show at
     * 3, skip 6 and 9, show at 12. count 0 is excluded because 0 % showEvery is 0, and showEvery 0
     * is excluded before the modulo.
     */
    public boolean shouldShowFullScreenAds(String adsPosition, int count) {
        boolean ret = false;
        if (count != 0) {
            if (!InappPurchaseManager.getInstance().isPremium() && !InappPurchaseManager.getInstance().isRemoveAds()) {
                int showEvery = shouldShowAdsForCount(adsPosition);
                if (showEvery != 0 && count % showEvery == 0) {
                    if (skipsLeft == 0) {
                        skipsLeft = COUNT_DELAY;
                        ret = true;
                    } else {
                        skipsLeft -= 1;
                    }
                }
            }
        }
        return ret;
    }

    private long lastTime;

    /**
     * Inside the cooldown the action runs at once with no ad. After it, a loaded video is offered
     * through a confirm dialog, and the action runs only from onRewarded; cancelling runs nothing.
     * When no video is loaded the call only starts loading one, and the action does not run.
     */
    public void actionShow(FragmentActivity activity, final VKRewardedVideoAd rewardedVideoAd, final OnActionListener onActionListener) {
        final long currentTime = System.currentTimeMillis();
        if (currentTime - lastTime >= TIME_DELAY) {
            if (rewardedVideoAd.isLoaded()) {
                AskConfirmDialog.newInstance("choice", new OnConfirmDialogAction() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onAccept() {
                        rewardedVideoAd.show();
                        rewardedVideoAd.setAdListener(new VKRewardedVideoAdListener() {
                            @Override
                            public void onRewardedVideoAdLoaded() {

                            }

                            @Override
                            public void onRewardedVideoAdFailedToLoad() {

                            }

                            @Override
                            public void onRewardedVideoAdFinalFailedToLoad() {

                            }

                            @Override
                            public void onRewardedVideoAdOpened() {

                            }

                            @Override
                            public void onRewardedVideoAdClosed() {

                            }

                            @Override
                            public void onRewarded(boolean sdk, RewardItem rewardItem) {
                                if (onActionListener != null) {
                                    onActionListener.onAction();
                                }
                            }
                        });
                        // Only an accepted offer restarts the cooldown, measured from when
                        // actionShow was called rather than from when the user accepted.
                        lastTime = currentTime;
                    }
                }).show(activity.getSupportFragmentManager(), "");
            } else {
                rewardedVideoAd.loadAd();
            }
        } else {
            if (onActionListener != null) {
                onActionListener.onAction();
            }
        }
    }

    public interface OnActionListener {
        void onAction();

        void onShowAds();
    }

    public enum ShowActionMode {
        NONE, REWARD_VIDEO, ANOTHER
    }

    /**
     * NONE comes back only for draws above PER_REWARD_VIDEO_SHOW + PER_ANOTHER_SHOW, which at 50 +
     * 50 leaves no draw from random().
     */
    private ShowActionMode getTypeShow() {
        int result = random();
        int min = 0, max = min + PER_REWARD_VIDEO_SHOW;
        if (result > min && result <= max) {
            AppLog.d("Admob");
            return ShowActionMode.REWARD_VIDEO;
        } else {
            min = max;
            max = min + PER_ANOTHER_SHOW;
            if (result > min && result <= max) {
                AppLog.d("FB");
                return ShowActionMode.ANOTHER;
            } else {
                return ShowActionMode.NONE;
            }
        }
    }

    public static int random() {
        // Math.random() lies in [0, 1), so the cast gives an integer from 1 to 100 inclusive; a
        // draw of 0.999 becomes 100.9 and then 100.
        int result = (int) (Math.random() * 100.0 + 1.0);
        AppLog.d("Random: " + result);
        return result;
    }

    /**
     * Values compared with AdsConfig.getType to choose how an entry's value is read.
     */
    public static final class AdsType {
        public static final int PERCENT = 1;
        public static final int COUNT = 2;
        public static final int MINUTE = 3;
    }

    /**
     * Keys matched against the config's ads entries; a key with no entry in the config yields no
     * ad.
     */
    public static final class AdsPosition {
        // Home Banner
        public static final String HOME_BANNER_BOTTOM = "home_banner_bottom";
        // Home Native
        public static final String HOME_NATIVE_TOP = "home_native_top";
        public static final String HOME_NATIVE_CATEGORY = "home_native_category";
        public static final String HOME_NATIVE_CATEGORY_BY_ROW = "home_native_category_by_row";
        // Explorer Banner
        public static final String EXPLORER_BANNER_BOTTOM = "explorer_banner_bottom";
        // Explorer Native
        public static final String EXPLORER_NATIVE_FRAME = "explorer_native_frame";
        // Editor Native
        public static final String EDITOR_NATIVE_FRAME = "editor_native_frame";
        // Editor Fullscreen
        public static final String EDITOR_FULLSCREEN_FRAME_TOUCH = "editor_fullscreen_frame_touch";
        public static final String EDITOR_FULLSCREEN_CATEGORY_TOUCH = "editor_fullscreen_category_touch";
        public static final String EDITOR_FULLSCREEN_CANCEL_ADJUST_TOUCH = "editor_fullscreen_cancel_adjust_touch";
        public static final String EDITOR_FULLSCREEN_BACK_TOUCH = "editor_fullscreen_back_touch";
        public static final String EDITOR_FULLSCREEN_SHARE_SUCCESS_TOUCH = "editor_fullscreen_share_success_touch";
        public static final String EDITOR_FULLSCREEN_SAVE_TOUCH = "editor_fullscreen_save_touch";
        // Camera Native
        public static final String CAMERA_NATIVE_FRAME = "camera_native_frame";
        // Camera Fullscreen
        public static final String CAMERA_FULLSCREEN_FRAME_TOUCH = "camera_fullscreen_frame_touch";
        public static final String CAMERA_FULLSCREEN_BACK_TOUCH = "camera_fullscreen_back_touch";
        // Picker Banner
        public static final String PICKER_BANNER_BOTTOM = "picker_banner_bottom";
        // Picker Video
        public static final String PICKER_VIDEO_UNLOCK_FRAME = "picker_video_unlock_frame";
        // Picker Native
        public static final String PICKER_NATIVE_FRAME = "picker_native_frame";
        // Picker Fullscreen
        public static final String PICKER_FULLSCREEN_FRAME_TOUCH = "picker_fullscreen_frame_touch";
        public static final String PICKER_FULLSCREEN_CATEGORY_TOUCH = "picker_fullscreen_category_touch";
        // Timeline Banner
        public static final String TIMELINE_BANNER_BOTTOM = "timeline_banner_bottom";
        // Timeline Native
        public static final String TIMELINE_NATIVE_FEED = "timeline_native_feed";
        // Timeline FullScreen
        public static final String TIMELINE_FULLSCREEN_FEED_TOUCH = "timeline_fullscreen_feed_touch";
        // Save Native
        public static final String SAVE_NATIVE_BOTTOM = "save_native_bottom";
        public static final String SAVE_NATIVE_BUTTON_TOP = "save_native_button_top";
        // Save FullScreen
        public static final String SAVE_FULLSCREEN_SHARE_SUCCESS_TOUCH = "save_fullscreen_share_success_touch";
        // Menu Native
        public static final String MENU_NATIVE_BOTTOM = "menu_native_bottom";

        // Anywhere Full Screen
        public static final String ANYWHERE_FULLSCREEN_ACTION = "anywhere_fullscreen_action";
        // Language Chooser Banner
        public static final String LANGUAGE_CHOOSER_BANNER_BOTTOM = "language_chooser_banner_bottom";
        // Skin Chooser Banner
        public static final String SKIN_CHOOSER_BANNER_BOTTOM = "skin_chooser_banner_bottom";
        // Quit App
        public static final String QUIT_APP_BANNER_BOTTOM = "quit_app_banner_bottom";
    }
}
