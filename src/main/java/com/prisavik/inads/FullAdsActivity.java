/*
 * A full-screen activity that initializes the ad SDK, shows its layout and loads a full-screen ad.
 * It forwards resume, pause and destroy to the ad object. A home-key watcher, registered between
 * onStart and onStop, finishes the activity when the user presses Home or opens recent apps.
 * Subclasses can return false from getShowAdsFullScreen to skip loading.
 */
package com.prisavik.inads;

import android.app.Activity;
import android.os.Bundle;

import com.prisavik.inads.utils.HomeKeyWatcher;
import com.prisavik.mobileads.VKAds;
import com.prisavik.mobileads.VKDFPFullScreen;

public class FullAdsActivity extends Activity {

    private HomeKeyWatcher mHomeWatcher;

    protected VKDFPFullScreen adFullScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        VKAds.getInstance().initialize(getBaseContext());

        setContentView(R.layout.inads_fullscreen);

        adFullScreen = new VKDFPFullScreen(this);

        displayAdsFullScreen();

        // onCreate runs once per instance, so the watcher is normally null here; the check keeps a
        // single watcher.
        if (mHomeWatcher == null) {
            mHomeWatcher = new HomeKeyWatcher(getBaseContext());
        }
        mHomeWatcher.setListener(new HomeKeyWatcher.HomeKeyListener() {
            @Override
            public void onHomeKey() {
                finish();
            }

            @Override
            public void onRecentApps() {
                finish();
            }
        });
    }

    /**
     * A hook for subclasses; the default always loads the ad.
     */
    protected boolean getShowAdsFullScreen() {
        return true;
    }

    protected void displayAdsFullScreen() {
        if (getShowAdsFullScreen() && adFullScreen != null) {
            adFullScreen.loadAd();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registering in onStart and unregistering in onStop limits home-key listening to the time
        // the activity is visible.
        if (mHomeWatcher != null) {
            mHomeWatcher.register();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (mHomeWatcher != null) {
            mHomeWatcher.unregister();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (adFullScreen != null) {
            adFullScreen.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (adFullScreen != null) {
            adFullScreen.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (adFullScreen != null) {
            adFullScreen.onDestroy();
        }

        mHomeWatcher = null;
    }
}
