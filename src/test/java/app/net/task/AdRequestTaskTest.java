/*
 * Feeds raw ad-server answers to AdRequestTask.parseResponse and checks the error message each one
 * leaves. The helper builds a single SDK network that serves only VIDEO, which is why a BANNER
 * request is refused as unsupported. parse returns "ok" when a campaign comes back, and
 * errorMessage otherwise.
 */
package app.net.task;

import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.adnetworks.AdFormat;
import com.tellalin.sdk.adnetworks.AdNetwork;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ads.core.config.Campaign;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AdRequestTaskTest {

    private String parse(AdConfig config, String response) throws Exception {
        // The network lists only VIDEO in formats, which is what makes the BANNER case fail.
        AdNetwork network = AdNetwork.create(new Campaign(new JSONObject(
                "{\"id\":\"1\",\"network\":\"SDK\",\"type\":2,\"network_key\":\"tellalin\",\"formats\":[\"VIDEO\"]}")));
        AdRequestTask task = new AdRequestTask(RuntimeEnvironment.getApplication(), network, config, null);
        return task.parseResponse(response) != null ? "ok" : task.errorMessage;
    }

    private String parse(String ad) throws Exception {
        // Wraps the given ad fields in a successful response for screen s.
        return parse(new AdConfig("s"), "{\"success\":true,\"ad\":{" + ad + "}}");
    }

    /**
     * AdResponseParser refuses failed or empty answers with their reason; the unit must be one
     * the network serves; CampaignValidator drops install ads for installed apps and ads with
     * nothing to play.
     */
    @Test
    public void adAnswersAreParsedAndValidated() throws Exception {
        AdConfig config = new AdConfig("s");
        assertEquals("No fill", parse(config, "{\"success\":false,\"message\":\"No fill\"}"));
        // A success with no ad object fails with a message naming the screen.
        assertEquals("no ad for s", parse(config, "{\"success\":true}"));
        // An empty body is not JSON and gets its own message.
        assertEquals("invalid ad response for s", parse(config, ""));
        config.adFormat = AdFormat.BANNER;
        assertEquals("AdUnit Not Supported", parse(config, "{\"success\":true,\"ad\":{\"video_url\":\"http://h/v.mp4\"}}"));

        assertEquals("Invalid Campaign", parse("\"offer_id\":\"o\""));
        // org.robolectric.default is the test app's own package, so it counts as installed and the
        // install ad is dropped.
        assertEquals("Invalid Campaign", parse("\"install_package\":\"org.robolectric.default\",\"video_url\":\"http://h/v.mp4\""));
        assertEquals("ok", parse("\"install_package\":\"com.example.absent\",\"video_url\":\"http://h/v.mp4\""));
        // An MRAID payload alone, or end cards alone, count as something to show.
        assertEquals("ok", parse("\"mraid_payload\":\"<html></html>\""));
        assertEquals("ok", parse("\"cards\":[{\"type\":\"image\",\"position\":\"end\",\"url\":\"http://h/i.png\"}]"));
    }
}
