/*
 * Drives each Tellalin mediation adapter the way AdMob would, on a Robolectric activity and a
 * DeviceHarness. Every listener or callback invocation is recorded as a short string in the shared
 * calls list. Each test asserts the exact sequence of those strings, polling the harness through
 * waitFor until the list reaches a given size. setUp sets the static AdMobWrapper fields and the
 * consent status before every test, and tearDown stops the harness. The interstitial and rewarded
 * tests rely on isSDKInitializing being true, so that their first valid load ends in the start-up
 * failure.
 */
package com.tellalin.wrapper.thirdparty.AdMob;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.c0;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener;
import com.google.android.gms.ads.mediation.e_2;
import com.google.android.gms.ads.mediation.t;
import com.google.android.gms.ads.mediation.u;
import com.google.android.gms.ads.mediation.v;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.tellalin.TellalinAds;
import com.tellalin.sdk.banners.TellalinBannerView;

import example.DeviceHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.feedback.ui.BaseWebView;
import sdk.core.AdManager;

import static org.junit.Assert.*;

/** The adapters, called as AdMob calls them, down to AdMob's listener calls. */
@RunWith(RobolectricTestRunner.class)
public class AdMobAdaptersTest {

    /**
     * Pumps the simulated device: runUntil returns whether its condition held within the given
     * milliseconds, and launchAdActivity yields the ad screen a show call started.
     */
    private DeviceHarness harness;
    private Activity activity;
    /**
     * Filled by every listener in a test; the assertions compare its order, so an extra, missing
     * or reordered callback fails them.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        harness = new DeviceHarness();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A fresh process: the first ad result is the SDK's start-up one.
        AdMobWrapper.isSDKInitializing = true;
        AdMobWrapper.isGDPRApplicable = false;
        // Cleared together with secKey, so the app id AdManager reports later can only come from a
        // request's parameters.
        AdMobWrapper.appId = "";
        AdMobWrapper.secKey = "";
        // Each test starts from an unknown consent status; the banner test sets its own before
        // loading.
        ConsentInformation.e(activity).setConsentStatus(ConsentStatus.UNKNOWN);
    }

    @After
    public void tearDown() {
        harness.stop();
    }

    /**
     * Builds the server parameter string, e.g. params("image") gives
     * {"APPID":"app1","SECKEY":"key1","SCREEN":"image"}.
     */
    private static String params(String screen) {
        return "{\"APPID\":\"app1\",\"SECKEY\":\"key1\",\"SCREEN\":\"" + screen + "\"}";
    }

    private void waitFor(int size) {
        // Uses >= so extra entries don't fail here, only in the later equality checks; on timeout
        // the message shows what arrived.
        assertTrue(calls.toString(), harness.runUntil(() -> calls.size() >= size, 20000));
    }

    /**
     * Each callback appends a fixed label, and the failure callback appends "failed " plus its
     * code.
     */
    private final CustomEventInterstitialListener interstitialListener = new CustomEventInterstitialListener() {
        public void m() { calls.add("loaded"); }
        public void v(int code) { calls.add("failed " + code); }
        public void l() { calls.add("opened"); }
        public void o() { calls.add("clicked"); }
        public void p() { calls.add("closed"); }
    };

    /** Bad parameters fail with 1, the start-up result with 3, then the ad loads and opens. */
    @Test
    public void interstitial() {
        TellalinCustomEventInterstitial adapter = new TellalinCustomEventInterstitial();
        // An application context instead of an activity is refused with 1 even though the
        // parameters are valid.
        adapter.requestInterstitialAd(activity.getApplicationContext(), interstitialListener, params("image"), null, null);
        // Parameters without SCREEN are refused with 1 as well.
        adapter.requestInterstitialAd(activity, interstitialListener, "{\"APPID\":\"app1\",\"SECKEY\":\"key1\"}", null, null);
        // Both refusals arrive before any waiting, so they are reported synchronously.
        assertEquals("[failed 1, failed 1]", calls.toString());
        assertFalse(AdMobWrapper.checkParameters(activity, "not json"));

        // The first valid request meets the start-up state set in setUp and fails with 3.
        adapter.requestInterstitialAd(activity, interstitialListener, params("image"), null, null);
        waitFor(3);
        assertEquals("failed 3", calls.get(2));
        // That same request registered the APPID from its parameters with AdManager.
        assertEquals("app1", AdManager.getInstance().getAppId());
        // The second request loads; waitFor(4) returns once "loaded" is appended.
        adapter.requestInterstitialAd(activity, interstitialListener, params("image"), null, null);
        waitFor(4);
        // Showing launches the ad activity, and "opened" follows as the fifth entry.
        adapter.showInterstitial();
        assertNotNull(harness.launchAdActivity());
        waitFor(5);
        assertEquals("[failed 1, failed 1, failed 3, loaded, opened]", calls.toString());
    }

