/*
 * Robolectric tests of the in-ads lifecycle hooks and the home-key watcher. The first test starts
 * from a fresh process with ServerStandIn running. It pairs two starts against two stops to see
 * that the overlay and popup stay on until the last stop, then checks that a later start leads to
 * exactly one device registration request and clears the first-run flag. The second test checks
 * that a home broadcast reaches the listener once while the watcher is registered and not at all
 * after unregister.
 */
package com.prisavik.inads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.prisavik.inads.task.PopupAdsAction;
import com.prisavik.inads.utils.AdsPreferences;
import com.prisavik.inads.utils.HomeKeyWatcher;

import selfie.celeb.epic.host.Phone;
import selfie.celeb.epic.host.ServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VKInAdsTest {

    @Test
    public void countsStartedScreensAndRegistersTheDeviceOnce() throws Exception {
        Phone.freshProcess();
        Context context = RuntimeEnvironment.getApplication();
        ServerStandIn.start();
        try {
            VKInAds.onStartOverlayFollowLifeCycle(context);
            VKInAds.onStartOverlayFollowLifeCycle(context);
            VKInAds.onStopOverlayFollowLifeCycle(context);
            assertTrue(AdsConfig.getInstance(context).canShowOverlay());
            // After one stop for two starts the popup action is still running.
            assertTrue(PopupAdsAction.isStarted(context));

            VKInAds.onStopOverlayFollowLifeCycle(context);
            assertFalse(AdsConfig.getInstance(context).canShowOverlay());
            assertFalse(PopupAdsAction.isStarted(context));

            VKInAds.onStartOverlayFollowLifeCycle(context);
            assertTrue(PopupAdsAction.isStarted(context));
            // Polls up to 100 times at 50 ms for the first request. The extra 200 ms gives a
            // second, unexpected request time to arrive before the list is checked.
            for (int i = 0; i < 100 && ServerStandIn.requests.isEmpty(); i++)
                Thread.sleep(50);
            Thread.sleep(200);
        } finally {
            // Stopped in finally so a failed assertion leaves no server running for the next test.
            ServerStandIn.stop();
        }
        assertEquals(Collections.singletonList("ads.example/AndroidInterstial.svc/AddAndroidID"), ServerStandIn.requests);
        assertFalse(AdsPreferences.getInstance(context).isFirstRun());
    }

    @Test
    public void homeKeyWatcherStopsListeningAfterItsListenerWasSetAgain() {
        Context context = RuntimeEnvironment.getApplication();
        final List<String> keys = new ArrayList<>();
        HomeKeyWatcher.HomeKeyListener listener = new HomeKeyWatcher.HomeKeyListener() {
            public void onHomeKey() { keys.add("home"); }
            public void onRecentApps() { keys.add("recent"); }
        };
        // A close-system-dialogs broadcast with reason "homekey" is the home press; a call to
        // onRecentApps would record "recent" instead.
        Intent homeKey = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey");
        HomeKeyWatcher watcher = new HomeKeyWatcher(context);
        watcher.setListener(listener);
        watcher.register();
        // Set again after register; the assertion expects the one broadcast below to reach the
        // listener just once.
        watcher.setListener(listener);
        context.sendBroadcast(homeKey);
        // The broadcast is delivered on the main looper, so that looper is idled before each
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        watcher.unregister();
        // Sent after unregister, so it must add nothing to keys.
        context.sendBroadcast(homeKey);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList("home"), keys);
    }
}
