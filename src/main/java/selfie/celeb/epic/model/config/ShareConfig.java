/*
 * Picks a share type at random, weighted by the share list in the remote config held by AppData.
 * dialog_photo is returned when no config is loaded, when the list is null or empty, or when the
 * draw lands past the sum of all shares.
 */
package selfie.celeb.epic.model.config;

import android.util.Log;

import java.util.List;

import selfie.celeb.epic.AppData;

public class ShareConfig {

    public static class ShowAdMod {
        public static final String DIALOG_PHOTO = "dialog_photo";
        public static final String API_PHOTO    = "api_photo";
        public static final String DIALOG_URL   = "dialog_url";
        public static final String API_URL      = "api_url";
    }

    private static final String TAG = "ShareConfig";
    public static String load() {

        String shareType = ShowAdMod.DIALOG_PHOTO;
        if (AppData.getInstance().getConfigObj() == null) {
            Log.i(TAG, "init Obj is null");
            return shareType;
        }

        List<ConfigObj.ShareConfig> lstShare = AppData.getInstance().getConfigObj().getShareConfigs();
        if (lstShare == null || lstShare.size() == 0) {
            Log.i(TAG, "ShareConfigs is null");
            return shareType;
        }

        // Math.random() is in [0, 1), so the product is in [0, 100); the int cast gives 0..99, and
        // adding 1 gives a draw from 1 to 100.
        int random= (int)(Math.random()*((100.f-1.f)+1))+1;
        Log.i(TAG, "random:" + random);
        float prePer = 0.f;
        for (ConfigObj.ShareConfig share : lstShare) {
            float per = prePer + share.getPer();
            // Each entry owns the range just above the previous running total up to its own total.
            // With shares 30 and 70, a draw of 30 gives 30 > 0 and 30 <= 30, so the first entry
            // wins; a draw of 31 fails there, prePer becomes 30, and 31 <= 100 picks the second.
            if (random > prePer && random <= per) {
                return share.getShareType();
            }
            prePer = per;
        }

        // This is reached only when the shares add up to less than the draw, for example shares
        // summing to 80 and a draw of 95.
        return shareType;
    }
}
