/*
 * Holds the remote app settings as Gson parses them, with each field bound to the JSON key in its
 * annotation. Nested types cover the header banner, the full-screen ad, share-type weights and
 * per-position ad entries. ShareConfig.load reads the share list to pick a share type at random.
 * Keys absent from the JSON leave lists and nested objects null and primitives at false or 0, so
 * readers must allow for that.
 */
package selfie.celeb.epic.model.config;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConfigObj {

    public BannerAds getMainHeaderAds() {
        return mainHeaderAds;
    }

    public void setMainHeaderAds(BannerAds mainHeaderAds) {
        this.mainHeaderAds = mainHeaderAds;
    }

    public FullScreenAds getMainFullScreenAds() {
        return mainFullScreenAds;
    }

    public void setMainFullScreenAds(FullScreenAds mainFullScreenAds) {
        this.mainFullScreenAds = mainFullScreenAds;
    }

    /**
     * Settings for the main header banner, parsed from the main_header_ads object.
     */
    public static class BannerAds {
        @SerializedName("enabled")
        private boolean enabled;

        /**
         * Read from show_later_min; this class does not apply it, it only carries the value.
         */
        @SerializedName("show_later_min")
        private int showLaterMin;

        @SerializedName("show_sec")
        private int showSec;

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public int getShowSec() {
            return showSec;
        }

        public void setShowSec(int showSec) {
            this.showSec = showSec;
        }

        public int getShowLaterMin() {
            return showLaterMin;
        }

        public void setShowLaterMin(int showLaterMin) {
            this.showLaterMin = showLaterMin;
        }
    }

    /**
     * Settings for the main full-screen ad, parsed from the main_fullscreen object.
     */
    public static class FullScreenAds {
        @SerializedName("enabled")
        private boolean enabled;

        @SerializedName("show_later_times")
        private int showLaterTimes;

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public int getShowLaterTimes() {
            return showLaterTimes;
        }

        public void setShowLaterTimes(int showLaterTimes) {
            this.showLaterTimes = showLaterTimes;
        }
    }

    /**
     * Integer read from notify_remember_you; nothing in this class interprets it.
     */
    @SerializedName("notify_remember_you")
    private int notifyRememberYou;

    /**
     * Ordered share-type weights, read by ShareConfig.load; entry order matters because the shares
     * are summed in that order.
     */
    @SerializedName("share_config")
    private List<ShareConfig> shareConfigs;

    @SerializedName("new_ads_config")
    private List<AdsConfig> adsConfigs;

    @SerializedName("main_header_ads")
    private BannerAds mainHeaderAds;

    /**
     * Null when main_fullscreen is missing, so check it before calling its getters.
     */
    @SerializedName("main_fullscreen")
    private FullScreenAds mainFullScreenAds;

    @SerializedName("photo_browser_native_ads")
    private boolean photoBrowserNativeAds;

    @SerializedName("menu_native_ads")
    private boolean menuNativeAds;

    @SerializedName("dialog_banner_ads")
    private boolean dialogBannerAds;

    public boolean isPhotoBrowserNativeAds() {
        return photoBrowserNativeAds;
    }

    public void setPhotoBrowserNativeAds(boolean photoBrowserNativeAds) {
        this.photoBrowserNativeAds = photoBrowserNativeAds;
    }

    public boolean isMenuNativeAds() {
        return menuNativeAds;
    }

    public void setMenuNativeAds(boolean menuNativeAds) {
        this.menuNativeAds = menuNativeAds;
    }

    public boolean isDialogBannerAds() {
        return dialogBannerAds;
    }

    public void setDialogBannerAds(boolean dialogBannerAds) {
        this.dialogBannerAds = dialogBannerAds;
    }

    public List<ShareConfig> getShareConfigs() {
        return shareConfigs;
    }

    public void setShareConfigs(List<ShareConfig> shareConfigs) {
        this.shareConfigs = shareConfigs;
    }

    public List<AdsConfig> getAdsConfigs() {
        return adsConfigs;
    }

    public void setAdsConfigs(List<AdsConfig> adsConfigs) {
        this.adsConfigs = adsConfigs;
    }

    public int getNotifyRememberYou() {
        return notifyRememberYou;
    }

    public void setNotifyRememberYou(int notifyRememberYou) {
        this.notifyRememberYou = notifyRememberYou;
    }

    /**
     * per is the entry's own share of a draw from 1 to 100; ShareConfig.load adds the shares up in
     * order. For example, per values 30 then 70 give 1..30 to the first entry and 31..100 to the
     * second.
     */
    public static class ShareConfig {
        @SerializedName("share_type")
        private String shareType;

        /**
         * A float, so shares such as 33.5 are allowed, but the draw they are compared against is a
         * whole number.
         */
        @SerializedName("per")
        private float per;

        public String getShareType() {
            return shareType;
        }

        public void setShareType(String shareType) {
            this.shareType = shareType;
        }

        public float getPer() {
            return per;
        }

        public void setPer(float per) {
            this.per = per;
        }
    }

    /**
     * One ad setting, tied to an ad position string.
     */
    public static class AdsConfig {

        @SerializedName("type")
        private int type;

        @SerializedName("value")
        private int value;

        @SerializedName("ads_position")
        private String adsPos;

        /**
         * Sets only the position and leaves type and value at 0. Because equals looks at the
         * position alone, such an instance still matches a full entry with the same position in
         * List.contains or indexOf.
         */
        public AdsConfig(String adsPos) {
            this.adsPos = adsPos;
        }

        public String getAdsPos() {
            return adsPos;
        }

        public void setAdsPos(String adsPos) {
            this.adsPos = adsPos;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        /**
         * Two entries are equal when their ads_position strings match, whatever their type and
         * value. This instance's adsPos must be non-null, because it is the receiver of the equals
         * call.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof AdsConfig) {
                AdsConfig ads = (AdsConfig) o;
                return adsPos.equals(ads.adsPos);
            }
            return false;
        }
    }
}