    /** The banner view reaches AdMob; the GDPR flag takes the consent library's answer. */
    @Test
    public void banner() {
        // Skips the start-up failure so the first valid banner request can load.
        AdMobWrapper.isSDKInitializing = false;
        // With this status the GDPR flag is later expected to read as restricted.
        ConsentInformation.e(activity).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        List<View> views = new ArrayList<>();
        TellalinCustomEventBanner adapter = new TellalinCustomEventBanner();
        CustomEventBannerListener listener = new CustomEventBannerListener() {
            public void b(View view) { calls.add("loaded"); views.add(view); }
            public void v(int code) { calls.add("failed " + code); }
            public void o() { calls.add("clicked"); }
        };
        // An application context is refused with 1 before any loading.
        adapter.requestBannerAd(activity.getApplicationContext(), listener, params("banner"), AdSize.g, null, null);
        assertEquals("[failed 1]", calls.toString());
        // Same parameters as params("banner") plus a GDPR flag.
        String gdpr = "{\"APPID\":\"app1\",\"SECKEY\":\"key1\",\"SCREEN\":\"banner\",\"GDPR\":true}";
        adapter.requestBannerAd(activity, listener, gdpr, AdSize.g, null, null);
        waitFor(2);
        assertEquals("[failed 1, loaded]", calls.toString());
        // The view handed to the loaded callback is a TellalinBannerView whose first child is the
        // web view showing the ad.
        TellalinBannerView view = (TellalinBannerView) views.get(0);
        assertTrue(view.getChildAt(0) instanceof BaseWebView);
        // A later failure leaves the loaded banner in place.
        adapter.adDisplayedResult("banner", false, "refresh failed");
        // The condition never holds, so this only pumps the harness for 100 ms to let any posted
        // callback run.
        harness.runUntil(() -> false, 100);
        assertEquals("[failed 1, loaded]", calls.toString());
        assertTrue(view.getChildAt(0) instanceof BaseWebView);
        // Set from the NON_PERSONALIZED consent chosen above.
        assertTrue(TellalinAds.getDataAccessConsent().isGDPRRestricted());
        adapter.onDestroy();
        // onDestroy empties the banner view.
        assertEquals(0, view.getChildCount());
    }

    /** A failed screen falls through to the next; the ready ad reaches AdMob in a mapper. */
    @Test
    public void nativeAd() {
        // Skips the start-up failure, which the last request below relies on too.
        AdMobWrapper.isSDKInitializing = false;
        List<c0> mappers = new ArrayList<>();
        TellalinCustomNative adapter = new TellalinCustomNative();
        CustomEventNativeListener listener = new CustomEventNativeListener() {
            public void a(c0 mapper) { calls.add("loaded"); mappers.add(mapper); }
            public void v(int code) { calls.add("failed " + code); }
        };
        // The SCREEN value lists two screens; as the last request shows, "nothing" alone fails
        // with 3, so this load comes from "native".
        adapter.requestNativeAd(activity, listener, params("nothing, native"), () -> false, null);
        waitFor(1);
        assertEquals("[loaded]", calls.toString());
        TellalinCustomNativeMapper mapper = (TellalinCustomNativeMapper) mappers.get(0);
        // The mapper carries the native ad with its campaign, a video flag and the ad's own media
        // view instance.
        assertNotNull(mapper.tellalinNativeAd.getAdCampaign());
        assertTrue(mapper.hasVideoContent);
        assertSame(mapper.tellalinNativeAd.getMediaView(activity), mapper.mediaView);
        // setUp left isGDPRApplicable false, and these parameters carry no GDPR key.
        assertFalse(TellalinAds.getDataAccessConsent().isGDPRApplicable());
        adapter.onDestroy();
        // onDestroy drops the adapter's mapper.
        assertNull(adapter.tellalinCustomNativeMapper);

        // With no further screen to fall back to, "nothing" reaches AdMob as failure 3, the second
        // entry.
        new TellalinCustomNative().requestNativeAd(activity, listener, params("nothing"), () -> false, null);
        waitFor(2);
        assertEquals("failed 3", calls.get(1));
    }

