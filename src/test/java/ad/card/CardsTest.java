/*
 * Runs four card kinds from the served data through show. Tracker hits and the ordered delegate
 * log then show when each card appears, how it closes and whether it rewards. A second test feeds
 * the MRAID page's client a table of urls and checks the intent each url starts. A third test
 * builds HtmlCard and ImageCard directly with a recording CardHost, to check which campaign card
 * is loaded for a position and on which thread closing happens.
 */
package ad.card;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tellalin.sdk.TellalinAdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ads.moat.MoatTrackerHolder;
import sdk.core.ads.data.model.AdCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * HTML, image, MRAID and VPAID ads shown and closed through the facade, with their timers
 * and rewards, and clicks routed by ClickHandler to the app for each kind of url.
 */
@RunWith(RobolectricTestRunner.class)
public class CardsTest extends AdDisplayTestBase {

    @Test
    public void cardAdsAreShownAndClosed() {
        // HTML: shown once its page has loaded, closed with its close control
        TellalinAdActivity html = show("html");
        HtmlCard htmlCard = (HtmlCard) html.card;
        // The end card view tracker waits for the page to report it finished loading, which this
        // call simulates.
        pageFinished(htmlCard.layout.webView);
        waitFor(() -> hits("end_card_view?c=1002") == 1);
        htmlCard.layout.findViewWithTag("tellalin_tag_close_button").performClick();
        waitFor(html::isFinishing);

        // Image: shown from its cached image, closes itself when its 5 s delay has run out
        TellalinAdActivity image = show("image");
        // The start time is taken after show returns, so the check below measures the 5 s delay
        // from the moment the ad is displayed.
        long shown = android.os.SystemClock.uptimeMillis();
        waitFor(image::isFinishing);
        assertTrue(android.os.SystemClock.uptimeMillis() - shown >= 5000);
        // The image ad closes itself, and it reports this through the end_card_close tracker of
        // its campaign.
        assertEquals(1, hits("end_card_close?c=1003"));

        // MRAID, rewarded with a 3 s skip delay: no close control until the delay has run out,
        // then closing it grants the reward
        TellalinAdActivity mraid = show("mraid");
        MraidInterstitial mraidCard = (MraidInterstitial) mraid.card;
        pageFinished(mraidCard.mraidLayout.webView);
        View close = mraidCard.mraidLayout.closeButton;
        // Until the 3 s delay has run out, the close control stays GONE and the countdown shows
        // the full delay.
        assertEquals(View.GONE, close.getVisibility());
        assertEquals("You can skip ad in 3 seconds", mraidCard.mraidLayout.skipTextView.getText().toString());
        waitFor(() -> close.getVisibility() == View.VISIBLE);
        close.performClick();
        waitFor(mraid::isFinishing);
        // Hit counts are totals for the whole test, because the server keeps every request. The
        // MRAID reward accounts for 2 gratification hits, and the VPAID reward below brings the
        // total to 4.
        waitFor(() -> hits("gratification") == 2 && hits("close?c=1004") == 1);

        // VPAID: measured from its interactive analytics key, a link it opens is its click, its
        // page rewards and closes through its bridge
        TellalinAdActivity vpaid = show("vpaid");
        WebView vpaidView = ((VpaidInterstitial) vpaid.card).vpaidView.getWebViewVPAID();
        pageFinished(vpaidView);
        assertTrue(MoatTrackerHolder.getInstance().getTracker().webViewTracker.tracking);
        // true means the SDK handled the link itself rather than letting the web view navigate.
        // The ad reports this as its click, both to the server and as "vpaid clicked".
        assertTrue(shadowOf(vpaidView).getWebViewClient().shouldOverrideUrlLoading(vpaidView, "https://advertiser.example/vpaid"));
        waitFor(() -> hits("click?c=1005") == 1);
        // The page reaches the SDK through the object registered under the JavaScript name
        // "Android".
        VpaidInterstitial.VpaidJsBridge bridge = (VpaidInterstitial.VpaidJsBridge) shadowOf(vpaidView).getJavascriptInterface("Android");
        // Gratifying before closing is the order the log below expects: "vpaid gratified 5.0"
        // comes before "vpaid closed true".
        bridge.gratifyInterstitial();
        bridge.closeInterstitial();
        waitFor(vpaid::isFinishing);
        waitFor(() -> hits("gratification") == 4 && hits("close?c=1005") == 1);

        // The full log in order. closed carries true only for the two rewarded ads; the HTML ad
        // and the image ad, which closes itself, carry false.
        assertEquals(Arrays.asList("html cached true", "html displayed true", "html closed false",
                "image cached true", "image displayed true", "image closed false",
                "mraid cached true", "mraid displayed true", "mraid gratified 5.0", "mraid closed true",
                "vpaid cached true", "vpaid displayed true", "vpaid clicked", "vpaid gratified 5.0", "vpaid closed true"), calls);
    }

