package app.feedback.ui;

import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import com.tellalin.sdk.AdConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sdk.core.AdManager;
import sdk.core.SdkFlow;
import sdk.core.ads.data.model.AdCampaign;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedbackWebViewTest {

    private SdkFlow app;

    @After
    public void tearDown() {
        app.harness.stop();
    }

    /**
     * The feedback form comes from the ad server, its submit and close links reach the
     * listener, and the answers for the ad's offer go to submit_feedback; without an offer nothing is sent.
     */
    @Test
    public void feedbackFormAnswersAreSentForTheOffer() throws Exception {
        app = new SdkFlow();
        assertEquals("video cached true ", app.cache("video"));
        // The campaign is taken from the first ad network, and the offer id sent later (of-1001)
        // comes from it.
        AdCampaign campaign = AdManager.getInstance().getAdNetworks().get(0).getCampaign(new AdConfig("video"));
        FeedbackWebView view = new FeedbackWebView(app.harness.app);
        final List<String> answers = new ArrayList<>();
        view.setOnReportSubmitListener(new FeedbackWebView.ReportSubmitListener() {
            public void onSubmit(String gender, String age, String reason) { answers.add(gender + "/" + age + "/" + reason); }
            public void onClose() { answers.add("closed"); }
        });
        view.configure(app.harness.app, campaign);
        // configure loads the form from the server's media path.
        assertEquals(app.harness.server.baseUrl() + "media/feedback.html", shadowOf(view).getLastLoadedUrl());
        WebViewClient page = shadowOf(view).getWebViewClient();
        // The answer is URL-encoded JSON in the query; the view decodes it into the three listener
        // arguments.
        page.shouldOverrideUrlLoading(view, "feedback://submit?answer="
                + URLEncoder.encode("{\"gender\":\"male\",\"age\":\"25-34\",\"reason\":\"Not interested\"}", "UTF-8"));
        page.shouldOverrideUrlLoading(view, "feedback://close");
        assertEquals(Arrays.asList("male/25-34/Not interested", "closed"), answers);

        // Without a campaign there is no offer id, so submitFeedback returns false and sends
        // nothing; the count of 1 below confirms this.
        assertFalse(view.submitFeedback(app.harness.app, "male", "25-34", "Not interested", null, ""));
        assertTrue(view.submitFeedback(app.harness.app, "male", "25-34", "Not interested", campaign, "too \"loud\""));
        // The comment's quotes are escaped inside the JSON body, and age comes before gender in
        // the sent field order.
        assertEquals("POST /api/track/feedback {\"app_id\":\"app1\",\"offer_id\":\"of-1001\",\"age\":\"25-34\",\"gender\":\"male\","
                + "\"reason\":\"Not interested\",\"comment\":\"too \\\"loud\\\"\"}", app.await("POST /api/track/feedback"));
        assertEquals(1, app.count("POST /api/track/feedback"));

        // A secure page loads no plain-http content; a dialog the ad does not allow is cancelled,
        // so the page's script goes on.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.getSettings().getMixedContentMode());
        JsResult dialog = new JsResult(null);
        // onJsConfirm returns true to handle the dialog itself, and it cancels the JsResult so the
        // page's script is not left waiting.
        assertTrue(new FeedbackChromeClient(app.harness.app, campaign, null).onJsConfirm(view, "", "sure?", dialog));
        assertTrue(shadowOf(dialog).wasCancelled());
    }
}
