/*
 * Tracks app startup in a synchronized singleton with four flags. initializeApp sets up the
 * analytics, ads, preferences, config, folders, purchases and third-party libraries, while the
 * OpenCV, Dlib and expansion-file flags are set by separate calls that do no work of their own.
 * isInitialized reports true only after all four have been set, in any order.
 */
package selfie.celeb.epic;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.stetho.Stetho;
import com.kobakei.ratethisapp.RateThisApp;
import com.prisavik.mobileads.VKAds;

import io.fabric.sdk.android.Fabric;

import selfie.celeb.epic.utils.FolderManager;
import selfie.celeb.epic.utils.InappPurchaseManager;

public class AppLoader {
    private static AppLoader instance;
    private boolean initApp = false;
    private boolean initOpenCVJava = false;
    private boolean initDlib = false;
    private boolean haveExpansionDlibFile = false;

    public static synchronized AppLoader getInstance() {
        if (instance == null) {
            instance = new AppLoader();
        }
        return instance;
    }

    public boolean isInitialized() {
        return initApp && initOpenCVJava && haveExpansionDlibFile && initDlib;
    }

    /**
     * The method is synchronized and checks initApp, so concurrent or repeated calls run the setup
     * at most once per process; later calls change nothing.
     */
    public synchronized void initializeApp(Context context) {
        if (!initApp) {
            AppDataEx.packageName = context.getPackageName();

            RateThisApp.onCreate(context);

            // Analytics
            AppAnalytic.getInstance().initialize(context);

            // VKAds
            VKAds.getInstance().initialize(context);

            // AppPreference
            AppPref.getInstance().initialize(context);

            // AppConfig
            AppConfig.getInstance().initialize(context);

            // FolderManager
            FolderManager.getInstance().initialize(context);

            // Inapp
            InappPurchaseManager.getInstance().initialize();

            // Stetho
            Stetho.initializeWithDefaults(context);

            // Facebook
            FacebookSdk.sdkInitialize(context.getApplicationContext());
            AppEventsLogger.activateApp(context.getApplicationContext());

            // App Show Ads
            AppShowAds.getInstance().initialize();

            // Fresco
            Fresco.initialize(context);

            // Fabric Crashlytics Report
            Fabric fabric = new Fabric.Builder(context)
                    .kits(new Crashlytics())
                    .debuggable(false)
                    .build();
            // Registers Fabric with the Crashlytics kit; debuggable(false) keeps Fabric's own
            // debug logging off.
            Fabric.with(fabric);
        }
        initApp = true;
    }

    public void initializeOpenCVJava() {
        initOpenCVJava = true;
    }

    public void initializeDlib() {
        initDlib = true;
    }

    public void downloadedExpansionDlib() {
        haveExpansionDlibFile = true;
    }

    public boolean isHaveExpansionDlibFile() {
        return haveExpansionDlibFile;
    }
}
