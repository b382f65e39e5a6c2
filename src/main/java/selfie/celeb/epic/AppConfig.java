/*
 * Keeps app-wide screen size, keyboard height, one dp in pixels, version info and mode flags in
 * one lazily created instance. Constructor defaults apply until initialize reads the display
 * metrics, the saved keyboard height and the package info. dpToPx stays 0 until initialize runs.
 * The keyboard height round-trips through AppPref: setKeyboardHeight saves it and the next
 * initialize reads it back.
 */
package selfie.celeb.epic;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Holds screen, version and display settings of the app.
 */
public class AppConfig {
    private static AppConfig config;

    public static AppConfig getInstance() {
        if (config == null) {
            config = new AppConfig();
        }
        return config;
    }

    private int screenWidth;
    private int screenHeight;

    private String appVersionName;
    private int appVersion;

    private int keyboardHeight;
    private DisplayMetrics metrics = null;
    private int dpToPx;

    private boolean languageEN = false;
    private boolean genderFemale = false;
    private int imageMaxSize = 1024;

    /**
     * Fixed placeholders of 720x960 and version 1 stay in effect until initialize replaces them.
     */
    public AppConfig() {
        screenWidth = 720;
        screenHeight = 960;
        appVersion = 1;
        languageEN = false;
        genderFemale = false;
        imageMaxSize = 1024;
    }

    public void initialize(Context context) {
        // screen size, stored in portrait orientation
        metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // Swaps the sides so that width is the shorter one; a 1920x1080 landscape display is
        // stored as width 1080 and height 1920.
        if (screenWidth > screenHeight) {
            int temp = screenHeight;
            screenHeight = screenWidth;
            screenWidth = temp;
        }

        keyboardHeight = AppPref.getInstance().getInt("keyboard_height");
        // A stored 0 means no height has been saved yet, so 218 dp is used instead; at density 3.0
        // that is 654 px.
        if (keyboardHeight == 0) {
            keyboardHeight = (int) (218 * metrics.density);
        }

        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (pinfo != null) {
                appVersionName = pinfo.versionName;
                appVersion = pinfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // On failure, the constructor's version 1 stays and appVersionName remains null.
            e.printStackTrace();
        }

        loadDPDefault();

    }

    private void loadDPDefault() {
        // The cast truncates one dp in pixels: density 1.5 gives 1 and density 2.75 gives 2. It
        // needs metrics, so it works only after initialize or reload has set them.
        dpToPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, metrics);
    }

    /**
     * Unlike initialize, this keeps the raw values without the portrait swap, and it does not
     * recompute the keyboard height or dpToPx.
     */
    public void reload(Context context) {
        metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }

    public int getDpToPx() {
        return dpToPx;
    }

    public void setDpToPx(int dpToPx) {
        this.dpToPx = dpToPx;
    }

    public boolean isLanguageEN() {
        return languageEN;
    }

    public void setLanguageEN(boolean languageEN) {
        this.languageEN = languageEN;
    }

    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    public void setKeyboardHeight(int keyboardHeight) {
        this.keyboardHeight = keyboardHeight;
        // Saved so that the next initialize reads this height instead of the 218 dp fallback.
        AppPref.getInstance().setInt("keyboard_height", keyboardHeight);
    }

    public int getImageMaxSize() {
        return imageMaxSize;
    }

    public boolean isFemale() {
        return genderFemale;
    }

    public void setFemale(boolean femaleMode) {
        this.genderFemale = femaleMode;

    }
    public boolean getFemale() {
        return genderFemale;
    }
}
