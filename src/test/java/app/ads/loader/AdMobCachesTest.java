/*
 * Drives AdMob caching both through the SDK's AdManager and directly through its video,
 * interstitial and banner cache classes under Robolectric, while DeviceHarness runs a local ad
 * server and the main looper. Every delegate and callback appends a string to the shared calls
 * list. Each assertion either compares that list's text or waits for its size to reach a count.
 * setUp configures the facade and consent before each test, and tearDown stops the harness so
 * tests do not share a server.
 */
package app.ads.loader;

import android.app.Activity;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.tellalin.TellalinAds;
import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.adnetworks.AdFormat;
import com.tellalin.sdk.banners.TellalinBannerView;

import example.DeviceHarness;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ads.core.banner.BannerContainer;
import app.ads.core.config.Campaign;
import app.net.task.ResultCallback;
import sdk.core.AdManager;

import static org.junit.Assert.*;

/** AdMob as a network inside the SDK, through the AdMob stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdMobCachesTest {

    private DeviceHarness harness;
    private Activity activity;
    /**
     * Records every delegate and callback event in arrival order; later assertions index into it
     * with subList, so the number of earlier events fixes which positions are checked.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Only the caching result appends the error text, so a successful cache with an empty error
     * reads with a trailing space, as in "cached admob_only true " in the first test.
     */
    private final TellalinAds.TellalinAdDelegate delegate = new TellalinAds.TellalinAdDelegate() {
        public void adCachingResult(String s, boolean ok, double t, String e) { calls.add("cached " + s + " " + ok + " " + e); }
        public void adDisplayedResult(String s, boolean ok, String e) { calls.add("displayed " + s + " " + ok); }
        public void adClosed(String s, boolean g) { calls.add("closed " + s + " " + g); }
        public void adClicked(String s) { calls.add("clicked " + s); }
        public void adGratified(String s, double r) { calls.add("gratified " + s + " " + r); }
    };

    @Before
    public void setUp() throws Exception {
        harness = new DeviceHarness();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TellalinAds.setTellalinConfig("app1", "key1", activity);
        // A default ConsentInfo is in place before any cache runs, so network caches always find a
        // consent object.
        TellalinAds.setDataAccessConsent(new TellalinAds.ConsentInfo());
    }

    @After
    public void tearDown() {
        harness.stop();
    }

    /**
     * Returns a callback that logs "<name> ok" on success and "<name> <error>" on failure; this is
     * how each cache's result is ordered in calls.
     */
    private ResultCallback<Object, String> callback(String name) {
        return new ResultCallback<Object, String>() {
            public void onSuccess(Object o) { calls.add(name + " ok"); }
            public void onFailure(String e) { calls.add(name + " " + e); }
        };
    }

    /**
     * Unchecked cast that lets one ResultCallback<Object, String> be passed where a cache expects
     * a differently typed callback; no runtime check is made.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T> ResultCallback<T, String> cast(ResultCallback c) {
        return c;
    }

    /** An interstitial the SDK's own network has no ad for is cached, shown and closed by AdMob. */
    @Test
    public void adMobServesWhatTheSdkNetworkCannot() {
        AdConfig config = new AdConfig("admob_only");
        config.adFormat = AdFormat.INTERSTITIAL;
        AdManager.getInstance().cacheAd(config, delegate);
        // Waits up to 20000 ms for the first delegate call, which is the caching result.
        assertTrue(harness.runUntil(() -> !calls.isEmpty(), 20000));
        assertEquals("[cached admob_only true ]", calls.toString());
        // Confirms the SDK's own ad endpoint was queried for this exact screen and format, the
        // path taken before AdMob filled the interstitial.
        assertTrue(harness.server.requests().stream().anyMatch(r -> r.startsWith("GET /api/ad?") && r.contains("screen=admob_only&format=INTERSTITIAL")));
        AdManager.getInstance().showAd(config, delegate);
        // A size of 3 means the cached result plus the displayed and closed events.
        assertTrue(harness.runUntil(() -> calls.size() == 3, 5000));
        assertEquals("[displayed admob_only true, closed admob_only true]", calls.subList(1, 3).toString());
        // Showing the interstitial consumes it, so the config no longer has an ad available.
        assertFalse(AdManager.getInstance().isAdAvailable(config));
    }

    /** The mapping resolves each format's ad unit, test devices go into each request, an empty unit fails. */
    @Test
    public void mappingTestDevicesAndEmptyUnit() throws Exception {
        // Takes the second network entry (index 1) of the server's network list and adds test
        // devices to its extras before a Campaign is built from it.
        JSONObject entry = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/adserver/data/networks.json"))))
                .getJSONArray("networks").getJSONObject(1);
        entry.getJSONObject("extras").put("test_devices", "dev1,dev2");
        Campaign admob = new Campaign(entry);

        // Every cache gets the same comma-separated devices; the loop below expects them split
        // into a two-item list on each AdRequest.
        VideoCache videos = new VideoCache(admob, "dev1,dev2");
        AdConfig video = new AdConfig("game");
        // Display, reward and close events of the video reach the delegate through the dispatcher,
        // so the delegate is registered for this config before showing.
        AdManager.getInstance().getDelegateDispatcher().registerDelegate(video, delegate);
        videos.cacheVideoAd(video, cast(callback("video")), activity);
        InterstitialCache interstitials = new InterstitialCache(admob, "dev1,dev2");
        AdConfig interstitial = new AdConfig("game");
        interstitial.adFormat = AdFormat.INTERSTITIAL;
        interstitials.cacheInterstitial(interstitial, cast(callback("interstitial")), activity);
        BannerCache banners = new BannerCache(admob, "dev1,dev2");
        AdConfig banner = new AdConfig("game");
        banner.adFormat = AdFormat.BANNER;
        banner.sWidth = 320;
        banner.sHeight = 50;
        TellalinBannerView bannerView = new TellalinBannerView(activity);
        banners.cacheAd(banner, new BannerContainer(banner, bannerView), cast(callback("banner")), activity);
        // The three results arrive in the order the caches were started: video, interstitial,
        // banner.
        assertTrue(harness.runUntil(() -> calls.size() == 3, 5000));
        assertEquals("[video ok, interstitial ok, banner ok]", calls.toString());

        // The video and interstitial maps are keyed by the ad unit the mapping gives each format,
        // while the banner map is keyed by its AdConfig.
        RewardedVideoAd rewarded = videos.videoAds.get("admob-rewarded-video");
        InterstitialAd interstitialAd = interstitials.interstitials.get("admob-interstitial");
        // The banner cache places its AdView as the first child of the TellalinBannerView.
        AdView adView = (AdView) bannerView.getChildAt(0);
        assertSame(adView, banners.views.get(banner));
        for (com.google.android.gms.ads.AdRequest request : Arrays.asList(rewarded.request, interstitialAd.request, adView.request)) {
            assertEquals(Arrays.asList("dev1", "dev2"), request.testDevices);
            // With the default consent no network extras are attached; TellalinAdsTest checks the
            // restricted case, where npa is added.
            assertTrue(request.networkExtras.isEmpty());
        }

        // Shown, watched to its end and closed: the delegate hears each.
        videos.showVideoAd(video, error -> calls.add("show " + error));
        // Three more events follow: displayed, gratified with reward 5.0, and closed.
        assertTrue(harness.runUntil(() -> calls.size() == 6, 5000));
        assertEquals("[displayed game true, gratified game 5.0, closed game true]", calls.subList(3, calls.size()).toString());
        // Showing consumes the cached rewarded ad.
        assertFalse(videos.isVideoAvailable(video));

        // The user taps the banner and leaves the app: its view is released, and the next cache
        // loads a new one.
        BannerCache.BannerListener left = banners.new BannerListener(banner);
        left.setAdView(adView);
        left.j();
        banners.cacheAd(banner, new BannerContainer(banner, bannerView), cast(callback("banner")), activity);
        // The seventh entry is the second "banner ok", and the view's first child is now a newly
        // loaded AdView.
        assertTrue(harness.runUntil(() -> calls.size() == 7, 5000));
        assertNotSame(adView, bannerView.getChildAt(0));

        // No mapping and no screen id: no ad unit, so every cache fails.
        Campaign unmapped = new Campaign(new JSONObject(entry.toString()).put("extras", new JSONObject()));
        calls.clear();
        AdConfig empty = new AdConfig("");
        new VideoCache(unmapped, "").cacheVideoAd(empty, cast(callback("video")), activity);
        // Cloning keeps the empty screen id while each copy gets its own format.
        AdConfig emptyInterstitial = empty.clone();
        emptyInterstitial.adFormat = AdFormat.INTERSTITIAL;
        new InterstitialCache(unmapped, "").cacheInterstitial(emptyInterstitial, cast(callback("interstitial")), activity);
        AdConfig emptyBanner = empty.clone();
        emptyBanner.adFormat = AdFormat.BANNER;
        new BannerCache(unmapped, "").cacheAd(emptyBanner, new BannerContainer(emptyBanner, bannerView), cast(callback("banner")), activity);
        // Video and interstitial fail with a generic caching message, while the banner cache
        // reports the missing unit itself.
        assertEquals("[video Ad Caching Failed, interstitial Ad Caching Failed, banner Invalid Ad Unit]", calls.toString());
        // Without a mapping the screen id is the ad unit.
        assertEquals("game", new VideoCache(unmapped, "").resolveScreenId(video));
    }
}
