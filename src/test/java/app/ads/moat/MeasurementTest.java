/*
 * Plays a video ad through AdDisplayTestBase and checks what the Open Measurement session and the
 * Moat tracker recorded, reading their event lists directly off those objects. resetMeasurement
 * runs before and after each test, clearing the OM script content and both singletons so each run
 * builds fresh trackers.
 */
package app.ads.moat;

import android.webkit.WebView;

import com.tellalin.sdk.TellalinAdActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ad.card.AdDisplayTestBase;
import ad.card.HtmlCard;
import ad.card.VideoAdPresenter;
import app.ads.omid.OmManager;
import app.ads.sdk.model.ad.AdDataHolder;
import d.g.a.a.a.b;
import sdk.analytics.AnalyticsTracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * During a video ad the viewability tracker (MoatTracker) and Open Measurement (OmManager,
 * with the ad's verification vendor) report through their stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class MeasurementTest extends AdDisplayTestBase {

    @Before
    @After
    public void resetMeasurement() {
        AnalyticsTracker.omidJsServiceContent = "";
        OmManager.instance = null;
        MoatTrackerHolder.instance = null;
    }

    @Test
    public void videoAdIsMeasured() throws Exception {
        TellalinAdActivity a = show("video");
        // The session is captured while the video card is showing; waiting for HtmlCard afterwards
        // means the video has ended and its final events are recorded.
        waitFor(() -> a.card instanceof VideoAdPresenter && OmManager.getInstance().adSession != null);
        d.f.a.a.a.e.b_2 session = OmManager.getInstance().adSession;
        MoatTracker moat = MoatTrackerHolder.getInstance().getTracker();
        waitFor(() -> a.card instanceof HtmlCard);

        assertTrue(session.started && session.finished);
        assertEquals("tellalin-omid", session.context.verificationScripts.get(0).vendorKey);
        // The quartile events follow start and the fullscreen state change; skipOffset 3.0 and
        // duration 4000 come from the served ad.
        assertEquals(Arrays.asList("loaded skippable=true skipOffset=3.0", "impression", "start duration=4000.0 volume=1.0",
                "playerStateChange FULLSCREEN", "firstQuartile", "midpoint", "thirdQuartile", "complete"), session.events);

        List<b> moatEvents = new ArrayList<>();
        moat.adTracker.events.forEach(e -> moatEvents.add(e.type));
        assertEquals(Arrays.asList(b.AD_EVT_START, b.AD_EVT_FIRST_QUARTILE, b.AD_EVT_MID_POINT,
                b.AD_EVT_THIRD_QUARTILE, b.AD_EVT_COMPLETE, b.AD_EVT_STOPPED), moatEvents);
        assertEquals("tellalin_video", moat.adTracker.ids.partnerId);

        // MoatDataParser filled the campaign's analytics from its MOATANALYTICS data
        Field map = AdDataHolder.class.getDeclaredField("analyticsMap");
        map.setAccessible(true);
        assertEquals("{level1=advertiser, level2=campaign-1001, slicer1=video}", String.valueOf(map.get(a.campaign)));

        // The next session, a web view's, has no video events: they are dropped, not sent to the
        // finished session.
        OmManager.getInstance().setUpWebView(new WebView(a), null);
        OmManager.getInstance().onVideoEvent("pause", null);
        assertEquals(Arrays.asList("impression"), OmManager.getInstance().adSession.events);
    }
}
