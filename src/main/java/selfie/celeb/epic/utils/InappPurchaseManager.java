/*
 * Caches four purchase flags in memory, backed by AppPref booleans, behind a lazily created
 * singleton. initialize loads all four from preferences, and each setter updates both the field
 * and its preference, so the getters never touch storage.
 */
package selfie.celeb.epic.utils;

import selfie.celeb.epic.AppPref;

public class InappPurchaseManager {

    public static final String SKU_UNLOCK_FRAME = "unlock_all_frames";
    public static final String SKU_REMOVE_ADS = "remove_ads";
    public static final String SKU_REMOVE_WATERMARK = "remove_watermark";
    public static final String SKU_PREMIUM = "premium_package";

    private static InappPurchaseManager instance;

    private boolean unlockFrame = false;
    private boolean removeAds = false;
    private boolean removeWatermark = false;
    private boolean premium = false;

    private InappPurchaseManager() {

    }

    public static InappPurchaseManager getInstance() {
        if (instance == null) {
            instance = new InappPurchaseManager();
        }
        return instance;
    }

    /**
     * Call this before relying on the getters, since until then every flag reads false whatever is
     * stored. The premium flag is stored under unlock_category_ rather than an inapp_ key like the
     * other three.
     */
    public void initialize() {
        unlockFrame = AppPref.getInstance().getBoolean("inapp_unlock_frame", false);
        removeAds = AppPref.getInstance().getBoolean("inapp_remove_ads", false);
        removeWatermark = AppPref.getInstance().getBoolean("inapp_remove_watermark", false);
        premium = AppPref.getInstance().getBoolean("unlock_category_", false);
    }

    public boolean isUnlockFrame() {
        return unlockFrame;
    }

    /**
     * Updates the in-memory field first and then the preference, so the getter reflects the change
     * at once and initialize restores it on the next run.
     */
    public void setUnlockFrame(boolean unlockFrame) {
        this.unlockFrame = unlockFrame;
        AppPref.getInstance().setBoolean("inapp_unlock_frame", unlockFrame);
    }

    public boolean isRemoveAds() {
        return removeAds;
    }

    public void setRemoveAds(boolean removeAds) {
        this.removeAds = removeAds;
        AppPref.getInstance().setBoolean("inapp_remove_ads", removeAds);
    }

    public boolean isRemoveWatermark() {
        return removeWatermark;
    }

    public void setRemoveWatermark(boolean removeWatermark) {
        this.removeWatermark = removeWatermark;
        AppPref.getInstance().setBoolean("inapp_remove_watermark", removeWatermark);
    }

    public boolean isPremium() {
        return premium;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
        AppPref.getInstance().setBoolean("unlock_category_", premium);
    }
}
