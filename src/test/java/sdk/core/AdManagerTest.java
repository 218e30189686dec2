package sdk.core;

import android.Manifest;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tellalin.TellalinAds;
import com.tellalin.sdk.AdConfig;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.net.constant.ErrorCode;
import app.net.util.MacroUtils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    private SdkFlow app;

    @Before
    public void setUp() throws Exception {
        app = new SdkFlow();
    }

    @After
    public void tearDown() {
        app.harness.stop();
    }

    /** The first request fetches the network list and registers its tracker endpoints; later requests reuse it. */
    @Test
    public void networkListIsFetchedOnceAndRegistersTrackerEndpoints() {
        // The trailing space is the empty error text; this first cache triggers the network-list
        // fetch.
        assertEquals("video cached true ", app.cache("video"));
        assertEquals(1, app.count("GET /api/networks?appId=app1&appKey=key1"));
        // Index 0 is the SDK's own network and index 1 is AdMob, as the cpi_invalid case below
        // relies on.
        assertEquals(2, AdManager.getInstance().getAdNetworks().size());
        for (String type : new String[]{"session_tracker", "network_event_tracker", "failed_tracker", "app_install_tracker",
                "get_categories", "post_categories_count", "submit_feedback", "gratification_tracker", "iga_tracker"})
            assertNotNull(type, ProviderRegistry.getInstance().getProvider(type));
        // A second screen caches without a new fetch; the prefix without a query still counts the
        // first request, so the total stays 1.
        assertEquals("html cached true ", app.cache("html"));
        assertEquals(1, app.count("GET /api/networks"));
    }

    /** A full-screen ad is cached with its media; an install ad for an installed app is filtered. */
    @Test
    public void cacheAdCachesMediaAndFiltersInstalledAppCampaign() {
        // Nothing is available before the first cache.
        assertFalse(AdManager.getInstance().isAdAvailable(new AdConfig("video")));
        assertEquals("video cached true ", app.cache("video"));
        // Each media file of the video ad is downloaded exactly once.
        for (String media : new String[]{"video.mp4", "image.png", "endcard.html"})
            assertEquals(media, 1, app.count("GET /api/media/" + media));
        assertTrue(AdManager.getInstance().isAdAvailable(new AdConfig("video")));
        String video = AdManager.getInstance().getAdNetworks().get(0).getCampaign(new AdConfig("video")).getLocalVideoPath(app.harness.app, "tellalin");
        // The local copy has the same length as the server's data file, so the whole video was
        // saved.
        assertEquals(new File("stubs/adserver/data/media/video.mp4").length(), new File(video).length());

        // cpi_invalid promotes org.robolectric.default, the app itself: the SDK network drops it, fires
        // its CPI_FILTER trackers (the failing one is reported) and the next network, AdMob, caches
        assertEquals("cpi_invalid cached true ", app.cache("cpi_invalid"));
        // The SDK network refused the campaign and only AdMob holds an ad for the screen.
        assertFalse(AdManager.getInstance().getAdNetworks().get(0).isAdAvailable(new AdConfig("cpi_invalid")));
        assertTrue(AdManager.getInstance().getAdNetworks().get(1).isAdAvailable(new AdConfig("cpi_invalid")));
        // await returns the first matching request, or "" after 10 s.
        assertEquals("GET /api/track/cpi_filter?c=1008", app.await("GET /api/track/cpi_filter"));
        // The failed tracker reports the app id, the unreachable tracker URL encoded with
        // MacroUtils, and its params.
        assertEquals("GET /api/track/failed?app_id=app1&url=" + MacroUtils.encode(app.harness.server.baseUrl() + "media/gone?c=1008")
                + "&params=rq-1008", app.await("GET /api/track/failed"));
    }

    /** loadAdNetworks' checks: each failure reaches the delegate with its ErrorCode, and no list is fetched. */
    @Test
    public void loadAdNetworksRefusesWithoutConnectionPermissionOrAppDetails() {
        ConnectivityManager cm = app.harness.app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // Without an active network the cache fails with ERROR_NO_CONNECTION; the original info is
        // restored before the next check.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("video cached false failed to cache ad: " + ErrorCode.ERROR_NO_CONNECTION, app.cache("video"));
        shadowOf(cm).setActiveNetworkInfo(network);

        // Denying the network-state permission gives ERROR_MISSING_PERMISSION; it is granted again
        // afterwards.
        shadowOf(app.harness.app).denyPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        assertEquals("video cached false failed to cache ad: " + ErrorCode.ERROR_MISSING_PERMISSION, app.cache("video"));
        shadowOf(app.harness.app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);

        // An empty key gives ERROR_INVALID_APP_DETAIL.
        TellalinAds.setTellalinConfig("app1", "", app.activity);
        assertEquals("video cached false failed to cache ad: " + ErrorCode.ERROR_INVALID_APP_DETAIL, app.cache("video"));
        // All three checks refused before the network list was requested.
        assertEquals(0, app.count("GET /api/networks"));
    }
}
