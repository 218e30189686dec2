/*
 * Checks how the delegate dispatcher handles a reward depending on which network's campaign it
 * comes from. It caches "video" first, so that AdManager holds the SDK's network at index 0 and
 * AdMob at index 1.
 */
package sdk.core;

import com.tellalin.sdk.AdConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ads.core.config.Campaign;
import sdk.core.common.SdkUtils;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DelegateDispatcherTest {

    private SdkFlow app;

    @After
    public void tearDown() {
        app.harness.stop();
    }

    /**
     * A reward of the SDK's own network is reported to the gratification_tracker and
     * reaches adGratified; a mediation network's reward adds to the gratification total instead.
     */
    @Test
    public void rewardIsReportedAndReachesTheDelegate() throws Exception {
        app = new SdkFlow();
        assertEquals("video cached true ", app.cache("video"));
        Campaign sdk = AdManager.getInstance().getAdNetworks().get(0).getAdNetworkInfo();
        Campaign adMob = AdManager.getInstance().getAdNetworks().get(1).getAdNetworkInfo();

        // A reward of 10 from the SDK's own campaign posts its value as 10.0 with network id 1 and
        // leaves the stored total at 0.
        AdManager.getInstance().getDelegateDispatcher().onAdGratified(new AdConfig("video"), sdk, 10);
        assertEquals("POST /api/track/gratification {\"app_id\":\"app1\",\"network_id\":\"1\",\"value\":10.0}",
                app.await("POST /api/track/gratification"));
        assertTrue(app.calls.contains("video gratified 10.0"));
        assertEquals(0f, SdkUtils.getGratificationTotal(app.harness.app), 0);

        // The same reward from AdMob's campaign raises the total from 0 to 5, and it also reaches
        // the delegate.
        AdManager.getInstance().getDelegateDispatcher().onAdGratified(new AdConfig("video"), adMob, 5);
        assertTrue(app.calls.contains("video gratified 5.0"));
        assertEquals(5f, SdkUtils.getGratificationTotal(app.harness.app), 0);
    }
}
