/*
 * Base screen that the app's other activities extend. On creation it either initializes the app
 * loader and relaunches the splash screen, or sends a screen event and installs a logging crash
 * handler. The start, stop and configuration hooks feed analytics, the overlay ads and AppConfig.
 * Resume, pause and destroy are forwarded to whichever ad objects a subclass has filled through
 * initBannerAds, initNativeAds or displayFullScreenAds. The first two look views up by id, so
 * subclasses call them after setContentView.
 */
package selfie.celeb.epic.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.prisavik.inads.VKInAds;
import com.prisavik.mobileads.VKDFPAdView;
import com.prisavik.mobileads.VKDFPFullScreen;
import com.prisavik.mobileads.VKDFPNativeAdView;

import selfie.celeb.epic.AppAnalytic;
import selfie.celeb.epic.AppConfig;
import selfie.celeb.epic.AppLoader;
import selfie.celeb.epic.AppPref;
import selfie.celeb.epic.AppShowAds;

public class BaseActivity extends AppCompatActivity {

  /** The default handler found before this class set its own, and the one it set last. */
  private static Thread.UncaughtExceptionHandler defaultHandler, ownHandler;

  /**
   * Starts the splash screen with CLEAR_TASK plus NEW_TASK, so the existing task's activities are
   * cleared and the splash becomes the root of a fresh task.
   */
  public void restartApp() {
    Intent i = new Intent(getBaseContext(), SplashScreenActivity.class);
    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(i);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Subclass onCreate code still runs after super returns, even when this branch restarts the
    // app.
    if (!AppLoader.getInstance().isInitialized()) {
      AppLoader.getInstance().initializeApp(getBaseContext());
      restartApp();
    } else {
      AppAnalytic.getInstance().sendScreenEvent(getClass().getSimpleName());

      // This replaces the process-wide default handler and is set again on every creation. An
      // uncaught exception on any thread is logged, then handed to the handler that was there
      // before this class set its own (the system's or a crash reporter's), which ends the process.
      Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
      // Skipping our own earlier handler keeps defaultHandler at the first foreign one. For
      // example, creation one sees the system handler S and saves it; creation two sees own1,
      // keeps S, and own2 wraps S instead of wrapping own1.
      if (current != ownHandler) {
        defaultHandler = current;
      }
      // Copied into a final local so the anonymous handler keeps the value read now.
      final Thread.UncaughtExceptionHandler previous = defaultHandler;
      ownHandler = new Thread.UncaughtExceptionHandler() {

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
          Log.e("Unhandled_exception", "Unhandled exception", throwable);
          // With no earlier handler the exception is only logged.
          if (previous != null) {
            previous.uncaughtException(thread, throwable);
          }
        }
      };
      Thread.setDefaultUncaughtExceptionHandler(ownHandler);
    }
  }

  @Override
  public void onStart() {
    super.onStart();

    // Start and stop reports are paired so analytics can track how long the activity is visible.
    GoogleAnalytics.getInstance(this).reportActivityStart(this);
    VKInAds.onStartOverlayFollowLifeCycle(getBaseContext());
  }

  @Override
  public void onStop() {
    super.onStop();

    GoogleAnalytics.getInstance(this).reportActivityStop(this);
    VKInAds.onStopOverlayFollowLifeCycle(getBaseContext());
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    // Android calls this only for configuration changes the activity declares it handles;
    // AppConfig then re-reads its values.
    AppConfig.getInstance().reload(getBaseContext());
  }

  /**
   * These stay null until a subclass calls the ad methods below, which is why every lifecycle
   * forwarder null-checks them.
   */
  protected VKDFPAdView bannerAd;
  protected VKDFPNativeAdView nativeAd;
  protected VKDFPFullScreen fullScreenAd;

  @Override protected void onResume() {
    super.onResume();

    AppAnalytic.getInstance().sendScreenEvent(getClass().getSimpleName());

    if (bannerAd != null) {
      bannerAd.onResume();
    }

    if (nativeAd != null) {
      nativeAd.onResume();
    }

    if (fullScreenAd != null) {
      fullScreenAd.onResume();
    }
  }

  @Override protected void onPause() {
    super.onPause();
    if (bannerAd != null) {
      bannerAd.onPause();
    }
    if (nativeAd != null) {
      nativeAd.onPause();
    }
    if (fullScreenAd != null) {
      fullScreenAd.onPause();
    }
  }

  @Override protected void onDestroy() {
    super.onDestroy();

    if (bannerAd != null) {
      bannerAd.onDestroy();
    }
    if (nativeAd != null) {
      nativeAd.onDestroy();
    }

    if (fullScreenAd != null) {
      fullScreenAd.onDestroy();
    }
  }

  /**
   * The percentage check for adsPosition decides between showing and loading the banner or hiding
   * it. Returns true only when the view exists and was shown. bannerAd stays set even when hidden,
   * so lifecycle calls still reach it.
   */
  public boolean initBannerAds(String adsPosition, @IdRes int bannerId) {
    bannerAd = findViewById(bannerId);
    if (bannerAd != null) {
      boolean isShow = AppShowAds.getInstance().shouldShowAdsForPercent(adsPosition);
      if (isShow) {
        bannerAd.setVisibility(View.VISIBLE);
        bannerAd.loadAd();
        return true;
      } else {
        bannerAd.setVisibility(View.GONE);
      }
    }

    return false;
  }

  /**
   * Works like initBannerAds but also shows or hides the parent container and returns nothing. If
   * the ad view is missing, the parent is left as it is.
   */
  public void initNativeAds(String adsPosition, @IdRes int parentSponsorId, @IdRes int nativeAdsId) {
    View parent = findViewById(parentSponsorId);
    nativeAd = findViewById(nativeAdsId);

    if (nativeAd != null) {
      boolean isShow = AppShowAds.getInstance().shouldShowAdsForPercent(adsPosition);

      if (isShow) {
        if (parent != null) {
          parent.setVisibility(View.VISIBLE);
        }
        nativeAd.setVisibility(View.VISIBLE);
        nativeAd.loadAd();
      } else {

        if (parent!=null) {
          parent.setVisibility(View.GONE);
        }

        nativeAd.setVisibility(View.GONE);
      }
    }
  }

  public void displayFullScreenAds(String adsPosition) {
    // The per-position counter in prefs goes up on every call, shown or not. On the first call 0
    // is read, 1 is stored and the check receives 0.
    int count = AppPref.getInstance().getInt(adsPosition, 0);
    AppPref.getInstance().setInt(adsPosition, count + 1);

    // The check uses the count from before this call
    if (AppShowAds.getInstance().shouldShowFullScreenAds(adsPosition, count)) {
      // The full-screen ad object is created once and reused; each qualifying call loads a new ad.
      if (fullScreenAd == null) {
        fullScreenAd = new VKDFPFullScreen(this);
      }

      fullScreenAd.loadAd();
    }
  }
}
