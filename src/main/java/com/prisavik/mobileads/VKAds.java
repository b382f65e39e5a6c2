/*
 * Holds the ad SDK setup for the library: static ad unit ids read from string resources,
 * per-network weight rates stored in a private preferences file, and the AdMediationConfig that
 * banner views ask for a network. initialize must run first, since it opens the preferences,
 * builds the config weights from the stored rates, fills the ids and then starts the StartApp and
 * AdMob SDKs with them. loadAdsRate can then fetch a remote config asynchronously and replace the
 * current one when its JSON parses.
 */
package com.prisavik.mobileads;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.ads.MobileAds;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class VKAds {

    /**
     * All ids start empty and are filled by initialize; VKAdView reads them when it builds
     * banners.
     */
    public static String idAdmobAppAd = "";
    public static String idAdmobBannerAd = "";
    public static String idAdmobNativeAd = "";
    public static String idAdmobInterstitialAd = "";
    public static String idAdmobRewardVideoAd = "";

    public static String idFacebookBannerAd = "";
    public static String idFacebookNativeAd = "";
    public static String idFacebookInterstitialAd = "";

    public static String idStartAppDeveloper = "";
    public static String idStartApp = "";

    public static String idDFPBannerAd = "";
    public static String idDFPNativeAd = "";
    public static String idDFPInterstitialAd = "";

    public static String idRewardedMediationAdColonyApp = "";
    public static String idRewardedMediationAdColonyZone = "";
    public static String idRewardedMediationUnityAdsGame = "";
    public static String idRewardedMediationUnityAdsPlacement = "";
    public static String idRewardedMediationVungleApp = "";
    public static String idRewardedMediationVunglePlacement = "";

    /**
     * Set from a boolean resource in initialize and read by VKAdView to choose the Facebook banner
     * height.
     */
    public static boolean isTablet = false;

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private static VKAds instance;

    private VKAds() {
    // Prevents instantiation.
    }

    /**
     * Created lazily on first call; the instance holds no context until initialize is called.
     */
    public static VKAds getInstance() {
        if (instance == null)
            instance = new VKAds();
        return instance;
    }

    public void initialize(Context context){
        // Preferences and editor are set only here, so the rate getters and setters must not be
        // called before initialize.
        preferences = context.getSharedPreferences("pref_ads", Context.MODE_PRIVATE);
        if (preferences != null) {
            editor = preferences.edit();
        }

        // Each stored rate falls back to the matching AdMediationConfig default when never set, so
        // a first launch uses built-in weights; sortWeights runs once all three are in place.
        mediationConfig.setAdmobWeight(new NetworkWeight(getAdmobRate(), RequestAdsType.ADMOB));
        mediationConfig.setFacebookWeight(new NetworkWeight(getFacebookRate(), RequestAdsType.FB));
        mediationConfig.setStartAppWeight(new NetworkWeight(getStartAppRate(), RequestAdsType.STARTAPP));
        mediationConfig.sortWeights();

        Logger.info(mediationConfig.toString());

        // adAppType is later sent as the n query parameter by loadAdsRate, so that request needs
        // initialize to have run.
        adAppType = context.getString(R.string.vk_ads_app_type);
        idAdmobAppAd = context.getString(R.string.vk_ads_admob_app);
        idAdmobBannerAd = context.getString(R.string.vk_ads_admob_banner);
        idAdmobInterstitialAd = context.getString(R.string.vk_ads_admob_interstitial);
        idAdmobNativeAd = context.getString(R.string.vk_ads_admob_native);
        idAdmobRewardVideoAd = context.getString(R.string.vk_ads_admob_rewarded_video);
        idFacebookBannerAd = context.getString(R.string.vk_ads_fb_banner);
        idFacebookInterstitialAd = context.getString(R.string.vk_ads_fb_interstitial);
        idFacebookNativeAd = context.getString(R.string.vk_ads_fb_native);
        idStartAppDeveloper = context.getString(R.string.vk_ads_startapp_dev_id);
        idStartApp = context.getString(R.string.vk_ads_startapp_id);
        idDFPBannerAd = context.getString(R.string.vk_ads_dfp_banner);
        idDFPInterstitialAd = context.getString(R.string.vk_ads_dfp_interstitial);
        idDFPNativeAd = context.getString(R.string.vk_ads_dfp_native);
        idRewardedMediationAdColonyApp = context.getString(R.string.vk_rewarded_mediation_adcolony_app_id);
        idRewardedMediationAdColonyZone = context.getString(R.string.vk_rewarded_mediation_adcolony_zone_id);
        idRewardedMediationUnityAdsGame = context.getString(R.string.vk_rewarded_mediation_unityads_game_id);
        idRewardedMediationUnityAdsPlacement = context.getString(R.string.vk_rewarded_mediation_unityads_placement_id);
        idRewardedMediationVungleApp = context.getString(R.string.vk_rewarded_mediation_vungle_app_id);
        idRewardedMediationVunglePlacement = context.getString(R.string.vk_rewarded_mediation_vungle_placement_id);

        isTablet = context.getResources().getBoolean(R.bool.vk_isTablet);

        // The ids are read above first because these SDK init calls take them as arguments.
        StartAppSDK.init(context, idStartAppDeveloper, idStartApp, false);
        StartAppAd.disableSplash();
        StartAppAd.disableAutoInterstitial();

        MobileAds.initialize(context, idAdmobAppAd);
    }

    public static String adAppType = "";

    public void loadAdsRate() {
        OkHttpClient client = new OkHttpClient();
        HttpUrl url = HttpUrl.parse("http://mediation.example/AndroidInterstial.svc/GetMediation")
                .newBuilder()
                .addQueryParameter("n", adAppType)
                .build();
        Request request = new Request.Builder().url(url).build();
        // enqueue returns at once and the callbacks run later on an OkHttp worker thread, so the
        // new config appears asynchronously.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure only logs, leaving the current config in place.
                Logger.warn("load rate fail");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        String result = response.body().string();
                        Logger.info("load rate: " + result);

                        try {
                            JSONObject row = new JSONObject(result);
                            // A parsed response replaces the whole config, including the weights
                            // set in initialize. Malformed JSON keeps the previous config. The
                            // constructor also stores the new rates.
                            mediationConfig = new AdMediationConfig(row);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Logger.warn("load rate unsuccessfully");
                    }
                } finally {
                    // The body is closed in finally whether parsing succeeded, failed or the
                    // status was not successful.
                    if (response != null)
                        response.body().close();
                }
            }
        });
    }

    /**
     * Starts with a default config, and every later assignment is a new object, so
     * getMediationConfig never returns null, even before initialize.
     */
    private AdMediationConfig mediationConfig = new AdMediationConfig();

    public AdMediationConfig getMediationConfig() {
        return mediationConfig;
    }

    public void setAdmobRate(int weight) {
        editor.putInt("Admob", weight);
        // apply writes in the background, unlike the commit calls elsewhere; the running config is
        // not updated here, and the stored rate is used when initialize next builds the weights.
        editor.apply();
    }

    public int getAdmobRate() {
        // Defaults to AdMediationConfig.ADMOB_PERCENTAGE when no rate has been stored; the
        // Facebook and StartApp getters below follow the same pattern with their own keys.
        return preferences.getInt("Admob", AdMediationConfig.ADMOB_PERCENTAGE);
    }

    public void setFacebookRate(int weight) {
        editor.putInt("Facebook", weight);
        editor.apply();
    }

    public int getFacebookRate() {
        return preferences.getInt("Facebook", AdMediationConfig.FB_PERCENTAGE);
    }

    public void setStartAppRate(int weight) {
        editor.putInt("StartApp", weight);
        editor.apply();
    }

    public int getStartAppRate() {
        return preferences.getInt("StartApp", AdMediationConfig.STARTAPP_PERCENTAGE);
    }
}