    @Test
    public void clicksOpenTheMatchingApp() {
        TellalinAdActivity a = show("mraid");
        WebView page = ((MraidInterstitial) a.card).mraidLayout.webView;
        pageFinished(page);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // Each row pairs a clicked url with the intent action the click handler must start. The
        // first three letters of the url select the extra checks in the switch below.
        String[][] clicks = {
                {"tel:5551234", Intent.ACTION_DIAL},
                {"sms:5551234", Intent.ACTION_SENDTO},
                {"mailto:sales@advertiser.example", Intent.ACTION_SENDTO},
                {"intent://item/7#Intent;scheme=shop;package=com.advertiser.shop;end", Intent.ACTION_VIEW},
                {"whatsapp://send?text=Summer%20sale", Intent.ACTION_SEND},
                {"share://?text=Summer%20sale", Intent.ACTION_CHOOSER},
                {"https://advertiser.example/mraid", Intent.ACTION_VIEW}};
        for (String[] click : clicks) {
            assertTrue(client.shouldOverrideUrlLoading(page, click[0]));
            // Every click starts exactly one activity. getNextStartedActivity removes it from the
            // queue, so the intents stay in step with the rows.
            Intent started = shadowOf(harness.app).getNextStartedActivity();
            assertEquals(click[0], click[1], started.getAction());
            // tel, sms, mailto and https urls fall through to the default case, which expects the
            // url unchanged as the intent's data.
            switch (click[0].substring(0, 3)) {
                case "int":
                    assertEquals("shop://item/7", started.getDataString());
                    assertEquals("com.advertiser.shop", started.getPackage());
                    break;
                case "wha":
                    assertEquals("com.whatsapp", started.getPackage());
                    // The %20 in the text parameter arrives decoded as a space.
                    assertEquals("Summer sale", started.getStringExtra(Intent.EXTRA_TEXT));
                    break;
                case "sha":
                    // The chooser wraps the actual send intent, which carries the text as its
                    // extra.
                    Intent shared = started.getParcelableExtra(Intent.EXTRA_INTENT);
                    assertEquals("Summer sale", shared.getStringExtra(Intent.EXTRA_TEXT));
                    break;
                default:
                    assertEquals(click[0], started.getDataString());
            }
        }
        // Seven rows give seven clicks, and each one reaches both the server and the delegate.
        waitFor(() -> hits("click?c=1004") == 7);
        assertEquals(7, calls.stream().filter("mraid clicked"::equals).count());
    }

    /**
     * Each HTML card keeps its own index; a card the campaign lacks closes instead of crashing;
     * the page's close runs on the main thread.
     */
    @Test
    public void cardsLoadTheirOwnCardAndCloseOnTheMainThread() throws Exception {
        // show is used only to get an activity that holds the html campaign, its network info and
        // its config.
        TellalinAdActivity a = show("html");
        List<String> closes = new ArrayList<>();
        // This host records the thread each closeView runs on instead of closing anything.
        CardHost host = new CardHost() {
            public void closeView(boolean isOnBackPressed, boolean showConfirmation) { closes.add(Looper.myLooper() == Looper.getMainLooper() ? "main" : "other"); }
            public void notifyCardShown() { }
            public void onVideoStart() { }
            public void onPlaybackFailed() { }
        };
        HtmlCard end = new HtmlCard(a, AdCard.POSITION_END, host, a.campaign, a.networkInfo, a.config);
        HtmlCard start = new HtmlCard(a, AdCard.POSITION_START, host, a.campaign, a.networkInfo, a.config);
        end.loadCard();
        // loadCard picks the campaign card that matches the position the HtmlCard was built with.
        assertEquals(AdCard.POSITION_END, end.card.getPosition());

        // The html ad has no start card
        start.createView();
        // With no start card, showContent closes through the host instead of throwing. That close
        // runs on the test thread, which is the main looper, and is recorded as "main".
        start.showContent();
        // An ImageCard built on the html campaign likewise ends with one close through the host.
        ImageCard image = new ImageCard(a, true, host, a.campaign, a.networkInfo, a.config);
        image.createView();
        image.showContent();
        assertEquals(Arrays.asList("main", "main"), closes);

        end.createView();
        // The bridge is called from a worker thread, the way page JavaScript calls arrive. join
        // waits for that thread, yet the close is recorded only after it reaches the main looper,
        // hence the waitFor.
        Thread page = new Thread(() -> ((HtmlCard.HtmlCardBridge) end.createBridge()).closeVideoActivity());
        page.start();
        page.join();
        waitFor(() -> closes.size() == 3);
        assertEquals("main", closes.get(2));
    }
}