    /** Bad parameters fail the load; the start-up result fails it too; the next load gets AdMob's callback, which hears the display. */
    @Test
    public void rewardedAdapter() {
        TellalinRewardedVideoAdapter adapter = new TellalinRewardedVideoAdapter();
        Bundle bundle = new Bundle();
        // The adapters read their JSON parameters from this bundle key.
        bundle.putString("parameter", params("video"));
        // The load callback records "loaded" and returns a listener that records each display
        // event by name.
        e_2<t, u> callback = new e_2<t, u>() {
            public u a(t ad) {
                calls.add("loaded");
                return new u() {
                    public void l() { calls.add("opened"); }
                    public void P0() { calls.add("started"); }
                    public void q() { calls.add("impression"); }
                    public void r() { calls.add("clicked"); }
                    public void R0(com.google.android.gms.ads.a0.a_2 item) { calls.add("rewarded " + item.s()); }
                    public void Q0() { calls.add("completed"); }
                    public void p() { calls.add("closed"); }
                };
            }

            public void O(String error) { calls.add("failed " + error); }
        };
        // An empty bundle fails at once with the message "Invalid request".
        adapter.loadRewardedAd(new v(activity, new Bundle()), callback);
        assertEquals("[failed Invalid request]", calls.toString());
        // The first valid load meets the start-up state and fails with an empty message, recorded
        // as "failed ".
        adapter.loadRewardedAd(new v(activity, bundle), callback);
        waitFor(2);
        // The second load succeeds, giving "loaded" as the third entry.
        adapter.loadRewardedAd(new v(activity, bundle), callback);
        waitFor(3);
        // Showing records opened, started and impression, which waitFor(6) awaits.
        adapter.showAd(activity);
        assertNotNull(harness.launchAdActivity());
        waitFor(6);
        assertEquals("[failed Invalid request, failed , loaded, opened, started, impression]", calls.toString());
    }

    /** Legacy adapter: a missing bundle or bad context fails initialize; then it initializes, loads and displays. */
    @Test
    public void legacyRewardedAdapter() {
        TellalinCustomRewardedVideoLegacy adapter = new TellalinCustomRewardedVideoLegacy();
        // Records each legacy callback by name, with codes after "init failed " and "failed ".
        com.google.android.gms.ads.reward.mediation.a_2 listener = new com.google.android.gms.ads.reward.mediation.a_2() {
            public void e0(MediationRewardedVideoAdAdapter a) { calls.add("initialized"); }
            public void b0(MediationRewardedVideoAdAdapter a, int code) { calls.add("init failed " + code); }
            public void a0(MediationRewardedVideoAdAdapter a) { calls.add("loaded"); }
            public void X(MediationRewardedVideoAdAdapter a, int code) { calls.add("failed " + code); }
            public void Y(MediationRewardedVideoAdAdapter a) { calls.add("opened"); }
            public void Z(MediationRewardedVideoAdAdapter a) { calls.add("started"); }
            public void d0(MediationRewardedVideoAdAdapter a) { calls.add("clicked"); }
            public void c0(MediationRewardedVideoAdAdapter a, com.google.android.gms.ads.z.b_2 item) { calls.add("rewarded"); }
            public void g0(MediationRewardedVideoAdAdapter a) { calls.add("closed"); }
        };
        Bundle bundle = new Bundle();
        bundle.putString("parameter", params("video"));
        // A null bundle fails initialize with 1.
        adapter.initialize(activity, null, "", listener, null, null);
        // An application context fails it with 1 as well, even with a valid bundle.
        adapter.initialize(activity.getApplicationContext(), null, "", listener, bundle, null);
        assertEquals("[init failed 1, init failed 1]", calls.toString());
        assertFalse(adapter.isInitialized());

        // A valid initialize marks the adapter at once; "initialized" and then "loaded" follow
        // asynchronously.
        adapter.initialize(activity, null, "", listener, bundle, null);
        assertTrue(adapter.isInitialized());
        waitFor(4);
        // showVideo adds opened and started as entries five and six.
        adapter.showVideo();
        assertNotNull(harness.launchAdActivity());
        waitFor(6);
        assertEquals("[init failed 1, init failed 1, initialized, loaded, opened, started]", calls.toString());
    }
}
