/*
 * Runs the TellalinAds facade as an app would: each test configures it with an activity, then
 * caches, shows or requests ads against DeviceHarness's local server. Delegates record events as
 * strings in calls, and waitFor runs the harness until an entry with a given prefix appears.
 * Checks reach past the facade into the server's request log, the Robolectric log under the
 * Tellalin tag, and the AdMob request on the banner view. The tests cover configuration, failure
 * without an activity, banners, native and in-game ads, consent, and request and player settings.
 */
package com.tellalin;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.TellalinAdActivity;
import com.tellalin.sdk.banners.TellalinBannerView;
import com.tellalin.sdk.models.TellalinAdViewConfig;
import com.tellalin.sdk.pokktnativead.TellalinNativeAd;

import example.DeviceHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.feedback.ui.BaseWebView;
import app.net.constant.ErrorCode;
import app.net.task.NielsenTagTask;
import sdk.core.AdManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The facade's calls, as an app makes them, down to the delegate calls and the ad server's log. */
@RunWith(RobolectricTestRunner.class)
public class TellalinAdsTest {

    private DeviceHarness harness;
    private Activity activity;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        harness = new DeviceHarness();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        harness.stop();
    }

    private void waitFor(String prefix) {
        // Passes calls.toString() as the failure message, so a timeout shows which events did
        // arrive.
        assertTrue(calls.toString(), harness.runUntil(() -> calls.stream().anyMatch(c -> c.startsWith(prefix)), 20000));
    }

    private final TellalinAds.BannerAdDelegate delegate = new TellalinAds.BannerAdDelegate() {
        public void adCachingResult(String s, boolean ok, double t, String e) { calls.add("cached " + s + " " + ok + " " + e); }
        // Here the displayed entry also carries the error text, so a success reads "displayed
        // banner true " with a trailing space.
        public void adDisplayedResult(String s, boolean ok, String e) { calls.add("displayed " + s + " " + ok + " " + e); }
        public void adClosed(String s, boolean g) { calls.add("closed " + s + " " + g); }
        public void adClicked(String s) { calls.add("clicked " + s); }
        public void adGratified(String s, double r) { calls.add("gratified " + s + " " + r); }
        public void bannerExpanded(String s) { calls.add("expanded " + s); }
        public void bannerResized(String s) { calls.add("resized " + s); }
        public void bannerCollapsed(String s) { calls.add("collapsed " + s); }
    };

    private final TellalinAds.NativeAdsDelegate nativeDelegate = new TellalinAds.NativeAdsDelegate() {
        // Keeps the last ready native ad in nativeAd for use after waitFor returns.
        public void adReady(String s, TellalinNativeAd ad) { calls.add("ready " + s); nativeAd = ad; }
        public void adFailed(String s, String e) { calls.add("failed " + s + " " + e); }
        public void adClosed(String s, boolean g) { calls.add("closed " + s); }
    };
    private TellalinNativeAd nativeAd;

    /** The app id, key and application reach AdManager and the network list request. */
    @Test
    public void configureSendsCredentialsWithTheFirstRequest() {
        TellalinAds.setTellalinConfig("app1", "key1", activity);
        assertSame(activity.getApplication(), AdManager.getInstance().getApplication());
        TellalinAds.cacheAd("video", delegate);
        waitFor("cached video true");
        assertTrue(harness.server.requests().toString(), harness.server.requests().stream()
                .anyMatch(r -> r.startsWith("GET /api/networks?appId=app1&appKey=key1")));
    }

    /** Each kind of request before setTellalinConfig (or after one without an activity) fails with ERROR_INVALID_CONTEXT through its delegate. */
    @Test
    public void requestsWithoutConfigFailWithInvalidContext() {
        // With no activity there is no context, so every request below fails at once with
        // ERROR_INVALID_CONTEXT, with no waiting needed.
        TellalinAds.setTellalinConfig("app1", "key1", null);
        TellalinAds.cacheAd("video", delegate);
        TellalinAds.showAd("video", delegate, null);
        TellalinAds.showAd("banner", delegate, new TellalinBannerView(activity));
        TellalinAds.requestNativeAd("native", nativeDelegate);
        String error = ErrorCode.ERROR_INVALID_CONTEXT.toString();
        // Each path prefixes the same error differently; for the banner the message is "Banner
        // Load Failed ! " followed by the error.
        assertEquals("[cached video false failed to cache ad: " + error + ", displayed video false failed to show ad: " + error
                + ", displayed banner false Banner Load Failed ! " + error + ", failed native failed to cache ad: " + error + "]", calls.toString());
        // No request reaches the server in this state.
        assertTrue(harness.server.requests().isEmpty());
    }

    /** The banner shows in the view, measured while shown, its links reach the delegate (others open as clicks), destroy empties it. */
    @Test
    public void bannerShowsExpandsAndIsDestroyed() {
        TellalinAds.setTellalinConfig("app1", "key1", activity);
        // Debugging is switched on so the Moat tracking messages checked below are logged.
        TellalinAds.Debugging.shouldDebug(activity, true);
        TellalinBannerView view = new TellalinBannerView(activity);
        TellalinAds.showAd("banner", delegate, view);
        waitFor("displayed banner");
        assertEquals("displayed banner true ", calls.get(0));
        assertTrue(moatLogged("Moat Banner WebViewAd onTrackingStarted"));
        assertTrue(view.getChildAt(0) instanceof BaseWebView);
        WebView web = (WebView) view.getChildAt(0);
        // Each mraid link returns true, meaning the web view handles it instead of navigating, and
        // the links map in turn to expanded, resized and collapsed.
        for (String link : new String[]{"mraid://expand", "mraid://resize", "mraid://close"}) {
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        }
        assertEquals("[displayed banner true , expanded banner, resized banner, collapsed banner]", calls.toString());
        // Any other URL counts as a click and starts an activity with that URL as its data.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://advertiser.example/banner");
        assertEquals("clicked banner", calls.get(4));
        assertEquals("https://advertiser.example/banner", shadowOf(harness.app).getNextStartedActivity().getDataString());
        TellalinAds.destroyBanner(view);
        // destroyBanner empties the container and stops Moat tracking.
        assertEquals(0, view.getChildCount());
        assertTrue(moatLogged("Moat Banner WebViewAd onTrackingStopped"));
    }

    private static boolean moatLogged(String prefix) {
        return ShadowLog.getLogsForTag("Tellalin").stream().anyMatch(l -> l.msg.startsWith(prefix));
    }

    /**
     * A native ad comes ready with its campaign; its media view plays the video inline to
     * its end, sends its trackers and closes the ad; an unknown screen fails.
     */
    @Test
    public void nativeAdPlaysInlineOrFails() {
        TellalinAds.setTellalinConfig("app1", "key1", activity);
        TellalinAds.requestNativeAd("native", nativeDelegate);
        waitFor("ready native");
        assertNotNull(nativeAd.getAdCampaign());
        AdConfig config = new AdConfig("native");
        config.isFullScreen = false;
        assertTrue(AdManager.getInstance().isAdAvailable(config));
        // Attaching the media view starts inline playback, and the closed event arrives once the
        // video reaches its end.
        activity.setContentView(nativeAd.getMediaView(activity));
        waitFor("closed native");
        assertTrue(harness.runUntil(() -> harness.server.requests()
                .containsAll(List.of("GET /api/track/impression?c=1007", "GET /api/track/complete?c=1007")), 10000));
        // Playing the video to its end consumes the native ad.
        assertFalse(AdManager.getInstance().isAdAvailable(config));
        nativeAd.destroy();
        // The server has no campaign for screen nothing, so adFailed is called.
        TellalinAds.requestNativeAd("nothing", nativeDelegate);
        waitFor("failed nothing");
    }

    /** In-game contents reach the IGA delegate and the iga_tracker; an unknown screen fails. */
    @Test
    public void inGameAssetsReadyOrFailed() {
        TellalinAds.setTellalinConfig("app1", "key1", activity);
        AdManager.getInstance().setIgaDelegate(new TellalinAds.InGameAd.IGADelegate() {
            public void igaAssetsReady(String s, String html) { calls.add("iga ready " + s + " " + html); }
            public void igaAssetsFailed(String s, String e) { calls.add("iga failed " + s + " " + e); }
        });
        AdManager.getInstance().fetchIgaContents("iga");
        waitFor("iga ready iga <html>");
        // The asset HTML refers to the image by the server's base URL.
        assertTrue(calls.get(0).contains(harness.server.baseUrl() + "media/image.png"));
        assertTrue(harness.runUntil(() -> harness.server.requests().stream().anyMatch(r -> r.startsWith("POST /api/track/iga")), 10000));
        AdManager.getInstance().fetchIgaContents("nothing");
        waitFor("iga failed nothing");
    }

    /** A GDPR-restricted consent reaches each network, AdMob's request (npa=1) and Nielsen's device group. */
    @Test
    public void restrictedConsentReachesNetworksAdMobAndNielsen() {
        TellalinAds.setTellalinConfig("app1", "key1", activity);
        TellalinAds.Debugging.shouldDebug(activity, true);
        TellalinAds.ConsentInfo consent = new TellalinAds.ConsentInfo();
        consent.setGDPRApplicable(true);
        // Before restricted consent the Nielsen device type is PHN; once consent is restricted it
        // is empty.
        assertEquals("PHN", NielsenTagTask.getDeviceType(activity));
        TellalinAds.setDataAccessConsent(consent);
        assertSame(consent, TellalinAds.getDataAccessConsent());
        assertEquals("", NielsenTagTask.getDeviceType(activity));
        // No SDK banner for this screen, so AdMob fills the view.
        TellalinBannerView view = new TellalinBannerView(activity);
        // The server has no SDK banner for admob_banner, so AdMob fills the view, and its request
        // then shows the consent.
        TellalinAds.showAd("admob_banner", delegate, view);
        waitFor("displayed admob_banner true");
        AdRequest request = ((AdView) view.getChildAt(0)).request;
        // npa=1 in the AdMobAdapter extras bundle marks the AdMob request as non-personalised.
        assertEquals("1", request.networkExtras.get(AdMobAdapter.class).getString("npa"));
        // The log is cleared and the same consent is set again, so the messages found below come
        // from this second call.
        ShadowLog.clear();
        TellalinAds.setDataAccessConsent(consent);
        // Both the SDK network and AdMob log a consent-change line carrying the GDPR flag.
        for (String network : new String[]{"Tellalin", "AdMob"}) {
            assertTrue(network, ShadowLog.getLogsForTag("Tellalin").stream()
                    .anyMatch(l -> l.msg.equals(network + " consent changed, GDPR restricted: true")));
        }
    }

    /** User id, encoded params and player settings reach the ad; debugging, permissions, clearCache. */
    @Test
    public void settingsReachTheAdRequestAndThePlayer() {
        TellalinAds.setTellalinConfig("app1", "key1", activity);
        TellalinAds.setThirdPartyUserId("user 7");
        Map<String, String> params = new LinkedHashMap<>();
        params.put("lang", "en gb");
        params.put("tag", "a&b");
        TellalinAds.setEncodedParams(params);
        TellalinAdViewConfig viewConfig = new TellalinAdViewConfig();
        TellalinAds.setAdPlayerViewConfig(viewConfig);
        // Passing null after a config leaves the earlier config in place, as the player check
        // below shows.
        TellalinAds.setAdPlayerViewConfig(null);
        TellalinAds.cacheAd("video", delegate);
        waitFor("cached video true");
        assertTrue(harness.server.requests().stream().anyMatch(r -> r.startsWith("GET /api/ad?")
                && r.contains("&userId=user+7&screen=video") && r.endsWith("&lang=en+gb&tag=a%26b")));
        AdConfig config = new AdConfig("video");
        assertTrue(AdManager.getInstance().isAdAvailable(config));

        TellalinAds.showAd("video", delegate, null);
        TellalinAdActivity shown = harness.launchAdActivity().get();
        // The player card receives the same config object that was set earlier.
        assertSame(viewConfig, shown.card.viewConfig);
        shown.finish();

        TellalinAds.cacheAd("video", delegate);
        assertTrue(harness.runUntil(() -> AdManager.getInstance().isAdAvailable(config), 20000));
        // clearCache removes the cached ad, so the config has none available.
        TellalinAds.clearCache();
        assertFalse(AdManager.getInstance().isAdAvailable(config));

        TellalinAds.requestPermission(7, Manifest.permission.CAMERA);
        // The request goes to the configured activity with request code 7.
        assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);

        TellalinAds.Debugging.shouldDebug(activity, false);
        ShadowLog.clear();
        // With debugging off, the permission result is not logged at all.
        TellalinAds.onRequestPermissionsResult(7, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED}, null);
        assertTrue(ShadowLog.getLogsForTag("Tellalin").isEmpty());
        TellalinAds.Debugging.shouldDebug(activity, true);
        TellalinAds.onRequestPermissionsResult(7, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED}, null);
        // With debugging on, the result is logged with the permission, the request code and
        // whether it was granted.
        assertEquals("permission android.permission.CAMERA (request 7) granted: true",
                ShadowLog.getLogsForTag("Tellalin").get(0).msg);
    }
}
