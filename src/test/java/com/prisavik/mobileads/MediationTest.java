/*
 * Robolectric tests of ad mediation. The config picks a network by weight, using ids 1 for AdMob,
 * 2 for Facebook and 4 for StartApp as useWeights sets them. Banner, full-screen and native views
 * must fall back to another network on no-fill, ignore the result of a request that a later load
 * replaced, and show one ad per container. setUp calls initialize before each test, and tearDown
 * turns the no-fill switches off. The tests idle the main looper to deliver callbacks, then check
 * listener events, container children or the "Loaded" log lines.
 */
package com.prisavik.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import selfie.celeb.epic.host.ServerStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediationTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        VKAds.getInstance().initialize(context);
    }

    @After
    public void tearDown() {
        // A test that forces no-fill leaves it on, so turning all three off here keeps it out of
        // the next test.
        MobileAds.setNoFill(false);
        AdSettings.setNoFill(false);
        StartAppSDK.setNoFill(false);
    }

    /**
     * Replaces all three weights on the shared config, so 100 for one network and 0 for the rest
     * makes that network the only weighted pick. The second NetworkWeight argument is the id that
     * listener events and exclusions use.
     */
    private static void useWeights(int admob, int facebook, int startApp) {
        AdMediationConfig config = VKAds.getInstance().getMediationConfig();
        config.setAdmobWeight(new NetworkWeight(admob, 1));
        config.setFacebookWeight(new NetworkWeight(facebook, 2));
        config.setStartAppWeight(new NetworkWeight(startApp, 4));
        config.sortWeights();
    }

    @Test
    public void bannerFallsBackFromNoFillToTheNextNetwork() {
        // AdMob is the only weighted network and fails, so the expected events are AdMob's error
        // followed by a load from Facebook.
        useWeights(100, 0, 0);
        MobileAds.setNoFill(true);
        VKDFPAdView banner = new VKDFPAdView(context);
        List<String> events = new ArrayList<>();
        banner.setAdListener(recordTo(events));
        // No loadAd call is made; the request the view starts by itself is delivered when the
        // looper idles.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("error 1", "loaded 2"), events);
        RelativeLayout container = banner.findViewById(R.id.vk_ad_view);
        // One child, and it is Facebook's AdView, so the failed AdMob view was not left in the
        // container.
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof com.facebook.ads.AdView);
    }

    private static VKAdViewListener recordTo(final List<String> events) {
        return new VKAdViewListener() {
            public void onLoaded(int type) { events.add("loaded " + type); }
            public void onError(int type) { events.add("error " + type); }
            public void onClicked(int type) { events.add("clicked " + type); }
            public void onFinalError() { events.add("final"); }
        };
    }

    /** The "Loaded" lines the ad classes log, in order. */
    private static List<String> loadedLogs() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("VKAds"))
            if (item.msg.contains(": Loaded - ")) lines.add(item.msg);
        return lines;
    }

    private static AttributeSet advancedMode() {
        // The advanced-mode native views are built from these attributes; the other views use
        // their one-argument constructor.
        return Robolectric.buildAttributeSet().addAttribute(R.attr.vk_advancedMode, "true")
                .addAttribute(R.attr.vk_customLayout, "@layout/vk_fb_native_ad_layout").build();
    }

    @Test
    public void bannerDropsTheRequestALaterLoadReplaced() {
        // The view's own first request picks AdMob. The weights then switch to Facebook and loadAd
        // starts a second request before either is delivered, and only the second may report or
        // fill the container.
        useWeights(100, 0, 0);
        VKDFPAdView banner = new VKDFPAdView(context);
        List<String> events = new ArrayList<>();
        banner.setAdListener(recordTo(events));
        useWeights(0, 100, 0);
        banner.loadAd();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("loaded 2"), events);
        RelativeLayout container = banner.findViewById(R.id.vk_ad_view);
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof com.facebook.ads.AdView);
    }

    @Test
    public void admobBannerShowsOnceWhenTheSameNetworkIsAskedTwice() {
        useWeights(100, 0, 0);
        VKAdView banner = new VKAdView(context);
        List<String> events = new ArrayList<>();
        banner.setAdListener(recordTo(events));
        // Both the view's own request and this call pick AdMob, yet the result must be one "loaded
        // 1" and one child.
        banner.loadAd();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("loaded 1"), events);
        assertEquals(1, ((RelativeLayout) banner.findViewById(R.id.vk_ad_view)).getChildCount());
    }

    @Test
    public void shownDfpBannerRefreshesInPlace() {
        useWeights(100, 0, 0);
        VKDFPAdView banner = new VKDFPAdView(context);
        List<String> events = new ArrayList<>();
        banner.setAdListener(recordTo(events));
        shadowOf(Looper.getMainLooper()).idle();
        RelativeLayout container = banner.findViewById(R.id.vk_ad_view);
        // The cast also checks that the AdMob load (id 1) put a PublisherAdView in the container.
        PublisherAdView shown = (PublisherAdView) container.getChildAt(0);

        // The network refreshes a shown banner by loading it again.
        shown.loadAd(new PublisherAdRequest.Builder().build());
        // The refresh of a shown banner must neither report a second load nor add or swap the
        // container's child.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("loaded 1"), events);
        assertEquals(1, container.getChildCount());
        assertSame(shown, container.getChildAt(0));
    }

    @Test
    public void fullScreenFallsBackFromStartAppOnEveryLoad() {
        // StartApp is the only weighted network and both StartApp and Facebook fail. Each of the
        // two rounds must therefore end loaded on the remaining network, the second round
        // included.
        useWeights(0, 0, 100);
        StartAppSDK.setNoFill(true);
        AdSettings.setNoFill(true);
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        VKDFPFullScreen dfpFullScreen = new VKDFPFullScreen(activity);
        VKFullScreen admobFullScreen = new VKFullScreen(activity);
        for (int i = 0; i < 2; i++) {
            dfpFullScreen.loadAd();
            admobFullScreen.loadAd();
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(2, Collections.frequency(loadedLogs(), "VKDFPFullScreen: Loaded - dfp"));
        assertEquals(2, Collections.frequency(loadedLogs(), "VKFullScreen: Loaded - admob"));
    }

    @Test
    public void nativeAdIgnoresTheFailureOfARequestALaterLoadReplaced() {
        MobileAds.setNoFill(true);
        StartAppSDK.setNoFill(true);
        for (int network : new int[]{1, 4}) {
            // With a single argument, a bare null would be taken as the whole varargs array; the
            // cast makes it one null element.
            for (AttributeSet attrs : network == 1 ? Arrays.asList(null, advancedMode()) : Arrays.asList((AttributeSet) null)) {
                useWeights(network == 1 ? 100 : 0, 0, network == 4 ? 100 : 0);
                VKDFPNativeAdView dfpView = attrs == null ? new VKDFPNativeAdView(context) : new VKDFPNativeAdView(context, attrs);
                VKNativeAdView admobView = attrs == null ? new VKNativeAdView(context) : new VKNativeAdView(context, attrs);
                useWeights(0, 100, 0);
                // Cleared after the views are built, so only this round's loads are compared.
                ShadowLog.clear();
                dfpView.loadAd();
                admobView.loadAd();
                shadowOf(Looper.getMainLooper()).idle();

                // The message names the failing network and mode when the round fails.
                assertEquals("network " + network + (attrs == null ? "" : " advanced"),
                        Arrays.asList("VKDFPNativeAdView: Loaded - facebook", "VKNativeAdView: Loaded - facebook"), loadedLogs());
            }
        }
    }

    @Test
    public void advancedNativeAdDrawsOnlyTheLatestOfTwoRequests() {
        // Both the view's own request and loadAd pick AdMob; exactly one "Loaded" line per view
        // means only the latest request drew an ad.
        useWeights(100, 0, 0);
        new VKDFPNativeAdView(context, advancedMode()).loadAd();
        new VKNativeAdView(context, advancedMode()).loadAd();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("VKDFPNativeAdView: Loaded - dfp native advanced - appinstall",
                "VKNativeAdView: Loaded - admob native advanced - appinstall"), loadedLogs());
    }

    @Test
    public void nativeAdIsRenderedIntoItsViews() {
        // The view's own request picks Facebook, and the checks read the title, call to action,
        // icon and AdChoices views that ad filled.
        useWeights(0, 100, 0);
        VKDFPNativeAdView nativeAdView = new VKDFPNativeAdView(context);
        shadowOf(Looper.getMainLooper()).idle();

        RelativeLayout container = nativeAdView.findViewById(R.id.vk_nativead_view);
        assertTrue(container.getChildAt(0) instanceof LinearLayout);
        assertEquals("Test native ad", ((TextView) nativeAdView.findViewById(R.id.vk_native_ad_title)).getText().toString());
        assertEquals("Install", ((TextView) nativeAdView.findViewById(R.id.vk_native_ad_call_to_action)).getText().toString());
        assertNotNull(((ImageView) nativeAdView.findViewById(R.id.vk_native_ad_icon)).getDrawable());
        assertEquals(1, ((LinearLayout) nativeAdView.findViewById(R.id.vk_ad_choices_container)).getChildCount());
    }

    @Test
    public void configPicksByWeightAndSkipsExcludedNetworks() throws Exception {
        // Only Facebook (2) has weight, so all twenty picks give 2. Excluding 2 gives 1, and
        // excluding 2 and 1 gives 4, even at weight 0. Excluding all three gives 0, and so does a
        // plain pick when every weight is 0.
        AdMediationConfig config = new AdMediationConfig(new JSONObject("{\"Admob\":0,\"Facebook\":100,\"StartApp\":0}"));
        for (int i = 0; i < 20; i++)
            assertEquals(2, config.pickNetwork());
        assertEquals(1, config.pickNetworkExcluding(new ArrayList<>(Arrays.asList(2))));
        assertEquals(4, config.pickNetworkExcluding(new ArrayList<>(Arrays.asList(2, 1))));
        assertEquals(0, config.pickNetworkExcluding(new ArrayList<>(Arrays.asList(1, 2, 4))));
        assertEquals(0, new AdMediationConfig(new JSONObject("{\"Admob\":0,\"Facebook\":0,\"StartApp\":0}")).pickNetwork());
    }

    @Test
    public void loadAdsRateStoresTheFetchedWeights() throws Exception {
        ServerStandIn.start();
        try {
            VKAds.getInstance().loadAdsRate();
            // Polls every 50 ms for up to 5 s, because the fetched weights, shown as id:weight,
            // arrive after loadAdsRate returns.
            for (int i = 0; i < 100 && !"1:50 2:30 4:20".equals(VKAds.getInstance().getMediationConfig().toString()); i++)
                Thread.sleep(50);
        } finally {
            ServerStandIn.stop();
        }
        assertEquals("1:50 2:30 4:20", VKAds.getInstance().getMediationConfig().toString());
        // The weights are also stored in "pref_ads" under the network names, and exactly one
        // GetMediation request was made.
        SharedPreferences preferences = context.getSharedPreferences("pref_ads", Context.MODE_PRIVATE);
        assertEquals(50, preferences.getInt("Admob", 0));
        assertEquals(30, preferences.getInt("Facebook", 0));
        assertEquals(20, preferences.getInt("StartApp", 0));
        assertEquals(Arrays.asList("mediation.example/AndroidInterstial.svc/GetMediation"), ServerStandIn.requests);
    }
}
