package com.prisavik.inads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.prisavik.inads.task.PopupAdsAction;
import com.prisavik.inads.utils.AdsPreferences;

import selfie.celeb.epic.host.Phone;
import selfie.celeb.epic.host.ServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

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
            assertTrue(PopupAdsAction.isStarted(context));

            VKInAds.onStopOverlayFollowLifeCycle(context);
            assertFalse(AdsConfig.getInstance(context).canShowOverlay());
            assertFalse(PopupAdsAction.isStarted(context));

            VKInAds.onStartOverlayFollowLifeCycle(context);
            assertTrue(PopupAdsAction.isStarted(context));
            for (int i = 0; i < 100 && ServerStandIn.requests.isEmpty(); i++)
                Thread.sleep(50);
            Thread.sleep(200);
        } finally {
            ServerStandIn.stop();
        }
        assertEquals(Collections.singletonList("ads.example/AndroidInterstial.svc/AddAndroidID"), ServerStandIn.requests);
        assertFalse(AdsPreferences.getInstance(context).isFirstRun());
    }
}
